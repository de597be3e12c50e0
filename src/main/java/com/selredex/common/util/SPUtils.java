/*
 * Reads and writes plain settings in the "sp_settings" preferences, which are separate from SP's
 * "sp_user" file.
 */
package com.selredex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Plain key/value settings in the app's shared preferences. */
public class SPUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sp_settings", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Booleans are stored as booleans and every other value as its String.valueOf text. For
        // example, the Integer 3 reads back through getString as "3".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static String getString(Context context, String key) {
        // A missing key gives "", not null.
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key gives false. A key stored as a string throws ClassCastException here.
        return prefs(context).getBoolean(key, false);
    }
}
