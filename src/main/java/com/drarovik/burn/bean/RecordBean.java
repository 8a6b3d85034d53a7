/*
 * Holds one answer-record entry whose score and time strings are parsed when read. A parse
 * failure, including a null field, gives 0, so "85.5" reads as 85.5 and "abc" as 0.
 */
package com.drarovik.burn.bean;

import android.text.TextUtils;

import java.io.Serializable;

/***
 * 记录实体
 */

public class RecordBean implements Serializable {
	public String id;// ID
	public String name;// 名称
	public String score;// 总分
	public String right_num;
	public int paper_type;
	public String product_id;
	public String num;
	public String know_id;
	public String paper_id;// 试卷Id
	private String item_num;
	public int status;// 状态
	public String use_time;

	public Double getScore() {
		double myScore;
		try {
			myScore = Double.parseDouble(score);
		} catch (Exception e) {
			myScore = 0;
		}
		return myScore;
	}

	public Long getUse_time() {
		long myTime;
		try {
			myTime = Long.parseLong(use_time);
		} catch (Exception e) {
			myTime = 0;
		}
		return myTime;
	}

	/**
	 * Falls back to num when item_num is null or empty.
	 */
	public String getItem_num() {
		return TextUtils.isEmpty(item_num)? num : item_num;
	}
}
