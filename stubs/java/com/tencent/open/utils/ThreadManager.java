// Stand-in for the QQ open SDK 3.x ThreadManager: the main-thread handler.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() { return MAIN; }
}
