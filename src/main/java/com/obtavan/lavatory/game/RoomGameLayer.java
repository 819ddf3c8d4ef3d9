package com.obtavan.lavatory.game;

import android.view.MotionEvent;

import com.obtavan.lavatory.Global;
import com.obtavan.lavatory.Toilets;
import com.obtavan.lavatory.Util;
import com.obtavan.lavatory.engine.GameLayer;
import com.obtavan.lavatory.scene.TitleScene;

import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

/**
 * A room of two views (the door's and the toilet's) with a header, an item bar and zooms; all
 * positions are in the 640x960 base image (Util.pos), the layer scaled to the screen.
 */
public abstract class RoomGameLayer extends GameLayer {
	
	public static int SCENE_1 = 0;
	public static int SCENE_2 = 1;
	
	public static int DOOR_LOCKED = 0;
	public static int DOOR_UNLOCKED = 1;
	public static int DOOR_OPENED = 2;
	
	public static int HOME_X = 60;
	public static int HOME_Y = 900;
	
	/**
	 * The item bar has this many slots, 120 apart from x = 80, so slot 4 sits at x = 560.
	 */
	public static int NUM_SLOTS = 5;
	
	// The rooms the title holds, page by page, and the stage each saves its clear under.
	public static int STAGES[] = { 6, 7, 8, 9, 44 };
	/**
	 * A clear is saved under this plus the stage, e.g. "StageClear6". The title reads the same key
	 * per STAGES entry.
	 */
	public static String CLEAR_KEY = "StageClear";
	
	protected boolean haveSpPaper = true;
	protected boolean isEnableCorner = false;
	protected String finalNumber = "";
	
	protected boolean GameOver = false;
	protected boolean gameFinish = false;
	protected boolean GameClear = false;
	private boolean myClearSaved = false;
	
	protected int myStage;
	protected int myRoomIndex;
	
	protected CCNode myToiletNode[] = new CCNode[2];
	protected int myCurrToiletRoom = SCENE_1;
	protected CCSprite myTouchDoor[] = new CCSprite[1];
	protected int myDoorStatus = DOOR_LOCKED;
	protected CCSprite myToiletPaper;
	protected CCSprite myMirror;
	protected CCSprite myFloorCorner;
	protected CCMenuItemImage myRetryBtn;
	protected CCMenuItemImage myHomeBtn;
	
	protected CCNode myZoomNode;
	private CCSprite myZoom;
	protected CCMenu myCalcMenu;
	protected CCSprite myCalculator;
	protected CCMenuItemImage myKeys[];
	protected String myInput = "";
	
	protected CCSprite mySlots[] = new CCSprite[NUM_SLOTS];
	protected CCSprite myItems[] = new CCSprite[NUM_SLOTS];
	private CCSprite mySlotSelected;
	protected int itemSelected = 0;
	
	/**
	 * Page index i of the title starts room i, so each case must follow the STAGES order. Any
	 * index past the last returns to the title.
	 */
	public static void startRoom(int index) {
		if (index >= STAGES.length) {
			CCDirector.sharedDirector().replaceScene(TitleScene.scene());
			return;
		}
		RoomGameLayer layer;
		switch (index) {
		case 0: layer = new Room6GameLayer(); break;
		case 1: layer = new Room7GameLayer(); break;
		case 2: layer = new Room8GameLayer(); break;
		case 3: layer = new Room9GameLayer(); break;
		// Index 4, the page of stage 44, lands here.
		default: layer = new Room63GameLayer(); break;
		}
		layer.myRoomIndex = index;
		layer.createGame();
		CCScene sc = CCScene.node();
		sc.addChild(layer);
		CCDirector.sharedDirector().replaceScene(sc);
	}
	
	public abstract void createGame();
	
	/**
	 * isEnableCorner must already be true here for a room with a corner. Otherwise myFloorCorner
	 * stays null.
	 */
	public void createGame(int stage) {
		myStage = stage;
		Util.setScaleNode(this);
		
		for (int i = 0; i < 2; i++) {
			myToiletNode[i] = new CCNode();
			addChild(myToiletNode[i]);
			addSprite(myToiletNode[i], "bg_room" + (i + 1) + "-hd.png", 320, 480, 0);
		}
		myTouchDoor[0] = addSprite(myToiletNode[SCENE_1], "obj_door_close-hd.png", 240, 440, 1);
		myMirror = addSprite(myToiletNode[SCENE_2], "obj_mirror-hd.png", 320, 720, 1);
		addMenu(myToiletNode[SCENE_2], 2,
				item("obj_toilet-hd.png", "onToiletClicked", 320, 300),
				item("obj_toilet_lever-hd.png", "onToiletLeverClicked", 470, 400),
				item("obj_towel-hd.png", "onTowelClicked", 150, 600));
		// Set isEnableCorner only before this call. Setting it later makes touchFloorCornerEvent
		// touch a null sprite.
		if (isEnableCorner) {
			myFloorCorner = addSprite(myToiletNode[SCENE_2], "obj_floor_corner-hd.png", 580, 150, Global.LAYER_UI + 20);
			myFloorCorner.setVisible(false);
		}
		// The paper hangs in the toilet's view; its own visibility follows that view.
		myToiletPaper = addSprite(this, "obj_paper-hd.png", 540, 520, 1);
		
		addMenu(this, Global.LAYER_UI + 40,
				item("btn_turn-hd.png", "onTurnClicked", 40, 480),
				item("btn_turn-hd.png", "onTurnClicked", 600, 480));
		for (int i = 0; i < NUM_SLOTS; i++)
			mySlots[i] = addSprite(this, "bg_item_slot-hd.png", 80 + 120 * i, 60, Global.LAYER_UI + 30);
		mySlotSelected = addSprite(this, "bg_item_selected-hd.png", 80, 60, Global.LAYER_UI + 32);
		mySlotSelected.setVisible(false);
		
		myRetryBtn = item("btn_header_retry-hd.png", "onRetryClicked", 580, HOME_Y);
		myHomeBtn = item("btn_header_home-hd.png", "onHomeClicked", HOME_X, HOME_Y);
		addMenu(this, Global.LAYER_UI + 50, myRetryBtn, myHomeBtn);
		
		myZoomNode = new CCNode();
		addChild(myZoomNode, Global.LAYER_UI + 60);
		myZoom = addSprite(myZoomNode, "obj_zoom_toilet-hd.png", 320, 480, 0);
		addMenu(myZoomNode, 2, item("btn_zoom_cancel-hd.png", "onZoomCancelClicked", 540, 700));
		myZoomNode.setVisible(false);
		
		// Must come after the paper is made, since showView sets its visibility.
		showView(SCENE_1);
	}
	
	private CCSprite addSprite(CCNode parent, String image, float x, float y, int z) {
		CCSprite sp = CCSprite.sprite(image);
		sp.setPosition(Util.pos(x, y));
		parent.addChild(sp, z);
		return sp;
	}
	
	private CCMenuItemImage item(String image, String selector, float x, float y) {
		CCMenuItemImage it = CCMenuItemImage.item(image, image, this, selector);
		it.setPosition(Util.pos(x, y));
		return it;
	}
	
	private CCMenu addMenu(CCNode parent, int z, CCMenuItemImage... items) {
		CCMenu menu = CCMenu.menu(items);
		menu.setPosition(0.0f, 0.0f);
		parent.addChild(menu, z);
		return menu;
	}
	
	/**
	 * The door view and the toilet view are never shown together.
	 */
	private void showView(int view) {
		myCurrToiletRoom = view;
		myToiletNode[SCENE_1].setVisible(view == SCENE_1);
		myToiletNode[SCENE_2].setVisible(view == SCENE_2);
		myToiletPaper.setVisible(view == SCENE_2);
	}
	
	private void showZoom(String image) {
		// One zoom sprite is reused, taking on each zoom's texture.
		myZoom.setTexture(CCSprite.sprite(image).getTexture());
		myZoomNode.setVisible(true);
	}
	
	/**
	 * While a zoom is open, touches and the room's own buttons are ignored, so only the zoom's
	 * menu acts.
	 */
	public boolean haveAnyZoom() {
		return myZoomNode.getVisible();
	}
	
	/**
	 * Also hides the keypad and drops any half-typed code.
	 */
	private void closeZoom() {
		myZoomNode.setVisible(false);
		if (myCalcMenu != null) myCalcMenu.setVisible(false);
		myInput = "";
	}
	
	public void onTurnClicked(Object Sender) {
		if (haveAnyZoom()) return;
		Global.playEff(Global.EFF_BUTTON);
		showView(myCurrToiletRoom == SCENE_1 ? SCENE_2 : SCENE_1);
	}
	
	public void onToiletClicked(Object Sender) {
		if (!haveAnyZoom()) showZoom("obj_zoom_toilet-hd.png");
	}
	
	public void onToiletLeverClicked(Object Sender) {
		if (!haveAnyZoom()) Global.playEff(Global.EFF_FLUSH);
	}
	
	public void onTowelClicked(Object Sender) {
		if (!haveAnyZoom()) showZoom("obj_zoom_towel-hd.png");
	}
	
	public void onZoomCancelClicked(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
		closeZoom();
	}
	
	public void onRetryClicked(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
		startRoom(myRoomIndex);
	}
	
	public void onHomeClicked(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
		CCDirector.sharedDirector().replaceScene(TitleScene.scene());
	}
	
	//-----------------------------------------------------------------------
	// Door
	//-----------------------------------------------------------------------
	
	public void unLockDoor() {
		// Only a locked door unlocks, so a second call neither plays the sound nor undoes an
		// opened door.
		if (myDoorStatus == DOOR_LOCKED) {
			myDoorStatus = DOOR_UNLOCKED;
			Global.playEff(Global.EFF_UNLOCK);
		}
	}
	
	/**
	 * Sets the open state with no check, so a locked door can be opened straight away.
	 */
	public void openDoor() {
		myDoorStatus = DOOR_OPENED;
		myTouchDoor[0].setTexture(CCSprite.sprite("obj_door_open-hd.png").getTexture());
	}
	
	/**
	 * A touch on the door is always taken, even when it is already open and nothing plays.
	 */
	public Boolean touchDoorEvent(CGPoint touchLocation) {
		if (!Util.onTouchSprite(myTouchDoor[0], touchLocation))
			return false;
		if (myDoorStatus == DOOR_LOCKED) {
			Global.playEff(Global.EFF_DOOR_LOCKED);
		} else if (myDoorStatus == DOOR_UNLOCKED) {
			Global.playEff(Global.EFF_DOOR_OPEN);
			openDoor();
		}
		return true;
	}
	
	public void touchEnterNextRoomArea(CGPoint touchLocation) {
		// Only after a clear, from the door's view, and by touching the door. An unopened door
		// opens first.
		if (!GameClear || myCurrToiletRoom != SCENE_1 || !Util.onTouchSprite(myTouchDoor[0], touchLocation))
			return;
		if (myDoorStatus != DOOR_OPENED) {
			Global.playEff(Global.EFF_DOOR_OPEN);
			openDoor();
		}
		// Past the last room this returns to the title.
		startRoom(myRoomIndex + 1);
	}
	
	//-----------------------------------------------------------------------
	// Floor corner, items, keypad
	//-----------------------------------------------------------------------
	
	public Boolean touchFloorCornerEvent(CGPoint touchLocation) {
		if (!isEnableCorner || myCurrToiletRoom != SCENE_2 || !Util.onTouchSprite(myFloorCorner, touchLocation))
			return false;
		myFloorCorner.setVisible(!myFloorCorner.getVisible());
		return true;
	}
	
	/**
	 * slot is 0-based here. An empty slot gets a new sprite, a used one only a new texture.
	 */
	public void setItem(String image, int slot, boolean sound) {
		if (myItems[slot] == null) {
			myItems[slot] = CCSprite.sprite(image);
			myItems[slot].setPosition(mySlots[slot].getPosition());
			addChild(myItems[slot], Global.LAYER_UI + 31);
		} else {
			myItems[slot].setTexture(CCSprite.sprite(image).getTexture());
			myItems[slot].setVisible(true);
		}
		if (sound) Global.playEff(Global.EFF_PICK);
	}
	
	/**
	 * Always clears the selection, even if another slot was selected.
	 */
	public void removeItem(int slot) {
		myItems[slot].setVisible(false);
		selectItem(0);
	}
	
	/**
	 * selected is 1-based: 0 means none and n means slot n - 1.
	 */
	private void selectItem(int selected) {
		itemSelected = selected;
		mySlotSelected.setVisible(selected > 0);
		if (selected > 0) mySlotSelected.setPosition(mySlots[selected - 1].getPosition());
	}
	
	/**
	 * Call after createGame(int), which makes the door view and the zoom node this uses.
	 */
	public void setCalculator() {
		myCalculator = addSprite(myToiletNode[SCENE_1], "obj_calculator-hd.png", 440, 520, 1);
		myKeys = new CCMenuItemImage[10];
		// Key 0 sits at (320, 280). Keys 1 to 9 make a grid of three a row from the top, e.g. key
		// 5 at (320, 520) and key 7 at (200, 400).
		for (int i = 0; i < 10; i++)
			myKeys[i] = item("btn_key" + i + "-hd.png", "onKeyClicked",
					i == 0 ? 320 : 200 + 120 * ((i - 1) % 3), i == 0 ? 280 : 640 - 120 * ((i - 1) / 3));
		myCalcMenu = addMenu(myZoomNode, 1, myKeys);
		myCalcMenu.setVisible(false);
	}
	
	public void onKeyClicked(Object Sender) {
		Global.playEff(Global.EFF_BUTTON);
		// Appends the pressed digit.
		for (int i = 0; i < 10; i++)
			if (Sender == myKeys[i]) myInput += i;
		// The code is checked only once as many digits as finalNumber has are in. A wrong code
		// starts the entry over.
		if (myInput.length() < finalNumber.length())
			return;
		if (myInput.equals(finalNumber)) {
			unLockDoor();
			closeZoom();
		}
		myInput = "";
	}
	
	//-----------------------------------------------------------------------
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// convertToGL turns the touch into the layer's bottom-left coordinates that the sprites
		// use.
		CGPoint pt = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// Returning false leaves the touch to the menus, which is how the zoom's own buttons get
		// it.
		if (GameOver || gameFinish || haveAnyZoom())
			return false;
		// Order matters: the door, then the corner, slots, calculator and paper. The first hit
		// takes the touch.
		if (myCurrToiletRoom == SCENE_1 && touchDoorEvent(pt))
			return true;
		if (touchFloorCornerEvent(pt))
			return true;
		for (int i = 0; i < NUM_SLOTS; i++) {
			// A touch on a slot is taken even when the slot is empty.
			if (Util.onTouchSprite(mySlots[i], pt)) {
				if (myItems[i] != null && myItems[i].getVisible())
					selectItem(itemSelected == i + 1 ? 0 : i + 1);
				return true;
			}
		}
		if (myCalculator != null && myCurrToiletRoom == SCENE_1 && Util.onTouchSprite(myCalculator, pt)) {
			showZoom("obj_zoom_calculator-hd.png");
			myCalcMenu.setVisible(true);
			return true;
		}
		if (haveSpPaper && myToiletPaper.getVisible() && Util.onTouchSprite(myToiletPaper, pt)) {
			showZoom("obj_zoom_paper-hd.png");
			return true;
		}
		return false;
	}
	
	@Override
	public void tick(float dt) {
		super.tick(dt);
		// Saved once per room, on the first tick after GameClear is set.
		if (GameClear && !myClearSaved) {
			myClearSaved = true;
			Toilets.getInstance().mDataManager.saveData(CLEAR_KEY + myStage, 1);
		}
	}
}
