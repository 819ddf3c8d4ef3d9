/*
 * Maps between a 640 by 960 design layout and the director's actual window. setDefinition, which
 * the activity calls after attaching the GL view, sets margins that centre the design area and one
 * uniform scale taken from the width. pos adds those margins, while getPos and getOriginPos remove
 * them, and baseLoc divides a screen point by the scale. Also holds sprite touch tests and a
 * random-number helper.
 */
package com.obtavan.lavatory;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class Util {
	/**
	 * Read once when the class is first used, so they keep the window size the director reported
	 * at that moment.
	 */
	static public int ScreenWidth = (int)CCDirector.sharedDirector().winSize().width;
	static public int ScreenHeight = (int)CCDirector.sharedDirector().winSize().height;
	static public float g_nMargin_x 	= 0;
	static public float g_nMargin_y 	= 0;
	static public float g_fBaseImageWidth	= 640;
	static public float g_fBaseImageHeight	= 960;
	static public float g_fBaseImageHeight2	= 1136;
	
	static public float scaleX = 1.0f, scaleY = 1.0f;
	static public float scaleX_reverse = 1.0f, scaleY_reverse = 1.0f;

	static public void setDefinition() {
		CGSize viewSize = CCDirector.sharedDirector().winSize();
		// Example: for a 720 by 1280 window, the margins are (720 - 640) / 2 = 40 and (1280 - 960)
		// / 2 = 160, scaleX is 1.125 and the reverse is about 0.889.
		Util.g_nMargin_x = (viewSize.width - g_fBaseImageWidth) / 2;
		Util.g_nMargin_y = (viewSize.height - g_fBaseImageHeight) / 2;
			scaleX = viewSize.width / g_fBaseImageWidth;
		scaleX_reverse = g_fBaseImageWidth / viewSize.width;
		// Y uses the width-based scale, so scaled art keeps its aspect ratio.
		scaleY = scaleX;
		scaleY_reverse = scaleX_reverse;
	}
	
	
	static public void setScaleNode(CCNode node) {
		if (node != null) {
			CGSize viewSize = CCDirector.sharedDirector().winSize();
			// When the window width equals the design width, the existing scale is used unchanged.
			if (Util.g_fBaseImageWidth != viewSize.width) {
				scaleX = viewSize.width / Util.g_fBaseImageWidth;
				scaleY = scaleX;
			}
			node.setScaleX(scaleX);
			node.setScaleY(scaleY);
		}
	}
	
	static public void setBottomAlignNode(CCNode node) {
		CGSize viewSize = CCDirector.sharedDirector().winSize();
		// Example: with scaleY 1.125 and height 1280, y is (1080 - 1280) / 2 = -100.
		node.setPosition(0, (Util.g_fBaseImageHeight * scaleY - viewSize.height) / 2);
	}

	static public CGPoint pos(float x, float y) {
		// Adds the margins that getPos and getOriginPos subtract, so each undoes the other.
		return CGPoint.make(x + g_nMargin_x,  y + g_nMargin_y);
	}

	//将位置返回base坐标系
	static public CGPoint getPos(CCNode node) {
		return CGPoint.make(node.getPosition().x - g_nMargin_x, node.getPosition().y - g_nMargin_y);
	}
	//将位置返回base坐标系
	static public CGPoint getOriginPos(CCNode node) {
		return CGPoint.make(node.getBoundingBox().origin.x - g_nMargin_x, node.getBoundingBox().origin.y - g_nMargin_y);
	}

	//将坐标转换到base坐标系
	static public CGPoint baseLoc(CGPoint pt){
		// Only rescales the point; the margins are not subtracted here.
		return CGPoint.make(pt.x * scaleX_reverse, pt.y * scaleY_reverse);
	}
	
	static public Boolean onTouchSprite(CCSprite sp, CGPoint pt) {
		// Converting to the sprite's local space accounts for its position, scale and rotation
		// before testing against the box from 0,0 to its content size.
		CGPoint nodeClickPos = sp.convertToNodeSpace(pt);
		CGRect spriteBb = CGRect.make(0, 0, sp.getContentSize().width, sp.getContentSize().height);
		if(CGRect.containsPoint(spriteBb, nodeClickPos)) {
			return true;
		} else {
			return false;
		}
	} 
	
	static public Boolean onTouchRotationSprite(CCSprite sp, CGPoint pt) {
		float tmpRotation = sp.getRotation();
		// The sprite's own rotation is zeroed for the conversion and restored afterwards, so the
		// hit test uses the unrotated box.
		if (tmpRotation != 0) sp.setRotation(0);
		CGPoint nodeClickPos = sp.convertToNodeSpace(pt);
		CGRect spriteBb = CGRect.make(0, 0, sp.getContentSize().width, sp.getContentSize().height);
		if (tmpRotation != 0) sp.setRotation(tmpRotation);
		if(CGRect.containsPoint(spriteBb, nodeClickPos)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 生成随机数
	 * @param n
	 * @return
	 */
	static public int getRand(int n) {
        // Returns 0 when n is 1 or less; otherwise the value lies from 0 up to the smaller of n
        // and 100000, minus one.
        return n <= 1 ? 0 : (int)(Math.random()*100000)%n;
 }
}
