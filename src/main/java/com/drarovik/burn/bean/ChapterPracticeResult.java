/*
 * Serializable chapter node holding practice progress, with nested sections kept in child to form
 * a tree. Several counts arrive as strings, so getters turn them into usable values: is_free
 * becomes a boolean, item_num becomes an int with 0 when it cannot be parsed, and a missing
 * finished_num reads as "0". isDoing builds on getFinished_num to tell started chapters from
 * untouched ones. isExpansion is a mutable flag on each node.
 */
package com.drarovik.burn.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChapterPracticeResult implements Serializable {
    public String id;
    public int record_id; //做题记录id
    public String pid;
    public String title;
    private String childnum; // 小节数量

    public String finished_num;
    private String item_num; // 题目总数量
    private String is_free;

    public int count;

    /**
     * 错误数量
     */
    public int error;

    public int error_prone;

    /**
     * 状态
     */
    public int status;

    /**
     * Starts as an empty list, so iterating a leaf needs no null check unless a setter or
     * deserializer replaces it.
     */
    public List<ChapterPracticeResult> child = new ArrayList<>();
    public boolean isExpansion;

    /**
     * True only for the exact string "1"; null, "0" or any other text gives false.
     */
    public boolean getIs_free() {
        return "1".equals(is_free);
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public String getChildnum() {
        return childnum;
    }

    /**
     * Any parse failure, including a null or non-numeric item_num, yields 0.
     */
    public Integer getItem_num() {
        try {
            return Integer.parseInt(item_num);
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean isreset;

    /**
     * 做题数量
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 上次做题数量或做选择进度
     * 0（int）为没做
     */
    public String getFinished_num() {
        return TextUtils.isEmpty(finished_num) ? "0" : finished_num;
    }

    public void setFinished_num(String finished_num) {
        this.finished_num = finished_num;
    }

    /**
     * Relies on getFinished_num's null/empty-to-"0" mapping, e.g. null gives "0" and false, while
     * "3" gives true; the check is textual, so "00" also counts as started.
     */
    public boolean isDoing() {
        return !"0".equals(getFinished_num());
    }
}
