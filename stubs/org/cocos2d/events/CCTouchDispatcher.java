// Stand-in for the cocos2d-android engine (not served by any registry): hands the view's touches to menus and layers.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;

public class CCTouchDispatcher {
	private static final CCTouchDispatcher shared = new CCTouchDispatcher();

	private static class Targeted {
		CCMenu menu;
		int priority;
		boolean swallows, claimed;
	}

	private final ArrayList<Targeted> targeted = new ArrayList<Targeted>();
	private final ArrayList<CCLayer> standard = new ArrayList<CCLayer>();

	public static CCTouchDispatcher sharedDispatcher() {
		return shared;
	}

	/** Lower priority numbers are asked first; a swallowing delegate that claims a touch down keeps that touch from the rest. */
	public void addTargetedDelegate(CCMenu delegate, int priority, boolean swallows) {
		// Only a CCMenu can be a targeted delegate in this stub; cocos2d accepts any targeted
		// touch delegate.
		for (Targeted t : targeted)
			if (t.menu == delegate)
				return;
		Targeted t = new Targeted();
		t.menu = delegate;
		t.priority = priority;
		t.swallows = swallows;
		int i = targeted.size();
		while (i > 0 && targeted.get(i - 1).priority > priority)
			i--;
		targeted.add(i, t);
	}

	/** A standard delegate: its ccTouches… get every touch no targeted delegate swallowed. */
	public void addDelegate(CCLayer delegate) {
		if (!standard.contains(delegate))
			standard.add(delegate);
	}

	public void removeDelegate(CCLayer delegate) {
		standard.remove(delegate);
		for (int i = targeted.size() - 1; i >= 0; i--)
			if (targeted.get(i).menu == delegate)
				targeted.remove(i);
	}

	/** A touch from the GL view (view coordinates, as the MotionEvent has them). */
	public void onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP
				&& action != MotionEvent.ACTION_CANCEL)
			return;
		boolean swallowed = false;
		if (action == MotionEvent.ACTION_DOWN)
			for (Targeted t : targeted)
				t.claimed = false;
		for (Targeted t : new ArrayList<Targeted>(targeted)) {
			if (!targeted.contains(t))
				continue;
			if (action == MotionEvent.ACTION_DOWN) {
				t.claimed = t.menu.ccTouchBegan(event);
			} else if (t.claimed) {
				if (action == MotionEvent.ACTION_MOVE)
					t.menu.ccTouchMoved(event);
				else {
					t.claimed = false;
					if (action == MotionEvent.ACTION_UP)
						t.menu.ccTouchEnded(event);
					else
						t.menu.ccTouchCancelled(event);
				}
			} else
				continue;
			if (t.swallows && (t.claimed || action != MotionEvent.ACTION_DOWN)) {
				swallowed = true;
				break;
			}
		}
		if (swallowed)
			return;
		for (CCLayer l : new ArrayList<CCLayer>(standard)) {
			if (!standard.contains(l))
				continue;
			if (action == MotionEvent.ACTION_DOWN)
				l.ccTouchesBegan(event);
			else if (action == MotionEvent.ACTION_MOVE)
				l.ccTouchesMoved(event);
			else if (action == MotionEvent.ACTION_UP)
				l.ccTouchesEnded(event);
			else
				l.ccTouchesCancelled(event);
		}
	}
}
