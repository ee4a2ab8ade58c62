// Stand-in for MMKV (its native core does not run on this host): keeps the values in the app's
// SharedPreferences file "mmkv".
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context context;
    private final SharedPreferences prefs = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE);

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    public static MMKV defaultMMKV() {
        return new MMKV();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
