package com.obtavan.lavatory.loggingsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obtavan.lavatory.MainData;
import com.obtavan.lavatory.Play;
import com.obtavan.lavatory.Toilets;
import com.obtavan.lavatory.Util;
import com.obtavan.lavatory.engine.GameLayer;
import com.obtavan.lavatory.game.Room6GameLayer;
import com.obtavan.lavatory.game.Rooms;
import com.obtavan.lavatory.scene.TitleScene;

import java.net.URL;
import java.util.Locale;

import net.nend.android.NendWV;

import org.cocos2d.nodes.CCDirector;
import org.json.xml.WidgetLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class AdsTest {
	StubServer s;
	ActivityController<Toilets> c;
	Toilets t;
	AdvertisementManager am;

	@Before
	public void serve() throws Exception {
		s = Play.serve();
	}

	@After
	public void stop() {
		// Paid state lives in the shared MainData, so it is reset to give the next test ads again.
		MainData.shareInstance().setPaidVersion(false);
		Play.unserve();
	}

	void start() {
		c = Play.start();
		t = c.get();
		am = t.m_loggingSystem.m_advertisementManager;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void back() {
		// The back key goes straight to the activity as a press would.
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	void click(int button) {
		dialog().getButton(button).performClick();
		// The delay gives the button's handler time to take effect.
		Play.run(0.1);
	}

	@Test
	public void startPutsBannerAtBottomAndIconRowWhereToiletsSetsIt() {
		start();
		NendWV banner = (NendWV) am.m_banner;
		// Three icons and one banner child arrive from the stub server asynchronously.
		Play.waitFor(() -> am.m_iconAds.getChildCount() == 3 && banner.getChildCount() == 1, 10);
		// The icon row records its check-in in the "tapfortap" preferences.
		assertTrue(t.getSharedPreferences("tapfortap", 0).getBoolean("has-checked-in", false));
		assertEquals(3, am.m_iconAds.getChildCount());
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getHeight() > 0);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) am.m_banner.getLayoutParams()).gravity);
		// The banner's parent spans the full 1920 px, and the banner's bottom edge meets it.
		assertEquals(1920, ((View) am.m_banner.getParent()).getHeight());
		assertEquals(1920, am.m_banner.getBottom());
		assertEquals(877, am.m_iconAds.getLeft());
		// 1582 (1920 - 200 * 1.6875) when Util, which reads the screen height once, was loaded at this size
		assertEquals((int) (Util.ScreenHeight - 200 * Util.scaleX), am.m_iconAds.getTop());
	}

	@Test
	public void loginBringsTheDialogAdOncePerReply() {
		start();
		Play.waitFor(() -> dialog() != null, 10);
		// The login request carries the package, version, locale and this screen size.
		assertEquals("GET /app/login?package=com.obtavan.lavatory&version=1.0&locale=" + Locale.getDefault()
				+ "&screen=1080x1920", s.requestsTo("/app/login").get(0));
		// The dialog ad is the activity's managed dialog under LoggingSystem_DIALOG_ID.
		assertSame(shadowOf(t).getDialogById(Toilets.LoggingSystem_DIALOG_ID), dialog());
		assertEquals(s.get("backend.dialogad.text", null), shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the served link, and the dialog stays closed for the next 3 s.
		assertEquals(Uri.parse(s.get("backend.dialogad.link", null)), shadowOf(t).getNextStartedActivity().getData());
		assertFalse(dialog().isShowing());
		Play.run(3);
		assertFalse(dialog().isShowing());
		// Pause and resume log in again, and the new reply brings the dialog back.
		c.pause().resume();
		Play.waitFor(() -> dialog().isShowing(), 10);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void noDialogAdForAPackageTheBackEndDoesNotList() {
		// The back end lists only another package, so this one gets no dialog ad.
		s.data.setProperty("backend.dialogad.packages", "com.example.other");
		start();
		// The house-ad page load shows that startup went past the login.
		Play.waitFor(() -> shadowOf(t.webView).getLastLoadedUrl() != null, 10);
		Play.run(2);
		assertNull(dialog());
	}

	@Test
	public void houseAdShowsOnReturnToTheTitleAndBackHidesIt() throws Exception {
		start();
		Play.waitFor(() -> shadowOf(t.webView).getLastLoadedUrl() != null, 10);
		// Robolectric's WebView loads nothing: fetch the page as the engine would, then report it loaded.
		String url = shadowOf(t.webView).getLastLoadedUrl();
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("More games"));
		shadowOf(t.webView).getWebViewClient().onPageFinished(t.webView, url);
		Play.run(2);
		assertEquals(View.INVISIBLE, t.webView.getVisibility());

		// Back from a room, confirmed, returns to the title.
		Rooms.enter(0);
		back();
		click(DialogInterface.BUTTON_POSITIVE);
		Play.run(1);
		assertSame(TitleScene.getScene(), CCDirector.sharedDirector().getRunningScene());
		// Back on the title, the house ad covers the screen while the banner and icon row hide.
		assertEquals(View.VISIBLE, t.webView.getVisibility());
		assertEquals(View.INVISIBLE, am.m_banner.getVisibility());
		assertEquals(View.INVISIBLE, am.m_iconAds.getVisibility());
		Rooms.tap(590, 520); // the title's next-page button takes no touch
		Play.run(30); // nor does the hidden banner take turns
		// m_adType staying 1 shows the rotation is held while the banner is hidden.
		assertEquals(1, t.m_adType);

		// Back on the title restores the banner and icons at once. The house ad hides one second
		// later.
		back();
		assertEquals(View.VISIBLE, am.m_banner.getVisibility());
		assertEquals(View.VISIBLE, am.m_iconAds.getVisibility());
		assertEquals(View.VISIBLE, t.webView.getVisibility());
		Play.run(1);
		assertEquals(View.INVISIBLE, t.webView.getVisibility());
		// The title takes touches again.
		Rooms.enter(0);
		assertTrue(GameLayer.getInstance() instanceof Room6GameLayer);
	}

	@Test
	public void bannerTakesTurnsAndIconRowReloads() {
		start();
		Play.waitFor(() -> am.m_iconAds.getChildCount() == 3, 10);
		View icon = am.m_iconAds.getChildAt(0);
		// The banner classes in the order the turns bring them, after the start banner.
		Class<?>[] turns = { jp.co.welverex.sane.android.WV.class, WidgetLayout.class, NendWV.class };
		for (int i = 0; i < 3; i++) {
			View old = am.m_banner;
			long before = t.m_startAdTime;
			Play.run(30);
			// Every 30 s m_adType goes 2, 3, 1 and m_startAdTime moves forward.
			assertEquals((i + 1) % 3 + 1, t.m_adType);
			assertTrue(turns[i].isInstance(am.m_banner));
			// The replaced banner is detached.
			assertNull(old.getParent());
			assertTrue(t.m_startAdTime > before);
			// The icon row keeps its views over the first turn and reloads new ones later.
			if (i == 0) {
				assertSame(icon, am.m_iconAds.getChildAt(0));
			}
		}
		Play.waitFor(() -> am.m_iconAds.getChildAt(0) != icon, 10);
		assertEquals(3, am.m_iconAds.getChildCount());
	}

	@Test
	public void paidTickAndRemoveAdDisableBothForGood() {
		start();
		// The tick picks up paid state within a second and detaches both views.
		MainData.shareInstance().setPaidVersion(true);
		Play.run(1);
		assertNull(am.m_banner.getParent());
		assertNull(am.m_iconAds.getParent());

		MainData.shareInstance().setPaidVersion(false);
		// In a new start, RemoveAd detaches both views directly, and no turn brings a banner back
		// for 31 s.
		start();
		t.RemoveAd();
		assertNull(am.m_banner.getParent());
		assertNull(am.m_iconAds.getParent());
		Play.run(31);
		assertEquals(1, t.m_adType);
		assertNull(am.m_banner.getParent());
	}

	@Test
	public void withoutABackEndTheGameStartsAndPlays() {
		// Without the back-end property there is no login, house ad or dialog, and rooms still
		// play.
		System.clearProperty("lavatory.backend");
		start();
		Rooms.enter(0);
		Play.run(3);
		assertTrue(GameLayer.getInstance() instanceof Room6GameLayer);
		assertTrue(s.requestsTo("/app/login").isEmpty());
		assertNull(shadowOf(t.webView).getLastLoadedUrl());
		assertNull(dialog());
	}
}
