// Stand-in for AndroidUtilCode 1.23 ConvertUtils: a duration as "1天2小时3分钟" with up to `precision` units.
package com.blankj.utilcode.util;

public final class ConvertUtils {
    public static String millis2FitTimeSpan(long millis, int precision) {
        if (precision <= 0) return null;
        precision = Math.min(precision, 5);
        String[] units = {"天", "小时", "分钟", "秒", "毫秒"};
        if (millis == 0) return 0 + units[precision - 1];
        StringBuilder sb = new StringBuilder();
        if (millis < 0) {
            sb.append('-');
            millis = -millis;
        }
        long[] unitLen = {86400000, 3600000, 60000, 1000, 1};
        for (int i = 0; i < precision; i++) {
            if (millis >= unitLen[i]) {
                sb.append(millis / unitLen[i]).append(units[i]);
                millis %= unitLen[i];
            }
        }
        return sb.toString();
    }
}
