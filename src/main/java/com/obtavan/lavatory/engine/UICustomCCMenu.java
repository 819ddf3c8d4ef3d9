/*
 * Menu that joins the touch dispatcher as a targeted delegate at priority -128 and lets each touch
 * go on to other handlers after it.
 */
package com.obtavan.lavatory.engine;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.menus.CCMenu;

@SuppressWarnings("rawtypes")
public class UICustomCCMenu extends CCMenu {

//-----------------------------------------------------------------------
	
	public UICustomCCMenu() {
		super();
	}
	
//-----------------------------------------------------------------------
	
	// High touch priority, touches are not swallowed
	@Override
	protected void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 
				-128, false);
	}
}
