/*
 * Configures room 6. It sets the final number "6302", places four hint sprites across the two
 * toilet scenes and enables the calculator. Tapping the visible toilet paper steps paperStatus
 * from 0 up to 4, swapping in a matching pull texture. Once the door is opened, tick hides one
 * hint and marks the room cleared. The green button setters build hidden sprites at a fixed spot
 * for later use.
 */
package com.obtavan.lavatory.game;

import android.view.MotionEvent;

import com.obtavan.lavatory.Global;
import com.obtavan.lavatory.Util;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class Room6GameLayer extends RoomGameLayer {
	
	public static int DOOR_LEFT_X = 171 ;
	public static int DOOR_LEFT_Y = 420 ;
	public static int DOOR_LEFT_END= 110;
	public static int DOOR_RIGHT_END= 370;
	public static int DOOR_RIGHT_X = 309 ;
	public static int DOOR_RIGHT_Y = 420 ;
	
	public static int LEFT = 0;
	public static int RIGHT = 1;
	
	public static int NUM_HINTS = 4;
	
	/**
	 * Number of pulls on the toilet paper: 0 means untouched, and it stops at 4. It also picks the
	 * suffix of the paper texture name.
	 */
	private int paperStatus;
	
	private float fusumaX;
	private CGPoint startTouchLocation;
	
	private Boolean greenBtnState;
	private CCSprite greenBtnOn;
	private CCSprite greenBtnOff;
	
	public CCSprite myHints[];
	
	@Override
	public void createGame(){
		paperStatus = 0;
		haveSpPaper = false;
		this.finalNumber = "6302";
		// The array must exist before stageSetup fills its four slots.
		myHints = new CCSprite[NUM_HINTS];
		super.createGame(6);
		this.stageSetup();
		this.setCalculator();
	}
	
	public void stageSetup(){
		
		myHints[0] = CCSprite.sprite("obj_board_hint_triangle6-hd.png");
		myHints[0].setPosition(Util.pos(512.0f, 616.0f));
		myToiletNode[SCENE_2].addChild(myHints[0], Global.LAYER_UI + 10);
		
		myHints[1] = CCSprite.sprite("obj_board_hint_circle3-hd.png");
		myHints[1].setPosition(Util.pos(520.0f, 506.0f));
		myToiletNode[SCENE_1].addChild(myHints[1], Global.LAYER_UI + 20);
		
		myHints[2] = CCSprite.sprite("obj_board_hint_star0-hd.png");
		myHints[2].setPosition(Util.pos(320.0f, 400.0f));
		myToiletNode[SCENE_1].addChild(myHints[2], Global.LAYER_UI + 10);
		
		myHints[3] = CCSprite.sprite("obj_board_hint_square2-hd.png");
		myHints[3].setPosition(Util.pos(178.0f, 524.0f));
		myToiletNode[SCENE_2].addChild(myHints[3], Global.LAYER_UI + 10);
		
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
	
	/**
	 * greenBtnOff and greenBtnOn share the same position and start hidden, so showing one and
	 * hiding the other switches which button the player sees.
	 */
	public void setGreenBtnOff(String name){
		greenBtnOff = CCSprite.sprite(name);
		greenBtnOff.setPosition(Util.pos(24.0f, 524.0f));
		this.addChild(greenBtnOff, Global.LAYER_UI + 5);
		greenBtnOff.setVisible(false);
	}
	
	public void setGreenBtnOn(String name){
		greenBtnOn = CCSprite.sprite(name);
		greenBtnOn.setPosition(Util.pos(24.0f, 524.0f));
		this.addChild(greenBtnOn, Global.LAYER_UI + 5);
		greenBtnOn.setVisible(false);
	}
	
	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
    	CGPoint convertedLocation = new CGPoint();
    	convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	
    	// Paper taps count only while the game is running, no zoom view is open, the paper is
    	// visible and fewer than four pulls have been made.
    	if(!GameOver && !gameFinish && !haveAnyZoom()){
    		if(myToiletPaper.getVisible() && paperStatus < 4 
    				&& Util.onTouchSprite(myToiletPaper, convertedLocation) ){
    			// Only the first pull stretches the paper to twice its height and shifts it by
    			// (-3, -68). Later pulls change only the texture.
    			if( paperStatus == 0){
    				myToiletPaper.setScaleY(2.0f);
    				myToiletPaper.setPosition(myToiletPaper.getPosition().x -3 , myToiletPaper.getPosition().y  - 68);
    			}
    			paperStatus++;
    			
    			if(paperStatus > 4)
    				paperStatus = 4;
    			
    			// A throwaway sprite is built just to borrow its texture. For example, the third
    			// tap leaves paperStatus at 3 and loads "obj_paper_pull3-hd.png".
    			myToiletPaper.setTexture(CCSprite.sprite("obj_paper_pull" + paperStatus + "-hd.png").getTexture());
    		}
    	}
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
		
		// This check runs on every frame. As long as the door stays opened, it keeps hint 1 hidden
		// and keeps GameClear and gameFinish set.
		if(myDoorStatus == DOOR_OPENED){
			myHints[1].setVisible(false);
			GameClear = true;
			gameFinish = true;
		}
		
	}
	
	
}
