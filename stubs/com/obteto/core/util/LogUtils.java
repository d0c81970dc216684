// Stand-in for the Pmpd SDK's logger (the maker's SDK, served nowhere): writes to Android's log.
package com.obteto.core.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "PmpdSdk";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
