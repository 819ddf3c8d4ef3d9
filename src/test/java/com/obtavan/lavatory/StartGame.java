package com.obtavan.lavatory;

import android.view.View;
import android.view.ViewGroup;

import com.obtavan.lavatory.game.Arrow;
import com.obtavan.lavatory.game.RoomGameLayer;
import com.obtavan.lavatory.game.Room9Dialog;
import com.obtavan.lavatory.scene.TitleScene;

import java.util.Arrays;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The start (README): Robolectric hosts Toilets. Starts the stand-in server on loopback, points the
 * settings at it, takes Toilets through its lifecycle with a few seconds of frames and refresh ticks,
 * and prints what is running. Run: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		// Started here rather than in @BeforeClass. unserve at the end clears the settings.
		StubServer server = Play.serve();
		System.out.println("stand-in server: " + server.httpUrl() + " and " + server.httpsUrl());
		ActivityController<Toilets> toilets = Play.start();
		// The condition never holds, so this gives network threads and refresh ticks a full four
		// seconds.
		Play.waitFor(() -> false, 4);
		Toilets game = Toilets.getInstance();
		System.out.println("running scene: " + CCDirector.sharedDirector().getRunningScene()
				+ (CCDirector.sharedDirector().getRunningScene() == TitleScene.getScene() ? " (the title)" : ""));
		System.out.println("title pages, one per room: " + Arrays.toString(RoomGameLayer.STAGES));
		System.out.println("screen: " + Util.ScreenWidth + "x" + Util.ScreenHeight + ", scale " + Util.scaleX);
		// Lists the views sharing the web view's parent, each with its visibility.
		ViewGroup layout = (ViewGroup) game.webView.getParent();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			System.out.println("view: " + v.getClass().getName()
					+ (v.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
		}
		System.out.println("ad type: " + game.m_adType);
		for (String r : server.requests) System.out.println("loaded: " + r);

		// Pieces no room of the project opens: the wheel dialog and the arrow cursor.
		String[] names = new String[30];
		// Thirty names give the wheel more items than it shows at once.
		for (int i = 0; i < names.length; i++) names[i] = "No." + i;
		Room9Dialog dialog = new Room9Dialog(game, names);
		dialog.show();
		System.out.println("wheel dialog shows items " + Arrays.toString(dialog.getResult()));
		dialog.dismiss();
		Arrow arrow = new Arrow();
		arrow.create(0);
		TitleScene.getInstance().addChild(arrow);
		float y0 = arrow.getPosition().y;
		Play.run(0.5);
		System.out.println("arrow cursor moved " + (arrow.getPosition().y - y0) + " in half a second");

		// Runs the rest of the lifecycle before unserve, so requests made during teardown still
		// reach the server.
		toilets.pause().stop().destroy();
		System.out.println("stopped; running scene after end: " + CCDirector.sharedDirector().getRunningScene());
		Play.unserve();
	}
}
