/*
 * Drives the question screen against the stub server: setUp resets all state, each test signs in,
 * configures the TopicClient singleton as the app's callers do, and opens TopicActivity. The tests
 * then answer on ViewPager pages, submit through the confirmation dialogs, and check the screen,
 * the logged requests and the server's tables. The last tests call TopicHelper directly on a fixed
 * three-question list, which checks the submit parameters of each mode family, the report figures,
 * the formatting helpers and grouping by type without any screen.
 */
package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.login;
import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.own;
import static com.drarovik.burn.TestSupport.text;
import static com.drarovik.burn.TestSupport.texts;
import static com.drarovik.burn.TestSupport.toast;
import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarovik.burn.activity.CommonListActiviy;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.activity.practise.MeAnswerAct;
import com.drarovik.burn.activity.practise.PaperDatailAct;
import com.drarovik.burn.activity.practise.TopicSheetAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.PaperBean;
import com.drarovik.burn.bean.ReportBean;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.fragment.TopicChartFragment;
import com.drarovik.burn.service.AudioPlayService;
import com.drarovik.burn.utils.FileUtils;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicHelper;
import com.drarovik.burn.topic.TopicOption;
import com.drarovik.burn.topic.TopicResultEvent;
import com.drarovik.burn.view.CircleTextImageView;
import com.drarovik.tcburn.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import server.StubServer;

/** Issue 5: the question screen: answers, card, timer, submit, analysis, report, audio, notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TopicTest {
    private StubServer server;
    /**
     * Kept so that tests can take the activity through pause, stop and destroy, and save its
     * state, before opening a new one.
     */
    private ActivityController<TopicActivity> screen;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** TopicClient as the callers set it: mode, fetch url and params, submit url. */
    private static TopicClient client(int mode, Integer url, Class<?> cls, Integer submitUrl, String... pam) {
        Map<String, Object> m = new HashMap<>();
        // App.getAgencyId is read here, so login must run before a client is built. The pam
        // arguments are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        m.put("app_random_id", App.getAgencyId());
        for (int i = 0; i < pam.length; i += 2) m.put(pam[i], pam[i + 1]);
        // Every setter is called because TopicClient is a singleton and its fields would otherwise
        // carry over between opens. setmTopic(null) makes the screen fetch its questions from the
        // url.
        return TopicClient.getInstance().setmTopic(null).setSubjectId("").setIsUnified(0).setCurrentIndex(0)
                .setMode(mode).setUrl(url).setPam(m).setmClass(cls).setSubmit_url(submitUrl).setContinue(true)
                .setLocation(true).setDialog(true).setTimer(0).setOldShowAnswer(false).setScore(0).setPracticeMode(true);
    }

    /** As ChapterAdapter starts a chapter's practice. */
    private static TopicClient chapter() {
        return client(0, R.string.api_chapter_paper_url, TopicParentBean.class, R.string.api_chapter_record_url, "id", "7011", "again", "1")
                .setCnID("7011").setRealSourceId("7011").setRealSourceName("knowledge_record").setRecordId("0");
    }

    /** As CustomActivity starts the stage assessment of subject 603 (9101-9103, listening 9104). */
    private static TopicClient assessment() {
        return client(20, R.string.api_getStageAccessPaper_url, TopicParentBean.class, R.string.api_submitStageAccessPaper_url, "id", "603")
                .setCnID("").setPracticeMode(false).setSubjectId("603").setRealSourceName("assess").setRecordId(null);
    }

    private TopicActivity open(TopicClient set) {
        // The argument is evaluated before the activity is built, so the TopicClient singleton is
        // already configured when onCreate runs.
        screen = Robolectric.buildActivity(TopicActivity.class).setup();
        return shown(screen.get());
    }

    private static TopicActivity shown(TopicActivity a) {
        waitFor(() -> a.getViewPager().getAdapter() != null);
        return a;
    }

    private static ShadowLooper main() {
        return shadowOf(Looper.getMainLooper());
    }

    private static View page(TopicActivity a, int i) {
        // The page is switched without a smooth scroll, then the looper is idled so the page's
        // views exist before they are looked up by position.
        a.getViewPager().setCurrentItem(i, false);
        main().idle();
        return a.getViewPager().findViewFromObject(i);
    }

    private static void pick(View page, int... options) {
        // Clicks the option rows by index. On a multiple choice, a second click on a picked option
        // unpicks it; on a single choice, a later pick replaces the earlier one.
        for (int o : options) ((ViewGroup) page.findViewById(R.id.ll_option)).getChildAt(o).performClick();
    }

    private static View option(View page, int o) {
        return ((ViewGroup) page.findViewById(R.id.ll_option)).getChildAt(o).findViewById(R.id.iv_option_select);
    }

    private static int colorOf(View option) {
        // Reads the fill colour as ARGB, for example 0xFFF44336 for the option marked wrong.
        return ((GradientDrawable) option.getBackground()).getColor().getDefaultColor();
    }

    private static void type(View page, String s) {
        ((EditText) page.findViewById(R.id.et_respondence)).setText(s);
    }

    /** The i-th question's answer, whether it is right, and its score. */
    private static String answer(int i) {
        TopicBean t = TopicClient.getInstance().getTopic().get(i);
        // Gives the user's answer, whether it is correct and the score, separated by spaces, for
        // example "12 true 2.0".
        return t.getU_answer() + " " + t.isCorrect() + " " + t.getU_score();
    }

    /** Taps 交卷 and confirms the dialog that counts the unanswered questions; returns its text. */
    private static String submit(TopicActivity a) {
        a.findViewById(R.id.tv_submit).performClick();
        return confirm();
    }

    private static String confirm() {
        // Reads the latest dialog's content text before confirming it, because the click closes
        // the dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        String s = text(d.getWindow().getDecorView(), R.id.tv_dialog_content);
        d.findViewById(R.id.tv_dialog_ok).performClick();
        return s;
    }

    private static void waitForReport(TopicActivity a) {
        waitFor(() -> a.findViewById(R.id.sv_report).getVisibility() == View.VISIBLE);
    }

    private String sent(String path) {
        // Returns the first logged request that starts with the path; it throws
        // NoSuchElementException when there is none.
        return server.log.stream().filter(l -> l.startsWith(path)).findFirst().get();
    }

    @Test
    public void chapterPracticeFromFetchToReport() {
        login();
        TopicActivity a = open(chapter());
        // Four questions are fetched, and the first one is shown.
        assertEquals("1/4 交卷", text(a, R.id.tv_top_name) + " " + text(a, R.id.tv_submit));
        pick(page(a, 0), 0);
        pick(page(a, 1), 0, 1);
        type(page(a, 3), "面向全体学生，促进全面发展");
        // Three of the four questions are answered (the single choice, the multiple choice and the
        // essay), so the dialog counts one unanswered question.
        assertEquals("还有1道题未作答，确定交卷吗？", submit(a));
        // The first submit stops at the ungraded essay, and the pager now shows it, so the current
        // item is the essay's page.
        assertEquals("请先批阅问答题，再交卷", ShadowToast.getTextOfLatestToast());
        View essay = page(a, a.getViewPager().getCurrentItem());
        assertEquals(View.VISIBLE, essay.findViewById(R.id.ll_judge_correct_or_error).getVisibility());
        essay.findViewById(R.id.rb_correct).performClick();
        submit(a);
        waitForReport(a);
        // Only the essay, marked correct, counts as right: 1 of 4 questions gives 25%, with 3
        // answered.
        assertEquals("正确率：25%\n共4题，已答3题，答对1题", text(a, R.id.tv_report));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_chart) instanceof TopicChartFragment);
        assertTrue(texts(a.findViewById(R.id.fl_data)).endsWith("第一节 教育观\ntv_content1: 100%\ntv_content2: 4\ntv_content3: 1\n"));
        JsonObject rec = server.where("records", "uid", "1001").get(0);
        // The server's record holds the answered count, the right count, the score and the status.
        assertEquals("3 1 10.0 1", rec.get("num") + " " + rec.get("right_num") + " " + rec.get("score") + " " + rec.get("status").getAsString());
        a.findViewById(R.id.btn_analysis).performClick();
        View single = page(a, 0);
        assertEquals("B A", text(single, R.id.tv_answer) + " " + text(single, R.id.tv_answer_you));
        // The picked wrong option is drawn red and the correct one green.
        assertEquals(0xFFF44336, colorOf(option(single, 0)));
        assertEquals(0xFF43A047, colorOf(option(single, 1)));
        assertEquals("A B C A B", text(page(a, 1), R.id.tv_answer) + " " + text(page(a, 1), R.id.tv_answer_you));
        // the next round shows the statistics the stand-in computed from this one
        screen.pause().stop().destroy();
        TopicActivity b = open(chapter());
        // Nothing is answered in this round, so all four questions are counted as unanswered.
        assertEquals("还有4道题未作答，确定交卷吗？", submit(b));
        waitForReport(b);
        // Question 1 was answered once, wrongly, with A, so its rate is 0% and A is the most
        // chosen wrong option; the multiple choice lists both of its wrong choices.
        assertEquals("统计：该题被作答1次，正确率0%，易错项为A", text(page(b, 0), R.id.tv_statistic_analysis));
        assertEquals("统计：该题被作答1次，正确率0%，易错项为A.B", text(page(b, 1), R.id.tv_statistic_analysis));
    }

    @Test
    public void answersAreJudgedAsPicked() {
        login();
        TopicActivity a = open(chapter());
        View p = page(a, 0);
        pick(p, 0, 1);
        // Picking option 0 and then option 1 leaves only the second picked, and it is right.
        assertEquals("12 true 2.0", answer(0));
        assertFalse(option(p, 0).isSelected());
        p = page(a, 1);
        pick(p, 0, 1, 2);
        assertEquals("21,22,23 true 3.0", answer(1));
        // Tapping an option that is already picked removes it, so the answer drops back to two
        // options and becomes wrong.
        pick(p, 2);
        assertEquals("21,22 false 0.0", answer(1));
        pick(p, 2, 3);
        assertEquals("21,22,23,24 false 0.0", answer(1));
        p = page(a, 2);
        // On the judgement question, a wrong pick and then a right pick each replace the answer in
        // turn.
        pick(p, 1);
        assertEquals("1 false 0.0", answer(2));
        pick(p, 0);
        assertEquals("0 true 1.0", answer(2));
        type(page(a, 3), "要点");
        // Typed essay text is stored as the answer but is neither right nor scored until it is
        // graded.
        assertEquals("要点 false 0.0", answer(3));
    }

    @Test
    public void examEssayIsScoredWithinItsFullScore() {
        login();
        PaperBean paper = new PaperBean();
        paper.id = "801";
        PaperDatailAct d = Robolectric.buildActivity(PaperDatailAct.class, new Intent(TestSupport.app(), PaperDatailAct.class)
                .putExtra("paper", paper).putExtra("offline", false)).setup().get();
        // The tv_time text is set once the paper's details have arrived, so the start button is
        // only tapped after that.
        waitFor(() -> text(d, R.id.tv_time).equals("时间：60分钟"));
        d.findViewById(R.id.btn_start).performClick();
        TopicActivity a = shown(next(d, TopicActivity.class));
        pick(page(a, 0), 1);
        // Answering a single choice moves the pager on to the next question.
        assertEquals(1, a.getViewPager().getCurrentItem());
        type(page(a, 3), "要点");
        submit(a);
        View essay = page(a, 3);
        // In an exam, the first submit opens grading for the essay instead of a correct/wrong
        // choice.
        assertEquals(View.VISIBLE, essay.findViewById(R.id.ll_grade).getVisibility());
        essay.findViewById(R.id.tv_grade_score).performClick();
        Dialog g = ShadowDialog.getLatestDialog();
        EditText score = g.findViewById(R.id.et_content);
        score.setText("12");
        // A score of 12 is cleared from the field, which the test name ties to the essay's full
        // score; 8 is accepted.
        assertEquals("", score.getText().toString());
        score.setText("8");
        g.findViewById(R.id.bt_confirm).performClick();
        assertEquals("8.0", text(essay, R.id.tv_grade_score));
        submit(a);
        waitForReport(a);
        // The total score includes the essay's 8; two questions were answered and both count as
        // right.
        assertTrue(text(a, R.id.tv_report).startsWith("得分：10.0\n共4题，已答2题，答对2题"));
        // Splitting on "item_id" gives one more piece than there are occurrences, so this expects
        // exactly two sent questions, one for each answered question.
        assertEquals(2, sent("/app_api/Discover/submitPaperRecord").split("item_id").length - 1);
        assertEquals("10.0", server.where("records", "ref_id", "801").get(0).get("score").getAsString());
    }

    @Test
    public void answerCardShowsDoneThenRightAndWrongAndJumps() throws Exception {
        login();
        TopicActivity a = open(chapter());
        pick(page(a, 0), 1);
        pick(page(a, 1), 0);
        a.findViewById(R.id.tv_sheet).performClick();
        TopicSheetAct s = next(a, TopicSheetAct.class);
        // Gives the sheet's RecyclerView time to load and lay out its cells.
        TestSupport.settle();
        assertEquals(View.GONE, s.findViewById(R.id.tv_correct).getVisibility());
        assertEquals("tv_title: 单选题\ntv_title: 多选题\ntv_title: 判断题\ntv_title: 问答题\n", texts(s.findViewById(R.id.rv_content)));
        // Answered cells are filled grey and unanswered ones white before submitting.
        assertEquals("DDDDDD FFFFFF", fill(s, "2") + " " + fill(s, "3"));
        ((View) cell(s, "4").getParent()).performClick();
        assertTrue(s.isFinishing());
        assertEquals(3, a.getViewPager().getCurrentItem());
        submit(a);
        waitForReport(a);
        a.findViewById(R.id.tv_sheet).performClick();
        s = next(a, TopicSheetAct.class);
        TestSupport.settle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_correct).getVisibility());
        // After the report, right answers are filled green, wrong ones red, and unanswered ones
        // stay white.
        assertEquals("4CAF50 F44336 FFFFFF", fill(s, "1") + " " + fill(s, "2") + " " + fill(s, "3"));
    }

    private static CircleTextImageView cell(TopicSheetAct s, String number) {
        RecyclerView rv = s.findViewById(R.id.rv_content);
        // Only the RecyclerView's attached children are searched, so a cell that has scrolled out
        // of view is reported as missing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (v instanceof CircleTextImageView && number.equals(((CircleTextImageView) v).getText())) return (CircleTextImageView) v;
        }
        throw new AssertionError("no cell " + number);
    }

    private static String fill(TopicSheetAct s, String number) throws Exception {
        Field f = CircleTextImageView.class.getDeclaredField("fillPaint");
        f.setAccessible(true);
        // Reads the private fillPaint field by reflection and drops the alpha byte, so 0xFF4CAF50
        // prints as "4CAF50".
        return String.format("%06X", ((Paint) f.get(cell(s, number))).getColor() & 0xFFFFFF);
    }

    @Test
    public void timedPaperIsSubmittedAtZero() {
        login();
        own(server, "1001", "502");
        TopicActivity a = open(assessment());
        // The assessment's time limit is 1800000 ms, that is 30 minutes.
        assertEquals(1800000L, (long) TopicClient.getInstance().getTimer());
        // One second of looper time counts the display down into the 00:29:5x range.
        main().idleFor(Duration.ofSeconds(1));
        assertTrue(text(a, R.id.tv_time).startsWith("00:29:5"));
        pick(page(a, 0), 1);
        // Running 30 minutes of looper time brings the countdown to zero, and the paper is
        // submitted without a tap.
        main().idleFor(Duration.ofMinutes(30));
        waitForReport(a);
        String sent = sent("/app/Assess/submitStageAccessPaper");
        // The whole 1800 s is reported as the time used, with status 1.
        assertTrue(sent, sent.contains("use_time=1800") && sent.contains("status=1"));
        assertEquals("1", server.where("records", "kind", "assess").get(0).get("right_num").getAsString());
    }

    @Test
    public void modesWithoutSubmitOnlyShowAnalysis() {
        login();
        // Mode 13 shows one question fetched by id, with no submit url and no confirmation dialog.
        TopicActivity a = open(client(13, R.string.api_get_single_item_url, TopicBean.class, null, "id", "9002").setIsUnified(1).setDialog(false));
        View p = page(a, 0);
        assertEquals("1/1 解析", text(a, R.id.tv_top_name) + " " + text(a, R.id.tv_submit));
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_topic_analysis).getVisibility());
        assertEquals("A B C", text(p, R.id.tv_answer));
        // The number of logged requests is noted before the tap, so the check after it shows the
        // tap sent nothing.
        int requests = server.log.size();
        a.findViewById(R.id.tv_submit).performClick();
        TestSupport.settle();
        assertEquals(requests, server.log.size());
        assertEquals(View.GONE, a.findViewById(R.id.sv_report).getVisibility());
    }

    @Test
    public void listeningQuestionPlaysPausesSeeksAndReplays() {
        login();
        own(server, "1001", "502");
        // the system's part: binding reaches the service, the player knows the stream's length
        AudioPlayService service = Robolectric.setupService(AudioPlayService.class);
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(new ComponentName(TestSupport.app(), AudioPlayService.class), service.onBind(null));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18080/static/listen1.wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        TopicActivity a = open(assessment());
        View p = page(a, 3);
        View play = p.findViewById(R.id.iv_play);
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_showAudio).getVisibility());
        // The end time is worked out from the 3000 ms length.
        assertEquals("00:03", text(p, R.id.tv_end_time));
        play.performClick();
        // Replay is tapped before the audio has been prepared; playback must still start once time
        // passes.
        p.findViewById(R.id.iv_replay).performClick(); // before the audio is prepared
        main().idleFor(Duration.ofSeconds(1));
        assertTrue(a.isAudioPlaying());
        waitFor(() -> "00:01".equals(text(p, R.id.tv_start_time)));
        play.performClick();
        assertFalse(a.isAudioPlaying());
        play.performClick();
        assertTrue(a.isAudioPlaying());
        SeekBar bar = p.findViewById(R.id.sb_bar);
        // Simulates a drag by calling the seek bar's listener around setProgress, as a touch
        // would: 2000 ms shows as 00:02.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(2000);
        drag.onStopTrackingTouch(bar);
        assertEquals("00:02", text(p, R.id.tv_start_time));
        // Two more seconds reach the 3000 ms end: playback stops and the play button is hidden.
        main().idleFor(Duration.ofSeconds(2));
        assertFalse(a.isAudioPlaying());
        assertEquals(View.GONE, play.getVisibility());
        p.findViewById(R.id.iv_replay).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(a.isAudioPlaying());
        // another question's audio was played meanwhile: a tap here plays this question's again
        String other = "http://127.0.0.1:18080/static/listen2.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Plays a different url for question index 4, so the shared player now holds another
        // stream.
        a.playAudio(other, 4);
        main().idle();
        play.performClick();
        assertEquals("http://127.0.0.1:18080/static/listen1.wav", a.getPlayingUrl());
        main().idle();
        // Pausing at the end keeps playback from running past this test.
        a.pauseAudio();
    }

    @Test
    public void unusualQuestionDataStaysReadable() {
        TopicOption noLetter = new TopicOption();
        noLetter.setContent("甲方案");
        // An option whose content has no letter prefix is returned unchanged.
        assertEquals("甲方案", noLetter.getContent());
        TopicBean typeZero = new TopicBean();
        typeZero.setType("0");
        // Type "0" is named like type 1, a single choice.
        assertEquals("单选题", typeZero.getTypeName());
        assertEquals("listen1.wav", FileUtils.getFileName("listen1.wav"));
        // getFileName keeps only the part after the last path separator and leaves a bare name as
        // it is.
        assertEquals("listen1.wav", FileUtils.getFileName("/static/listen1.wav"));
    }

    @Test
    public void correctionIsSentForTheQuestion() {
        login();
        TopicActivity a = open(chapter());
        page(a, 1).findViewById(R.id.tv_error_correction).performClick();
        MeAnswerAct m = next(a, MeAnswerAct.class);
        m.findViewById(R.id.btn_submit).performClick();
        // Submitting with no text only shows a toast, and nothing is sent.
        assertEquals("请输入纠错内容", ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.et_content)).setText("选项D有错别字");
        m.findViewById(R.id.btn_submit).performClick();
        // The screen closes once the server has accepted the correction, which is then stored with
        // the question id and the signed-in user's uid.
        waitFor(m::isFinishing);
        JsonObject c = server.where("corrections", "item_id", "9002").get(0);
        assertEquals("选项D有错别字 1001", c.get("content").getAsString() + " " + c.get("uid").getAsString());
    }

    @Test
    public void myNoteIsPrefilledAndPublished() {
        // This user already has a note on question 1, which the dialog loads into its text field.
        login("13900139000");
        TopicActivity a = open(chapter());
        page(a, 0).findViewById(R.id.btn_myshare).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText note = d.findViewById(R.id.et_content);
        assertEquals("抓住“创新精神和实践能力”这个重点。", note.getText().toString());
        note.setText("  先找关键词  ");
        d.findViewById(R.id.btn_publish).performClick();
        // The published note is trimmed of its surrounding spaces and stored with the chapter's
        // source name and id from chapter().
        toast("发布成功，请等待审核");
        JsonObject n = server.find("notes", "id", "3001");
        assertEquals("先找关键词 knowledge_record 7011", n.get("content").getAsString() + " " + n.get("source_type").getAsString() + " " + n.get("source_id").getAsString());
    }

    @Test
    public void othersNotesAreListedAndLiked() {
        login();
        TopicActivity a = open(chapter());
        page(a, 0).findViewById(R.id.btn_netfriendshare).performClick();
        RecyclerView rv = next(a, CommonListActiviy.class).findViewById(R.id.rv_content);
        waitFor(() -> texts(rv).contains("王同学"));
        TextView like = rv.getChildAt(0).findViewById(R.id.tv_like);
        // Each tap toggles the like: the count and the server's praisers list go from 0 to 1 and
        // back to 0.
        assertEquals("0", like.getText().toString());
        like.performClick();
        waitFor(() -> "1".equals(like.getText().toString()));
        assertEquals(1, server.find("notes", "id", "3001").getAsJsonArray("praisers").size());
        like.performClick();
        waitFor(() -> "0".equals(like.getText().toString()));
        assertEquals(0, server.find("notes", "id", "3001").getAsJsonArray("praisers").size());
    }

    @Test
    public void leavingAndComingBackKeepsThePlace() throws Exception {
        login();
        TopicActivity a = open(chapter());
        pick(page(a, 0), 1);
        page(a, 2);
        Bundle state = new Bundle();
        // The saved Bundle is the state that setup(state) below restores from.
        screen.pause().saveInstanceState(state).stop().destroy();
        // the process dies; the app starts again and restores TopicClient
        TopicClient.holder = null;
        Method restore = App.class.getDeclaredMethod("initTopicCache");
        restore.setAccessible(true);
        restore.invoke(TestSupport.app());
        TopicActivity b = shown(Robolectric.buildActivity(TopicActivity.class).setup(state).get());
        // The restored screen is back on question 3 with question 1's pick still selected.
        assertEquals("3/4", text(b, R.id.tv_top_name));
        assertTrue(option(page(b, 0), 1).isSelected());
        // Only the first fetch is in the log: the restored screen asks the server for nothing.
        assertEquals(1, server.log.size());
        // back saves the answers; continuing the record resumes after the last answered question
        pick(page(b, 2), 0);
        // Back asks for confirmation and, once confirmed, saves the answers as a record on the
        // server.
        b.onBackPressed();
        assertEquals("确定退出吗？已做的题目将保存进度", confirm());
        waitFor(b::isFinishing);
        String rec = server.where("records", "uid", "1001").get(0).get("id").getAsString();
        // The record id is set on the client and also put in the fetch params, so the server
        // returns that record's progress.
        TopicClient c = chapter().setRecordId(rec);
        c.getPam().put("record_id", rec);
        TopicActivity d = open(c);
        // Questions 1 and 3 were answered, so the screen resumes on question 4, after the last
        // answered one.
        assertEquals("4/4", text(d, R.id.tv_top_name));
        assertEquals(View.VISIBLE, page(d, 0).findViewById(R.id.ll_topic_analysis).getVisibility());
    }

    /** Three questions: right (answered in an earlier round), wrong, not answered. */
    private static List<TopicBean> answered() {
        // Gson's fromJson(String) reads leniently, so the unquoted keys and single quotes parse.
        // The array is copied into an ArrayList so the list can be changed.
        List<TopicBean> l = new ArrayList<>(Arrays.asList(new Gson().fromJson("[{id:'1',type:'1'},{id:'2',type:'4'},{id:'3',type:'1'}]", TopicBean[].class)));
        l.get(0).setU_answer("11");
        l.get(0).setCorrect(true);
        l.get(0).setU_score(2);
        l.get(0).setHistory(true);
        // Question 2 gets answer "0" but is not marked correct, so it counts as wrong; question 3
        // stays unanswered.
        l.get(1).setU_answer("0");
        return l;
    }

    @Test
    public void submitParamsForEachModeFamily() {
        // Each row gives the mode, the item ids sent in list order, the sorted keys of the first
        // sent item and the sorted keys of the params. For example, mode 0 sends only question 2,
        // mode 2 also sends the earlier-round question 1, and mode 20 sends all three, the
        // unanswered one included.
        String[][] cases = { // mode, the questions sent, a sent question's fields, the params
                {"0", "2", "answer correct item_id score stru_id type", "app_random_id id list num product_id record_id right_num score status use_time"},
                {"2", "1 2", "answer correct item_id score stru_id type", "app_random_id id list num product_id right_num score status use_time"},
                {"20", "1 2 3", "answer correct item_id score stru_id type", "app_random_id id list num record_id right_num score status subject_id use_time"},
                {"4", "1", "answer is_right item_id", "app_random_id list"},
                {"16", "1", "answer item_id status subject_id", "app_random_id list"},
                {"14", "2", "answer item_id status subject_id", "app_random_id list"},
                {"15", "1 2", "answer is_right item_id", "app_random_id list subject_id"},
                {"88", "1 2", "answer is_right item_id type", "app_random_id list record_id right_num"}};
        for (String[] c : cases) {
            TopicClient.getInstance().setMode(Integer.parseInt(c[0])).setmTopic(answered());
            // The first argument is the time left in ms; at 0 the timer plays no part in these
            // checks.
            Map<String, Object> map = TopicHelper.buildResultEvent(0, 1).map;
            JsonArray list = new JsonParser().parse((String) map.get("list")).getAsJsonArray();
            StringBuilder ids = new StringBuilder();
            for (JsonElement i : list) ids.append(' ').append(i.getAsJsonObject().get("item_id").getAsString());
            // The mode is used as the assertion message, so a failure names the row that broke.
            assertEquals(c[0], c[1], ids.substring(1));
            assertEquals(c[0], c[2], String.join(" ", new TreeSet<>(list.get(0).getAsJsonObject().keySet())));
            assertEquals(c[0], c[3], String.join(" ", new TreeSet<>(map.keySet())));
        }
        // Only question 3 has no answer.
        assertEquals(1, TopicHelper.countUnanswered());
        TopicClient.getInstance().setTimer(90000).setmTopic(answered());
        // With a 90000 ms timer and 30000 ms left, 60000 ms were used, which is 60 s. Two
        // questions are completed, one is right, and the score comes from question 1's 2.
        TopicResultEvent e = TopicHelper.buildResultEvent(30000, 1);
        assertEquals("2 1 60 2.0", e.completion_num + " " + e.correct_num + " " + e.use_time + " " + e.score);
    }

    @Test
    public void reportFiguresAndCardGroups() {
        TopicClient.getInstance().setmTopic(answered());
        TopicResultEvent e = new TopicResultEvent();
        e.correct_num = 1;
        e.score = 7.5;
        // fillReport is called for six mode and practice-mode combinations on the same event; the
        // five beans below show what those calls left, as score/rate.
        for (int[] m : new int[][]{{0, 1}, {88, 1}, {14, 1}, {2, 1}, {2, 0}, {15, 1}}) {
            TopicClient.getInstance().setMode(m[0]).setPracticeMode(m[1] == 1);
            TopicHelper.fillReport(e);
        }
        StringBuilder r = new StringBuilder();
        for (ReportBean b : e.getReportBeans()) r.append(b.getScore()).append('/').append(b.getRate()).append(' ');
        assertEquals("0.0/33.33 0.0/33.33 0.0/33.33 0.0/33.33 7.5/0.0 ", r.toString());
        // formatDuration cuts off partial seconds: 5400000 ms is 01:30:00, and 59999 ms is
        // 00:00:59.
        assertEquals("01:30:00 00:00:59", TopicHelper.formatDuration(5400000) + " " + TopicHelper.formatDuration(59999));
        // percentOf gives 0% when the total is zero and rounds thirds up, so 1 of 3 shows as
        // 33.4%.
        assertEquals("0% 0% 33.4% 100%", TopicHelper.percentOf(0, 3) + " " + TopicHelper.percentOf(1, 0) + " " + TopicHelper.percentOf(1, 3) + " " + TopicHelper.percentOf(3, 3));
        // roundedPercent also gives 0.0 for a zero total and shows 1 of 3 as 33.34.
        assertEquals("0.0 33.34", TopicHelper.roundedPercent(1, 0) + " " + TopicHelper.roundedPercent(1, 3));
        SparseArray<List<TopicBean>> g = TopicHelper.groupTopicsByType();
        // Groups are keyed by type in ascending order, 1 and then 4; type 1 keeps questions 1 and
        // 3 in list order.
        assertEquals("1 4 / 1 3", g.keyAt(0) + " " + g.keyAt(1) + " / " + g.get(1).get(0).getId() + " " + g.get(1).get(1).getId());
    }
}
