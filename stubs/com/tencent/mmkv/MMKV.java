// Stand-in for com.tencent.mmkv (MMKV): a key-value store backed by SharedPreferences, since the native library cannot load here.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static SharedPreferences store;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns nothing in this stub, unlike MMKV, whose initialize returns its root directory path.
     */
    public static void initialize(Context context) {
        store = context.getApplicationContext().getSharedPreferences("mmkv_default", Context.MODE_PRIVATE);
    }

    public static MMKV defaultMMKV() {
        if (store == null) throw new IllegalStateException("call MMKV.initialize(context) first");
        return new MMKV(store);
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean decodeBool(String key) {
        return prefs.getBoolean(key, false);
    }
}
