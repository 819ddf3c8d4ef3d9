/* Stand-in for an outside tool SDK (not served by any registry): Tools only logs the activity it is given. */
package com.application.tool;

import android.app.Activity;
import android.util.Log;

public class Tool {
	public static void Tools(Activity activity) {
		Log.d("Tool", "tools attached to " + activity.getClass().getSimpleName());
	}
}
