package com.dranomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.obtavan.lavatory.Play;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TapForTapTest {
	@AfterClass
	public static void unserve() {
		Play.unserve();
	}

	@BeforeClass
	public static void serve() throws Exception {
		Play.serve();
	}

	Activity a;
	StubServer s;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		s = Play.server;
		// The server lives for the whole class. Earlier tests' requests are cleared so counts
		// start at 0.
		s.requests.clear();
	}

	@Test
	public void checkInStoredOnlyAfterOk() {
		SharedPreferences prefs = a.getSharedPreferences("tapfortap", Activity.MODE_PRIVATE);
		// Two refused check-ins: each reaches the server, but neither stores the flag.
		for (int i = 1; i <= 2; i++) {
			TapForTap.checkIn(a, "no-such-app");
			final int n = i;
			Play.waitFor(() -> s.requestsTo("/v1/check-in").size() == n, 10);
			// Gives a late write to prefs time to land before asserting that it did not.
			settle();
			assertFalse(prefs.contains("has-checked-in"));
		}
		TapForTap.checkIn(a, "tft-demo-app");
		Play.waitFor(() -> prefs.getBoolean("has-checked-in", false), 10);
		// The last request received is the accepted check-in.
		StubServer.Request req = s.received.get(s.received.size() - 1);
		assertEquals("tft-demo-app", req.form.get("app_id"));
		assertEquals("Android", req.form.get("device[system]"));
		assertNotNull(req.form.get("device[resolution]"));
		// Once the check-in is stored, the call sends nothing, so the count stays at 3.
		TapForTap.checkIn(a, "tft-demo-app");
		settle();
		assertEquals(3, s.requestsTo("/v1/check-in").size());
	}

	@Test
	public void adRowShowsRefreshesAndOpensClicks() {
		// A 1 s refresh brings a second fill within the wait. Raising it to 45 keeps a third fill
		// from arriving before the stop.
		s.data.setProperty("tapfortap.refresh", "1");
		List<String> events = new CopyOnWriteArrayList<String>();
		WV wv = row("tft-demo-app", events);
		wv.loadAds();
		Play.waitFor(() -> images(wv) == 3, 10);
		assertEquals("[ok]", events.toString());
		assertEquals(3, wv.getChildCount());
		assertEquals(3, images(wv));
		assertTrue(s.requests.contains("GET /img/43a047-100x50.png"));
		s.data.setProperty("tapfortap.refresh", "45");
		Play.waitFor(() -> events.size() == 2, 5);
		wv.stopLoadingAds();
		assertEquals(2, s.requestsTo("/v1/ad/fill").size());

		// The first ad opens its target at once. The second goes through /v1/go/ on the server, so
		// its activity starts only after a round trip.
		wv.getChildAt(0).performClick();
		assertEquals("http://shop.example/red", shadowOf(a).getNextStartedActivity().getDataString());
		wv.getChildAt(1).performClick();
		Play.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10);
		assertEquals("http://shop.example/green", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(1, s.requestsTo("/v1/go/green-").size());
	}

	@Test
	public void invalidAppIdReachesListenerAndStopsRetries() {
		List<String> events = new CopyOnWriteArrayList<String>();
		WV wv = row("no-such-app", events);
		wv.loadAds();
		Play.waitFor(() -> !events.isEmpty(), 10);
		settle();
		assertEquals("[invalid app id]", events.toString());
		assertEquals(0, wv.getChildCount());
		// No refresh timer remains after an invalid app id, so nothing retries.
		assertNull(ReflectionHelpers.getField(wv, "refreshTimer"));
	}

	@Test
	public void fillWithNoAdsAndStopDuringFailingFill() throws Exception {
		// With an empty ad list, the fill reports an event but adds no views. The list is restored
		// right after for the next fill.
		s.data.setProperty("tapfortap.ads", "");
		List<String> events = new CopyOnWriteArrayList<String>();
		WV wv = row("tft-demo-app", events);
		wv.loadAds();
		Play.waitFor(() -> !events.isEmpty(), 10);
		s.data.setProperty("tapfortap.ads", "red,green,blue");
		assertEquals(0, wv.getChildCount());
		// A socket that accepts and never answers keeps the next fill in flight. The port setting
		// points that request at it.
		ServerSocket hold = new ServerSocket(0);
		System.setProperty("tapfortap.port", "" + hold.getLocalPort());
		FutureTask<Socket> held = new FutureTask<Socket>(hold::accept);
		new Thread(held).start();
		wv.loadAds();
		Play.waitFor(held::isDone, 10);
		// Stops while the fill hangs; closing the socket afterwards makes the fill fail.
		wv.stopLoadingAds();
		held.get().close();
		hold.close();
		Play.waitFor(() -> events.size() > 1, 10);
		settle();
		// The port is restored before the asserts, so a failure does not leave later tests pointed
		// at the closed socket.
		System.setProperty("tapfortap.port", "" + s.httpsPort());
		// A sorted set: arrival order is not asserted, and repeated events collapse.
		assertEquals("[network error, ok]", new TreeSet<String>(events).toString());
		assertNull(ReflectionHelpers.getField(wv, "refreshTimer"));
	}

	@Test
	public void imagesAfterARefillWithFewerAds() {
		WV wv = new WV(a);
		a.addContentView(wv, new LayoutParams(300, 50));
		Object ad = Collections.singletonMap("image_url", s.httpsUrl() + "/img/e53935-100x50.png");
		for (int n : new int[] { 3, 1 }) {
			// Three ads, then one: four image requests in all, yet only one image may remain.
			ReflectionHelpers.callInstanceMethod(wv, "displayAds", ClassParameter.from(List.class, Collections.nCopies(n, ad)));
		}
		Play.waitFor(() -> s.requestsTo("/img/").size() == 4, 10);
		settle();
		assertEquals(1, images(wv));
	}

	/** The icon row in the activity, for the given app, telling the listener's events. */
	WV row(String appId, List<String> events) {
		WV wv = new WV(a);
		a.addContentView(wv, new LayoutParams(300, 50));
		wv.setAppId(appId);
		wv.setListener(listener(events));
		return wv;
	}

	static int images(WV wv) {
		int n = 0;
		for (int i = 0; i < wv.getChildCount(); i++) {
			// Every child is taken to be an ImageView; a drawable means its image has arrived.
			if (((ImageView) wv.getChildAt(i)).getDrawable() != null) n++;
		}
		return n;
	}

	static void settle() {
		// The condition never holds, so this runs the main Looper for a fixed half second.
		Play.waitFor(() -> false, 0.5);
	}

	static WV.WVListener listener(final List<String> events) {
		return new WV.WVListener() {
			public void didReceiveAd() {
				events.add("ok");
			}

			public void didFailToReceiveAd(String reason) {
				// Failures reported off the UI thread are recorded under a different label, so the
				// expected reason does not match.
				events.add(Looper.getMainLooper().isCurrentThread() ? reason : "off the UI thread");
			}
		};
	}
}
