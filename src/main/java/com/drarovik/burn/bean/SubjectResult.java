/*
 * Pairs a subject's id and name with its list of years, which starts empty.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表结果
 */
public class SubjectResult implements Serializable {
	public String subjectid, subjectname;
	public List<String> years = new ArrayList<String>();
}
