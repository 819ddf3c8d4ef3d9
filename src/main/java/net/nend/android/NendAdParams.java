package net.nend.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** The spot's settings and the ad last fetched from the ad server (setting nend.server). */
final class NendAdParams {

    String mApiKey = null;
    int mSpotId = 0;

    int mVisibility = View.GONE;
    boolean mHasWindowFocus = false;

    /** -1 until fetched, 1 image banner, 2 web view. */
    int mViewType = -1;
    /** Wait before the next fetch, in ms. */
    long mReload = 60000L;
    /** The banner's image, or the web view's page. */
    String mUrl = null;
    String mClickUrl = null;
    /** Size in dp. */
    int mWidth = 320;
    int mHeight = 50;
    ImageView mImageViewImageAd = null;

    /** Reads NendApiKey and NendSpotId from a layout's attributes. */
    void init(AttributeSet attrs) {
        // Views made in code have no attributes. The key and spot then stay unset, and getParams
        // returns false.
        if (null == attrs) {
            return;
        }
        mApiKey = attrs.getAttributeValue(null, "NendApiKey");
        // Reads as 0 when missing or not an integer, and getParams treats spots of 0 or below as
        // unset.
        mSpotId = attrs.getAttributeIntValue(null, "NendSpotId", 0);
    }

    /** Asks the ad server for the spot's ad; false when the spot is unusable or the server unset or refusing. */
    boolean getParams() throws IOException, JSONException {
        String server = System.getProperty("nend.server");
        if (null == server || null == mApiKey || 0 >= mSpotId) {
            return false;
        }
        // Only the key is URL-encoded; the spot is an int and needs no encoding.
        URL url = new URL(server + "/nend/ad?spot=" + mSpotId + "&apikey=" + Uri.encode(mApiKey));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Any HTTP status but 200 means no ad, and the fields keep their last values.
        if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
            return false;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The body is read whole before decoding, so a multi-byte UTF-8 character is never split
        // across buffers.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONObject ad = new JSONObject(out.toString("UTF-8"));
        // The body carries its own status. A missing one reads as 0 and is refused too.
        if (200 != ad.optInt("status")) {
            NendLog.d("nend SDK", ad.optString("message"));
            return false;
        }
        // A missing or non-numeric field throws JSONException. Fields set before the throw keep
        // their new values.
        mViewType = ad.getInt("type");
        // Seconds to ms: a reload of 30 gives 30000.
        mReload = 1000L * ad.getInt("reload");
        mWidth = ad.getInt("width");
        mHeight = ad.getInt("height");
        // The null fallback keeps a missing url as null, which validateBanner and validateWebView
        // check.
        mUrl = ad.optString("url", null);
        mClickUrl = ad.optString("click", null);
        return true;
    }

    boolean validate() {
        // Type must be 1 or 2, and reload and size must be positive.
        return (1 == mViewType || 2 == mViewType) && 0 < mReload && 0 < mWidth && 0 < mHeight;
    }

    boolean validateBanner() {
        return null != mUrl && null != mClickUrl && 0 < mClickUrl.length();
    }

    boolean validateWebView() {
        return null != mUrl;
    }

    /** Loads the banner image into a new ImageView; on failure the previous one stays. */
    void getBannerAd(Context context) {
        try {
            // Blocking network I/O, so this must run off the UI thread.
            InputStream in = new URL(mUrl).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data that is not an image.
            if (null == bitmap) {
                NendLog.d("nend SDK", "banner image unreadable");
                return;
            }
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageBitmap(bitmap);
            mImageViewImageAd = view;
        } catch (IOException e) {
            NendLog.e("nend SDK", "banner image failed", e);
        }
    }
}
