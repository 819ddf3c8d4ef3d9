/* Stand-in for the Umeng analytics SDK (not served by any registry): it only logs the calls the app makes. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onError(Context context) {
		Log.d("MobclickAgent", "onError reporting on for " + context.getPackageName());
	}
}
