// Stand-in for the cocos2d-android engine (not served by any registry): loads images from the app's assets, cached by name.
package org.cocos2d.nodes;

import android.app.Activity;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static final CCTextureCache shared = new CCTextureCache();
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return shared;
	}

	/** The asset image of that name, or null when there is none (or no activity is attached yet). */
	public CCTexture2D addImage(String name) {
		CCTexture2D t = textures.get(name);
		Activity a = CCDirector.sharedDirector().getActivity();
		if (t != null || a == null || name == null || name.length() == 0)
			return t;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try (InputStream in = a.getAssets().open(name)) {
			BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			return null;
		}
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		t = new CCTexture2D(o.outWidth, o.outHeight);
		textures.put(name, t);
		return t;
	}
}
