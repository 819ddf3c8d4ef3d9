/*
 * Room 8 hides a silver key in the floor of scene 2. The player can take it only while the floor
 * corner is shown, and it becomes an item in slot 0. Touching the locked door while itemSelected
 * is 1 wins the room, removes that item and unlocks the door. touchFloorCornerEvent switches the
 * key's texture to follow the corner. A separate clear button, once added, opens the door directly
 * and brings back the home button.
 */
package com.obtavan.lavatory.game;

import android.view.MotionEvent;

import com.obtavan.lavatory.Global;
import com.obtavan.lavatory.Util;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class Room8GameLayer extends RoomGameLayer {

	public static int DOOR_X = 236;
	public static int DOOR_Y = 420;
	private static int KEY_X = 580;
	private static int KEY_Y = 150;
	
	private CCSprite myKey;
	private CCMenuItemImage myGameClearBtn; 
	
	@Override
	public void createGame() {
		haveSpPaper = false;
		// Turns on the floor corner that the key pickup depends on.
		isEnableCorner = true;
		super.createGame(8);
		stageSetup();

	}

	public void stageSetup() {
		myKey = CCSprite.sprite("obj_silver_key_hidden_in_floor-hd.png");
		myKey.setPosition(Util.pos(KEY_X, KEY_Y));
		myToiletNode[SCENE_2].addChild(myKey, Global.LAYER_UI + 21);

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
	public void onZoomCancelClicked(Object Sender) {
		super.onZoomCancelClicked(Sender);
	}

	@Override
	public Boolean touchDoorEvent(CGPoint touchLocation) {
		// While the door is locked, a touch outside the door sprite returns false without reaching
		// the base class. A touch on the door with item 1 selected wins. A touch on the door
		// without it falls through to the base handler.
		if (myDoorStatus == DOOR_LOCKED){
			if(!Util.onTouchSprite(myTouchDoor[0], touchLocation))
				return false;
			else if( itemSelected == 1) {
				winGame(); removeItem(0); return true;
			}
		}
		return super.touchDoorEvent(touchLocation);
	}
	
	public void winGame(){
		GameClear = true;
		gameFinish = true;
		unLockDoor();
	}
	
	public void setGameClearBtn(){
		myGameClearBtn = CCMenuItemImage
				.item("obj_room8_icon.png", "obj_room8_icon.png", this,
						"onGameClearClicked");
		// payment is fixed at false, so the button always sits 50 units below HOME_Y.
		Boolean payment = false;
		if (payment) {
			myGameClearBtn.setPosition(Util.pos(HOME_X, HOME_Y));
		} else {
			myGameClearBtn.setPosition(Util.pos(HOME_X, HOME_Y - 50));

		}
		CCMenu myMenu = CCMenu.menu(myGameClearBtn);
		myMenu.setPosition(0.0f, 0.0f);
		addChild(myMenu, Global.LAYER_UI + 100);
	}
	
	/**
	 * Swaps the clear button for the home button, plays the button and door sounds, then opens the
	 * door.
	 */
	public void onGameClearClicked(Object Sender) {
		myGameClearBtn.setIsEnabled(false);
		myGameClearBtn.setVisible(false);
		myHomeBtn.setIsEnabled(true);
		myHomeBtn.setVisible(true);
		Global.playEff(Global.EFF_BUTTON);
		Global.playEff(Global.EFF_DOOR_OPEN);
		openDoor();
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		CGPoint convertedLocation = new CGPoint();
		convertedLocation = CCDirector.sharedDirector().convertToGL(
				CGPoint.ccp(event.getX(), event.getY()));

		// The key is taken only if the game is running, no zoom view is open, scene 2 is showing,
		// the floor corner is open, the key has not been taken and the touch lands on it. A pickup
		// skips the base handler, and the method returns true in every case.
		if ((!GameOver) && (!gameFinish) && (!haveAnyZoom())
				&& myToiletNode[SCENE_2].getVisible() && myFloorCorner.getVisible()
				&& myKey.getVisible() && Util.onTouchSprite(myKey,convertedLocation)) {
			myKey.setVisible(false);
			setItem("itm_key_silver-hd.png", 0, true);
		} else
			super.ccTouchesBegan(event);
		return true;
	}
	
	@Override
	public Boolean touchFloorCornerEvent(CGPoint touchLocation) {
		Boolean isTouched =  super.touchFloorCornerEvent(touchLocation);
		// The "put" texture appears only while the corner is visible, the touch hit it and the key
		// is still there. Any other outcome restores the hidden-in-floor texture.
		if(myFloorCorner.getVisible() && isTouched && myKey.getVisible())
			myKey.setTexture(CCSprite.sprite("obj_key_silver_put-hd.png").getTexture());
		else
			myKey.setTexture(CCSprite.sprite("obj_silver_key_hidden_in_floor-hd.png").getTexture());
		return isTouched;
	}

	@Override
	public void tick(float delta) {
		super.tick(delta);
		
	}

}
