/*
 * Serializable record of practice on one exam point. Two beans are equal when their ids match, so
 * collections treat beans with the same id as one entry whatever their counts.
 */
package com.drarovik.burn.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ChapterRerordBean implements Serializable {

    public String id;  //考点id
    /**
     * 知识点id
     */
    public String know_id;
    /**
     * 知识点名称
     */
    public String lx_name;
    /**
     * 题目总量
     */
    public int item_num;
    /**
     * 做题量 - 做题进度，已练习题数量
     */
    public int num;
    /**
     * 做对数量
     */
    public int right_num;

    /**
     * 按id判断是否相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChapterRerordBean bean = (ChapterRerordBean) o;
        // TextUtils.equals treats two null ids as equal.
        return TextUtils.equals(id, bean.id);
    }

    /**
     * 由id计算hashCode
     */
    @Override
    public int hashCode() {
        // The id must be non-null before the bean is hashed, since this calls id.hashCode
        // directly.
        return id.hashCode();
    }

    public ChapterRerordBean(String id) {
        this.id = id;
    }
}
