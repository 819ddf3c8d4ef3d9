package net.nend.android;

import android.util.Log;

final class NendLog {

    /**
     * All logging goes through here under the caller's tag.
     */
    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
