/*
 * Groups a day string, a topic info record and the list of topics.
 */
package com.drarovik.burn.bean;

import com.drarovik.burn.topic.TopicBean;

import java.io.Serializable;
import java.util.List;

public class TopicParentBean implements Serializable {
    public String today;
    public TopicInfoBean record;
    public List<TopicBean> list;


}
