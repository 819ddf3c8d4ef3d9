package org.json.xml;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.decdhafdaaj.ciigaaedde;
import com.decdhafdaaj.jbhfgeiegi;
import com.obtavan.lavatory.Play;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.tool.Function;
import org.tool.ResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class WidgetLayoutTest {
	Activity a;
	String doc;

	@Before
	public void setUp() throws Exception {
		Play.serve();
		a = Robolectric.buildActivity(Activity.class).setup().get();
		// The widget keeps its files in Document beside the app's files dir.
		doc = a.getFilesDir().getParent() + "/Document";
		fresh();
	}

	/** As in a new process: the widget's statics as they start. */
	void fresh() {
		// Called in every setUp so no test depends on what an earlier one left in the statics.
		new WidgetLayout(a).BeginListener(0, false);
		WidgetLayout.index = 0;
		Begin.isOnOff = false;
	}

	@After
	public void tearDown() {
		Play.unserve();
	}

	WidgetLayout widget(String url) {
		// main.bat holds the server base URL that the widget reads.
		new Function().savafile(doc + "/main.bat", url);
		WidgetLayout w = new WidgetLayout(a);
		a.setContentView(w);
		w.init(10, null, null);
		return w;
	}

	View v(String id) {
		return a.findViewById(ResourceUtil.getId(a, id));
	}

	String title() {
		return ((TextView) v("yx_widget_title")).getText().toString();
	}

	void waitTitle(String t) {
		Play.waitFor(() -> title().equals(t), 10);
		assertEquals(t, title());
	}

	Object icon() {
		return ((BitmapDrawable) ((ImageView) v("yx_widget_imageview")).getDrawable()).getBitmap();
	}

	@Test
	public void bannerRotatesOfferedApps() {
		// With com.example.alpha installed, Alpha is not offered, so the first title is Bravo.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.example.alpha";
		shadowOf(a.getPackageManager()).installPackage(p);
		WidgetLayout w = widget(Play.server.httpUrl());
		waitTitle("Bravo");
		assertEquals("Bravo memo", ((TextView) v("yx_widget_shortMemo")).getText().toString());
		// The list request carries cid=7.
		assertTrue(Play.server.requestsTo("/json/advertise_list.jsp").get(0).contains("cid=7"));
		// A condition that never holds just lets a second pass.
		Play.waitFor(() -> false, 1);
		// The shown icon is the widget's iconbitmap until the banner rotates.
		assertSame(w.iconbitmap, icon());
		// After 10 s the next title shows, and a new icon follows within 5 s.
		Play.run(10);
		waitTitle("Delta");
		Play.waitFor(() -> icon() != w.iconbitmap, 5);
		assertNotSame(w.iconbitmap, icon());
		// The list is cached in _1t.cn with its version on the first line.
		assertTrue(new Function().readfile(doc + "/_1t.cn").startsWith("version=3\n<JosnInfo>["));
		// While that cache is present, a second widget makes no new list request.
		widget(Play.server.httpUrl());
		Play.waitFor(() -> title().length() > 0, 10);
		assertEquals(1, Play.server.requestsTo("/json/advertise_list.jsp").size());
		// Turning ":3" into ":4" and resetting the statics makes the cache stale. Version 4 is
		// written and the list is fetched again.
		Play.server.data.setProperty("widget.client", Play.server.get("widget.client", "").replace(":3", ":4"));
		fresh();
		widget(Play.server.httpUrl());
		Play.waitFor(() -> new Function().readfile(doc + "/_1t.cn").startsWith("version=4\n"), 10);
		assertEquals(2, Play.server.requestsTo("/json/advertise_list.jsp").size());
	}

	@Test
	public void tapOpensByShowType() {
		// On wifi, tapping Alpha starts a download service.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WidgetLayout w = widget(Play.server.httpUrl());
		waitTitle("Alpha");
		v("yx_widget_relativeLayout").performClick();
		Intent s = shadowOf(a).getNextStartedService();
		// The service is driven by hand. The finished download gives 20 points and saves 2048
		// bytes.
		Robolectric.buildService(ciigaaedde.class, s).create().startCommand(0, 1);
		Play.waitFor(() -> w.begin.queryPoint() > 0, 10);
		assertEquals(20, w.begin.queryPoint());
		assertEquals(2048, new File(s.getStringExtra("savePath")).length());
		Play.run(10);
		waitTitle("Bravo");
		v("yx_widget_relativeLayout").performClick();
		// Tapping Bravo opens this link in the browser.
		assertEquals("http://shop.example/bravo?from=widget&stat=1", shadowOf(a).getNextStartedActivity().getDataString());
		Play.run(10);
		waitTitle("Charlie");
		v("yx_widget_relativeLayout").performClick();
		// Tapping Charlie opens the wall activity tagged "apple".
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(jbhfgeiegi.class.getName(), page.getComponent().getClassName());
		assertEquals("apple", page.getStringExtra("tag"));
	}

	@Test
	public void wallListsAppsAndPageDownloads() {
		new Function().savafile(doc + "/main.bat", Play.server.httpUrl());
		ViewGroup list = list(Robolectric.buildActivity(jbhfgeiegi.class).setup().get());
		// The wall lists five rows, and row 3 opens a page tagged "apple".
		Play.waitFor(() -> list.getChildCount() == 5, 10);
		list.getChildAt(3).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals("apple", page.getStringExtra("tag"));
		ViewGroup one = list(Robolectric.buildActivity(jbhfgeiegi.class, page).setup().get());
		assertEquals("Delta", ((TextView) one.getChildAt(0)).getText().toString());
		one.getChildAt(3).performClick();
		// On that page, row 3 starts the download of delta.apk.
		assertTrue(shadowOf(a).getNextStartedService().getStringExtra("downUrl").endsWith("/widget/apk/delta.apk"));
	}

	ViewGroup list(Activity wall) {
		// The list is the first child of the first child of the content view.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	void yes() {
		v("yx_widget_button").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.run(0.1);
	}

	@Test
	public void closeSpendsPointsOrOpensWall() {
		WidgetLayout w = widget(Play.server.httpUrl());
		waitTitle("Alpha");
		yes();
		assertEquals(jbhfgeiegi.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With 60 points, closing costs 50 and leaves 10, and the clear stat is reported with
		// cid=7.
		Begin.addPoint(a, 60);
		yes();
		assertEquals(10, w.begin.queryPoint());
		Play.waitFor(() -> Play.server.requestsTo("/json/clear_ad_stat.jsp").size() > 0, 5);
		assertTrue(Play.server.requestsTo("/json/clear_ad_stat.jsp").get(0).contains("cid=7"));
		Play.run(10);
		// Once closed, the widget stays hidden. A widget made afterwards gets no begin and sends
		// no request.
		assertEquals(View.GONE, v("yx_widget_relativeLayout").getVisibility());
		int n = Play.server.requests.size();
		assertNull(widget(Play.server.httpUrl()).begin);
		Play.run(3);
		assertEquals(View.GONE, v("yx_widget_relativeLayout").getVisibility());
		assertEquals(n, Play.server.requests.size());
	}

	@Test
	public void bannerOffLoadsListOnce() {
		// With Banner false, the list loads once and no banner shows.
		Play.server.data.setProperty("widget.client", Play.server.get("widget.client", "").replace("Banner\":true", "Banner\":false"));
		WidgetLayout w = widget(Play.server.httpUrl());
		Play.waitFor(() -> w.deliverAppList.size() > 0, 10);
		int n = w.deliverAppList.size();
		// A 3 s wait brings no second load.
		Play.waitFor(() -> w.deliverAppList.size() > n, 3);
		assertEquals(n, w.deliverAppList.size());
		assertEquals(View.GONE, v("yx_widget_relativeLayout").getVisibility());
	}

	@Test
	public void noServerShowsNothing() throws Exception {
		// A port that was just released refuses connections, so the widget stays hidden and blank.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		widget("http://127.0.0.1:" + closed.getLocalPort());
		Play.waitFor(() -> false, 2);
		assertEquals(View.GONE, v("yx_widget_relativeLayout").getVisibility());
		assertEquals("", title());
	}
}
