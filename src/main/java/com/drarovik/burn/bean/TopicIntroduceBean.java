/*
 * Holds text fields describing one question type: its introduction, per-item score and total.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class TopicIntroduceBean implements Serializable {
    public String itemType;
    public String itemIntroduce;
    public String perScore;
    public String total;
}
