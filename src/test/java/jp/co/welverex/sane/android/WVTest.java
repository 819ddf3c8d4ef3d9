package jp.co.welverex.sane.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebViewClient;

import com.obtavan.lavatory.Play;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WVTest {
	/**
	 * The class shares one stub server, and each test clears its request log in setUp.
	 */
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
		a = Play.show(Activity.class).get();
		s = Play.server;
		s.requests.clear();
	}

	// Robolectric adds windows without the window manager's "app visible": the window manager's part.
	void appVisible(boolean visible) {
		a.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
		Play.run(0.1);
	}

	int loads() {
		return s.requestsTo("/sane/template").size();
	}

	@Test
	public void fromXmlLoadsWhileShownAndRefreshes() throws Exception {
		// Any real layout's first start tag gives an AttributeSet for the XML constructor.
		XmlResourceParser p = a.getResources().getLayout(android.R.layout.simple_list_item_1);
		while (p.next() != XmlResourceParser.START_TAG) ;
		WV wv = new WV(a, Xml.asAttributeSet(p));
		a.addContentView(wv, new LayoutParams(320, 50));
		// A view built from XML loads on its own once attached.
		Play.waitFor(() -> shadowOf(wv.getWebView()).getLastLoadDataWithBaseURL() != null, 10);
		assertEquals("[GET /sane/template?id=sane-demo]", s.requestsTo("/sane/").toString());
		// A second template load follows after 30 s.
		Play.run(31);
		Play.waitFor(() -> loads() == 2, 10);
		// Once the app is not visible, 61 s bring no further load.
		appVisible(false);
		Play.run(61);
		assertEquals(2, loads());
	}

	@Test
	public void inCodeLoadsOnStartAndRunsSaneCommands() throws Exception {
		WV wv = new WV(a);
		a.addContentView(wv, new LayoutParams(320, 50));
		// A view built in code loads nothing until startLoadAd.
		Play.run(1);
		assertEquals(0, loads());
		wv.getAdManager().startLoadAd();
		Play.waitFor(() -> shadowOf(wv.getWebView()).getLastLoadDataWithBaseURL() != null, 10);
		// Stopping keeps refreshes from adding loads while the commands are checked.
		wv.getAdManager().stopLoadAd();
		String html = shadowOf(wv.getWebView()).getLastLoadDataWithBaseURL().data;
		WebViewClient client = shadowOf(wv.getWebView()).getWebViewClient();
		client.shouldOverrideUrlLoading(wv.getWebView(), find("sane://redirect\\?[^\"]+", html));
		assertEquals("http://shop.example/sane", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(s.requestsTo("/sane/click").isEmpty());
		client.shouldOverrideUrlLoading(wv.getWebView(), find("sane://clickURL\\?[^']+", html));
		client.shouldOverrideUrlLoading(wv.getWebView(), "http://shop.example/other");
		assertEquals("http://shop.example/other", shadowOf(a).getNextStartedActivity().getDataString());
		Play.waitFor(() -> s.requestsTo("/sane/click").size() == 1, 10);
		assertEquals("[GET /sane/click?id=sane-demo]", s.requestsTo("/sane/click").toString());
		// With activity checks on, a redirect target without a scheme resolves to no activity, so
		// nothing starts.
		shadowOf(a.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(wv.getWebView(), "sane://redirect?shop.example/no-scheme");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(m.find());
		return m.group();
	}
}
