/*
 * Serializable holder for a countdown time and an online paper total.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class ExamInfoBean implements Serializable{

    public long time; //倒计时
    public int all_in_papers;  //在线试卷总数

}
