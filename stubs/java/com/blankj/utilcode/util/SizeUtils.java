// Stand-in for AndroidUtilCode 1.23 SizeUtils: dp to px.
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class SizeUtils {
    public static int dp2px(float dpValue) { return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f); }
}
