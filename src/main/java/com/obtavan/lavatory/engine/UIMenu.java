/*
 * Base menu layer. It turns on touches and schedules tick when built, builds its items through
 * setUpMenus each time it enters the scene, and stops its schedule when it leaves.
 */
package com.obtavan.lavatory.engine;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class UIMenu extends CCLayer {
	
	public static UIMenu _instance = null;

	/**
	 * The latest menu built becomes _instance.
	 */
	public UIMenu() {
		_instance = this;
		this.setIsTouchEnabled(true);
		this.schedule("tick");
	}
	
	public static UIMenu getInstance() {
        return _instance;
    }
	
	public static CCScene scene() {

    	CCScene sc = CCScene.node();
    	UIMenu layer = new UIMenu();
    	sc.addChild(layer);
    	
        return sc;
	}
	
//-----------------------------------------------------------------------
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Runs on every entry, so a subclass that adds items here adds them again each time the
		// menu re-enters.
		setUpMenus();
		
	}
	
//-----------------------------------------------------------------------
	
	public void setUpMenus() {}
	
//-----------------------------------------------------------------------
	
	public void tick(float dt) {}
	
//-----------------------------------------------------------------------
	
	public void show() {
		setVisible(true);
	}
	
	public void hide() {
		setVisible(false);
	}
	
//-----------------------------------------------------------------------
	
	@Override
	public void onExit() {
		super.onExit();
		// tick is scheduled only in the constructor, so after this the menu no longer ticks, even
		// if it enters the scene again.
		unscheduleAllSelectors();
		cleanup();
	}
	
}
