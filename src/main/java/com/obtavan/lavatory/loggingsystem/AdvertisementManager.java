package com.obtavan.lavatory.loggingsystem;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dranomex.TapForTap;
import com.dranomex.WV;
import com.obtavan.lavatory.Toilets;
import com.obtavan.lavatory.Util;

import net.nend.android.NendWV;

import org.json.xml.WidgetLayout;

/**
 * The banner (one of three networks, taking turns by Toilets.m_adType) and the Tap for Tap icon
 * row, both placed in the layout given by LoggingSystem.init.
 */
public class AdvertisementManager {

	private static final String TAG = "AdvertisementManager";

	// Milliseconds a banner network shows before the next takes over, and between icon reloads.
	private static final float BANNER_INTERVAL = 30000.0f;
	private static final int ICON_INTERVAL = 60000;
	// Seconds between the widget banner's own ad changes.
	private static final int WIDGET_REFRESH = 10;

	private final Toilets m_toilets;
	private final FrameLayout m_layout;
	View m_banner;
	WV m_iconAds;
	private int m_gravity = Gravity.BOTTOM;
	private float m_bannerTime = 0;
	private int m_iconTime = 0;
	private boolean m_showAds = true;
	private boolean m_showIconAds = true;
	private boolean m_disabled = false;

	AdvertisementManager(FrameLayout layout, Activity activity) {
		m_toilets = (Toilets) activity;
		m_layout = layout;
		addBanner();

		// Takes the app id from the tapfortap.appId setting.
		TapForTap.setDefaultAppId(System.getProperty("tapfortap.appId"));
		TapForTap.checkIn(activity);
		// 120x100 in the 640-wide base, placed by setIconAdsPositionTo.
		m_iconAds = new WV(activity);
		// In screen pixels, e.g. scaleX 1.125 gives 135 by 112.
		m_layout.addView(m_iconAds, new FrameLayout.LayoutParams((int) (120 * Util.scaleX),
				(int) (100 * Util.scaleX), Gravity.LEFT | Gravity.TOP));
		m_iconAds.loadAds();
	}

	private void addBanner() {
		// Type 2 and type 3 get their own banner. Any other type gets nend.
		switch (m_toilets.m_adType) {
		case 2:
			try {
				jp.co.welverex.sane.android.WV sane = new jp.co.welverex.sane.android.WV(m_toilets);
				sane.getAdManager().startLoadAd();
				m_banner = sane;
			} catch (Exception e) {
				Log.w(TAG, "sane banner", e);
				m_banner = new View(m_toilets);
			}
			break;
		case 3:
			WidgetLayout widget = new WidgetLayout(m_toilets);
			widget.init(WIDGET_REFRESH, null, null);
			m_banner = widget;
			break;
		default:
			// nend.spotId must be an integer, or parseInt throws.
			m_banner = new NendWV(m_toilets, Integer.parseInt(System.getProperty("nend.spotId", "0")),
					System.getProperty("nend.apiKey"));
			break;
		}
		// Marks when the current banner started.
		m_toilets.m_startAdTime = System.currentTimeMillis();
		m_layout.addView(m_banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, m_gravity));
	}

	private void removeBanner() {
		if (m_banner instanceof jp.co.welverex.sane.android.WV) {
			jp.co.welverex.sane.android.WV sane = (jp.co.welverex.sane.android.WV) m_banner;
			sane.getAdManager().stopLoadAd();
			sane.destroy();
		}
		// a detached nend banner drops its reload and the widget's posts no longer run
		m_layout.removeView(m_banner);
	}

	public void setGravity(int gravity) {
		// Kept so the next banner added after a change takes the same gravity.
		m_gravity = gravity;
		((FrameLayout.LayoutParams) m_banner.getLayoutParams()).gravity = gravity;
		m_banner.requestLayout();
	}

	public void setIconAdsPositionTo(int x, int y) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_iconAds.getLayoutParams();
		// Margins from the top-left, in screen pixels, because of the LEFT | TOP gravity.
		params.leftMargin = x;
		params.topMargin = y;
		m_iconAds.setLayoutParams(params);
	}

	/** Adds ms to the banner's clock; past the interval the next network's banner takes its place. */
	public void process(float ms) {
		// The clock does not run while ads are hidden or disabled.
		if (m_disabled || !m_showAds) {
			return;
		}
		m_bannerTime += ms;
		if (m_bannerTime >= BANNER_INTERVAL) {
			m_bannerTime = 0;
			// Cycles 1, 2, 3 and back, e.g. 3 % 3 + 1 = 1. Any type leads to 1, 2 or 3.
			m_toilets.m_adType = m_toilets.m_adType % 3 + 1;
			removeBanner();
			addBanner();
		}
	}

	public void processIcon(int ms) {
		if (m_disabled || !m_showIconAds) {
			return;
		}
		m_iconTime += ms;
		if (m_iconTime >= ICON_INTERVAL) {
			m_iconTime = 0;
			m_iconAds.loadAds();
		}
	}

	/**
	 * After disableAds neither the banner nor the icons come back.
	 */
	public void setShowAds() {
		if (!m_disabled) {
			m_showAds = true;
			m_banner.setVisibility(View.VISIBLE);
		}
	}

	public void setShowIconAds() {
		if (!m_disabled) {
			m_showIconAds = true;
			m_iconAds.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only hides them. setShowAds and setShowIconAds bring them back, unlike disableAds.
	 */
	void hideAds() {
		m_showAds = false;
		m_showIconAds = false;
		m_banner.setVisibility(View.INVISIBLE);
		m_iconAds.setVisibility(View.INVISIBLE);
	}

	/** For the paid version: both leave the layout and load nothing more. */
	public void disableAds() {
		// Safe to call again: the second call does nothing.
		if (m_disabled) {
			return;
		}
		m_disabled = true;
		removeBanner();
		m_iconAds.stopLoadingAds();
		m_layout.removeView(m_iconAds);
	}
}
