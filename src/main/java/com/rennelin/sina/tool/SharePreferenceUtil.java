/*
 * Provides static helpers that read and write strings and ints in the app's private share_data
 * preferences file. A missing key reads as "" or 0, so an absent value cannot be told apart from a
 * stored empty string or a stored zero. Writes use apply, which updates memory at once and saves
 * to disk in the background.
 */
package com.rennelin.sina.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void setValue(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static void setValue(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }
}
