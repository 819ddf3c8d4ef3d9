// Stand-in for the cocos2d-android engine (not served by any registry): moves a node by a delta over a duration.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCAction {
	private CGPoint delta;
	private float done;

	public static CCMoveBy action(float duration, CGPoint delta) {
		CCMoveBy a = new CCMoveBy();
		a.duration = duration;
		a.delta = delta;
		return a;
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		done = 0;
	}

	@Override
	protected void update(float t) {
		CGPoint p = target.getPosition();
		target.setPosition(p.x + delta.x * (t - done), p.y + delta.y * (t - done));
		done = t;
	}
}
