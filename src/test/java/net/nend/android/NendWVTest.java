package net.nend.android;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obtavan.lavatory.Play;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NendWVTest {
	@AfterClass
	public static void unserve() {
		Play.unserve();
	}

	@BeforeClass
	public static void serve() throws Exception {
		Play.serve();
	}

	ActivityController<Activity> c;
	Activity a;
	StubServer s;

	@Before
	public void setUp() {
		c = Play.show(Activity.class);
		a = c.get();
		Play.run(0.1);
		s = Play.server;
		// The server is shared by the class, so requests from earlier tests are cleared.
		s.requests.clear();
	}

	NendWV show(int spot) {
		// The key follows the spot; spot 3001 gives nend-key-3001.
		NendWV v = new NendWV(a, spot, "nend-key-" + spot);
		a.addContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return v;
	}

	int fetches() {
		return s.requestsTo("/nend/ad").size();
	}

	boolean logged(String msg) {
		return ShadowLog.getLogsForTag("nend SDK").stream().anyMatch(l -> msg.equals(l.msg));
	}

	@Test
	public void bannerShowsOpensReloadsAndPausesUnfocused() {
		NendWV v = show(3001);
		Play.waitFor(() -> v.getChildCount() == 1, 10);
		ImageView image = (ImageView) v.getChildAt(0);
		assertNotNull(image.getDrawable());
		// The image is 50 dp tall in pixels at the display's density, within 1 px.
		assertEquals(50 * a.getResources().getDisplayMetrics().density, image.getLayoutParams().height, 1);
		image.performClick();
		assertEquals("http://shop.example/nend", shadowOf(a).getNextStartedActivity().getDataString());
		// A second fetch follows within 61 s and brings a new image view.
		Play.run(61);
		Play.waitFor(() -> fetches() == 2 && v.getChildAt(0) != image, 10);
		// Without window focus, 61 s bring no fetch. With focus back, the next fetch comes within
		// 61 s.
		c.windowFocusChanged(false);
		Play.run(61);
		assertEquals(2, fetches());
		c.windowFocusChanged(true);
		Play.run(61);
		Play.waitFor(() -> fetches() == 3, 10);
	}

	@Test
	public void webViewAdLoadsItsUrl() {
		NendWV v = show(3002);
		Play.waitFor(() -> v.getChildCount() == 1, 10);
		WebView first = (WebView) v.getChildAt(0);
		// Spot 3002 is served as a web ad that loads this URL.
		assertEquals(s.httpUrl() + "/nend/web?spot=3002", shadowOf(first).getLastLoadedUrl());
		Play.run(61);
		Play.waitFor(() -> v.getChildAt(0) != first, 10);
		// The replaced WebView is destroyed.
		assertTrue(shadowOf(first).wasDestroyCalled());
		ViewGroup parent = (ViewGroup) v.getParent();
		// Detaching and reattaching does not stop reloads; a third fetch still comes.
		parent.removeView(v);
		parent.addView(v);
		Play.run(61);
		Play.waitFor(() -> fetches() == 3, 10);
		assertEquals(3, fetches());
	}

	@Test
	public void bannerPausedAndResumedDuringFetchFetchesOnce() {
		NendWV v = show(3001);
		Play.waitFor(() -> v.getChildCount() == 1, 10);
		List<Runnable> tasks = new ArrayList<>();
		// Tasks are held, so the fetch is still in flight while focus drops and returns.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Play.run(61);
		c.windowFocusChanged(false);
		c.windowFocusChanged(true);
		// Held tasks run by hand over two 61 s periods. A pause and resume during a fetch must not
		// add a fetch, so there are three in all.
		for (int i = 0; i < 2; i++, Play.run(61)) {
			while (!tasks.isEmpty()) {
				tasks.remove(0).run();
				Play.run(0.1);
			}
		}
		assertEquals(3, fetches());
	}

	@Test
	public void networkDownRetriesAfterNetworkRetry() {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// With no active network, the view logs the message and fetches nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		NendWV v = show(3001);
		Play.waitFor(() -> logged("network was not ready."), 10);
		shadowOf(cm).setActiveNetworkInfo(up);
		// With the network back, nothing is fetched until mNetworkRetry ms pass. One second later
		// the ad loads.
		Play.run(NendDeviceParams.mNetworkRetry / 1000.0 - 1);
		assertEquals(0, fetches());
		Play.run(1);
		Play.waitFor(() -> v.getChildCount() == 1, 10);
		assertEquals(1, fetches());
	}

	@Test
	public void missingPermissionKeepsNoKey() {
		// Without ACCESS_NETWORK_STATE the view logs the parameter error and never fetches.
		shadowOf(a.getApplication()).denyPermissions(ACCESS_NETWORK_STATE);
		show(3001);
		Play.waitFor(() -> logged("illegal paramator."), 10);
		assertEquals(0, fetches());
	}
}
