package com.drarovik.burn.bean;

import com.drarovik.burn.topic.TopicBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable exam paper with mostly string metadata, its modules in children and its questions
 * in topics. Identity rests on id alone, so equals and hashCode require a non-null id. max_score
 * falls back to "0" when missing, and is_free is exposed as a boolean. ischeck is a mutable
 * selection flag with getChecked and setIscheck as its accessors.
 */
public class PaperBean implements Serializable {

    public String id;
    public String product_id; //权限ID
    public String subject_id; //科目ID
    public String name;
    public String type;
    public String typename;
    public String year;
    public String description;
    public String time;
    public String item_num;
    public String score;
    public String subject_name; //科目名称
    public String record_id;   //记录ID
    public String user_num; //练习人数
    public String price;
    public String max_score;
    private String is_free;
    /**
     * Both lists start empty, but their setters accept any list, null included.
     */
    public List<TopicIntroduceBean> children = new ArrayList<>();  //所含模块
    private List<TopicBean> topics = new ArrayList<>();     //所含题目
    public boolean ischeck;

    public String getMax_score() {
        // Writes "0" back into the field when it is missing, so later reads and serialization also
        // see "0".
        if (max_score == null) {
            max_score = "0";
        }
        return max_score;
    }

    public void setMax_score(String max_score) {
        this.max_score = max_score;
    }

    public List<TopicIntroduceBean> getChildren() {
        return children;
    }

    public void setChildren(List<TopicIntroduceBean> children) {
        this.children = children;
    }

    public List<TopicBean> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicBean> topics) {
        this.topics = topics;
    }

    public boolean getChecked() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaperBean bean = (PaperBean) o;
        // Throws NullPointerException when this paper's id is null; another paper's null id simply
        // compares unequal.
        return id.equals(bean.id);
    }

    @Override
    public int hashCode() {
        // Like equals, needs a non-null id.
        return id.hashCode();
    }

    public boolean getIs_free() {
        // Only the exact string "1" counts as free.
        return "1".equals(is_free);
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }
}
