/*
 * Serializable course entry holding its video list (classs), its resource list (res) and a UI
 * expansion flag. Instances sort by orderNo through compareTo, smallest first. Both lists start
 * empty, so callers may iterate them at once.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeCourseResult implements Serializable, Comparable<MeCourseResult> {
    private static final long serialVersionUID = 1L;

    public String EndDate;                //截止日期
    public String ClassNum = "";             //课程数量
    public String PicPath;                //图片路径
    public String ProName;             //名称
    /**
     * Boxed, so it stays null when absent from the source data.
     */
    public Integer Year;                //年份
    public String JG_ProID;               //课程id
    public String AllJGCID;

    public String ProType;
    public Integer orderNo;

    public List<Classs> classs = new ArrayList<Classs>();
    public List<Res> res = new ArrayList<Res>();
    /**
     * Mutable UI state that starts collapsed.
     */
    public boolean isExpansion = false;
    public Integer time;

    public static class Classs implements Serializable {
        public String ClassPath;//视频名称
        public String ClassNum;//视频地址
        public String CnName;//描述
        public String SCID;//类别id
        public String JGCID;//专业课id

    }

    public static class Res implements Serializable {
        public String ClassPath;//资料名称
        public String ClassNum;//资料地址
        public String CnName;//描述
        public String SCID;//类别id
        public String JGCID;//专业课id
    }

    @Override
    public int compareTo(MeCourseResult another) {
        return this.orderNo - another.orderNo;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
