// Stand-in for the cocos2d-android engine (not served by any registry): fades a sprite's opacity to 0.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCSprite;

public class CCFadeOut extends CCAction {

	public static CCFadeOut action(float duration) {
		CCFadeOut a = new CCFadeOut();
		a.duration = duration;
		return a;
	}

	@Override
	protected void update(float t) {
		if (target instanceof CCSprite)
			((CCSprite) target).setOpacity((int) (255 * (1 - t)));
	}
}
