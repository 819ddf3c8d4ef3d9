// Stand-in for the cocos2d-android engine (not served by any registry): the root node a director runs.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/** Covers the screen: position is its bottom left, scale and rotation pivot about its centre. */
public class CCScene extends CCNode {

	public CCScene() {
		contentSize = CCDirector.sharedDirector().winSize();
		anchorX = anchorY = 0.5f;
		relativeAnchor = false;
	}

	public static CCScene node() {
		return new CCScene();
	}
}
