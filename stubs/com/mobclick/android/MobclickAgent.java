/* Stand-in for the older Mobclick analytics SDK (not served by any registry): it only keeps whether the app is resumed. */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	static boolean resumed;

	public static void onResume(Context context) {
		resumed = true;
		Log.d("MobclickAgent", "session resumed");
	}

	public static void onPause(Context context) {
		resumed = false;
		Log.d("MobclickAgent", "session paused");
	}
}
