/*
 * Serializable page of exam records, with list starting empty and pageIndex storing the page
 * number. Each ListBean keeps its fields as strings that default to "", identifies records by id
 * for equality, and turns score into an int through getScore.
 */
package com.drarovik.burn.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamRecordResult implements Serializable {

    /**
     * Starts empty, so appending a page needs no null check.
     */
    public List<ListBean> list = new ArrayList<ListBean>();
    public int pageIndex;

    public static class ListBean implements Serializable {


        public String id = "";
        public String user_id = "";
        public String product_id = "";
        public String paper_type = "";
        public String score = "";
        public String right_num = "";
        public String subject_id = "";
        public String year = "";
        public String name = "";
        public String item_num = "";
        public String time = "";
        public String totalscore = "";
        public String done = "";
        public String completion = "";
        public String last_time = "";


        /**
         * Only id is set here; every other field keeps its "" default.
         */
        public ListBean(String id) {
            this.id = id;
        }


        // 分数为空或为0时按100返回
        public int getScore() {
            if (TextUtils.isEmpty(score)) {
                return 100;
            } else if (Double.valueOf(score) == 0) {
                return 100;
            } else {
                return (int) Double.valueOf(score).doubleValue();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ListBean bean = (ListBean) o;
            return TextUtils.equals(id, bean.id);
        }

        @Override
        public int hashCode() {
            // Consistent with equals; a null id passed to the constructor makes this throw.
            return id.hashCode();
        }
    }
}
