// Stand-in for AndroidUtilCode 1.23 LogUtils: logcat lines tagged with the calling class.
package com.blankj.utilcode.util;

import android.util.Log;
import java.util.Arrays;

public final class LogUtils {
    public static void d(Object... contents) { log(Log.DEBUG, contents); }
    public static void i(Object... contents) { log(Log.INFO, contents); }

    /**
     * Only the bare message is logged, unlike LogUtils, whose default output adds header and
     * border lines.
     */
    private static void log(int priority, Object[] contents) {
        String cls = new Throwable().getStackTrace()[2].getClassName();
        String msg = contents == null ? "null" : contents.length == 1 ? String.valueOf(contents[0]) : Arrays.toString(contents);
        Log.println(priority, cls.substring(cls.lastIndexOf('.') + 1), msg);
    }
}
