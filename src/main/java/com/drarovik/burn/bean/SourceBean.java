/*
 * A source's id and display name, Serializable for Intent extras.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * 科目的题目来源
 */
public class SourceBean implements Serializable {
    public String id, name;
}
