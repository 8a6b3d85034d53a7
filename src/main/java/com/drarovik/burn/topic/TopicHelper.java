/*
 * Static helpers that prepare, inspect and summarise the question list held by the TopicClient
 * singleton, with the client's mode number choosing behaviour throughout. A response is unwrapped
 * by extractTopics according to the client's configured class (which may also copy record data
 * onto the client), then initTopics resets the client and installs the prepared list. The
 * counting, grouping and grading helpers read that installed list through getTopic, so they give
 * meaningful results only after initTopics has run. buildResultEvent tallies answers into a
 * TopicResultEvent, serialises the selected topics into a JSON array string and hands it to
 * buildResultParams, then fillMaxKnowNum; fillReport can add report rows afterwards.
 */
package com.drarovik.burn.topic;

import android.text.TextUtils;
import android.util.SparseArray;

import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.KnowledgePointBean;
import com.drarovik.burn.bean.ReportBean;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.utils.ListUtils;

import org.jsoup.Jsoup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TopicHelper {
    /**
     * Index i gives the i-th capital Latin letter, so 0 maps to "A" and 25 to "Z".
     */
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static String[] TYPE_NAMES = {"单选题", "多选题", "不定项选择题", "判断题", "问答题", "共享题干题", "共享答案题"};

    /**
     * Joins each option's getOpt value with single spaces and no trailing separator, e.g. opts A
     * and C give "A C"; an empty list gives "".
     */
    public static String joinOptionOpts(List<TopicOption> options) {
        if (ListUtils.isEmpty(options)) {
            return "";
        }
        String opts = "";
        for (int i = 0; i < options.size(); i++) {
            if (i == (options.size() - 1)) {
                opts = opts + options.get(i).getOpt();
            } else {
                opts = opts + options.get(i).getOpt() + " ";
            }
        }
        return opts;
    }

    /**
     * Same joining as joinOptionOpts but over ids separated by commas, e.g. ids 3 and 7 give
     * "3,7"; an empty list gives "".
     */
    public static String joinOptionIds(List<TopicOption> options) {
        if (ListUtils.isEmpty(options)) {
            return "";
        }
        String opts = "";
        for (int i = 0; i < options.size(); i++) {
            if (i == (options.size() - 1)) {
                opts = opts + options.get(i).getId();
            } else {
                opts = opts + options.get(i).getId() + ",";
            }
        }
        return opts;
    }

    /**
     * Returns 1 when both lists hold equal options after sorting, 0 when list2 is shorter and each
     * of its options is found in list1, and -1 otherwise. For example list1 {A,B,C} with list2
     * {A,C} gives 0, while with list2 {A,D} it gives -1. An empty list2 against a non-empty list1
     * gives 0, and two empty lists give 1.
     */
    public static int compareOptionLists(List<TopicOption> list1, List<TopicOption> list2) {
        int flag = -1;
        if (list2.size() > list1.size()) {
            return flag;
        }
        if (list2.size() == list1.size()) {
            // Both caller lists are sorted in place, so callers see them reordered; sorting makes
            // the element-by-element comparison independent of selection order.
            Collections.sort(list2);
            Collections.sort(list1);
            boolean allEqual = true;
            for (int i = 0; i < list1.size(); i++) {
                if (!list1.get(i).equals(list2.get(i))) {
                    allEqual = false;
                    break;
                }
            }
            flag = allEqual ? 1 : flag;
        } else {
            boolean isContain = true;
            for (TopicOption o : list2) {
                if (-1 == list1.indexOf(o)) {
                    isContain = false;
                    break;
                }
            }
            flag = isContain ? 0 : flag;
        }

        return flag;
    }

    /**
     * Formats the duration as a time of day in UTC, so 3,725,000 ms gives "01:02:05". HH is the
     * hour of day, so 24 hours or more wraps: 90,000,000 ms (25 h) gives "01:00:00".
     */
    public static String formatDuration(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(milliseconds);
    }

    public static void initTopics(List<TopicBean> topics) {
        TopicClient client = TopicClient.getInstance();
        double totalScore = 0;
        // The client is cleared and its index and grading flag are reset even when the list is
        // empty; in that case setmTopic is never called, so the cleared state stands.
        client.clear().setCurrentIndex(0).setGradingstate(false);
        if (!ListUtils.isEmpty(topics)) {
            List<TopicBean> mTopics = new ArrayList<>();
            for (int i = 0; i < topics.size(); i++) {
                // index keeps the topic's position so gradeSubjectiveTopics can later move the
                // client's current index straight to it.
                topics.get(i).index = i;

                // A type 4 topic with no options gets two generated ones, with ids "0" and "1" and
                // order numbers 1 and 2.
                if (topics.get(i).getType() == 4 && ListUtils.isEmpty(topics.get(i).getOptions())) {
                    for (int j = 0; j < 2; j++) {
                        TopicOption topicOption = new TopicOption();
                        topicOption.setOrderno(j + 1);
                        topicOption.setId(String.valueOf(j));
                        topicOption.setContent(j == 0 ? "A 错误" : "B 正确");
                        topics.get(i).getOptions().add(topicOption);
                    }
                }

                // When continuing, a topic with a saved answer is marked as history. With location
                // on, the current index moves past each such topic, so it ends one after the last
                // answered one, clamped to the final topic. With 10 topics answered at 0 to 3 and
                // 7 the index ends at 8; if topic 9 is answered it stays at 9.
                if (client.isContinue() && !ListUtils.isEmpty(topics.get(i).getU_answer())) {
                    topics.get(i).setHistory(true);
                    if (client.isLocation()) {
                        client.setCurrentIndex(i == (topics.size() - 1) ? i : (i + 1));
                    }
                } else {
                    // Outside a continued session, answer, score and correctness are cleared so
                    // values carried in the fetched data do not count as this attempt's answers.
                    topics.get(i).setU_answer(null);
                    topics.get(i).setU_score(0);
                    topics.get(i).setCorrect(false);
                }

                // isUnified -1 hides analysis and 1 shows it. Any other value shows it only for
                // history topics when isOldShowAnswer is false, also setting gradeState to 3.
                switch (client.isUnified()) {
                    case -1:
                        topics.get(i).setShowAnalysis(false);
                        break;
                    default:
                        if (!client.isOldShowAnswer() && topics.get(i).isHistory()) {
                            topics.get(i).setShowAnalysis(true);
                            topics.get(i).gradeState = 3;
                        } else {
                            topics.get(i).setShowAnalysis(false);
                        }
                        break;
                    case 1:
                        topics.get(i).setShowAnalysis(true);
                        break;
                }

                switch (client.getMode()) {
                    case 4:
                        // Mode 4 clears answers again even for history topics, although their
                        // history flag stays set.
                        topics.get(i).setU_answer(null);
                        topics.get(i).setU_score(0);
                        topics.get(i).setCorrect(false);
                        break;
                    case 20:
                        // In mode 20 a topic without a knowledge point is given a placeholder name
                        // with id "0", so it is still grouped by buildResultEvent.
                        if (ListUtils.isEmpty(topics.get(i).know_name)) {
                            topics.get(i).know_name = "综合知识点";
                            topics.get(i).know_id = "0";
                        }
                        // Sums each topic's score for mode 20; the total is stored on the client
                        // after the loop.
                        totalScore += Double.valueOf(topics.get(i).getScore());
                        break;
                    case 5:
                        topics.get(i).setFavorites(1);
                        break;
                }
                // mTopics is a new list holding the same topic objects, so changes made above are
                // visible through both lists.
                mTopics.add(topics.get(i));
            }

            // The first topic's subject id is used only if the client does not already have one.
            if (ListUtils.isEmpty(client.getSubjectId())) {
                client.setSubjectId(topics.get(0).getSubject_Id());
            }

            switch (client.getMode()) {
                case 0:
                case 4:
                case 5:
                    client.setTopScore(0);
                    break;
                case 7:
                case 8:
                    client.setTopScore(0);
                    break;
                case 20:
                    // The accumulated total is truncated, so topic scores summing to 99.5 store
                    // 99.
                    client.setScore((int) totalScore);
                    break;
                case 88:
                    client.setTopScore(0);
                    // Mode 88 takes the first topic's record id for both the record id and the
                    // real source id.
                    client.setRecordId(topics.get(0).getRecord_id()).setRealSourceId(topics.get(0).getRecord_id());
                    break;
            }

            client.setmTopic(mTopics);
        }
    }

    /**
     * Parses the input as a full HTML document and returns its text with whitespace collapsed; an
     * empty input gives "".
     */
    public static String extractText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        } else {
            return Jsoup.parse(html).text();
        }
    }


    /**
     * Returns plain text, not HTML, parsing the input as a body fragment, so "<p>a</p><p>b</p>"
     * gives "a b"; an empty input gives "".
     */
    public static String extractHtml(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            return Jsoup.parseBodyFragment(text).text();
        }
    }

    /**
     * Gives "0%" when either value is zero. Otherwise it keeps one decimal rounded up, so 1 of 3
     * (33.333…) gives "33.4%". The separators follow the default locale, because the instance
     * configured here is the locale-dependent NumberFormat.
     */
    public static String percentOf(float count, float total) {
        String percent = "0%";
        if (total != 0 && count != 0) {
            NumberFormat instance = NumberFormat.getInstance();
            DecimalFormat format = (DecimalFormat) instance;
            format.setMaximumFractionDigits(1);
            format.setRoundingMode(RoundingMode.UP);
            percent = instance.format(((double) count / total) * 100) + "%";
        }
        return percent;
    }


    /**
     * Gives 0 when either value is zero. Otherwise it rounds up to two decimals, so 1 of 3 gives
     * 33.34 and 1 of 8 gives 12.5.
     */
    public static double roundedPercent(double count, double total) {
        double percent = 0;
        if (total != 0 && count != 0) {
            BigDecimal result = new BigDecimal((count / total) * 100);
            result = result.setScale(2, RoundingMode.UP);
            percent = result.doubleValue();
        }
        return percent;
    }

    /**
     * Returns no percent sign and rounds half up to two decimals: 1 of 3 gives "33.33", 2 of 3
     * gives "66.67" and 1 of 2 gives "50". A zero count or total returns the literal "0.0"
     * instead.
     */
    public static String formatPercent(int count, int total) {
        String percent = "0.0";
        if (total != 0 && count != 0) {
            NumberFormat instance = NumberFormat.getInstance();
            DecimalFormat ft = (DecimalFormat) instance;
            ft.setMaximumFractionDigits(2);
            ft.setRoundingMode(RoundingMode.HALF_UP);
            percent = instance.format(((double) count / total) * 100);
        }
        return percent;
    }


    /**
     * Counts topics whose u_status flag is false in the client's current list.
     */
    public static int countUnanswered() {
        int num = 0;
        List<TopicBean> topics = TopicClient.getInstance().getTopic();
        for (TopicBean topicBean : topics) {
            if (!topicBean.isU_status()) {
                num++;
            }
        }
        return num;
    }


    /**
     * Collects topics that are answered but not correct; unanswered topics are never counted as
     * wrong.
     */
    public static List<TopicBean> listWrongTopics() {
        List<TopicBean> wrongTopics = new ArrayList<TopicBean>();
        List<TopicBean> topics = TopicClient.getInstance().getTopic();
        for (TopicBean topicBean : topics) {
            if (topicBean.isU_status() && !topicBean.isCorrect()) {
                wrongTopics.add(topicBean);
            }
        }
        return wrongTopics;
    }

    /**
     * timer is subtracted from the client's timer and the difference is divided by 1000, so a
     * client timer of 600,000 and a timer of 420,000 give use_time 180. A client timer of 0 gives
     * use_time 0.
     */
    public static TopicResultEvent buildResultEvent(long timer, int status) {
        TopicResultEvent event = new TopicResultEvent();

        StringBuilder list = new StringBuilder("[");
        if (TopicClient.getInstance().getTimer() != 0) {
            event.use_time = (TopicClient.getInstance().getTimer() - timer) / 1000;
        } else {
            event.use_time = 0;
        }

        // 获取所有知识点
        ArrayList<KnowledgePointBean> knows = new ArrayList<KnowledgePointBean>();
        // A single pass builds the per-knowledge-point tallies, the answer totals and the JSON
        // list, then marks each topic for review.
        List<TopicBean> dToppics = TopicClient.getInstance().getTopic();
        for (int i = 0; i < dToppics.size(); i++) {
            if (!ListUtils.isEmpty(dToppics.get(i).know_id)) {
                KnowledgePointBean point = new KnowledgePointBean(dToppics.get(i).know_id, dToppics.get(i).know_name);
                // Matching relies on KnowledgePointBean equality. An existing point gains one to
                // its total and, if the topic is correct, to its right count. A new point starts
                // with this topic counted and max_num set to the number of topics.
                int index = knows.indexOf(point);
                if (index != -1) {
                    knows.get(index).total_num = knows.get(index).total_num + 1;
                    if (dToppics.get(i).isCorrect()) {
                        knows.get(index).right = knows.get(index).right + 1;
                    }
                } else {
                    point.total_num++;
                    if (dToppics.get(i).isCorrect()) {
                        point.right++;
                    }
                    point.max_num = dToppics.size();
                    knows.add(point);
                }
            }

            // Completed and correct counts and the score sum include answered topics only.
            if (dToppics.get(i).isU_status()) {
                event.completion_num++;
                if (dToppics.get(i).isCorrect()) {
                    event.correct_num++;
                }
                event.score += dToppics.get(i).getU_score();
            }

            // The mode decides which topics enter the list, which toJson variant serialises them,
            // and whether is_paper is set. Knowledge tallies are attached only in modes 0, 2 and
            // 20. A mode not listed here leaves the list as "[]".
            switch (TopicClient.getInstance().getMode()) {
                case 0:
                    event.is_paper = false;
                    if (dToppics.get(i).isU_status() && !dToppics.get(i).isHistory()) {
                        list.append(dToppics.get(i).toJson2()).append(",");
                    }
                    event.setKnows(knows);
                    break;
                case 2:
                    event.is_paper = true;
                    if (dToppics.get(i).isU_status()) {
                        list.append(dToppics.get(i).toJson2()).append(",");
                    }
                    event.setKnows(knows);
                    break;
                case 20:
                    event.is_paper = true;
                    list.append(dToppics.get(i).toJson2()).append(",");
                    event.setKnows(knows);
                    break;
                case 4:
                    event.is_paper = false;
                    if (dToppics.get(i).isU_status() && dToppics.get(i).isCorrect()) {
                        list.append(dToppics.get(i).toJson3()).append(",");
                    }
                    break;
                case 14:
                    event.is_paper = false;
                    // In mode 14 a status of 0 clears the client's submit URL and sets the
                    // unfinished-check-in message.
                    if (status == 0) {
                        TopicClient.getInstance().setSubmit_url(null);
                        event.msg = "本次打卡尚未完成";
                    }
                    if (dToppics.get(i).isU_status() && !dToppics.get(i).isHistory()) {
                        list.append(dToppics.get(i).toJson()).append(",");
                    }
                    break;
                case 15:
                    event.is_paper = false;
                    if (dToppics.get(i).isU_status()) {
                        list.append(dToppics.get(i).toJson3()).append(",");
                    }
                    break;
                case 16:
                    event.is_paper = false;
                    if (dToppics.get(i).isU_status() && dToppics.get(i).isCorrect()) {
                        list.append(dToppics.get(i).toJson()).append(",");
                    }
                    break;
                case 88:
                    event.is_paper = true;
                    if (dToppics.get(i).isU_status()) {
                        list.append(dToppics.get(i).toJson4()).append(",");
                    }
                    break;
            }

            // Every topic is switched to show analysis with gradeState 0. gradeState 0 is the
            // condition gradeSubjectiveTopics uses to select answered type 5 topics for grading.
            dToppics.get(i).setShowAnalysis(true);
            dToppics.get(i).gradeState = 0;
        }

        // The trailing comma is turned into the closing bracket, so "[{a},{b}," becomes
        // "[{a},{b}]". When no topic was appended the result is "[]".
        if (list.length() > 1) {
            list.replace(list.length() - 1, list.length(), "]");
        } else {
            list.append("]");
        }
        event.status = status;
        // buildResultParams reads the counts, time and status already set on the event, so status
        // must be assigned first.
        event.map = buildResultParams(event, list.toString());
        fillMaxKnowNum(event);
        return event;
    }

    /**
     * Builds the submission parameters for the current mode, reading identifiers from the client
     * and totals from the event. A mode not listed returns an empty map.
     */
    public static Map<String, Object> buildResultParams(TopicResultEvent event, String list) {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> gradeMap = new HashMap<String, Object>();// 获取知识点成绩
        switch (TopicClient.getInstance().getMode()) {
            case 20:
                map.put("app_random_id", App.getAgencyId());
                map.put("id", TopicClient.getInstance().getCnID());
                map.put("subject_id", TopicClient.getInstance().getSubjectId());
                map.put("status", event.status);
                map.put("num", event.completion_num);
                map.put("right_num", event.correct_num);
                map.put("use_time", event.use_time);
                map.put("score", event.score);
                map.put("record_id", TopicClient.getInstance().getRecordId());
                map.put("list", list);
                break;
            case 2:
                map.put("app_random_id", App.getAgencyId());
                map.put("id", TopicClient.getInstance().getCnID());
                map.put("product_id", TopicClient.getInstance().getProductId());
                map.put("status", event.status);
                map.put("num", event.completion_num);
                map.put("right_num", event.correct_num);
                map.put("use_time", event.use_time);
                map.put("score", event.score);
                map.put("list", list);

                gradeMap.put("app_random_id", App.getAgencyId());
                gradeMap.put("type", TopicClient.getInstance().getRealSourceName());
                gradeMap.put("paper_id", TopicClient.getInstance().getCnID());
                break;
            case 0:
                map.put("app_random_id", App.getAgencyId());
                map.put("id", TopicClient.getInstance().getCnID());
                map.put("product_id", TopicClient.getInstance().getProductId());
                map.put("status", event.status);
                map.put("num", event.completion_num);
                map.put("right_num", event.correct_num);
                map.put("use_time", event.use_time);
                map.put("score", event.score);
                map.put("record_id", TopicClient.getInstance().getRecordId());
                map.put("list", list);

                gradeMap.put("app_random_id", App.getAgencyId());
                gradeMap.put("type", TopicClient.getInstance().getRealSourceName());
                gradeMap.put("know_id", TopicClient.getInstance().getCnID());
                break;
            case 4:
                map.put("app_random_id", App.getAgencyId());
                map.put("list", list);
                break;
            case 14:
                map.put("app_random_id", App.getAgencyId());
                map.put("list", list);

                gradeMap.put("app_random_id", App.getAgencyId());
                gradeMap.put("type", TopicClient.getInstance().getRealSourceName());

                map.put("app_random_id", App.getAgencyId());
                map.put("list", list);
                break;
            case 15:
                map.put("app_random_id", App.getAgencyId());
                map.put("list", list);
                map.put("subject_id", TopicClient.getInstance().getSubjectId());
                break;
            case 16:
                map.put("app_random_id", App.getAgencyId());
                map.put("list", list);
                break;
            case 88:
                map.put("app_random_id", App.getAgencyId());
                map.put("record_id", TopicClient.getInstance().getRecordId());
                map.put("right_num", event.correct_num);
                map.put("list", list);

                gradeMap.put("app_random_id", App.getAgencyId());
                gradeMap.put("type", TopicClient.getInstance().getRealSourceName());
                gradeMap.put("subject_id", TopicClient.getInstance().getSubjectId());
                break;
        }
        // The grade map is stored on the event as a side effect. It is empty in modes 20, 4, 15,
        // 16 and any unlisted mode.
        event.getGradeMap = gradeMap;
        return map;
    }

    /**
     * Casts the response data according to the class configured on the client. A parent bean first
     * updates the client through applyParentBean and then yields its list. An array becomes a
     * fixed-size list backed by it, and a single topic is wrapped in a one-element list.
     */
    public static List<TopicBean> extractTopics(HttpResponse response) {
        try {
            if (TopicClient.getInstance().getmClass() == TopicParentBean.class) {
                TopicParentBean parent = (TopicParentBean) response.getData();
                applyParentBean(parent);
                return parent.list;
            } else if (TopicClient.getInstance().getmClass() == TopicBean[].class) {
                TopicBean[] beans = (TopicBean[]) response.getData();
                return Arrays.asList(beans);
            } else if (TopicClient.getInstance().getmClass() == TopicBean.class) {
                TopicBean topic = (TopicBean) response.getData();
                List<TopicBean> beans = new ArrayList<>();
                beans.add(topic);
                return beans;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A present record always sets the client's record id. Mode 20 also copies timer, ids, name
     * and top score from it, and mode 14 takes the real source id from today.
     */
    private static void applyParentBean(TopicParentBean parent) {
        if (!ListUtils.isEmpty(parent.record)) {
            TopicClient.getInstance().setRecordId(parent.record.getRecord_id());
        }
        switch (TopicClient.getInstance().getMode()) {
            case 20:
                if (!ListUtils.isEmpty(parent.record)) {
                    // record.time is multiplied by 60,000, so 45 becomes a 2,700,000 ms timer.
                    TopicClient.getInstance().setTimer(parent.record.time * 60 * 1000).setCnID(parent.record.getId()).setCnName(parent.record.getName()).setTopScore(parent.record.getMax_score()).setRealSourceId(parent.record.getId());
                }
                break;
            case 88:
                break;
            case 14:
                if (!ListUtils.isEmpty(parent.today)) {
                    TopicClient.getInstance().setRealSourceId(parent.today);
                }
                break;
        }
    }

    public static String todayDate() {
        // Calendar months start at 0, hence the +1. Month and day are written without zero
        // padding.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return month + "月" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * Counts answered type 5 topics with gradeState 0 and shows their analysis. The grading flag
     * is set exactly when at least one is found.
     */
    public static int gradeSubjectiveTopics() {
        int num = 0;
        List<TopicBean> topics = TopicClient.getInstance().getTopic();
        // Walking backwards leaves the current index on the earliest match. Matches at 2, 6 and 9
        // end with index 2.
        for (int i = topics.size() - 1; i >= 0; i--) {
            TopicBean current = topics.get(i);
            if (current.isU_status() && current.getType() == 5 && current.gradeState == 0) {
                num++;
                current.setShowAnalysis(true);
                TopicClient.getInstance().setCurrentIndex(current.index);
            }
        }

        if (num > 0) {
            TopicClient.getInstance().setGradingstate(true);
        } else {
            TopicClient.getInstance().setGradingstate(false);
        }
        return num;
    }

    /**
     * Groups topics by their type value, keeping list order within each group.
     */
    public static SparseArray<List<TopicBean>> groupTopicsByType() {
        SparseArray<List<TopicBean>> sparseArray = new SparseArray<>();
        List<TopicBean> topics = TopicClient.getInstance().getTopic();
        for (TopicBean topic : topics) {
            if (sparseArray.get(topic.getType()) == null) {
                sparseArray.put(topic.getType(), new ArrayList<TopicBean>());
            }
            sparseArray.get(topic.getType()).add(topic);
        }
        return sparseArray;
    }

    /**
     * Raises max_know_num to the largest knowledge-point total and never lowers it. Totals 3, 5
     * and 2 from a starting value of 0 give 5.
     */
    public static TopicResultEvent fillMaxKnowNum(TopicResultEvent event) {
        if (!ListUtils.isEmpty(event.getKnows())) {
            for (int i = 0; i < event.getKnows().size(); i++) {
                KnowledgePointBean kp = event.getKnows().get(i);
                if (kp.total_num > event.max_know_num) {
                    event.setMax_know_num(kp.total_num);
                }
            }
        }
        return event;
    }

    /**
     * Modes 0, 88 and 14 report the correct percentage over all topics, answered or not, so 7
     * correct of 20 gives "35". Mode 2 does the same in practice mode and otherwise reports the
     * score. Other modes add no row and leave isScore as it was.
     */
    public static void fillReport(TopicResultEvent event) {
        switch (TopicClient.getInstance().getMode()) {
            case 0:
            case 88:
            case 14:
                event.isScore = false;
                event.getReportBeans().add(new ReportBean("0", formatPercent(event.correct_num, TopicClient.getInstance().getTopic().size())));
                break;
            case 2:
                if (TopicClient.getInstance().isPracticeMode()) {
                    event.isScore = false;
                    event.getReportBeans().add(new ReportBean("0", formatPercent(event.correct_num, TopicClient.getInstance().getTopic().size())));
                } else {
                    event.isScore = true;
                    event.getReportBeans().add(new ReportBean(event.score + "", "0"));
                }
                break;
        }
    }

    /**
     * True only for timer_mode 1 or 4 when the client also has a positive timer.
     */
    public static boolean isTimedMode(int timer_mode) {
        return (timer_mode == 1 || timer_mode == 4) && TopicClient.getInstance().getTimer() > 0;
    }
}
