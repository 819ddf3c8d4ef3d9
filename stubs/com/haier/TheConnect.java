/* Stand-in for a push-ad SDK (not served by any registry): one instance per process; getPushAd only logs, it reaches no service. */
package com.haier;

import android.content.Context;
import android.util.Log;

public class TheConnect {
	private static TheConnect instance;

	public static synchronized TheConnect getInstance(Context context) {
		if (instance == null) instance = new TheConnect();
		return instance;
	}

	public void getPushAd() {
		Log.d("TheConnect", "push ad requested (stand-in: none shown)");
	}
}
