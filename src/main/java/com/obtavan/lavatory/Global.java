package com.obtavan.lavatory;

import android.content.Context;
import android.media.SoundPool;

public class Global {
	
	/**
	 * Base z order for the overlays: rooms add +20 to +60 on top of it, so the higher offsets draw
	 * above.
	 */
	public static int LAYER_UI = 100;
	
	// A title page slides over in about MENUPAGE_MOVE_DURATION: the speed is kept between SPEED_MIN
	// and SPEED_MAX, in screen pixels a second (see UIScrollMenu.calcSpeed).
	public static float MENUPAGE_MOVE_DURATION = 0.4f;
	public static float MENUPAGE_SCROLL_SPEED_MIN = 1600.0f;
	public static float MENUPAGE_SCROLL_SPEED_MAX = 3200.0f;
	
	public static final int EFF_BUTTON = 0;
	public static final int EFF_DOOR_OPEN = 1;
	public static final int EFF_DOOR_LOCKED = 2;
	public static final int EFF_PICK = 3;
	public static final int EFF_UNLOCK = 4;
	public static final int EFF_FLUSH = 5;
	
	/**
	 * The order must match the EFF_ constants, which index it. EFF_DOOR_LOCKED plays door_close.
	 */
	private static final int SOUNDS[] = { R.raw.button, R.raw.door_open, R.raw.door_close,
		R.raw.pick, R.raw.unlock, R.raw.s043_1303 };
	
	private static SoundPool mySoundPool = null;
	private static int mySoundIds[] = new int[SOUNDS.length];
	public static boolean myMusicPaused = false;
	
	/**
	 * Must run before playEff or the pause calls, which use the pool. A second call releases the
	 * old pool and loads again.
	 */
	public static void loadSound(Context context) {
		if (mySoundPool != null) mySoundPool.release();
		// At most four effects sound at once.
		mySoundPool = new SoundPool.Builder().setMaxStreams(4).build();
		for (int i = 0; i < SOUNDS.length; i++)
			mySoundIds[i] = mySoundPool.load(context, SOUNDS[i], 1);
	}
	
	public static void playEff(int eff) {
		mySoundPool.play(mySoundIds[eff], 1.0f, 1.0f, 1, 0, 1.0f);
	}
	
	public static void pauseBackGroundMusic() {
		myMusicPaused = true;
		// Pauses every playing stream; myMusicPaused only records the state.
		mySoundPool.autoPause();
	}
	
	public static void resumeBackGroundMusic() {
		myMusicPaused = false;
		mySoundPool.autoResume();
	}
}
