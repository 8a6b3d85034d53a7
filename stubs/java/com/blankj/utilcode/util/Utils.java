// Stand-in for AndroidUtilCode 1.23 Utils: the application context the other utils use.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application sApp;

    public static void init(Application app) { sApp = app; }

    /** The app given to init, else the running one (ActivityThread.currentApplication; not kept, as tests start a new one). */
    public static Application getApp() {
        if (sApp != null) return sApp;
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("u should init first", e);
        }
    }
}
