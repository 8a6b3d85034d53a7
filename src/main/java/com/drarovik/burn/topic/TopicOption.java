/*
 * Describes one answer choice with an order number, an id, text, and correct and selected flags.
 * The order number picks the option letter from TopicHelper.LETTERS, which getContent strips from
 * the front of the text. Sorting follows the order number, and equality follows only the id.
 */
package com.drarovik.burn.topic;

import java.io.Serializable;

/**
 * 
 * @Title: TopicOption.java
 * @Description: 选项目
 */
public class TopicOption implements Serializable, Comparable {

	private int orderno;

	private String id = "";

	private String content = "";

	private boolean isCorrect = false; //是否正确

	private boolean isSelect = false; // 是否选择

	/**
	 * orderno counts from 1: orderno 1 gives LETTERS[0], while 0, negative numbers or numbers past
	 * the end of the table give "".
	 */
	public String getOpt() {
		if (orderno - 1 >= 0 && orderno - 1 < TopicHelper.LETTERS.length) {
			return TopicHelper.LETTERS[orderno - 1];
		}
		return "";
	}

	public TopicOption() {
	}

	public Integer getOrderno() {
		return orderno;
	}

	public void setOrderno(int orderno) {
		this.orderno = orderno;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for text that is not a whole number, and
	 * orderno is then left unchanged.
	 */
	public void setOrderno(String orderNo) {
		this.orderno = Integer.parseInt(orderNo);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * For example, if getOpt() returns X and the content is "X.text", the result is
	 * extractText("text").
	 */
	public String getContent() {
		StringBuilder builder = new StringBuilder(content);
		// When the option has a letter and the text starts with it, one character is removed, then
		// one following dot.
		if (!getOpt().isEmpty() && content.startsWith(getOpt())) {
			builder.deleteCharAt(0);
			if (builder.toString().startsWith(".")) {
				builder.deleteCharAt(0);
			}
		}

		return TopicHelper.extractText(builder.toString());
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Two options are equal when their ids match, whatever their order number, text or flags.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TopicOption)) {
			return false;
		}
		TopicOption t = (TopicOption) o;
		return t.id.equals(this.id);
	}

	/**
	 * Compares order numbers in ascending order. A null argument throws NullPointerException, and
	 * an argument that is not a TopicOption throws ClassCastException from the cast.
	 */
	@Override
	public int compareTo(Object another) {
		if (another == null) {
			throw new NullPointerException("参数不能为空");
		}
		TopicOption p = (TopicOption) another;
		return getOrderno().compareTo(p.getOrderno());
	}

}
