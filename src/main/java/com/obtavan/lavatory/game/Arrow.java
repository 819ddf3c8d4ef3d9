/*
 * Sprite cursor that points down or right and bounces in place. create picks the image for the
 * type, loads it through the texture cache and starts the bounce loop. fadeOut can be layered on
 * top while the loop keeps running. The type field set in create decides which loop runAnimation
 * plays.
 */
package com.obtavan.lavatory.game;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class Arrow extends CCSprite {
	
	/**
	 * These values match the case labels used in create and runAnimation.
	 */
	protected static int ARROW_DOWN = 0;
	protected static int ARROW_RIGHT = 1;
	
	public int type;
	
	private void init(String a_s) {
		
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(a_s);
		
		// If the cache returns no texture, this sprite is never initialised with an image.
		if(texture!=null){
			CGRect rect = CGRect.make(0, 0, 0, 0);
			// The rect spans the whole texture.
			rect.size = texture.getContentSize();
			super.init(texture, rect);
		}
	}

	/**
	 * Returns the sprite itself as an Object, so callers cast it back.
	 */
	public Object create(int a_type) {
		String imageName = "";
		type = a_type;
		
		switch( a_type ) {
		case 0: imageName = "obj_stage001_cursor_btm-hd.png"; break;
		case 1: imageName = "obj_stage001_cursor_right-hd.png"; break;
		}

		init(imageName);
		runAnimation();
		
		return this;
	}
	
	public void runAnimation() {
		// Earlier actions are stopped first so that repeated calls do not stack bounce loops.
		this.stopAllActions();
		switch( type ) {
		case 0: 
			// Moves of duration 0 jump -15, -15 and then +30, each held for 0.3 s. That gives
			// three positions per 0.9 s cycle and a net move of zero, so the arrow never drifts.
			this.runAction (
		         CCRepeatForever.action(
		             CCSequence.actions(
		            		 CCMoveBy.action(0, CGPoint.ccp(0, -15)),
		            		 CCDelayTime.action(0.3f),
		            		 CCMoveBy.action(0, CGPoint.ccp(0, -15)),
		            		 CCDelayTime.action(0.3f),
		            		 CCMoveBy.action(0, CGPoint.ccp(0, 30)),
		            		 CCDelayTime.action(0.3f)
		     ))); 
			break;
		// The same pattern horizontally: +15, +15, then -30.
		case 1:
			this.runAction (
			         CCRepeatForever.action(
			             CCSequence.actions(
			            		 CCMoveBy.action(0, CGPoint.ccp(15, 0)),
			            		 CCDelayTime.action(0.3f),
			            		 CCMoveBy.action(0, CGPoint.ccp(15, 0)),
			            		 CCDelayTime.action(0.3f),
			            		 CCMoveBy.action(0, CGPoint.ccp(-30, 0)),
			            		 CCDelayTime.action(0.3f)
			     ))); 
				break;
		}
	}
	
	/**
	 * The fade takes 4 seconds and does not stop the bounce loop, so the arrow keeps moving as it
	 * fades.
	 */
	public void fadeOut() {
		this.runAction(CCSequence.actions(
           		CCFadeOut.action(4) )); 
	}
}
