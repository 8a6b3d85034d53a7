/*
 * Record data with getters only, except time, which is a public and writable field.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * 试卷作答记录：time 为考试时长（分钟）
 */
public class TopicInfoBean implements Serializable {
    private String record_id;
    private String id;
    private String name;
    /**
     * Boxed Double, so it can be null when no score is present.
     */
    private Double max_score;
    public int time;

    public String getRecord_id() {
        return record_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getMax_score() {
        return max_score;
    }
}
