// Stand-in for the cocos2d-android engine (not served by any registry): a layer of buttons taking touches first.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCMenu extends CCLayer {
	private CCMenuItemImage pressed;

	protected CCMenu() {
		setIsTouchEnabled(true);
	}

	public static CCMenu menu(CCMenuItemImage... items) {
		CCMenu m = new CCMenu();
		for (CCMenuItemImage i : items)
			m.addChild(i);
		return m;
	}

	/** By default a targeted delegate at priority -128 that swallows the touches it takes. */
	@Override
	protected void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -128, true);
	}

	/** The topmost visible, enabled item under a view point, when this menu and its ancestors are visible. */
	private CCMenuItemImage itemAt(MotionEvent event) {
		if (!visibleInTree())
			return null;
		CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		for (int i = children.size() - 1; i >= 0; i--) {
			CCNode c = children.get(i);
			if (c instanceof CCMenuItemImage && c.getVisible() && ((CCMenuItemImage) c).enabled) {
				CGRect r = CGRect.make(0, 0, c.getContentSize().width, c.getContentSize().height);
				if (CGRect.containsPoint(r, c.convertToNodeSpace(p)))
					return (CCMenuItemImage) c;
			}
		}
		return null;
	}

	/** Takes the touch when it is down on an item, which then shows pressed. */
	public boolean ccTouchBegan(MotionEvent event) {
		pressed = itemAt(event);
		if (pressed != null)
			pressed.setSelected(true);
		return pressed != null;
	}

	public void ccTouchMoved(MotionEvent event) {
		pressed.setSelected(itemAt(event) == pressed);
	}

	/** Released on the item pressed: calls its target. */
	public void ccTouchEnded(MotionEvent event) {
		CCMenuItemImage item = pressed;
		pressed = null;
		item.setSelected(false);
		if (itemAt(event) == item)
			item.activate();
	}

	public void ccTouchCancelled(MotionEvent event) {
		pressed.setSelected(false);
		pressed = null;
	}
}
