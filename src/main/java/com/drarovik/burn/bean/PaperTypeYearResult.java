/*
 * Serializable filter options for papers: years, subjects and types. Each starts as an empty list
 * whose entries hold string fields defaulting to "".
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaperTypeYearResult implements Serializable {
    /**
     * 模考试卷类别，年份，科目
     */
    public List<YearList> year = new ArrayList<YearList>();
    public List<Subject> subject = new ArrayList<Subject>();
    public List<Type> type = new ArrayList<Type>();

    public static class YearList implements Serializable{
        public String year = "";
    }

    public static class Subject implements Serializable{

        public String subject_id = "";
        public String SubName = "";

    }

    public static class Type implements Serializable{

        public String type_id = "";
        public String typeName = "";

    }
}
