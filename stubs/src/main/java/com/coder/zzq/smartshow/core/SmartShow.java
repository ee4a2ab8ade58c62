// Stand-in for the SmartShow library (not served here): holds the application context for SmartToast.
package com.coder.zzq.smartshow.core;

import android.app.Application;

public final class SmartShow {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
