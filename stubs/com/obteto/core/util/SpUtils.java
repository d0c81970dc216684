// Stand-in for the Pmpd SDK's preferences helper (the maker's SDK, served nowhere).
package com.obteto.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static final String FILE = "pmpd_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
