/*
 * Room 9 reveals a silver key only after the device is tilted. createGame turns on the
 * accelerometer. The first reading with accelY below -0.5 places the key in the scene the player
 * is not currently viewing. tick then shows the key only while that scene is current and the key
 * has not been taken. A touch on the key adds it to item slot 0. Touching the locked door with
 * item 1 selected wins the room.
 */
package com.obtavan.lavatory.game;

import android.view.MotionEvent;

import com.obtavan.lavatory.Global;
import com.obtavan.lavatory.Util;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class Room9GameLayer extends RoomGameLayer{

	public static int DOOR_X = 236 ;
	public static int DOOR_Y = 420 ;
	
	private Boolean gotKey;
	/**
	 * -1 means the tilt has not happened yet. After the first qualifying tilt it holds a scene
	 * index and never changes again.
	 */
	private int sceneKeyShowIn;
	
	private CCSprite myKey;
	
	@Override
	public void createGame(){
		sceneKeyShowIn = -1;
		gotKey = false;
		haveSpPaper = false;
		super.createGame(9);
		stageSetup();
		if(!isAccelerometerEnabled()){
			setIsAccelerometerEnabled(true);
	        accelerometerUpdateRate = 0;
		}
	}
	
	public void stageSetup(){
		myKey = CCSprite.sprite("obj_key_silver_put-hd.png");
		myKey.setPosition(Util.pos(100,150));
		addChild(myKey, Global.LAYER_UI+100);
		myKey.setVisible(false);
		
		// The mirror uses a reversed hint texture in this room.
		myMirror.setTexture(CCSprite.sprite("obj_mirror_hint_reverse-hd.png").getTexture());
	}

	@Override
	public void onToiletClicked(Object Sender) {
		super.onToiletClicked(Sender);
	}
	
	@Override
	public void onToiletLeverClicked(Object Sender) {
		super.onToiletLeverClicked(Sender);
	}
	
	@Override
	public void onTowelClicked(Object Sender) {
		super.onTowelClicked(Sender);
	}
	
	@Override
	public void onZoomCancelClicked(Object Sender){
		super.onZoomCancelClicked(Sender);	
	}
	
	@Override
	public Boolean touchDoorEvent(CGPoint touchLocation){
		Boolean isTouched;
		// The custom door handling applies only when the door is locked and item 1 is selected. In
		// every other case the base handler decides the result.
		if (myDoorStatus == DOOR_LOCKED && itemSelected == 1){
			if(!Util.onTouchSprite(myTouchDoor[0], touchLocation))
				isTouched = false;
			else
			{
				winGame(); 
				removeItem(0); 
				isTouched = true;
			}
		}
		else
			isTouched = super.touchDoorEvent(touchLocation);
		return isTouched;	
	}
	
	@Override
	public void ccAccelerometerChanged (float accelX, float accelY, float accelZ){
		super.ccAccelerometerChanged(accelX, accelY, accelZ);
		if(!GameOver){
			// For example, a tilt while viewing SCENE_1 puts the key in SCENE_2, so the player
			// must switch scenes to find it.
			if(accelY < -0.5f && sceneKeyShowIn == -1){
				if(myCurrToiletRoom == SCENE_1)
					sceneKeyShowIn = SCENE_2;
				else
					sceneKeyShowIn = SCENE_1;
			}
		}
	}
	
	public void winGame(){
		GameClear = true;
		gameFinish = true;
		unLockDoor();
	}
	
	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
    	CGPoint convertedLocation = new CGPoint();
    	convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	
    	if(!GameOver && !gameFinish && !haveAnyZoom() && sceneKeyShowIn != -1){
    		// gotKey stops a second pickup. The scene's visibility is checked because myKey sits
    		// on this layer, not inside the scene node.
    		if(!gotKey &&  myToiletNode[sceneKeyShowIn].getVisible() && Util.onTouchSprite(myKey,convertedLocation)){
    			gotKey = true;
    			myKey.setVisible(false);
    			setItem("itm_key_silver-hd.png", 0, true);
    		}
	     }
	    return super.ccTouchesBegan(event);
    }
	
	@Override
	public void tick(float delta){
		super.tick(delta);
		// The key's visibility follows the current scene on every frame. After pickup it stays
		// hidden even in its own scene.
		if(myCurrToiletRoom == sceneKeyShowIn){
			if(!gotKey)
				myKey.setVisible(true);
		}	
		else
			myKey.setVisible(false);
	}
}
