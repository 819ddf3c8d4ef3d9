/*
 * Sends a one-time check-in for an app id, with a list of device details, to a remote server, and
 * remembers success in shared preferences. checkIn stores the activity, reads the "has-checked-in"
 * flag and, when it is unset, starts CheckInTask on the UI thread with the list from
 * getDeviceInfo. The task posts the list as a form to urlFor("check-in"). Its onPostExecute sets
 * the flag only when the response body is exactly "ok". Static fields hold the default app id and
 * the current activity, and cache the two device ids after their first lookup.
 */
package com.dranomex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TapForTap {

	private static final String TAG = "com.dranomex.TapForTap";

	private static final String DOMAIN = "api.adnetwork.example";
	private static final String PORT = "443";

	private static String defaultAppId;
	private static Activity activity;
	private static String androidId;
	private static String telephonyDeviceId;

	public static String getDefaultAppId() {
		return defaultAppId;
	}

	public static void setDefaultAppId(String defaultAppId) {
		TapForTap.defaultAppId = defaultAppId;
	}

	public static void setActivity(Activity activity) {
		TapForTap.activity = activity;
	}

	public static String urlFor(String action) {
		return "https://" + System.getProperty("tapfortap.domain", DOMAIN) + ":" + System.getProperty("tapfortap.port", PORT) + "/v1/" + action;
	}

	public static void checkIn(final Activity activity) {
		checkIn(activity, defaultAppId);
	}

	/*
	 * Pings Tap for Tap's servers to let us know that your app has installed.
	 * @param activity
	 * @param appId Your Tap for Tap application id.
	 */
	public static void checkIn(final Activity activity, final String appId) {
		// Stored before the task starts because the no-argument getDeviceInfo and
		// CheckInTask.onPostExecute both read this static field.
		TapForTap.activity = activity;
		// A null id, including an unset default from the one-argument overload, only logs and
		// sends nothing.
		if (appId == null) {
			Log.e(TAG, "Cannot check in without a Tap for Tap app ID.");
		} else {
			SharedPreferences prefs = activity.getSharedPreferences("tapfortap", Activity.MODE_PRIVATE);
			boolean hasCheckedIn = prefs.getBoolean("has-checked-in", false);
			Log.d(TAG, "has checked in? " + hasCheckedIn);
			if (!hasCheckedIn) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The device list is built here on the UI thread, using the activity
						// stored above, and passed to the task as its second parameter.
						new CheckInTask().execute(appId, getDeviceInfo());
					}
				});
			}
		}
	}

	public static List<NameValuePair> getDeviceInfo() {
		return getDeviceInfo(activity);
	}

	public static List<NameValuePair> getDeviceInfo(Activity activity) {
		Locale locale = Locale.getDefault();

		List<NameValuePair> device = new ArrayList<NameValuePair>();
		// The key "device[id]" carries the Settings.Secure Android ID, and "device[androidId]"
		// carries the TelephonyManager device id.
		device.add(new BasicNameValuePair("device[id]", getAndroidId(activity)));
		device.add(new BasicNameValuePair("device[androidId]", getTelephonyDeviceId(activity)));
		device.add(new BasicNameValuePair("device[model]", Build.MODEL));
		device.add(new BasicNameValuePair("device[system]", "Android"));
		device.add(new BasicNameValuePair("device[version]", Build.VERSION.RELEASE));
		device.add(new BasicNameValuePair("device[class]", getDeviceClass(activity)));
		device.add(new BasicNameValuePair("device[resolution]", getDeviceResolution(activity)));
		device.add(new BasicNameValuePair("device[screenScale]", getDeviceScreenScale(activity)));
		device.add(new BasicNameValuePair("device[country]", locale.getCountry()));
		device.add(new BasicNameValuePair("device[language]", locale.getLanguage()));
		// The display name of the default time zone, written in the default locale's language.
		device.add(new BasicNameValuePair("device[timezone]", TimeZone.getDefault().getDisplayName(locale)));

		return device;
	}

	private static String getAndroidId(Activity activity) {
		// Looked up once per process and kept in a static field, so later activities reuse the
		// first value.
		if (androidId == null) {
			androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	private static String getTelephonyDeviceId(Activity activity) {
		if (telephonyDeviceId == null) {
			// Any exception, such as a missing service or permission, stores an empty string so
			// the lookup is not retried. A null result leaves the field null, so the lookup runs
			// again on the next call.
			try {
				TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyDeviceId = telephonyManager.getDeviceId();
			} catch (Exception e) {
				telephonyDeviceId = "";
			}
		}
		return telephonyDeviceId;
	}

	private static String getDeviceClass(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		// Any device without the telephony feature is reported as "tablet".
		return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? "phone" : "tablet";
	}

	private static String getDeviceResolution(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		StringBuffer sb = new StringBuffer(16);
		// A 1080 by 1920 display gives "1080x1920".
		sb.append(metrics.widthPixels).append("x").append(metrics.heightPixels);
		return sb.toString();
	}

	private static String getDeviceScreenScale(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A density of 2.0 gives "2.00". String.format uses the default locale, so the decimal
		// separator can differ between devices.
		return String.format("%1.2f", metrics.density);
	}

	private static class CheckInTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected String doInBackground(Object... params) {
			// Parameters arrive in the order checkIn passes them: the app id first, then the
			// device list.
			String appId = (String) params[0];
			List<NameValuePair> device = (List<NameValuePair>) params[1];
			// Stays "fail" on every path except a 200 response whose whole body is "ok".
			String result = "fail";

			// set up parameters
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("app_id", appId));
			data.addAll(device);

			// create client
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(TapForTap.urlFor("check-in"));
			HttpResponse response = null;
			try {
				post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
				response = client.execute(post);
			} catch (ClientProtocolException e) {
				Log.e(TAG, "Failed to check in.", e);
			} catch (IOException e) {
				Log.e(TAG, "Failed to check in.", e);
			}

			// parse response
			if (response != null && response.getStatusLine().toString().contains("200")) {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					String responseText = out.toString("UTF-8");
					// The body must match exactly, so "ok" followed by a newline counts as a
					// failure.
					if (responseText.equals("ok")) {
						result = "ok";
					} else {
						Log.e(TAG, "Failed to check in: " + responseText);
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "Failed to check in.", e);
				} catch (IOException e) {
					Log.e(TAG, "Failed to check in.", e);
				}
			} else {
				if (response == null) {
					Log.e(TAG, "Failed to check in.");
				} else {
					try {
						Log.e(TAG, "Failed to check in: " + EntityUtils.toString(response.getEntity()));
					} catch (IOException e) {
						Log.e(TAG, "Failed to check in.");
					}
				}
			}

			// All exceptions above are caught, so this shutdown runs on every path.
			client.getConnectionManager().shutdown();
			return result;
		}

		protected void onPostExecute(String result) {
			// only remember a successful check-in, so a failed one is tried again
			if (!"ok".equals(result)) {
				return;
			}
			// Uses the static activity, which holds the one from the latest checkIn or setActivity
			// call.
			SharedPreferences prefs = activity.getSharedPreferences("tapfortap", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("has-checked-in", true);
			// commit writes the flag synchronously, so later checkIn calls see it and skip the
			// request.
			editor.commit();
			Log.d(TAG, "has checked in");
		}
	}

}
