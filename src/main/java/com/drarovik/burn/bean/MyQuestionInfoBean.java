/*
 * Serializable response holding a list of question banks and an info block of overall totals.
 * Counts arrive as strings and are parsed in the getters, but the two nested types treat bad input
 * differently. MyQuestionBean's count getters return 0 for anything unparsable, while MyInfoBean's
 * totals throw NumberFormatException when the stored string is null or non-numeric.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.List;

public class MyQuestionInfoBean implements Serializable {

    private List<MyQuestionBean> list;

    public List<MyQuestionBean> getList() {
        return list;
    }

    public void setList(List<MyQuestionBean> list) {
        this.list = list;
    }

    private MyInfoBean info;

    public MyInfoBean getInfo() {
        return info;
    }

    public void setInfo(MyInfoBean info) {
        this.info = info;
    }

    /**
     * One question bank entry; the setters take strings and the getters for item_num and
     * correct_num return parsed Integers.
     */
    public static class MyQuestionBean implements Serializable {
        private String id;
        private String name;
        private String exam_id;
        private String correct_num;
        private String item_num;
        //到期时间
        private String validity;
        //序号
        private Integer order;

        public Integer getOrder() {
            return order;
        }

        public void setOrder(Integer order) {
            this.order = order;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getExam_id() {
            return exam_id;
        }

        public void setExam_id(String exam_id) {
            this.exam_id = exam_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Any parse failure, including null, yields 0, e.g. "120" gives 120 and "abc" gives 0.
         */
        public Integer getItem_num() {
            try {
                return Integer.parseInt(item_num);
            } catch (Exception e) {
                return 0;
            }
        }

        public void setItem_num(String item_num) {
            this.item_num = item_num;
        }

        /**
         * Same fallback as getItem_num: an unparsable or null correct_num gives 0.
         */
        public Integer getCorrect_num() {
            try {
                return Integer.parseInt(correct_num);
            } catch (Exception e) {
                return 0;
            }
        }

        public void setCorrect_num(String correct_num) {
            this.correct_num = correct_num;
        }

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }
    }

    /**
     * Overall totals; unlike MyQuestionBean, these getters have no fallback.
     */
    public static class MyInfoBean implements Serializable {
        private String total_item_num;

        /**
         * Throws NumberFormatException when total_item_num is null or non-numeric.
         */
        public Integer getTotal_item_num() {
            return Integer.parseInt(total_item_num);
        }

        public void setTotal_item_num(String total_item_num) {
            this.total_item_num = total_item_num;
        }

        /**
         * Throws NumberFormatException when total_correct_num is null or non-numeric.
         */
        public Integer getTotal_correct_num() {
            return Integer.parseInt(total_correct_num);
        }

        public void setTotal_correct_num(String total_correct_num) {
            this.total_correct_num = total_correct_num;
        }

        private String total_correct_num;
    }
}
