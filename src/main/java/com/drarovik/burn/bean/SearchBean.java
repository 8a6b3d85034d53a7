/*
 * One search group: an exam name and the banks under it, both with getters only.
 */
package com.drarovik.burn.bean;

import java.util.List;

/**
 * 搜索结果：考试名称及其题库
 */
public class SearchBean {
    private String name;
    private List<QuestionBankResult> list;

    public String getName() {
        return name;
    }

    public List<QuestionBankResult> getList() {
        return list;
    }
}
