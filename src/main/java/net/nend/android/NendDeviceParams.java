package net.nend.android;

import android.content.Context;

final class NendDeviceParams {

    /** Pixels per dp of the screen. */
    static float mBuildScaledDensity = 1.0f;
    /** Wait before the next try when the network or the ad request failed, in ms. */
    static long mNetworkRetry = 30000L;

    static void init(Context context) {
        // With a density of 2.0, a 320 dp ad is 640 px wide.
        mBuildScaledDensity = context.getResources().getDisplayMetrics().density;
    }
}
