/*
 * Serializable paper category with its id, its name and its papers. Every string defaults to ""
 * and each paper carries a selection flag that starts false.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaperTypeResult implements Serializable {
    /**
     * 模考试卷试题
     */
    public String id = "";
    public String name = "";
    public List<Papers> papers = new ArrayList<Papers>();

    public static class Papers implements Serializable  {

        /**
         * Strings default to "" rather than null, so values read from this object can be shown
         * without null checks.
         */
        public String paper_id = "";
        public String item_name = "";
        public String score = "";
        public String year = "";
        public String time = "";

        public boolean ischeck = false;
    }
}
