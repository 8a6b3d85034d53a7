// Stand-in for AndroidUtilCode 1.23 ActivityUtils: start an activity from the application context.
package com.blankj.utilcode.util;

import android.content.Intent;

public final class ActivityUtils {
    public static void startActivity(Intent intent) {
        // Always starts from the application context with FLAG_ACTIVITY_NEW_TASK, whereas the
        // library starts from the top activity when one is open.
        Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
