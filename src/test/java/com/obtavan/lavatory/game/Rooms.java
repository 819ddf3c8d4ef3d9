package com.obtavan.lavatory.game;

import com.obtavan.lavatory.Play;
import com.obtavan.lavatory.Util;
import com.obtavan.lavatory.engine.GameLayer;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/** A player's touches at points of the 640x960 base image the game lays out (scaled about the screen's centre). */
public class Rooms {

	/**
	 * Maps a base-image point to window coordinates about the centre. (320, 480) is always the
	 * window centre; (590, 520) lands 270 * scaleX right of it.
	 */
	public static CGPoint gl(float bx, float by) {
		CGSize w = CCDirector.sharedDirector().winSize();
		return CGPoint.ccp(w.width / 2 + (bx - 320) * Util.scaleX, w.height / 2 + (by - 480) * Util.scaleY);
	}

	public static void tap(float bx, float by) {
		CGPoint p = gl(bx, by);
		Play.tap(p.x, p.y);
	}

	/** The centre of a node laid out with Util.pos in a room or on the title. */
	public static void tap(CCNode node) {
		// The node's position is taken as base-image coordinates and mapped like a literal point.
		CGPoint p = Util.getPos(node);
		tap(p.x, p.y);
	}

	/** A horizontal drag on the title's pages, then time for the slide. */
	public static void drag(float fromBx, float toBx) {
		CGPoint a = gl(fromBx, 200), b = gl(toBx, 200);
		Play.drag(a.x, a.y, b.x, b.y);
		Play.run(1);
	}

	/** From the title's first page, next page by page, then the page's room button. */
	public static RoomGameLayer enter(int page) {
		// Each next-page tap gets a second for the slide before the next tap; page 0 is the first
		// page.
		for (int i = 0; i < page; i++) {
			tap(590, 520);
			Play.run(1);
		}
		tap(320, 520);
		return (RoomGameLayer) GameLayer.getInstance();
	}

	public static void turn() {
		// The left edge at mid-height switches the room between its two views.
		tap(40, 480);
	}
}
