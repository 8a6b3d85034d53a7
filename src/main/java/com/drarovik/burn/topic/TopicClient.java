/*
 * Keeps one shared question session for the whole process: the question list, the current
 * position, a second question list, and many flags and identifiers describing the kind of exercise
 * and where answers are submitted. getInstance creates the single instance lazily. Callers then
 * configure it through setters that each return the instance, so calls can be chained, and read
 * the values back elsewhere; for example, TopicPagerAdapter takes its list from getTopic. clear
 * empties both lists in place but leaves every other field as it was.
 */
package com.drarovik.burn.topic;

import com.drarovik.burn.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 试题单例
 */
public class TopicClient implements Serializable {

	/**
	 * Public and non-final, so it can be read or replaced directly. getInstance only creates an
	 * instance when it finds null here.
	 */
	public static TopicClient holder = null;

	private List<TopicBean> mTopic = new ArrayList<>();

	private int currentIndex = 0;

	private List<TopicBean> mBehindTopic = new ArrayList<>();

	private String mSubjectId = "";

	private long mTimer = 0L;

	// 0综合练习 1单元练习 2考频练习
	// 3收藏练习 4错题练习，5错题重做 6 快速组卷 7自由组卷， 8 试卷
	// 10 模拟考试 11题型练习 12知识点练习 13错题联动 14画像错题 15报告错题
	private int mMode;

	// 判断是否继续需要提交数据 true：提交数据，false：重置
	private boolean mContinue;

	/**
	 * 是否查看原题 true是
	 */
	private boolean isOldShowAnswer;

	/**
	 * 最新项目是否查看原题 true是 目前是点击查看原题时跳转的做题页判断使用
	 */
	private boolean isRord;

	/**
	 * 是否是切换科目弹出框时间记录时 true是
	 */
	private boolean isDialog;

	/**
	 * 是否是来自定位 true是
	 */
	private boolean isLocation;

	/**
	 * 判断是否是图谱联动刷新题目数据
	 */
	private boolean gradingstate;

	/**
	 * 判断是否是图谱联动 革命分支 0 是课程联动，1是图谱联动
	 */
	private int isUnified;

	/**
	 * 成绩单ID
	 */
	private String mCnID = "";

	/**
	 * 成绩单名称
	 */
	private String mCnName = "";

	/**
	 * 真实试卷名称
	 */
	private String mRealSourceName;

	/**
	 * 得分
	 */
	private int mScore;

	/**
	 * 真实试卷id
	 */
	private String mRealSourceId;

	private String mRecordId = "";

	/**
	 * 是否练习 true练习 false考试（根据考试主页来区分）
	 */
	private boolean isPracticeMode;

	private String productId;// 产品ID

	private double mTopScore;// 最高考试成绩

	private Map<String, Object> pam;// 提交图谱联动答案

	private Integer url;// 提交图谱联动答案url 判断：url=0 图谱联动，url=1知识点强化

	private Integer submit_url;// 知识点强化url


	/**
	 * Marked transient, so Java serialization skips it and a deserialized instance has null here.
	 */
	private transient Class<?> mClass;

	/**
	 * Checks for null twice, the second time while holding the class lock, so two threads that
	 * both pass the first check still create only one instance.
	 */
	public static TopicClient getInstance() {
		if (holder == null) {
			synchronized (TopicClient.class) {
				if (holder == null) {
					holder = new TopicClient();
				}
			}
		}
		return holder;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public TopicClient setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		return this;
	}

	/**
	 * The lists are emptied in place rather than replaced, so anything holding these list objects,
	 * such as a TopicPagerAdapter, sees them empty. Mode, ids, index and flags are not reset.
	 */
	public TopicClient clear() {
		if (!ListUtils.isEmpty(mTopic)) {
			mTopic.clear();
		}
		if (!ListUtils.isEmpty(mBehindTopic)) {
			mBehindTopic.clear();
		}
		return this;
	}

	/**
	 * When ListUtils reports the list empty, it is replaced by a new one. An empty list passed to
	 * setmTopic is therefore dropped, and a reference taken before this call may no longer be the
	 * stored list.
	 */
	public List<TopicBean> getTopic() {
		if (ListUtils.isEmpty(mTopic)) {
			mTopic = new ArrayList<>();
		}
		return mTopic;
	}

	public TopicClient setmTopic(List<TopicBean> mTopic) {
		this.mTopic = mTopic;
		return this;
	}

	public Class<?> getmClass() {
		return mClass;
	}

	public TopicClient setmClass(Class<?> mClass) {
		this.mClass = mClass;
		return this;
	}

	/**
	 * Returned as stored, with no empty-list fallback, so it is null after setBehindTopic(null).
	 */
	public List<TopicBean> getBehindTopic() {
		return mBehindTopic;
	}

	public Integer getSubmit_url() {
		return submit_url;
	}

	public TopicClient setSubmit_url(Integer submit_url) {
		this.submit_url = submit_url;
		return this;
	}

	public Map<String, Object> getPam() {
		return pam;
	}

	public TopicClient setPam(Map<String, Object> pam) {
		this.pam = pam;
		return this;
	}

	public Integer getUrl() {
		return url;
	}

	public TopicClient setUrl(Integer url) {
		this.url = url;
		return this;
	}

	public int getMode() {
		return mMode;
	}

	public boolean isGradingstate() {
		return gradingstate;
	}

	public TopicClient setGradingstate(boolean gradingstate) {
		this.gradingstate = gradingstate;
		return this;
	}

	public TopicClient setMode(int mMode) {
		this.mMode = mMode;
		return this;
	}

	public boolean isContinue() {
		return mContinue;
	}

	public TopicClient setContinue(boolean mContinue) {
		this.mContinue = mContinue;
		return this;
	}

	public boolean isOldShowAnswer() {
		return isOldShowAnswer;
	}

	public TopicClient setOldShowAnswer(boolean isOldShowAnswer) {
		this.isOldShowAnswer = isOldShowAnswer;
		return this;
	}

	public boolean isRord() {
		return isRord;
	}

	public TopicClient setRord(boolean isRord) {
		this.isRord = isRord;
		return this;
	}

	public boolean isDialog() {
		return isDialog;
	}

	public TopicClient setDialog(boolean isDialog) {
		this.isDialog = isDialog;
		return this;
	}

	public boolean isLocation() {
		return isLocation;
	}

	public TopicClient setLocation(boolean location) {
		isLocation = location;
		return this;
	}

	public boolean isPracticeMode() {
		return isPracticeMode;
	}

	public TopicClient setPracticeMode(boolean practiceMode) {
		isPracticeMode = practiceMode;
		return this;
	}

	public TopicClient setBehindTopic(List<TopicBean> mBehindTopic) {
		this.mBehindTopic = null;
		this.mBehindTopic = mBehindTopic;
		return this;
	}

	public int isUnified() {
		return isUnified;
	}

	public TopicClient setIsUnified(int isUnified) {
		this.isUnified = isUnified;
		return this;
	}

	public String getCnID() {
		return mCnID;
	}

	public TopicClient setCnID(String mCnID) {
		this.mCnID = mCnID;
		return this;
	}

	public String getRealSourceName() {
		return mRealSourceName;
	}

	public TopicClient setRealSourceName(String mRealSourceName) {
		this.mRealSourceName = mRealSourceName;
		return this;
	}

	public int getScore() {
		return mScore;
	}

	public TopicClient setScore(int mScore) {
		this.mScore = mScore;
		return this;
	}

	/**
	 * A blank record id reads as "0"; the field itself is unchanged.
	 */
	public String getRecordId() {
		return ListUtils.isEmpty(mRecordId) ? "0" : mRecordId;
	}

	public TopicClient setRecordId(String mRecordId) {
		this.mRecordId = mRecordId;
		return this;
	}

	public String getSubjectId() {
		return mSubjectId;
	}

	public TopicClient setSubjectId(String mSubjectId) {
		this.mSubjectId = mSubjectId;
		return this;
	}

	/**
	 * The long field is returned boxed as a Long.
	 */
	public Long getTimer() {
		return mTimer;
	}

	/**
	 * Values below 10000 are stored as 0: setTimer(9999) stores 0, and setTimer(10000) stores
	 * 10000.
	 */
	public TopicClient setTimer(long timer) {
		this.mTimer = timer >= 10000 ? timer : 0;
		return this;
	}

	public String getCnName() {
		return mCnName;
	}

	public TopicClient setCnName(String mCnName) {
		this.mCnName = mCnName;
		return this;
	}

	public String getRealSourceId() {
		return mRealSourceId;
	}

	public TopicClient setRealSourceId(String mRealSourceId) {
		this.mRealSourceId = mRealSourceId;
		return this;
	}

	public TopicClient setProductId(String productId) {
		this.productId = productId;
		return this;
	}

	public String getProductId() {
		return productId;
	}

	public TopicClient setTopScore(double topScore) {
		this.mTopScore = topScore;
		return this;
	}

	public Double getTopScore() {
		return mTopScore;
	}
}
