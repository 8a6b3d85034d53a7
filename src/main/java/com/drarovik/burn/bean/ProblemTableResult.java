package com.drarovik.burn.bean;

import com.drarovik.burn.topic.TopicBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable page of questions, with the total count as an int and the page index kept as a
 * String.
 */
public class ProblemTableResult implements Serializable {
    /**
     * 总题量
     */
    public int total;
    public List<TopicBean> list = new ArrayList<TopicBean>();
    public String pageIndex;

}
