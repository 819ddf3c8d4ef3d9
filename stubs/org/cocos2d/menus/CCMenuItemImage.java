// Stand-in for the cocos2d-android engine (not served by any registry): a button of two images, centred on its position.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCNode {
	private CCSprite normal, selected;
	private Object target;
	private String selector;
	boolean enabled = true;

	/** Images from the assets by name; a tap calls target's method selector(Object sender) with this item. */
	public static CCMenuItemImage item(String normalImage, String selectedImage, Object target, String selector) {
		CCMenuItemImage m = new CCMenuItemImage();
		m.anchorX = m.anchorY = 0.5f;
		m.selected = CCSprite.sprite(selectedImage);
		m.target = target;
		m.selector = selector;
		m.setNormalImage(CCSprite.sprite(normalImage));
		return m;
	}

	/** The image shown when not pressed; the item takes its size. */
	public void setNormalImage(CCSprite image) {
		normal = image;
		contentSize = image.getContentSize();
		setSelected(false);
	}

	public void setIsEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** The selected image shows while pressed (the normal one when there is no selected image). */
	void setSelected(boolean pressed) {
		boolean alt = pressed && selected.getTexture() != null;
		normal.setVisible(!alt);
		selected.setVisible(alt);
	}

	void activate() {
		CCNode.invoke(CCNode.method(target.getClass(), selector, Object.class), target, this);
	}
}
