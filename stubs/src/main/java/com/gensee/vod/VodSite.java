// Stand-in for the live-class SDK (not served here): set-up of its recorded-lesson part, which holds
// nothing in the stand-in; init answers success through its callback when one is given.
package com.gensee.vod;

import android.content.Context;

import com.gensee.taskret.OnTaskRet;

public class VodSite {
    public static void init(Context context, OnTaskRet ret) {
        if (ret != null) ret.onTaskRet(true, 0, null);
    }

    public static void release() {
    }
}
