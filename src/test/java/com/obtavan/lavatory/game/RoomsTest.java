package com.obtavan.lavatory.game;

import static com.obtavan.lavatory.game.RoomGameLayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.obtavan.lavatory.Play;
import com.obtavan.lavatory.Toilets;
import com.obtavan.lavatory.engine.GameLayer;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	static CCTexture2D tex(String name) {
		return CCTextureCache.sharedTextureCache().addImage(name);
	}

	/**
	 * Each character indexes myKeys, so code may hold only the digits 0 to 9.
	 */
	static void keys(RoomGameLayer r, String code) {
		for (char c : code.toCharArray())
			Rooms.tap(r.myKeys[c - '0']);
	}

	@Test
	public void room6PaperKeypadAndDoor() {
		Play.start();
		Room6GameLayer r = (Room6GameLayer) Rooms.enter(0);
		assertTrue(r.myToiletNode[SCENE_1].getVisible());
		assertFalse(r.myToiletNode[SCENE_2].getVisible());
		Rooms.turn();
		assertFalse(r.myToiletNode[SCENE_1].getVisible());
		assertTrue(r.myToiletNode[SCENE_2].getVisible());
		// Pulls stop at the fourth texture: the fifth tap still shows obj_paper_pull4, and no zoom
		// opens.
		for (int i = 1; i <= 5; i++) {
			Rooms.tap(r.myToiletPaper);
			assertSame(tex("obj_paper_pull" + Math.min(i, 4) + "-hd.png"), r.myToiletPaper.getTexture());
		}
		assertFalse(r.haveAnyZoom());
		Rooms.turn();
		Rooms.tap(r.myTouchDoor[0]);
		assertEquals(DOOR_LOCKED, r.myDoorStatus);
		Rooms.tap(r.myCalculator);
		assertTrue(r.haveAnyZoom());
		// Three digits wait in the input.
		keys(r, "630");
		assertEquals("630", r.myInput);
		keys(r, "1");
		// A wrong fourth digit clears the input and leaves the door locked.
		assertEquals("", r.myInput);
		assertEquals(DOOR_LOCKED, r.myDoorStatus);
		// 6302 unlocks the door and also closes the zoom.
		keys(r, "6302");
		assertEquals(DOOR_UNLOCKED, r.myDoorStatus);
		assertFalse(r.haveAnyZoom());
		Rooms.tap(r.myTouchDoor[0]);
		assertEquals(DOOR_OPENED, r.myDoorStatus);
		assertSame(tex("obj_door_open-hd.png"), r.myTouchDoor[0].getTexture());
		assertTrue(r.GameClear);
		// Clearing room 6 stores 1 under CLEAR_KEY + 6.
		assertEquals(1, Toilets.getInstance().mDataManager.getData(CLEAR_KEY + 6, 0));
	}

	@Test
	public void room7HeaderWinsOnceThenRetriesAndTheDoorLeads() {
		Play.start();
		RoomGameLayer r = Rooms.enter(1);
		// In room 7 the first retry tap clears the room. The second tap starts a fresh
		// Room7GameLayer that is not cleared.
		Rooms.tap(r.myRetryBtn);
		assertTrue(r.GameClear);
		assertEquals(DOOR_UNLOCKED, r.myDoorStatus);
		Rooms.tap(r.myRetryBtn);
		RoomGameLayer again = (RoomGameLayer) GameLayer.getInstance();
		assertNotSame(r, again);
		assertTrue(again instanceof Room7GameLayer);
		assertFalse(again.GameClear);
		// Before the clearing tap the door leads nowhere, so the layer stays the same.
		Rooms.tap(again.myTouchDoor[0]);
		assertSame(again, GameLayer.getInstance());
		Rooms.tap(again.myRetryBtn);
		Rooms.tap(again.myTouchDoor[0]);
		assertEquals(DOOR_OPENED, again.myDoorStatus);
		assertTrue(GameLayer.getInstance() instanceof Room8GameLayer);
	}

	@Test
	public void room8KeyUnderTheCornerOpensTheDoorWhenSelected() {
		Play.start();
		RoomGameLayer r = Rooms.enter(2);
		Rooms.turn();
		// The corner is hidden until the first tap in the turned view shows it, and a second tap
		// shows the key.
		assertFalse(r.myFloorCorner.getVisible());
		Rooms.tap(r.myFloorCorner);
		assertTrue(r.myFloorCorner.getVisible());
		Rooms.tap(r.myFloorCorner);
		assertTrue(r.myItems[0].getVisible());
		Rooms.turn();
		Rooms.tap(r.myTouchDoor[0]);
		assertFalse(r.GameClear);
		// Tapping slot 0 selects item 1, and tapping it again deselects it. Tapping the empty slot
		// 1 selects nothing.
		Rooms.tap(r.mySlots[0]);
		assertEquals(1, r.itemSelected);
		Rooms.tap(r.mySlots[0]);
		assertEquals(0, r.itemSelected);
		Rooms.tap(r.mySlots[1]);
		assertEquals(0, r.itemSelected);
		Rooms.tap(r.mySlots[0]);
		// Only with the key selected does the door open.
		Rooms.tap(r.myTouchDoor[0]);
		assertTrue(r.GameClear);
		assertEquals(DOOR_UNLOCKED, r.myDoorStatus);
		// The key is used up: it hides and the selection clears.
		assertFalse(r.myItems[0].getVisible());
		assertEquals(0, r.itemSelected);
	}

	@Test
	public void room9TiltShowsTheKeyInTheOtherView() {
		Play.start();
		// The sensor is added before room 9 is entered, so it is there when the room looks for an
		// accelerometer.
		SensorManager sm = (SensorManager) Toilets.getInstance().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		RoomGameLayer r = Rooms.enter(3);
		assertSame(tex("obj_mirror_hint_reverse-hd.png"), r.myMirror.getTexture());
		// This reading tilts the device; after it the mirror hint is no longer the starting
		// reversed texture.
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, -6, 7 }).build());
		Play.run(0.1);
		Rooms.tap(100, 150);
		// A tap in the first view finds no item, so none is created there.
		assertNull(r.myItems[0]);
		Rooms.turn();
		Rooms.tap(100, 150);
		assertTrue(r.myItems[0].getVisible());
		Rooms.tap(r.mySlots[0]);
		Rooms.turn();
		Rooms.tap(r.myTouchDoor[0]);
		assertTrue(r.GameClear);
	}

	@Test
	public void room63StartsAsStage44AndTakesDrags() {
		Play.start();
		RoomGameLayer r = Rooms.enter(4);
		assertTrue(r instanceof Room63GameLayer);
		// The fifth page's room is Room63GameLayer, starting at stage 44.
		assertEquals(44, r.myStage);
		// After a drag in the room, the turn tap still switches to SCENE_2.
		Play.drag(100, 200, 200, 250);
		Rooms.turn();
		assertEquals(SCENE_2, r.myCurrToiletRoom);
	}
}
