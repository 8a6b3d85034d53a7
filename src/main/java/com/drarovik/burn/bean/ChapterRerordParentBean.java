/*
 * Serializable page of exam-point records together with the total record count.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.List;

public class ChapterRerordParentBean implements Serializable {
    /**
     * 考点记录
     */
    public List<ChapterRerordBean> list;
    /**
     * 考点总数量
     */
    public int count;
}
