/*
 * Holds one question's data as strings received from elsewhere and adjusts them on read: several
 * getters replace blank values with defaults, and text fields pass through TopicHelper before they
 * are returned. getType parses the stored type string and keeps the result within 1..7; getAnswer,
 * getTypeName, toJson2 and toJson4 all build on that result. The user's answer, score and
 * correctness are set while answering, and the toJson methods turn them into small JSON strings in
 * which only the user answer is escaped.
 */
package com.drarovik.burn.topic;

import com.drarovik.burn.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title: TopicBean.java
 * @Description: 题目对象
 */
public class TopicBean implements Serializable {

	private String pid = ""; //父id

	private String time = ""; //用时

	private String CnName = ""; //单元名

	private String id = ""; //题目Id

	private String score = ""; //分值

	private String paper_id = ""; //试卷id

	private String record_id = ""; //记录id

	private String type = ""; //题目类型

	private String stru_id = ""; //题目结构Id

	private String opt = "";

	private String subject_Id = ""; //科目

	private String count = ""; //题数量

	private String content = ""; //题干

	private String answer = ""; //题目答案0,1

	private String analysis = ""; //题目解析

	public int gradeState = 0;// 0未批阅 1已批阅

	/**
	 * isFavorites is true only for the value 1; any other number counts as not favourited.
	 */
	private int favorites = 0; //是否收藏 1

	private String share_stem = ""; //共享题干

	private boolean history = false; //是否历史记录
	private String forEign_id = "";// 历史记录原id

	private String u_answer = ""; //用户答案

	public String know_id;// 知识点ID
	public String know_name;// 知识点名称
	public int index;// 知识点在列表中索引
	private List<TopicOption> options; //答案选项

	public int right_count;// 该知识点题库中做过正确题数
	public int done_count;// 该知识点题库中做过合计题数
	private String right_rate; // 该知识点正确率
	private List<String> fallible; // 易错选项

	/**
	 * A blank rate is replaced by "0%" and written back to the field, so reading an empty value
	 * changes the stored state.
	 */
	public String getRight_rate() {
		if (ListUtils.isEmpty(right_rate)) {
			right_rate = "0%";
		}
		return right_rate;
	}

	public void setRight_rate(String right_rate) {
		this.right_rate = right_rate;
	}

	/**
	 * There is no setter. The list is created once on first read and kept, so callers fill the
	 * list returned here.
	 */
	public List<String> getFallible() {
		if (null == fallible) {
			fallible = new ArrayList<String>();
		}
		return fallible;
	}

	/**
	 * A list that ListUtils reports empty is swapped for a new one, so an empty list given to
	 * setOptions is not the one later returned. Items added to the returned list stay in the bean.
	 */
	public List<TopicOption> getOptions() {
		if (ListUtils.isEmpty(options)) {
			options = new ArrayList<>();
		}
		return options;
	}

	private boolean isShowAnalysis = false;

	public boolean isShowAnalysis() {
		return isShowAnalysis;
	}

	public void setShowAnalysis(boolean showAnalysis) {
		isShowAnalysis = showAnalysis;
	}

	public void setOptions(List<TopicOption> options) {
		this.options = options;
	}

	/**
	 * A blank pid reads as "0". Unlike getScore, this getter leaves the field itself unchanged.
	 */
	public String getPid() {
		if (ListUtils.isEmpty(pid)) {
			return "0";
		}
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCnName() {
		return CnName;
	}

	public void setCnName(String cnName) {
		CnName = cnName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * A blank score becomes "0.0" and is stored back into the field.
	 */
	public String getScore() {
		if (ListUtils.isEmpty(score)) {
			score = "0.0";
		}
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPaper_id() {
		return paper_id;
	}

	public void setPaper_id(String paper_id) {
		this.paper_id = paper_id;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	/**
	 * Values outside 1..7 fall back to type 1. So does text that does not parse, including the
	 * blank default, and that parse failure is printed, not thrown.
	 */
	public int getType() {
		try {
			if (Integer.parseInt(type) < 1 || Integer.parseInt(type) > 7) {// 超出范围，返回默认题型
				return 1;
			}
			return Integer.parseInt(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStru_id() {
		return stru_id;
	}

	public void setStru_id(String stru_id) {
		this.stru_id = stru_id;
	}

	public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}

	public String getSubject_Id() {
		return subject_Id;
	}

	public void setSubject_Id(String subject_Id) {
		this.subject_Id = subject_Id;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Returns the content through TopicHelper.extractText, while getContentText below uses
	 * extractHtml. The raw field has no other getter.
	 */
	public String getContent() {
		return TopicHelper.extractText(content);
	}

	public String getContentText() {
		return TopicHelper.extractHtml(content);
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Depends on getType. For type 4, any value other than "0" or "1", including the blank
	 * default, is overwritten with "1" and stored; for example "" gives "1". For other types the
	 * stored text goes through extractText and the field is left as it is.
	 */
	public String getAnswer() {
		if (getType() == 4) {
			if (!"0".equals(answer) && !"1".equals(answer)) {
				answer = "1";
			}
			return answer;
		}
		return TopicHelper.extractText(answer);
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return TopicHelper.extractText(analysis);
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public TopicBean() {
	}

	public int getFavorites() {
		return favorites;
	}

	public boolean isFavorites() {
		return favorites == 1;
	}

	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}

	public String getForEign_id() {
		return forEign_id;
	}

	public void setForEign_id(String forEign_id) {
		this.forEign_id = forEign_id;
	}

	public String getShare_stem() {
		return TopicHelper.extractText(share_stem);
	}

	public void setShare_stem(String share_stem) {
		this.share_stem = share_stem;
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	/**
	 * Turns a null answer into "" and stores it. This also keeps escapeJson in the toJson methods
	 * from receiving null.
	 */
	public String getU_answer() {
		if (u_answer == null) {
			u_answer = "";
		}
		return u_answer;
	}

	public void setU_answer(String u_answer) {
		this.u_answer = u_answer;
	}

	/**
	 * Reads the raw field, so it is true as soon as ListUtils reports a non-empty user answer.
	 */
	public boolean isU_status() {
		return !ListUtils.isEmpty(u_answer);
	}

	/**
	 * getType never leaves 1..7, so the index is 0..6. For example, type "9" reads as type 1 and
	 * takes TYPE_NAMES[0].
	 */
	public String getTypeName() {
		return TopicHelper.TYPE_NAMES[getType() - 1];
	}

	private double u_score;

	public double getU_score() {
		return u_score;
	}

	public void setU_score(double u_score) {
		this.u_score = u_score;
	}

	public String audio_address = "";
	public String audio_duration = "0";
	public String audio_item_num = "";
	public String source_type, source_id;// 题目来源类型、来源id

	/**
	 * Returns 1 whatever the stored type is.
	 */
	public int getTheQuestionType() {
		return 1;
	}

	private boolean isCorrect = false;

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	// 转义用户答案，避免破坏json结构
	private static String escapeJson(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
	}

	/**
	 * 提交答案 json格式
	 */

	public String toJson(){
		// Every value is written as a JSON string, and correctness as "1" or "0". Only the user
		// answer is escaped; the other values are inserted exactly as their getters return them.
		return "{\"item_id\":\""+getId()+"\",\"subject_id\":\""+getSubject_Id()+"\",\"answer\":\""+escapeJson(getU_answer())+"\",\"status\":\""+(isCorrect()?1:0)+"\"}";
	}

	/**
	 * 提交答案 json格式
	 */
	public String toJson2(){
		// The score comes from a double, so it appears as, for example, "2.5" or "0.0". The type
		// is the clamped value from getType.
		return "{\"item_id\":\""+getId()+"\",\"type\":\""+getType()+"\",\"answer\":\""+escapeJson(getU_answer())+"\",\"score\":\""+getU_score()+"\",\"correct\":\""+(isCorrect()?1:0)+"\",\"stru_id\":\""+getStru_id()+"\"}";
	}
	/**
	 * 提交答案 json格式
	 */
	public String toJson3(){
		return "{\"item_id\":\""+getId()+"\",\"answer\":\""+escapeJson(getU_answer())+"\",\"is_right\":\""+(isCorrect()?1:0)+"\"}";
	}
	/**
	 * 提交答案 json格式
	 */
	public String toJson4(){
		return "{\"item_id\":\""+getId()+"\",\"answer\":\""+escapeJson(getU_answer())+"\",\"is_right\":\""+(isCorrect()?1:0)+"\",\"type\":\""+getType()+"\"}";
	}
}
