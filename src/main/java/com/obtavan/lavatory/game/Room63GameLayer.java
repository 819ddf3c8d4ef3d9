/*
 * Sets up level 44 through the base createGame and tracks the finger during a drag. Each move
 * converts the touch to GL coordinates and stores it in lastLocation. onMoveFlag marks that a drag
 * is under way until the touch ends. stageSetup is empty, and every touch handler and tick pass on
 * to the base class.
 */
package com.obtavan.lavatory.game;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

public class Room63GameLayer extends RoomGameLayer{

	
	protected CGPoint lastLocation;
	
	protected Boolean onMoveFlag;
	
	@Override
	public void createGame(){
		lastLocation = new CGPoint();
		onMoveFlag = false;
		super.createGame(44);
		stageSetup();
	}
	
	public void stageSetup(){
		
	}

	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
    	CGPoint convertedLocation = new CGPoint();
    	convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	
    	return super.ccTouchesBegan(event);
    }
    
	@Override
    public boolean ccTouchesMoved(MotionEvent event) {
    	CGPoint convertedLocation1 = new CGPoint();
    	convertedLocation1 = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	
    	// On the first move after a touch end, lastLocation is seeded with the current point, so
    	// it never holds a point left over from the previous gesture.
    	if(!onMoveFlag){
    		onMoveFlag = true;
    		lastLocation = convertedLocation1;
    	}
    	
    	CGPoint.ccpSub(convertedLocation1, lastLocation);
    	lastLocation = convertedLocation1;
    	
    	return super.ccTouchesMoved(event);
    }

	@Override
    public boolean ccTouchesEnded(MotionEvent event) {
		CGPoint convertedLocation = new CGPoint();
    	convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));

    	// Clearing the flag makes the next move reseed lastLocation.
    	onMoveFlag = false;
    	
    	return super.ccTouchesEnded(event);
    }
	
	@Override
	public void tick(float delta){
		super.tick(delta);	
	}
	
}
