package jp.co.welverex.sane.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 広告の取得、表示管理: fetches the ad HTML from the template URL off the UI thread, hands it to the
 * WV and fetches again after the refresh interval (the reply's Refresh header, in seconds) while
 * started. Idle when there is no template URL.
 */
public class AdManager {

	private static final int DEFAULT_REFRESH_SECONDS = 60;

	private final WV wv;
	private final String url;
	private final Handler handler;
	private boolean started = false;
	// Bumped by every start and stop, so a fetch from an earlier run is dropped.
	private int generation = 0;

	private final Runnable load = new Runnable() {
		@Override
		public void run() {
			// Passes the generation current when the load runs. A stop after that makes its result
			// be dropped.
			fetch(generation);
		}
	};

	/** Template URL and id from the settings sane.templateUrl and sane.id. */
	public AdManager(Activity activity, WV wv) {
		this(activity, wv, null, null);
	}

	/** A null id or template URL falls back to its setting. */
	public AdManager(Activity activity, WV wv, String id, String templateUrl) {
		this.wv = wv;
		this.handler = new Handler(activity.getMainLooper());
		if (id == null) {
			id = System.getProperty("sane.id");
		}
		if (templateUrl == null) {
			templateUrl = System.getProperty("sane.templateUrl");
		}
		if (templateUrl == null) {
			this.url = null;
		} else if (id == null) {
			this.url = templateUrl;
		} else {
			// Appends with & if the template already has a query, e.g. template "t?x=1" with id "a
			// b" gives "t?x=1&id=a%20b".
			this.url = templateUrl + (templateUrl.contains("?") ? "&" : "?") + "id=" + Uri.encode(id);
		}
	}

	public void startLoadAd() {
		// Without a template URL nothing is ever fetched.
		if (url == null) {
			return;
		}
		// Stopping first keeps a second start from running two refresh loops.
		stopLoadAd();
		started = true;
		load.run();
	}

	public void stopLoadAd() {
		started = false;
		generation++;
		handler.removeCallbacks(load);
	}

	private void fetch(final int myGeneration) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String html = null;
				int refresh = DEFAULT_REFRESH_SECONDS;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// A missing or non-numeric Refresh header gives 60 seconds. A failed
						// request also retries after 60.
						refresh = c.getHeaderFieldInt("Refresh", DEFAULT_REFRESH_SECONDS);
						InputStream in = c.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
						}
						in.close();
						html = out.toString("UTF-8");
					} else {
						Log.w("Wingit SDK", "ad request failed: " + c.getResponseCode());
					}
				} catch (IOException e) {
					Log.w("Wingit SDK", "ad request failed", e);
				}
				final String result = html;
				final long delay = 1000L * refresh;
				// The result is handled on the main looper, where the WV is given the HTML and the
				// next fetch is scheduled.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!started || myGeneration != generation) {
							return;
						}
						// A failed fetch leaves the last ad shown and still schedules the next
						// one.
						if (result != null) {
							wv.loadHtml(result);
						}
						handler.postDelayed(load, delay);
					}
				});
			}
		}).start();
	}
}
