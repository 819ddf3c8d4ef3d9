/*
 * Base layer for game screens. It turns on touches and calls tick every frame once built, and it
 * pauses or resumes its scheduler and actions while recording that state in myPauseFlag.
 */
package com.obtavan.lavatory.engine;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class GameLayer extends CCLayer {
	
	public static GameLayer _instance = null;
	public Boolean myPauseFlag;

	/**
	 * Each new layer replaces _instance, so getInstance returns the most recently built one.
	 */
	public GameLayer() {
		_instance = this;
		this.setIsTouchEnabled(true);
		this.schedule("tick");
	}
	
	public static GameLayer getInstance() {
        return _instance;
    }
	
	public static CCScene scene() {

    	CCScene sc = CCScene.node();
    	GameLayer layer = new GameLayer();
    	sc.addChild(layer);

        return sc;
	}
	
	@Override public void onEnter() {
		super.onEnter();
		
		// Cleared on every entry, so a layer that re-enters the scene never starts out marked as
		// paused.
		myPauseFlag = false;
	}
	
	public void resume() {
		resumeSchedulerAndActions();
		myPauseFlag = false;
	}
	
	public void pause() {
		pauseSchedulerAndActions();
		myPauseFlag = true;
	}
	
	public void show() {
		setVisible(true);
	}
	
	public void hide() {
		setVisible(false);
	}
	
	public void tick(float dt) {}
	
}
