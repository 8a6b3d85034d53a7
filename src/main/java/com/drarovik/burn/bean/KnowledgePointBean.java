/*
 * Serializable knowledge point, identified by know_id, with counts for questions done, the maximum
 * available and the right answers. getPercent and getAccuracy pass these counts to
 * TopicHelper.percentOf to build display strings. Equality and hashing both use know_id, so beans
 * with the same know_id are interchangeable in sets and maps.
 */
package com.drarovik.burn.bean;

import com.drarovik.burn.topic.TopicHelper;

import java.io.Serializable;
import java.util.Objects;

public class KnowledgePointBean implements Serializable {

    public String know_id;
    public String name;
    public int total_num;
    public int max_num;
    public int right;
    public boolean isClicked;

    public KnowledgePointBean(String know_id, String name) {
        this.know_id = know_id;
        this.name = name;
    }

    /**
     * Progress compares questions done (total_num) with the maximum (max_num).
     */
    public String getPercent() {
        return TopicHelper.percentOf(total_num, max_num);
    }

    /**
     * Accuracy compares right answers with the questions done.
     */
    public String getAccuracy() {
        return TopicHelper.percentOf(right, total_num);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KnowledgePointBean bean = (KnowledgePointBean) o;
        return Objects.equals(know_id, bean.know_id);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null know_id, matching Objects.equals treating two nulls as equal.
        return know_id != null ? know_id.hashCode() : 0;
    }
}
