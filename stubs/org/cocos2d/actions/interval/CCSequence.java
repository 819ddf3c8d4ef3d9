// Stand-in for the cocos2d-android engine (not served by any registry): runs actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCAction {
	private CCAction[] list;
	private int current;

	public static CCSequence actions(CCAction... actions) {
		CCSequence a = new CCSequence();
		a.list = actions;
		for (CCAction x : actions)
			a.duration += x.getDuration();
		return a;
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		current = 0;
		if (list.length > 0)
			list[0].startWithTarget(node);
	}

	@Override
	public float step(float dt) {
		float left = dt;
		while (current < list.length) {
			left = list[current].step(left);
			if (left < 0)
				return -1;
			if (++current < list.length)
				list[current].startWithTarget(target);
		}
		return left;
	}
}
