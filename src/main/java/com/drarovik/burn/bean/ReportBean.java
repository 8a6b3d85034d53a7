/*
 * Carries a score and a completion rate as strings, set by the constructor or the setters and read
 * as numbers. Each getter parses its string and returns 0 when parsing throws, as for null or
 * "n/a".
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

/**
 * 报表实体（成绩、完成率）
 */

public class ReportBean implements Serializable {

	private static final long serialVersionUID = -6519867144624360383L;

	private String score;// 得分
	private String rate;// 完成率

	public ReportBean(String score, String rate) {
		super();
		this.score = score;
		this.rate = rate;
	}
	
	public Double getScore() {
		double myScore;
		try {
			myScore = Double.parseDouble(score);
		} catch (Exception e) {
			myScore = 0;
		}
		return myScore;
	}

	public Double getRate() {
		double myRate;
		try {
			myRate = Double.parseDouble(rate);
		} catch (Exception e) {
			myRate = 0;
		}
		return myRate;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
}
