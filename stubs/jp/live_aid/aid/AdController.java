/* Stand-in for an ad SDK's controller (not served by any registry): it keeps whether preloading runs and loads nothing. */
package jp.live_aid.aid;

import android.app.Activity;
import android.util.Log;

public class AdController {
	private final String mediaCode;
	private boolean preloading;

	public AdController(String mediaCode, Activity activity) {
		this.mediaCode = mediaCode;
	}

	public void startPreloading() {
		preloading = true;
		Log.d("AdController", "preloading on for " + mediaCode);
	}

	public void stopPreloading() {
		preloading = false;
		Log.d("AdController", "preloading off for " + mediaCode);
	}

	@Override
	public String toString() {
		return "AdController(" + mediaCode + (preloading ? ", preloading)" : ")");
	}
}
