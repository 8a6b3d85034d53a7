/*
 * Serializable daily summary of question counts. Every count is kept as a String exactly as set,
 * so callers must parse before doing arithmetic.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class DailyIndexBean implements Serializable{

    //做题量
    private String exercised;
    //我的题量
    private String my_total;
    //题库题量
    private String total;
    //免费题量
    private String free_total;

    public String getExercised() {
        return exercised;
    }

    public void setExercised(String exercised) {
        this.exercised = exercised;
    }

    public String getMy_total() {
        return my_total;
    }

    public void setMy_total(String my_total) {
        this.my_total = my_total;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFree_total() {
        return free_total;
    }

    public void setFree_total(String free_total) {
        this.free_total = free_total;
    }
}
