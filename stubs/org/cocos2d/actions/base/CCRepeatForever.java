// Stand-in for the cocos2d-android engine (not served by any registry): repeats an action forever.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private CCAction inner;

	public static CCRepeatForever action(CCAction action) {
		CCRepeatForever a = new CCRepeatForever();
		a.inner = action;
		return a;
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		inner.startWithTarget(node);
	}

	@Override
	public float step(float dt) {
		float left = inner.step(dt);
		while (left >= 0) {
			inner.startWithTarget(target);
			// a round that takes no time runs once a frame
			if (left == 0 || inner.getDuration() <= 0)
				break;
			left = inner.step(left);
		}
		return -1;
	}
}
