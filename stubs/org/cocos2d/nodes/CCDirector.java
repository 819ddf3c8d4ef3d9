// Stand-in for the cocos2d-android engine (not served by any registry): runs the scene and its frames.
package org.cocos2d.nodes;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	private static final CCDirector shared = new CCDirector();
	private View view;
	private Activity activity;
	private CCScene running;
	private long intervalMs = 16, last;
	private Handler handler;
	private final Runnable frame = new Runnable() {
		public void run() {
			frame();
		}
	};

	public static CCDirector sharedDirector() {
		return shared;
	}

	/** Keeps the view and the Activity it was made with. */
	public void attachInView(View v) {
		view = v;
		Context c = v.getContext();
		while (!(c instanceof Activity) && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		activity = (Activity) c;
	}

	public Activity getActivity() {
		return activity;
	}

	/** The attached view's size once laid out, before that the display's. */
	public CGSize winSize() {
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0)
			return CGSize.make(view.getWidth(), view.getHeight());
		DisplayMetrics m = (activity != null ? activity.getResources() : Resources.getSystem()).getDisplayMetrics();
		return CGSize.make(m.widthPixels, m.heightPixels);
	}

	/**
	 * Ignored in this stub; cocos2d sets the director's device orientation.
	 */
	public void setDeviceOrientation(int orientation) {
	}

	/**
	 * Ignored in this stub; cocos2d shows a frames-per-second counter when this is true.
	 */
	public void setDisplayFPS(boolean show) {
	}

	/** Seconds between frames. */
	public void setAnimationInterval(double seconds) {
		intervalMs = Math.max(1, Math.round(seconds * 1000));
	}

	/** Exits whatever ran before (a previous activity's scene too), enters the scene and starts frames. */
	public void runWithScene(CCScene scene) {
		replaceScene(scene);
		start();
	}

	/** At once: the old scene's onExit and cleanup, then the new scene's onEnter. */
	public void replaceScene(CCScene scene) {
		// The scene switches at once here, unlike cocos2d, which makes the switch when it draws
		// the next frame.
		CCScene old = running;
		running = scene;
		if (old != null) {
			old.onExit();
			old.cleanup();
		}
		scene.onEnter();
	}

	public CCScene getRunningScene() {
		return running;
	}

	public void onPause() {
		if (handler != null)
			handler.removeCallbacks(frame);
	}

	public void onResume() {
		if (running != null)
			start();
	}

	/** Stops frames and exits the running scene. */
	public void end() {
		onPause();
		if (running != null) {
			CCScene old = running;
			running = null;
			old.onExit();
			old.cleanup();
		}
	}

	/** A view point (y down from the top) in GL coordinates (y up from the bottom). */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.ccp(p.x, winSize().height - p.y);
	}

	private void start() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper())
			handler = new Handler(Looper.getMainLooper());
		handler.removeCallbacks(frame);
		last = SystemClock.uptimeMillis();
		handler.postDelayed(frame, intervalMs);
	}

	/** One frame: scheduled methods and actions of every node of the running scene, with the time since the last frame. */
	private void frame() {
		if (running == null)
			return;
		handler.postDelayed(frame, intervalMs);
		long now = SystemClock.uptimeMillis();
		float dt = Math.max(0, now - last) / 1000f;
		last = now;
		ArrayList<CCNode> nodes = new ArrayList<CCNode>();
		((CCNode) running).collectNodes(nodes);
		for (CCNode n : nodes)
			n.runFrame(dt);
	}
}
