/*
 * Holds only a public name field.
 */
package com.drarovik.burn.activity;

/**
 * 考试类别（含其下考试），列表中显示 name
 */
public class TypeContainExamBean {
    public String name;
}
