// Stand-in for the live-class SDK (not served here): its log, written to android.util.Log.
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {
    public static void d(String msg) {
        Log.d("GenseeLog", msg);
    }

    public static void w(String msg) {
        Log.w("GenseeLog", msg);
    }
}
