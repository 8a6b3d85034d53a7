// Stand-in for Umeng common SDK 1.5 UMConfigure (no analytics are sent): records that init was called.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean sInit;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) { sInit = context != null; }
    public static boolean getInitStatus() { return sInit; }
}
