package com.obtavan.lavatory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Test helper: the host's part, as the start example does it, plus a player's touches. */
public class Play {
	public static StubServer server;

	/** Starts the stand-in server with the shipped data file and points the settings at it. */
	public static StubServer serve() throws Exception {
		// The path is relative to the working directory the tests run in.
		server = StubServer.start(new File("stubs/stubserver/data.properties"));
		String[] settings = { "tapfortap.domain", "localhost", "tapfortap.port", String.valueOf(server.httpsPort()),
				"lavatory.backend", server.httpUrl(), "nend.server", server.httpUrl(),
				"sane.templateUrl", server.httpUrl() + "/sane/template", "tapfortap.appId", "tft-demo-app",
				"nend.spotId", "3001", "nend.apiKey", "nend-key-3001", "sane.id", "sane-demo" };
		// The settings array holds key, value pairs.
		for (int i = 0; i < settings.length; i += 2) System.setProperty(settings[i], settings[i + 1]);
		// Kept so unserve clears exactly these keys.
		SETTINGS = settings;
		return server;
	}

	private static String[] SETTINGS = {};

	/** Stops the server and clears the settings, so later tests start with none. */
	public static void unserve() {
		server.stop();
		for (int i = 0; i < SETTINGS.length; i += 2) System.clearProperty(SETTINGS[i]);
	}

	/**
	 * An activity of the app installed (its manifest's permissions granted), through onCreate, onStart,
	 * onResume, shown and focused as the window manager would.
	 */
	public static <T extends Activity> ActivityController<T> show(Class<T> activity) {
		// Granted up front so the app's permission checks pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		ActivityController<T> c = Robolectric.buildActivity(activity).setup();
		// setup() alone does not mark the window visible or focused. Code that waits for
		// visibility or window focus starts only after these calls.
		c.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		c.windowFocusChanged(true);
		return c;
	}

	/** Toilets as the program starts, then one second of frames. */
	public static ActivityController<Toilets> start() {
		ActivityController<Toilets> c = show(Toilets.class);
		run(1);
		return c;
	}

	/** Lets the main Looper run frames and ticks for that many seconds. */
	public static void run(double seconds) {
		// idleFor advances the paused clock, so posts delayed within the span run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Lets background work (network threads) finish, running the main Looper meanwhile. */
	public static void waitFor(java.util.function.BooleanSupplier done, double maxSeconds) {
		// Wall time bounds the wait, since background threads run in real time. Each pass also
		// runs 50 ms of Looper time. Reaching the deadline does not fail; callers assert
		// afterwards.
		long end = System.currentTimeMillis() + (long) (maxSeconds * 1000);
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// An interrupt ends the wait early.
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			run(0.05);
		}
	}

	/** A touch on the game's view at a point in GL coordinates (origin bottom left), as a player's. */
	public static void touch(int action, float glX, float glY) {
		// GL y grows upward and view y grows downward: in a 480-high window, GL 100 is view 380.
		float viewY = CCDirector.sharedDirector().winSize().height - glY;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, glX, viewY, 0);
		Toilets.getInstance().mGLSurfaceView.dispatchTouchEvent(e);
		// Recycled after dispatch, so the view must not keep the event.
		e.recycle();
	}

	/** A tap (down, up) at a GL point, then a few frames. */
	public static void tap(float glX, float glY) {
		touch(MotionEvent.ACTION_DOWN, glX, glY);
		touch(MotionEvent.ACTION_UP, glX, glY);
		run(0.1);
	}

	/** A drag from one GL point to another in a few moves, then a few frames. */
	public static void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= 4; i++) {
			// Four evenly spaced moves: from 0 to 100 gives 25, 50, 75 and 100.
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
		run(0.1);
	}
}
