package com.obtavan.lavatory.loggingsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obtavan.lavatory.Toilets;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's own ads: logs in to the back end (setting lavatory.backend) on each resume, shows the
 * dialog ad its reply names, and shows its house ad page in Toilets.webView when armed.
 */
public class LoggingSystem {

	private static final String TAG = "LoggingSystem";

	public AdvertisementManager m_advertisementManager = null;
	public String m_dialogadtext = null;
	public String m_dialogadlink = null;
	private String m_houseAdUrl = null;
	private boolean m_dialogArrived = false;
	private boolean m_houseAdsLoaded = false;
	private boolean m_houseAdsReady = false;
	private boolean m_canShowHouseAds = false;

	public void init(FrameLayout layout, Activity activity) {
		m_advertisementManager = new AdvertisementManager(layout, activity);
	}

	/** Sends the app's package, version, locale and screen size; idle when lavatory.backend is unset. */
	public void login(final Activity activity, DisplayMetrics metrics) {
		String backend = System.getProperty("lavatory.backend");
		if (backend == null) {
			return;
		}
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "no version", e);
		}
		// E.g. .../app/login?package=...&version=1.0&locale=ja_JP&screen=720x1280. version stays
		// empty if the lookup failed.
		final String url = Uri.parse(backend + "/app/login").buildUpon()
				.appendQueryParameter("package", activity.getPackageName())
				.appendQueryParameter("version", version)
				.appendQueryParameter("locale", Locale.getDefault().toString())
				.appendQueryParameter("screen", metrics.widthPixels + "x" + metrics.heightPixels)
				.build().toString();
		// The request runs off the UI thread. Any failure is only logged and changes no field.
		new Thread(new Runnable() {
			public void run() {
				try {
					final Map<String, String> reply = new HashMap<String, String>();
					BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
					try {
						for (String line; (line = in.readLine()) != null; ) {
							int eq = line.indexOf('=');
							// Lines without '=' or starting with it are skipped. The value keeps
							// any later '='. A repeated key keeps its last value.
							if (eq > 0) {
								reply.put(line.substring(0, eq), line.substring(eq + 1));
							}
						}
					} finally {
						in.close();
					}
					// the house ad's address may be relative to the back end's
					final String houseAd = reply.containsKey("housead") ? new URL(new URL(url), reply.get("housead")).toString() : null;
					// The fields are set on the UI thread, where showDialog and the house ad calls
					// read them.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (reply.containsKey("dialogadtext")) {
								m_dialogadtext = reply.get("dialogadtext");
								// May be null if the reply had text but no link.
								m_dialogadlink = reply.get("dialogadlink");
								m_dialogArrived = true;
							}
							if (houseAd != null) {
								m_houseAdUrl = houseAd;
							}
						}
					});
				} catch (Exception e) {
					Log.w(TAG, "login failed", e);
				}
			}
		}).start();
	}

	/** Shows the dialog ad once for each reply that brought one. */
	public void showDialog() {
		if (m_dialogArrived) {
			m_dialogArrived = false;
			Toilets.getInstance().showDialog(Toilets.LoggingSystem_DIALOG_ID);
		}
	}

	public AlertDialog.Builder setbuilder(String text, final String link, Activity activity) {
		return new AlertDialog.Builder(activity).setMessage(text).setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Toilets.getInstance().openUru(link);
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
	}

	/** Loads the house ad page once its address is known; it is ready when the page has loaded. */
	public void processDetectHouseAds() {
		// Loads once for the life of this object, so an address from a later login is not loaded.
		if (m_houseAdUrl == null || m_houseAdsLoaded) {
			return;
		}
		m_houseAdsLoaded = true;
		WebView webView = Toilets.getInstance().webView;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				m_houseAdsReady = true;
			}
		});
		webView.loadUrl(m_houseAdUrl);
	}

	public void setcanshowHouseAds() {
		m_canShowHouseAds = true;
	}

	public void processShowHouseAds() {
		// Shows the house ad once each time setcanshowHouseAds arms it. Banners and icons are only
		// hidden.
		if (m_canShowHouseAds && m_houseAdsReady) {
			m_canShowHouseAds = false;
			Toilets.getInstance().showwebView = true;
			m_advertisementManager.hideAds();
		}
	}

	public boolean isShowingHouseAds() {
		return Toilets.getInstance().showwebView;
	}
}
