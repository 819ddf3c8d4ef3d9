// Stand-in for the cocos2d-android engine (not served by any registry): an image node, centred on its position.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	private CCTexture2D texture;
	private int opacity = 255;

	public CCSprite() {
		anchorX = anchorY = 0.5f;
	}

	/** A sprite of the asset image; with no such image its texture is null and its size zero. */
	public static CCSprite sprite(String name) {
		CCSprite s = new CCSprite();
		CCTexture2D t = CCTextureCache.sharedTextureCache().addImage(name);
		if (t != null) {
			CGSize size = t.getContentSize();
			s.init(t, CGRect.make(0, 0, size.width, size.height));
		}
		return s;
	}

	/** The content size becomes the rect's size. */
	public void init(CCTexture2D texture, CGRect rect) {
		this.texture = texture;
		contentSize = CGSize.make(rect.size.width, rect.size.height);
	}

	/** Changes the image shown; the content size stays. */
	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getOpacity() {
		return opacity;
	}
}
