/*
 * Carries the result of a finished or submitted question set: score, time used, status and
 * message, statistics maps, knowledge points and report entries. Both lists are created on first
 * read, and getMax_know_num derives a rounded scale from the stored count.
 */
package com.drarovik.burn.topic;

import com.drarovik.burn.bean.KnowledgePointBean;
import com.drarovik.burn.bean.ReportBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicResultEvent implements Serializable {

	public double score; // 分数
	public boolean isFinish; //是否完成
	public int status;
	public long use_time; // 试卷使用时间
	public String msg;
	public Map<String, Object> map; // 成绩统计;
	public Map<String, Object> getGradeMap;
	public boolean submit_result;// 提交结果
	public boolean isScore; // 是否是开卷考试
	private List<KnowledgePointBean> knows; // 知识点
	public double max_know_num; // 做题的最多知识点数的题做过的最多的
	public int correct_num = 0; // 强化页面判断正对数量
	// 试卷 session 时间周期判断是否是强化、射频 若是is_paper、为true
	public boolean is_paper; // 轮询试卷时间标记
	private List<ReportBean> reportBeans;// 报告结构菜单
	public int completion_num; // 答题数量

	public TopicResultEvent() {
	}

	/**
	 * Created on first read when null, so callers never get null and items they add are kept.
	 */
	public List<ReportBean> getReportBeans() {
		if (reportBeans == null) {
			reportBeans = new ArrayList<>();
		}
		return reportBeans;
	}

	public void setReportBeans(List<ReportBean> reportBeans) {
		this.reportBeans = reportBeans;
	}

	public List<KnowledgePointBean> getKnows() {
		if (knows == null) {
			knows = new ArrayList<>();
		}
		return knows;
	}

	public void setKnows(List<KnowledgePointBean> knows) {
		this.knows = knows;
	}

	/**
	 * Rounds up to a multiple of 6, then doubles the result. For example, 6 gives 12; 7 gives
	 * ceil(7/6) = 2, then 2*6*2 = 24; and 0 gives 0. The field is public, so reading it directly
	 * skips this rounding.
	 */
	public double getMax_know_num() {
		if (max_know_num % 6 == 0) {
			return max_know_num * 2;// 知识点
		}
		return Math.ceil(max_know_num / 6) * 6 * 2;// 知识点
	}

	public void setMax_know_num(int max_know_num) {
		this.max_know_num = max_know_num;
	}
}
