/*
 * Horizontally swiped pages linked by prevMenu and nextMenu. Only the page marked current reacts.
 * A drag moves it with the finger, and on release it slides back to 0 or on to ±g_fBaseImageWidth.
 * tick animates toward myTargetX and, on arrival off-centre, passes current status to the
 * neighbour. While current, setXDisplacment places the neighbour next to the page.
 */
package com.obtavan.lavatory.engine;

import android.view.MotionEvent;

import com.obtavan.lavatory.Global;
import com.obtavan.lavatory.Util;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

public class UIScrollMenu extends UIMenu {
	
	/**
	 * Only the current page handles touches and animates its slide in tick.
	 */
	public Boolean isCurrentMenu = false;
	
	public UIScrollMenu prevMenu;
	public UIScrollMenu nextMenu;
	
	/**
	 * myX is the unrounded offset of the page, and mySpeedX is a signed speed per second. A speed
	 * of 0 means the page is idle, which every touch handler requires.
	 */
	public float myTargetX;
	public float myX;
	public float mySpeedX;
	
	public float myClickTime;
	public float myTouchX;
	
	public float myTotalTime;
	
//-----------------------------------------------------------------------
	
	@Override
	public void tick(float dt) {
		super.tick(dt);
		
		// Keeps counting even while the page is not current.
		myTotalTime += dt;
		
		if( isCurrentMenu == false )
			return;
		
		// Positions are compared after flooring. With a target of -480, a myX of -479.6 already
		// counts as arrived.
		if( Math.floor(myTargetX) != Math.floor(myX)
				&& mySpeedX != 0 ) {
			float thisSpeed = mySpeedX;
			thisSpeed *= dt;
			
			float remainDiff = myTargetX - myX;
			
			// The step is clamped so it cannot overshoot. A speed of -600 with dt 0.1 gives -60,
			// and a remaining -20 limits it to -20.
			if( thisSpeed < 0 )
				thisSpeed = Math.max(remainDiff, thisSpeed);
			else	thisSpeed = Math.min(remainDiff, thisSpeed);
			
			setXDisplacment(myX + thisSpeed);
			
			// On arrival the page snaps to the floored target. A target of 0 leaves it current. A
			// negative one hands over to nextMenu and a positive one to prevMenu.
			if( Math.floor(myTargetX) == Math.floor(myX) ) {
				mySpeedX = 0;
				setXDisplacment((float) Math.floor(myTargetX));
				
				if( myX != 0 ) {
					if( myX < 0 ) {
						hide();
						isCurrentMenu = false;
						setIsTouchEnabled(false);
						nextMenu.isCurrentMenu = true;
						nextMenu.setIsTouchEnabled(true);
						nextMenu.show();
					} else if( myX > 0 ) {
						hide();
						isCurrentMenu = false;
						setIsTouchEnabled(false);
						prevMenu.isCurrentMenu = true;
						prevMenu.setIsTouchEnabled(true);
						prevMenu.show();
					}
				}	
			} else {
				// Speed is taken again from the distance left on each frame, so the slide slows as
				// it nears the target, down to the minimum speed.
				calcSpeed();
			}

		} else mySpeedX = 0;
	}
	
//-----------------------------------------------------------------------
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		Boolean prevent = false;
		
		if( isCurrentMenu
				&& mySpeedX == 0 ) {
			// The start x is converted to GL coordinates and scaled by scaleX_reverse, the same
			// units the displacement uses.
			myClickTime = myTotalTime;
			myTouchX = CCDirector.sharedDirector().convertToGL(
    				CGPoint.ccp(event.getX(), event.getY())).x;
			myTouchX *= Util.scaleX_reverse;
			
			prevent = super.ccTouchesBegan(event);
		}
		
		return prevent;
	}
	
//-----------------------------------------------------------------------
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		
		Boolean procceed = false;
		
		if( isCurrentMenu == true
				&& mySpeedX == 0 
				&& nextMenu != null ) {
        	
        	float touchX = CCDirector.sharedDirector().convertToGL(
    				CGPoint.ccp(event.getX(), event.getY())).x;
        	touchX *= Util.scaleX_reverse;
        	
        	// The page offset follows the drag distance directly, truncated to whole units, and
        	// the neighbour moves with it.
        	int moveLen = (int) (touchX - myTouchX);
        	
        	mySpeedX = 0;
    		setXDisplacment(moveLen);
			
    		procceed = super.ccTouchesMoved(event);
        }
        
		return procceed;
	}
	
//-----------------------------------------------------------------------
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		
		Boolean prevent = false;
		
		if( isCurrentMenu == true
				&& mySpeedX == 0
				&& nextMenu != null ) {
			int moveLen = (int) (CCDirector.sharedDirector().convertToGL(
    				CGPoint.ccp(event.getX(), event.getY())).x
    				* Util.scaleX_reverse - myTouchX);
			
			// A drag under a quarter of the base width snaps back. With a width of 480, a drag of
			// -100 returns to 0 and a drag of -200 slides to -480, which shows the next page.
			if( Math.abs(moveLen) < Util.g_fBaseImageWidth / 4 ) {
				moveToX(0);
			} else {
				moveToX(moveLen < 0 ? (int) -Util.g_fBaseImageWidth : (int) Util.g_fBaseImageWidth);
			}
			
			prevent = super.ccTouchesEnded(event);
		}
		
		return prevent;
	}
	
//-----------------------------------------------------------------------
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		
		Boolean procceed = false;
		
		if( isCurrentMenu
				&& mySpeedX == 0 ) {
			
			procceed = super.ccTouchesCancelled(event);
		}
		
		return procceed;
	}
	
//-----------------------------------------------------------------------
	
	public void setOtherMenu(float xDiff) {
		// Puts the neighbour on the side being revealed, one width away. A width of 480 and an
		// xDiff of -100 put nextMenu at 380. Both neighbours must be set, since an xDiff of 0
		// hides both.
		if( xDiff == 0 ) {
			prevMenu.hide();
			nextMenu.hide();
		} else if( xDiff < 0 ) {
			prevMenu.hide();
			nextMenu.show();
			nextMenu.setXDisplacment(Util.g_fBaseImageWidth + xDiff);
		} else {
			nextMenu.hide();
			prevMenu.show();
			prevMenu.setXDisplacment(xDiff - Util.g_fBaseImageWidth);
		}
	}
	
//-----------------------------------------------------------------------

	public void setXDisplacment(float xDiff){
		myX = xDiff;
		// The drawn position is floored to whole units while myX keeps the fraction.
		setPosition((float) Math.floor(xDiff), 0);
		
		if( isCurrentMenu )
			setOtherMenu(xDiff);
    }

	public Boolean canDetect() {
		if( !isCurrentMenu )
			return false;
		
		if( mySpeedX != 0 )
			return false;
		
		return true;
	}
	
	public void calcSpeed() {
		float diff = myTargetX - myX;
		
		// The speed is the distance divided by the move duration, then limited by the max and min.
		// The min is applied last, so it wins if the two limits cross.
		mySpeedX = Math.abs(diff) / Global.MENUPAGE_MOVE_DURATION;
		
		mySpeedX = Math.min(mySpeedX, Global.MENUPAGE_SCROLL_SPEED_MAX * Util.scaleX_reverse);
		mySpeedX = Math.max(mySpeedX, Global.MENUPAGE_SCROLL_SPEED_MIN * Util.scaleX_reverse);
		
		if( diff < 0 )
			mySpeedX = -mySpeedX;
	}
	
	public void moveToX(int targetX) {
		myTargetX = targetX;
		
		calcSpeed();
	}
	
	/**
	 * tick hands the page over to nextMenu once the slide reaches the target.
	 */
	public void gotoNextMenu() {
		if( isCurrentMenu
			&& mySpeedX == 0) {
			
			moveToX((int) -Util.g_fBaseImageWidth);
		}
	}
	
	public void gotoPrevMenu() {
		if( isCurrentMenu
				&& mySpeedX == 0 ) {
			moveToX((int) Util.g_fBaseImageWidth);
		}
	}
	
	/**
	 * The flag is set before the displacement so that setXDisplacment(0) also hides both
	 * neighbours.
	 */
	public void setCurrentMenu() {
        isCurrentMenu = true;
        show();
        setXDisplacment(0);
        setIsTouchEnabled(true);
	}
	
//-----------------------------------------------------------------------
	
	@Override
	public void onExit() {
		super.onExit();
		unscheduleAllSelectors();
	}
	
}
