/*
 * Holds one system message made of a date and a text. Two notices are equal when both strings
 * match, with null matching null.
 */
package com.drarovik.burn.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Desc {系统消息}
 */
public class SystemNoticeBean implements Serializable {
    public String date;

    public String notice;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SystemNoticeBean that = (SystemNoticeBean) o;
        return TextUtils.equals(date, that.date) && TextUtils.equals(notice, that.notice);
    }

    @Override
    public int hashCode() {
        // Keeps to equals, since equal fields give equal hashes; a notice with both fields null
        // hashes to 0.
        return (date == null ? 0 : date.hashCode()) * 10 + (notice == null ? 0 : notice.hashCode());
    }

    public SystemNoticeBean(String date, String notice) {
        this.date = date;
        this.notice = notice;
    }
}
