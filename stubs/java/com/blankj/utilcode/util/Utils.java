// Stand-in for AndroidUtilCode 1.23 Utils: the application context the other utils use.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application sApp;

    public static void init(Application app) { sApp = app; }

    /** The app given to init, else the running one (ActivityThread.currentApplication). */
    public static Application getApp() {
        if (sApp == null) {
            try {
                sApp = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("u should init first", e);
            }
        }
        return sApp;
    }
}
