/*
 * String checks and display fallbacks, partly delegating to ViewUtils and App.
 */
package com.drarovik.burn.utils;

import com.drarovik.burn.app.App;

/**
 * 字符串工具
 */
public class StringUtils2 {

    public static boolean isEmpty(String s) {
        // Trims first, so " " counts as empty here.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 文本 "null" 也算空
     */
    public static boolean isEmptyString(String s) {
        return ViewUtils.isEmptyString(s);
    }

    public static String toSafeString(String s) {
        return s == null ? "" : s;
    }

    /**
     * 用于提示的文本：空值与 "null" 给出 ""
     */
    public static String toDisplayText(String s) {
        return isEmptyString(s) ? "" : s;
    }

    public static String format(String s) {
        return toDisplayText(s);
    }

    /**
     * 昵称为空时取已保存的昵称，仍为空时取用户名
     */
    public static String formatNickname(String nickname) {
        // Example: with nickname "null" and no saved nickname, the username is returned; there is
        // no further fallback if that is empty too.
        if (isEmptyString(nickname))
            nickname = App.getNickname();
        return isEmptyString(nickname) ? App.getUsername() : nickname;
    }
}
