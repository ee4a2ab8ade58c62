// Stand-in for the SmartShow library (not served here): each call shows an android.widget.Toast.
package com.coder.zzq.smartshow.toast;

import android.view.Gravity;
import android.widget.Toast;

import com.coder.zzq.smartshow.core.SmartShow;

/**
 * Every call shows a plain Toast with no icon or styling, using the context given to
 * SmartShow.init, so init must run first.
 */
public final class SmartToast {
    private static Toast make(CharSequence msg, int duration) {
        return Toast.makeText(SmartShow.getApp(), msg, duration);
    }

    public static void showInCenter(CharSequence msg) {
        Toast toast = make(msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showLong(CharSequence msg) {
        make(msg, Toast.LENGTH_LONG).show();
    }

    public static void info(CharSequence msg) {
        make(msg, Toast.LENGTH_SHORT).show();
    }

    public static void success(CharSequence msg) {
        make(msg, Toast.LENGTH_SHORT).show();
    }

    public static void error(CharSequence msg) {
        make(msg, Toast.LENGTH_SHORT).show();
    }

    public static void warning(CharSequence msg) {
        make(msg, Toast.LENGTH_SHORT).show();
    }

    public static void fail(CharSequence msg) {
        make(msg, Toast.LENGTH_SHORT).show();
    }

    public static void complete(CharSequence msg) {
        make(msg, Toast.LENGTH_SHORT).show();
    }
}
