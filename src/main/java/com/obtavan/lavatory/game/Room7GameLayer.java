/*
 * Room 7 is solved through the header button. stageSetup gives that button the unlock image. The
 * first press swaps in the retry image and wins the game, which marks the room cleared and unlocks
 * the door. Every later press goes to the base retry. Each touch start is also tested against the
 * next-room area before base handling.
 */
package com.obtavan.lavatory.game;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class Room7GameLayer extends RoomGameLayer {
	
	public static int DOOR_X = 236 ;
	public static int DOOR_Y = 420 ;
	public static int CLOCK_Y = 610;
	
	public static int CURRENT = 0;
	public static int END = 1;
	
	/**
	 * False until the header button is first pressed. It decides whether a press wins the room or
	 * performs a normal retry.
	 */
	private Boolean isClicked;
	
	private CCSprite clockMinuteHand;
	private CCSprite clockHourHand;
	
	private float myHour;
	private float myMinute;
	private int minuteAngle;
	private int initMinuteAngle;
	
	private float addedhour;
	private float hourAngle;
	private int newAngle;
	private int oldAngle;
	private Boolean myClockOnOff;
	
	private float endHour;
	private float endMinute;
	
	private CGPoint lastLocation;
	private Boolean selectCanMove;
	
	private Boolean isFadeOut;
	private CCSprite clockBackGround;
	
	@Override
	public void createGame(){
		isClicked = false;
		super.createGame(7);
		this.stageSetup();
	}
	
	public void stageSetup(){
		
		// The retry button starts out showing the unlock image, since its first press solves the
		// room rather than retrying it.
		myRetryBtn.setNormalImage(CCSprite.sprite("btn_header_unlock-hd.png"));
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
		return super.touchDoorEvent(touchLocation);	
	}
	
	@Override
	public void onRetryClicked(Object Sender){
		// Only the first press wins. After isClicked is set, the button behaves like an ordinary
		// retry with the retry image.
		if(!isClicked){
			isClicked = true;
			myRetryBtn.setNormalImage(CCSprite.sprite("btn_header_retry-hd.png"));
			winGame();
		}
		else
			super.onRetryClicked(Sender);
		
	}
	
	/**
	 * Sets both finish flags before unlocking, so later touch handlers see the game as finished.
	 */
	public void winGame(){
		GameClear = true;
		gameFinish = true;
		unLockDoor();
	}
	
	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
    	CGPoint convertedLocation = new CGPoint();
    	convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	
    	// Every touch start is checked against the next-room area, then still handed to the base
    	// handler.
    	touchEnterNextRoomArea(convertedLocation);
	     return super.ccTouchesBegan(event);
    }
    
	@Override
    public boolean ccTouchesMoved(MotionEvent event) {
    	CGPoint convertedLocation = new CGPoint();
    	convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
	     return super.ccTouchesMoved(event);
    }

	@Override
    public boolean ccTouchesEnded(MotionEvent event) {
    	
    	
    	return super.ccTouchesEnded(event);
    }
	
	@Override
	public void tick(float delta){
		super.tick(delta);
	}
}
