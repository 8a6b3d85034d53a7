/*
 * Holds one subject's progress. A null or empty finished count reads as "0", and isDoing is true
 * for any other count, so "3" is in progress and null is not.
 */
package com.drarovik.burn.bean;

import android.text.TextUtils;

import java.io.Serializable;

/***
 * 科目记录实体
 */
public class SubjectRecordResult implements Serializable {
    public String id;
    public String name;
    public String item_num;
    public String finished_num;
    
    public String getFinished_num() {
        if( TextUtils.isEmpty(finished_num)) {
            return "0";
        }
        return finished_num;
    }
    public boolean isDoing() {
        return !"0".equals(getFinished_num());
    }
}
