/*
 * Describes one home-page exam category with its icon and name, holding its exams, each with ids,
 * a name and an int hasProduct.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.List;

/***
 * 首页考试类型实体
 */

public class TheTestTypeResult implements Serializable {
	public String icon;// 图标
	public String name;// 分类名称;
	public List<Exam> exam;

	public static class Exam implements Serializable {
		public String id;
		public String pid, name;
		public int hasProduct;
	}
}
