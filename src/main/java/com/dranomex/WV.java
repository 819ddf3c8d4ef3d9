package com.dranomex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
 * WV is Tap for Tap's native UI view for displaying ads within your app.
 */
public class WV extends LinearLayout {

	/**
	 * A horizontal row of ad images, refilled from the ad/fill endpoint on a timer.
	 */
	private static final String TAG = "com.dranomex.WV";

	// This enum describes the gender of the user.
	public enum Gender {
		NONE,
		MALE,
		FEMALE
	}

	private List<ImageView> adButtons;
	private Timer refreshTimer;
	private FillAdsTask fillTask;

	private String appId;
	private int age;
	private Gender gender;
	private Location location;

	private Activity activity;

	public WV(Context context) {
		super(context);
		activity = (Activity) context;
		gender = Gender.NONE;
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public WV(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		gender = Gender.NONE;
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * The load runs 300 ms later on the timer thread, then moves to the UI thread. This view's own
	 * app ID takes precedence over the default one.
	 */
	public void loadAds() {
		// run after a tiny pause
		getRefreshTimer().schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadAdsWithAppId(appId != null ? appId : TapForTap.getDefaultAppId());
					}
				});
			}
		}, 300L);
	}

	/**
	 * Drops any pending refresh, and the retry or refresh of a fill still in flight. The next
	 * loadAds creates a fresh timer through getRefreshTimer.
	 */
	public void stopLoadingAds() {
		if (fillTask != null) {
			fillTask.cancel(false);
		}
		if (refreshTimer != null) {
			getRefreshTimer().cancel();
			refreshTimer = null;
		}
	}

	private void loadAdsWithAppId(String appId) {
		if (appId == null) {
			if (listener != null) {
				listener.didFailToReceiveAd("Cannot load ads without a Tap for Tap ID");
			} else {
				Log.w(TAG, "Cannot load ads without a Tap for Tap ID");
			}
		} else {
			// A cancelled Timer cannot accept new tasks, so it is discarded and recreated. This
			// also drops any refresh already pending before the new one is scheduled.
			getRefreshTimer().cancel();
			refreshTimer = null;
			// No request is sent while the view is hidden. The check repeats in 10 seconds.
			if (!isShown()) {
				// refresh in 10 seconds if we're not being viewed right now
				getRefreshTimer().schedule(new RefreshTimerTask(), 10000L);
			} else {
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("app_id", appId));
				data.add(new BasicNameValuePair("weekday", isWeekday() ? "true" : "false"));
				data.add(new BasicNameValuePair("work_hours", isWorkHours() ? "true" : "false"));
				data.add(new BasicNameValuePair("time_block", getTimeBlock()));
				data.add(new BasicNameValuePair("dimensions", getAdDimensions()));
				data.add(new BasicNameValuePair("coordinates", getAdCoordinates()));
				data.add(new BasicNameValuePair("opacity", getAdOpacity()));
				data.add(new BasicNameValuePair("network", getNetwork()));
				data.addAll(getDeviceInfo());

				activity.runOnUiThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						fillTask = (FillAdsTask) new FillAdsTask().execute(data);
					}
				});
			}
		}
	}

	private String getNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "offline";
		} else {
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			} else if (type == ConnectivityManager.TYPE_MOBILE) {
				return "cell";
			} else {
				return "unknown";
			}

		}
	}

	private String getAdDimensions() {
		return "" + getWidth() + "x" + getHeight();
	}

	/**
	 * With no background, the exception is swallowed and "(unknown)" is sent. Top is sent before
	 * left.
	 */
	private String getAdCoordinates() {
		String coords = "(unknown)";
		try {
			Rect rect = this.getBackground().getBounds();
			coords = rect.top + "," + rect.left;
		} catch (Exception e) {
			// do nothing
		}
		return coords;
	}

	/**
	 * Only the three PixelFormat constants are mapped. Any other value stays "(unknown)".
	 */
	private String getAdOpacity() {
		String opacity = "(unknown)";
		try {
			int opaque = getBackground().getOpacity();
			if (opaque == PixelFormat.TRANSPARENT) {
				opacity = "0.00";
			} else if (opaque == PixelFormat.TRANSLUCENT) {
				opacity = "0.50";
			} else if (opaque == PixelFormat.OPAQUE) {
				opacity = "1.00";
			}
		} catch (Exception e) {
			// do nothing
		}
		return opacity;
	}

	// takes a list of ad dicts, and maps them to ad buttons.
	// each ad dict has the following structure:
	// { impression_id:, image_url:, url: }
	private void displayAds(List<Map<String, String>> ads) {

		// remove old ads if any
		if (adButtons != null) {
			for (ImageView adButton : adButtons) {
				ViewGroup box = (ViewGroup) adButton.getParent();
				box.removeView(adButton);
			}
		}
		adButtons = new ArrayList<ImageView>();

		// Each ad gets an equal share of the width, rounded down. For example, 320 px with 3 ads
		// gives 106 px each.
		int width = this.getWidth() / Math.max(1, ads.size());
		int height = this.getHeight();
		for (final Map<String, String> ad : ads) {
			// The index equals the button's position in adButtons. getImage uses it to find the
			// button once the bitmap arrives.
			final int index = adButtons.size();

			// compose an ad button
			ImageView adButton = new ImageView(getContext());
			adButton.setFocusable(true);
			adButton.setClickable(true);
			LayoutParams params = new LinearLayout.LayoutParams(width, height);
			adButton.setLayoutParams(params);
			adButton.setScaleType(ScaleType.FIT_CENTER);

			// set up ad button click handler
			adButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A direct URL opens at once. Without one, the click goes through the
					// impression's "go/" endpoint so that it is counted.
					String url = ad.get("url");
					if (url != null) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(myIntent);
					} else {
						// in a new thread, visit tap for tap go url to make sure it's registered as a click and get the redirect url.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs on its own thread because it performs network I/O.
								openReferralUrl(TapForTap.urlFor("go/" + ad.get("impression_id")));
							}
						}).start();
					}
				}
			});

			// add to list, display, and kick off a thread to retrieve image
			adButtons.add(adButton);
			addView(adButton);
			getImage(ad.get("image_url"), index);
		}
	}

	// takes a URL and fetches the image data into a bitmap,
	// then sets the bitmap as the image for the adButton at the given index
	private void getImage(final String url, final int index) {
		final List<ImageView> buttons = adButtons;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL imageUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					final Bitmap icon = BitmapFactory.decodeStream(is);
					conn.disconnect();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The button is looked up in the list it was made in, so an image
							// that arrives after a refill lands on its own, removed, button.
							buttons.get(index).setImageBitmap(icon);
						}
					});
				} catch (IOException e) {
					Log.e(TAG, "Failed to fetch image at " + url + ".", e);
				}
			}
		}).start();
	}

	private void openReferralUrl(String url) {
		HttpURLConnection connection = null;
		int responseCode = 0;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed, so the 302 and its Location header can be read here and
			// handed to a viewer activity.
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.connect();
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			Log.e(TAG, "Failed to open url: " + url, e);
		}

		// if we got redirect code
		if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
			String referralUrl = connection.getHeaderField("Location");
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referralUrl));
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "Failed to open url: " + url, e);
			}
		} else {
			Log.e(TAG, "Failed to open url: " + url);
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Extends the shared device fields with per-view targeting. Unset values are sent as empty
	 * strings.
	 */
	private List<NameValuePair> getDeviceInfo() {
		List<NameValuePair> device = TapForTap.getDeviceInfo(activity);
		device.add(new BasicNameValuePair("device[age]", getAgeString()));
		device.add(new BasicNameValuePair("device[gender]", getGenderString()));
		device.add(new BasicNameValuePair("device[location]", getLocationString()));
		return device;
	}

	// ad ajax responses are url-encoded forms, not json, so we have to decode
	private Map<String, String> decodeUrlEncodedBody(String body) {
		Map<String, String> map = new HashMap<String, String>();

		// For example, "a=1&b=x%20y" gives {a=1, b=x y}. Pairs with an empty key are skipped. Only
		// the text between the first and second '=' is kept as the value.
		String[] lines = TextUtils.split(body, "&");
		for (String line : lines) {
			String[] pair = TextUtils.split(line, "=");
			String key = pair.length > 0 ? pair[0] : "";
			String value = pair.length > 1 ? pair[1] : "";
			if (key.length() > 0) {
				try {
					map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// do nothing
				}
			}
		}

		return map;
	}

	private boolean isWeekday() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
	}

	private boolean isWorkHours() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Covers 9:00 through 17:59, since hour 17 is included.
		return hour >= 9 && hour <= 17;
	}

	private String getTimeBlock() {
		return "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	private String getAgeString() {
		// An age of zero or below is treated as unset.
		return age > 0 ? "" + age : "";
	}

	private String getGenderString() {
		return gender == Gender.MALE ? "m" : gender == Gender.FEMALE ? "f" : "";
	}

	private String getLocationString() {
		String locationString = "";
		if (location != null) {
			// Latitude comes first, then longitude, each with nine decimals.
			locationString = String.format("%1.9f,%1.9f", location.getLatitude(), location.getLongitude());
		}
		return locationString;
	}

	/**
	 * Created lazily, because the field is set to null whenever the timer is cancelled.
	 */
	private Timer getRefreshTimer() {
		if (refreshTimer == null) {
			refreshTimer = new Timer();
		}
		return refreshTimer;
	}

	private class FillAdsTask extends AsyncTask<List<NameValuePair>, Integer, Boolean> {
		private long refresh;

		@Override
		protected Boolean doInBackground(List<NameValuePair>... params) {
			List<NameValuePair> data = params[0];
			boolean fail = true;

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(TapForTap.urlFor("ad/fill"));
			HttpResponse response = null;
			try {
				post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
				response = client.execute(post);
			} catch (ClientProtocolException e) {
				if (listener != null) {
					didFailToReceiveAd("network error");
				} else {
					Log.e(TAG, "Failed to fill ads.", e);
				}
			} catch (IOException e) {
				if (listener != null) {
					didFailToReceiveAd("network error");
				} else {
					Log.e(TAG, "Failed to fill ads.", e);
				}
			}

			if (response != null && response.getStatusLine().toString().contains("200")) {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					final String responseText = out.toString("UTF-8");

					String[] lines = TextUtils.split(responseText, "\n");

					// if we got a good response back, process it
					if (lines[0].equals("ok")) {
						fail = false;

						// handle response, displaying ads
						final List<Map<String, String>> ads = new ArrayList<Map<String, String>>();

						for (String line : lines) {
							if (line.equals("ok")) {
								continue;
							} else if (line.startsWith("refresh")) {
								// substring(8) skips "refresh" plus one separator, so "refresh=45"
								// gives 45 s, which is 45000 ms.
								long duration = Long.parseLong(line.substring(8));
								// onPostExecute sets the refresh timer, on the UI thread
								refresh = 1000 * duration;
							} else {
								// decode the ad attributes into a map and add to our list
								Map<String, String> ad = decodeUrlEncodedBody(line);
								ads.add(ad);
							}
						}
						// displayAds changes child views, so it must run on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								displayAds(ads);
								if (listener != null) {
									listener.didReceiveAd();
								}
							}
						});
					} else {
						String reason = "(unknown)";
						if (lines.length > 1) {
							// The second line of a failure is expected as "reason=<url-encoded
							// text>".
							reason = URLDecoder.decode(lines[1].replace("reason=", ""), "UTF-8");
						}
						if (listener != null) {
							didFailToReceiveAd(reason);
						} else {
							Log.e(TAG, "Failed to fill ads: " + reason);
						}
						// 'invalid app id' means no point trying again.
						if (reason.equals("invalid app id")) {
							// Clearing fail here suppresses the 30-second retry in onPostExecute.
							fail = false;
						}
					}
				} catch (UnsupportedEncodingException e) {
					if (listener != null) {
						didFailToReceiveAd("network error");
					} else {
						Log.e(TAG, "Failed to fill ads.", e);
					}
				} catch (IOException e) {
					if (listener != null) {
						didFailToReceiveAd("network error");
					} else {
						Log.e(TAG, "Failed to fill ads.", e);
					}
				}
			} else {
				if (response == null) {
					if (listener != null) {
						didFailToReceiveAd("network error");
					} else {
						Log.e(TAG, "Failed to fill ads.");
					}
				} else {
					try {
						String reason = EntityUtils.toString(response.getEntity());
						if (listener != null) {
							didFailToReceiveAd(reason);
						} else {
							Log.e(TAG, "Failed to fill ads: " + reason);
						}
					} catch (IOException e) {
						if (listener != null) {
							didFailToReceiveAd("network error");
						} else {
							Log.e(TAG, "Failed to fill ads.", e);
						}
					}
				}
			}

			client.getConnectionManager().shutdown();
			// true makes onPostExecute schedule a retry.
			return fail;
		}

		// The listener may update views, so it is called on the UI thread.
		private void didFailToReceiveAd(final String reason) {
			final WVListener l = listener;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					l.didFailToReceiveAd(reason);
				}
			});
		}

		@Override
		protected void onPostExecute(Boolean fail) {
			// retry in 30 seconds if there was an error before, else refresh when the server asked
			if (fail) {
				getRefreshTimer().schedule(new RefreshTimerTask(), 30000L);
			} else if (refresh > 0) {
				getRefreshTimer().schedule(new RefreshTimerTask(), refresh);
			}
		}
	}

	/**
	 * Runs on the timer thread. loadAds then moves the work back to the UI thread after its short
	 * delay.
	 */
	private class RefreshTimerTask extends TimerTask {
		@Override
		public void run() {
			loadAds();
		}
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	//
	// listener to get callbacks from the WV.
	//
	public interface WVListener {
		// The ad fill was successful, and ads are presented to the user.
		public void didReceiveAd();

		// Ads could not be loaded. Reason is 'network error' or the reason sent by the server.
		public void didFailToReceiveAd(String reason);
	}

	private WVListener listener;

	public WVListener getListener() {
		return listener;
	}

	public void setListener(WVListener listener) {
		this.listener = listener;
	}
}
