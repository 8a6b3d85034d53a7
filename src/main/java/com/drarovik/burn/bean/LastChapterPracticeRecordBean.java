package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * 最后一次做题记录
 */
public class LastChapterPracticeRecordBean implements Serializable {

    /**
     * String: 专项考点
     */
    public String lx_name;
    /**
     * String: 专项考点ID
     */
    public String know_id;
    /**
     * String: 作答记录ID
     */
    public String id;
    /**
     * 状态
     */
    public String status;
}
