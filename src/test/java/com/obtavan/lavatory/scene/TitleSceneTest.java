package com.obtavan.lavatory.scene;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.obtavan.lavatory.Global;
import com.obtavan.lavatory.MainData;
import com.obtavan.lavatory.Play;
import com.obtavan.lavatory.Toilets;
import com.obtavan.lavatory.game.Room63GameLayer;
import com.obtavan.lavatory.game.Room7GameLayer;
import com.obtavan.lavatory.game.Rooms;
import com.obtavan.lavatory.engine.GameLayer;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TitleSceneTest {

	/**
	 * This is the index of the page marked current, or -1 if none is.
	 */
	static int page() {
		TitleScene t = TitleScene.getInstance();
		for (int i = 0; i < t.myPages.length; i++)
			if (t.myPages[i].isCurrentMenu) return i;
		return -1;
	}

	@Test
	public void pagesSlideRoundTheRingAndStartRooms() {
		Play.start();
		// A 100-unit drag to the left leaves page 0 in place at x 0.
		Rooms.drag(300, 200);
		assertEquals(0, page());
		assertEquals(0, TitleScene.getInstance().myPages[0].myX, 0);
		// A 400-unit drag to the left moves on to page 1.
		Rooms.drag(500, 100);
		assertEquals(1, page());
		// Two drags to the right from page 1 pass page 0 and reach page 4, so the pages wrap
		// round.
		Rooms.drag(100, 500);
		Rooms.drag(100, 500);
		assertEquals(4, page());
		// Next wraps from page 4 to page 0, and (50, 520) wraps back to 4.
		Rooms.tap(590, 520);
		Play.run(1);
		assertEquals(0, page());
		Rooms.tap(50, 520);
		Play.run(1);
		assertEquals(4, page());
		// Page 4's room button starts Room63.
		Rooms.tap(320, 520);
		assertTrue(GameLayer.getInstance() instanceof Room63GameLayer);
		// (60, 900) returns to the title without clearing, so no mark shows.
		Rooms.tap(60, 900);
		assertFalse(TitleScene.getInstance().myMarks[1].getVisible());
		Rooms.enter(1);
		assertTrue(GameLayer.getInstance() instanceof Room7GameLayer);
		// (580, 900) clears room 7, so page 1's mark shows on return while room 6's stays hidden.
		Rooms.tap(580, 900);
		Rooms.tap(60, 900);
		assertSame(TitleScene.getScene(), CCDirector.sharedDirector().getRunningScene());
		assertTrue(TitleScene.getInstance().myMarks[1].getVisible());
		assertFalse(TitleScene.getInstance().myMarks[0].getVisible());
	}

	@Test
	public void backKeyRefreshTickAndMusic() {
		ActivityController<Toilets> c = Play.start();
		Toilets t = c.get();
		// On the title, back asks nothing.
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Rooms.enter(0);
		// In a room, back is consumed and asks to confirm the return.
		assertTrue(t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.run(0.1);
		assertSame(TitleScene.getScene(), CCDirector.sharedDirector().getRunningScene());

		// While showwebView is set, the next-page button takes no touch. Once it is cleared, the
		// button works again.
		t.showwebView = true;
		Play.run(1);
		Rooms.tap(590, 520);
		Play.run(1);
		assertEquals(0, page());
		t.showwebView = false;
		Play.run(1);
		Rooms.tap(590, 520);
		Play.run(1);
		assertEquals(1, page());

		ViewGroup layout = (ViewGroup) t.webView.getParent();
		// Within a tick, paid state leaves two children in the web view's parent.
		MainData.shareInstance().setPaidVersion(true);
		try {
			Play.run(1);
			assertEquals(2, layout.getChildCount());
		} finally {
			MainData.shareInstance().setPaidVersion(false);
		}

		// Pausing pauses the music only while Knock_Sound is on.
		c.pause();
		assertTrue(Global.myMusicPaused);
		c.resume();
		assertFalse(Global.myMusicPaused);
		t.getSharedPreferences("Preferences", 0).edit().putBoolean("Knock_Sound", false).commit();
		c.pause();
		assertFalse(Global.myMusicPaused);
	}
}
