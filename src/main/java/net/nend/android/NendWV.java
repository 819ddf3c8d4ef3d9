/*
 * Shows a periodically refreshed ad inside a RelativeLayout, either as a clickable image or as a
 * web view, sized from the ad params in dp times the scaled density. Window visibility and focus
 * callbacks feed run(), which moves a NONE/RESUME/PAUSE state and posts or cancels NendRunnable on
 * a Handler. Each posted run starts a chain of two AsyncTasks: the first fetches params, and the
 * second validates them and loads the banner. On the UI thread the second task then swaps the
 * shown view and posts the next run after mReload. The volatile flag mIsRunbleDoNendGetParamTask
 * stays set across the whole chain so that a run started meanwhile stops at once, and while
 * resumed a failed param fetch retries after a network retry delay.
 */
package net.nend.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class NendWV extends RelativeLayout implements View.OnClickListener {

    /**
     * Built with the view, so it posts to the looper of the thread that constructs it; every
     * scheduled fetch goes through this handler and mNendRunnable, so removeCallbacks on this pair
     * cancels a pending fetch.
     */
    private Handler mNendHandler = new Handler();
    private NendRunnable mNendRunnable = new NendRunnable();

    private NendAdParams mNendAdParams = new NendAdParams();
    private WebView mWebViewAd = null;

    /**
     * mAppContext serves device params and network checks; mContext, the caller's own context,
     * builds the web view, loads the banner and starts the click-through activity.
     */
    private final Context mAppContext;
    private final Context mContext;

    /**
     * True from the start of a param fetch until a failed param fetch or the ad task's
     * onPostExecute clears it; volatile because it is set on a background thread and read on the
     * UI thread.
     */
    private volatile boolean mIsRunbleDoNendGetParamTask = false;
    /**
     * NONE until the first resume; doNendResume acts only from NONE or PAUSE and doNendPAUSE only
     * from RESUME, so repeated callbacks do not post or cancel twice.
     */
    private NENDRESUME mNendResume = NENDRESUME.NONE;

    enum NENDRESUME {
        NONE, RESUME, PAUSE;
    }

    public NendWV(Context context, int Spotid, String Apikey) {
        super(context, null, 0);
        mAppContext = context.getApplicationContext();
        mContext = context;
        NendDeviceParams.init(mAppContext);

        // Key and spot id are stored only when isPermission returns zero or less; otherwise they
        // keep their defaults.
        if (0 >= NendHelper.isPermission(mAppContext)) {
            mNendAdParams.mApiKey = Apikey;
            mNendAdParams.mSpotId = Spotid;
        }
    }

    public NendWV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAppContext = context.getApplicationContext();
        mContext = context;

        NendDeviceParams.init(mAppContext);

        if (0 >= NendHelper.isPermission(mAppContext)) {
            mNendAdParams.init(attrs);
        }
    }

    public NendWV(Context context) {
        this(context, null, 0);
    }

    public NendWV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onClick(View view) {

        if (null == mNendAdParams.mClickUrl) {
            NendLog.d("nend SDK", "click url null");
            return;
        }

        if (!NendHelper.isNetwork(mAppContext)) {
            NendLog.d("nend SDK", "network was not ready. can not jump.");
            return;
        }

        try {
            // href open by Intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mNendAdParams.mClickUrl));
            // NEW_TASK lets startActivity work when mContext is not an Activity; a bad URL or a
            // missing handler activity is caught and only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            NendLog.d("nend SDK", "illegal click url");
            e.printStackTrace();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
         // Marks the view visible and focused on attach without calling run(); scheduling starts
         // on the next visibility or focus callback.
         mNendAdParams.mVisibility = View.VISIBLE;
         mNendAdParams.mHasWindowFocus = true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        NendLog.d("nend SDK", "onDetachedFromWindow");
        // no more reload
        mNendHandler.removeCallbacks(mNendRunnable);

        if (null != mWebViewAd) {
            mWebViewAd.destroy();
            mWebViewAd = null;
        }

        super.onDetachedFromWindow();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        NendLog.d("nend SDK", "onWindowVisibilityChanged " + visibility);
        // Stored before run() so the resume/pause decision sees it; exceptions from run are logged
        // rather than passed to the view system.
        mNendAdParams.mVisibility = visibility;
        try {
            run();
        } catch (Exception e) {
            NendLog.e(this.getClass().toString(), e.getMessage(), e);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        NendLog.d("nend SDK", "onWindowFocusChanged " + hasWindowFocus);
        mNendAdParams.mHasWindowFocus = hasWindowFocus;
        try {
            run();
        } catch (Exception e) {
            NendLog.e(this.getClass().toString(), e.getMessage(), e);
        }
    }

    // Resumes when visible and focused, pauses otherwise
    private void run() {

        // For example, GONE with focus pauses, as does VISIBLE without focus; only VISIBLE with
        // focus resumes.
        if (View.VISIBLE != mNendAdParams.mVisibility || !mNendAdParams.mHasWindowFocus) {
            // Now hidden
            doNendPAUSE();
            return;
        }

        doNendResume();
        return;
    }

    private boolean ViewTypeWebView() {
        // The old view is destroyed only after the new one is built and the layout is cleared, so
        // it is never destroyed while still a child.
        WebView oldWebViewAd = mWebViewAd;
        mWebViewAd = new WebView(mContext);
        mWebViewAd.getSettings().setJavaScriptEnabled(true);
        mWebViewAd.setBackgroundColor(Color.TRANSPARENT);
        mWebViewAd.loadUrl(mNendAdParams.mUrl);
        this.removeAllViews();
        if (null != oldWebViewAd) {
            oldWebViewAd.destroy();
        }
        // Size is the ad size in dp scaled to pixels; for example, 320 x 50 at scaled density 2.0
        // gives 640 x 100.
        addView(mWebViewAd, new LinearLayout.LayoutParams(
                (int) (mNendAdParams.mWidth * NendDeviceParams.mBuildScaledDensity),
                (int) (mNendAdParams.mHeight * NendDeviceParams.mBuildScaledDensity)));

        // Reload
        try {
            // Called from the ad task's onPostExecute while the fetch flag is still set. If
            // already resumed this does nothing, and if hidden it pauses and turns off JavaScript
            // on the new view. A resume from pause posts nothing because of the flag; the caller
            // posts the next fetch once it clears the flag.
            run();
        } catch (Exception e) {
            NendLog.e(this.getClass().toString(), e.getMessage(), e);
        }
        return true;
    }

    private void doNendResume() {
        // Returning when already resumed keeps a second runnable from being queued.
        switch (mNendResume) {
            case RESUME:
                return;

            case NONE:
            case PAUSE:
                break;

            default:
                return;
        }

        // View type -1 starts the first fetch at once, type 1 waits mReload milliseconds before
        // the next fetch, and type 2 also restarts the existing web view first. No runnable is
        // posted while a fetch is running; that fetch posts the next one itself.
        switch (mNendAdParams.mViewType) {

            case 2:
                // web view ad
                if (null != mWebViewAd) {
                    mWebViewAd.getSettings().setJavaScriptEnabled(true);
                    mWebViewAd.loadUrl(mNendAdParams.mUrl);
                }
                // fall through: the web view is refetched like the banner

            case 1:
                // image banner ad
                try {
                    if (!mIsRunbleDoNendGetParamTask) {
                        mNendHandler.postDelayed(mNendRunnable, mNendAdParams.mReload);
                    }
                } catch (Exception e) {
                    // Do Nothing
                }
                break;

            case -1:
                try {
                    // Posted even while a fetch runs; the new param task then returns 1 at once
                    // and leaves the running chain to post the next fetch.
                    mNendHandler.postDelayed(mNendRunnable, 0);
                } catch (Exception e) {
                    // Do Nothing
                }
                break;

            default:
                break;
        }

        // Set for every view type, including ones that post nothing, so a later pause is not
        // ignored.
        mNendResume = NENDRESUME.RESUME;

        return;
    }

    private void doNendPAUSE() {
        // Only a resumed view is paused; from NONE or PAUSE nothing changes.
        switch (mNendResume) {
            case RESUME:
                break;

            case NONE:
            case PAUSE:
            default:
                return;
        }

        switch (mNendAdParams.mViewType) {

            // The web view is kept; turning JavaScript off here is undone by doNendResume, which
            // turns it back on and reloads mUrl. Its next fetch is cancelled like the banner's.
            case 2:
                // web view ad
                if (null != mWebViewAd) {
                    mWebViewAd.getSettings().setJavaScriptEnabled(false);
                }
                // fall through

            case 1:
                // image banner ad
                try {
                    // Cancels only a pending fetch; a task already running still finishes, but its
                    // onPostExecute sees PAUSE and posts nothing.
                    mNendHandler.removeCallbacks(mNendRunnable);
                } catch (Exception e) {
                    // Do Nothing
                }
                break;

            default:
                break;
        }

        mNendResume = NENDRESUME.PAUSE;

        return;
    }

    private void FlipView() {
        try {
            // If mImageViewImageAd is null this throws before the layout is cleared, so the
            // current ad stays shown and the exception is only logged.
            mNendAdParams.mImageViewImageAd.setOnClickListener(this);

            // Update view
            this.removeAllViews();
            addView(mNendAdParams.mImageViewImageAd, new LinearLayout.LayoutParams(
                    (int) (mNendAdParams.mWidth * NendDeviceParams.mBuildScaledDensity),
                    (int) (mNendAdParams.mHeight * NendDeviceParams.mBuildScaledDensity)));
        } catch (Exception e) {
            NendLog.e(this.getClass().toString(), e.getMessage(), e);
        }
    }

    /**
     * RUNNABLE
     */
    private class NendRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // A new task is built each time because an AsyncTask instance can be executed only
                // once.
                new DoNendGetParamTaskAsync().execute(new String[] {
                    "Nend"
                });
            } catch (Exception e) {
                NendLog.d("nend SDK", "Async", e);
            }
        }
    }

    /**
     * GET API TASK
     */
    class DoNendGetParamTaskAsync extends AsyncTask<String, Integer, Long> {

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Long doInBackground(String... params) {

            // Codes are 0 for success, 1 when another fetch holds the flag, 2 for no network, 3
            // for rejected params and 4 for an exception. The flag is set before the network
            // check, so every code except 1 leaves it for onPostExecute to clear or hand on.
            if (mIsRunbleDoNendGetParamTask) {
                return 1L;
            }
            mIsRunbleDoNendGetParamTask = true;

            if (!NendHelper.isNetwork(mAppContext)) {
                NendLog.d("nend SDK", "network was not ready.");
                return 2L;
            }

            try {
                if (!mNendAdParams.getParams()) {
                    NendLog.d("nend SDK", "illegal paramator.");
                    return 3L;
                }
            } catch (Exception e) {
                NendLog.e(this.getClass().toString(), e.getMessage(), e);
                return 4L;
            }

            return 0L;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            // Example: code 2 logs "param status [00002]", clears the flag and, if still resumed,
            // retries after mNetworkRetry rather than mReload.
            if (0 < result) {
                NendLog.d("nend SDK", String.format("param status [%05d]", result));
                // 1: another fetch is running and posts the next one itself.
                if (1L == result) {
                    return;
                }
                mIsRunbleDoNendGetParamTask = false;

                if (mNendResume == NENDRESUME.RESUME) {
                    try {
                        mNendHandler.postDelayed(mNendRunnable, NendDeviceParams.mNetworkRetry);
                    } catch (Exception e) {
                        NendLog.e(this.getClass().toString(), e.getMessage(), e);
                    }
                }

                return;
            }

            try {
                // Success leaves the flag set, so the ad task inherits it and clears it when done.
                new DoNendGetAdTaskAsync().execute(new String[] {
                    "Nend"
                });
            } catch (Exception e) {
                NendLog.e(this.getClass().toString(), e.getMessage(), e);
            }
        }
    }

    /**
     * GET AD TASK
     */
    class DoNendGetAdTaskAsync extends AsyncTask<String, Integer, Long> {

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Long doInBackground(String... params) {

            // Runs on a background thread. For type 1, getBannerAd is called here off the UI
            // thread, while type 2 only checks its params and its web view is built later in
            // onPostExecute. Other view types return 0 without work.
            if (!mNendAdParams.validate()) {
                NendLog.d("nend SDK", "illegal values.");
                return 1L;
            }

            switch (mNendAdParams.mViewType) {

                case 1:
                    // Banner
                    if (!mNendAdParams.validateBanner()) {
                        return 2L;
                    }

                    mNendAdParams.getBannerAd(mContext);
                    break;

                case 2:
                    if (!mNendAdParams.validateWebView()) {
                        return 3L;
                    }
                    break;

                default:
                    break;
            }

            return 0L;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            if (0 < result) {
                // Example: code 2, from a failed validateBanner, logs "status [b00002]" and leaves
                // the shown view unchanged.
                NendLog.d("nend SDK", String.format("status [b%05d]", result));
            } else {
                switch (mNendAdParams.mViewType) {
                    case 1:
                        FlipView();
                        break;

                    case 2:
                        ViewTypeWebView();
                        break;

                    default:
                        break;
                }

            }

            // Cleared on success and failure alike, after the view swap, and the next fetch is
            // posted after mReload either way; failures here do not use mNetworkRetry.
            mIsRunbleDoNendGetParamTask = false;
            if (mNendResume != NENDRESUME.RESUME) {
                return;
            }

            // Postprocess
            try {
                mNendHandler.postDelayed(mNendRunnable, mNendAdParams.mReload);
            } catch (Exception e) {
                NendLog.e(this.getClass().toString(), e.getMessage(), e);
            }
        }
    }
}
