/*
 * Serializable question bank summary. Gson reads the bank's item count from the JSON key
 * "itemtotal" into item_num. getPrice prefers good_price over price, and getItem_num returns "0"
 * when the count is missing. subjects starts as an empty list.
 */
package com.drarovik.burn.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionBankResult implements Serializable {

    public String id;
    private String exam_id;
    @SerializedName("itemtotal")
    public String item_num;
    public String good_price;
    public String price;
    public String name;
    public String hasProduct;
    //试卷个数
    public String papertotal;
    //科目集合
    public List<String> subjects = new ArrayList<String>();

    public String getExam_id() {
        return exam_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    /**
     * Uses good_price whenever it is non-empty, otherwise price, which may itself be null.
     */
    public String getPrice() {
        if (!TextUtils.isEmpty(good_price)) {
            return good_price;
        } else {
            return price;
        }
    }

    /**
     * Null or empty counts read as "0"; other text is returned unparsed.
     */
    public String getItem_num() {
        return TextUtils.isEmpty(item_num) ? "0" : item_num;
    }

    public void setItem_num(String item_num) {
        this.item_num = item_num;
    }

    public String getPapertotal() {
        return papertotal;
    }

    public void setPapertotal(String papertotal) {
        this.papertotal = papertotal;
    }
}
