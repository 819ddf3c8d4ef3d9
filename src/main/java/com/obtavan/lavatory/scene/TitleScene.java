package com.obtavan.lavatory.scene;

import com.obtavan.lavatory.Global;
import com.obtavan.lavatory.Toilets;
import com.obtavan.lavatory.Util;
import com.obtavan.lavatory.engine.UICustomCCMenu;
import com.obtavan.lavatory.engine.UIMenu;
import com.obtavan.lavatory.engine.UIScrollMenu;
import com.obtavan.lavatory.game.RoomGameLayer;

import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;

/**
 * The title: one sliding page per room (a ring), each with its room button and clear mark, and
 * MAINMENU's prev/next buttons.
 */
public class TitleScene extends UIMenu {
	
	private static CCScene _scene = null;
	private static TitleScene _title = null;
	
	public CCMenu MAINMENU = null;
	
	protected UIScrollMenu myPages[];
	protected CCMenuItemImage myRoomBtns[];
	protected CCSprite myMarks[];
	
	public static CCScene scene() {
		// Each call builds a new title, and getScene and getInstance then return that one.
		_scene = CCScene.node();
		_title = new TitleScene();
		_scene.addChild(_title);
		return _scene;
	}
	
	public static CCScene getScene() {
		return _scene;
	}
	
	public static TitleScene getInstance() {
		return _title;
	}
	
	/**
	 * Removes both kinds of ad for good through disableAds, not just for now.
	 */
	public void hideAds() {
		Toilets.getInstance().m_loggingSystem.m_advertisementManager.disableAds();
	}
	
	@Override
	public void setUpMenus() {
		int n = RoomGameLayer.STAGES.length;
		// Builds the pages only once per title. The clear marks below are read again on every
		// call.
		if (MAINMENU == null) {
			Util.setScaleNode(this);
			CCSprite bg = CCSprite.sprite("bg_title-hd.png");
			bg.setPosition(Util.pos(320, 480));
			addChild(bg, -1);
			
			myPages = new UIScrollMenu[n];
			myRoomBtns = new CCMenuItemImage[n];
			myMarks = new CCSprite[n];
			for (int i = 0; i < n; i++) {
				myPages[i] = new UIScrollMenu();
				addChild(myPages[i]);
				myRoomBtns[i] = CCMenuItemImage.item("btn_title_room" + RoomGameLayer.STAGES[i] + "-hd.png",
						"btn_title_room" + RoomGameLayer.STAGES[i] + "-hd.png", this, "onRoomClicked");
				myRoomBtns[i].setPosition(Util.pos(320, 520));
				UICustomCCMenu menu = new UICustomCCMenu();
				menu.addChild(myRoomBtns[i]);
				myPages[i].addChild(menu);
				myMarks[i] = CCSprite.sprite("obj_clear_mark-hd.png");
				myMarks[i].setPosition(Util.pos(460, 700));
				myPages[i].addChild(myMarks[i], 1);
			}
			for (int i = 0; i < n; i++) {
				// The pages form a ring: with 5 pages, page 0's prev is page 4 and page 4's next
				// is page 0.
				myPages[i].prevMenu = myPages[(i + n - 1) % n];
				myPages[i].nextMenu = myPages[(i + 1) % n];
				// All pages start hidden and untouchable until setCurrentMenu turns one on.
				myPages[i].hide();
				myPages[i].setIsTouchEnabled(false);
			}
			myPages[0].setCurrentMenu();
			
			CCMenuItemImage prev = CCMenuItemImage.item("btn_title_prev-hd.png", "btn_title_prev-hd.png", this, "onPrevClicked");
			prev.setPosition(Util.pos(50, 520));
			CCMenuItemImage next = CCMenuItemImage.item("btn_title_next-hd.png", "btn_title_next-hd.png", this, "onNextClicked");
			next.setPosition(Util.pos(590, 520));
			MAINMENU = CCMenu.menu(prev, next);
			MAINMENU.setPosition(0.0f, 0.0f);
			addChild(MAINMENU, Global.LAYER_UI);
		}
		for (int i = 0; i < n; i++)
			myMarks[i].setVisible(Toilets.getInstance().mDataManager
					.getData(RoomGameLayer.CLEAR_KEY + RoomGameLayer.STAGES[i], 0) == 1);
	}
	
	private UIScrollMenu currentPage() {
		for (UIScrollMenu page : myPages)
			if (page.isCurrentMenu) return page;
		// If no page is current, buttons act on the first page.
		return myPages[0];
	}
	
	public void onPrevClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
		currentPage().gotoPrevMenu();
	}
	
	public void onNextClicked(Object sender) {
		Global.playEff(Global.EFF_BUTTON);
		currentPage().gotoNextMenu();
	}
	
	// A page's button starts its room unless the page is sliding or being dragged.
	public void onRoomClicked(Object sender) {
		for (int i = 0; i < myPages.length; i++) {
			if (sender == myRoomBtns[i] && myPages[i].canDetect() && myPages[i].myX == 0) {
				Global.playEff(Global.EFF_BUTTON);
				RoomGameLayer.startRoom(i);
				return;
			}
		}
	}
}
