// Stand-in for the QQ open SDK 3.x Global: the context given to Tencent.createInstance.
package com.tencent.open.utils;

import android.content.Context;

public class Global {
    private static Context sContext;

    public static void setContext(Context context) { sContext = context == null ? null : context.getApplicationContext(); }
    public static String getPackageName() { return sContext == null ? "" : sContext.getPackageName(); }
}
