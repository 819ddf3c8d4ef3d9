// Stand-in for the cocos2d-android engine (not served by any registry): the base of the actions.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;
	protected float duration, elapsed;

	public float getDuration() {
		return duration;
	}

	public void startWithTarget(CCNode node) {
		target = node;
		elapsed = 0;
	}

	/** Advances by dt seconds; returns the time left over once done, or -1 while still running. */
	public float step(float dt) {
		elapsed += dt;
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
		return elapsed >= duration ? elapsed - duration : -1;
	}

	/** t goes from 0 to 1 over the duration. */
	protected void update(float t) {
	}
}
