/*
 * Drives the practice screens end to end at a fixed screen size. Each test seeds StubServer
 * tables, signs a user in through TestSupport, opens MainTabAct and follows clicks into the
 * chapter, paper, assessment, free-paper and burn screens. The screens load data asynchronously,
 * so every read of a list or label goes through waitFor. A started activity is built from its
 * recorded intent: through TestSupport.next, or through Robolectric.buildActivity when the test
 * must pause and resume it. Question state flows through the TopicClient singleton, whose topics,
 * mode, ids and timer the assertions read after each question screen opens.
 */
package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.own;
import static com.drarovik.burn.TestSupport.shown;
import static com.drarovik.burn.TestSupport.tab;
import static com.drarovik.burn.TestSupport.text;
import static com.drarovik.burn.TestSupport.topics;
import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.activity.CommonPickerActivity;
import com.drarovik.burn.activity.CustomActivity;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.activity.practise.PaperDatailAct;
import com.drarovik.burn.activity.practise.SimulationExamTableAct;
import com.drarovik.burn.activity.practise.SubjectTableActivity;
import com.drarovik.burn.base.EmptyWrapperAdapter;
import com.drarovik.burn.fragment.HomeFragment2;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.tcburn.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import server.StubServer;

/** Issue 6: the practice entries of the 题库 tab and the 焚题 tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PracticeTest {
    /**
     * Set in setUp from TestSupport.server(); tests add rows to its tables and read them back with
     * find, where and table.
     */
    private StubServer server;
    /**
     * Set by open, or directly by tests that start MainTabAct without signing in.
     */
    private MainTabAct main;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.guideSeen();
    }

    /** Signs in and opens the tabs. */
    private void open(String mobile) {
        // Login runs before MainTabAct starts; the logged-out tests skip it and find the login
        // offer instead.
        TestSupport.login(mobile);
        main = TestSupport.start(MainTabAct.class);
    }

    /** Signs the bank owner in; returns the row of the 题库 tab of the bank. */
    private View bank() {
        // Grants product 502 to uid 1001 and signs in as 13800138000; later tests read this user's
        // rows under uid 1001.
        own(server, "1001", "502");
        open("13800138000");
        return row(main.findViewById(R.id.rv_content), 0);
    }

    /** Row i of a list once it holds data (not the empty view). */
    private static View row(View list, int i) {
        RecyclerView rv = (RecyclerView) list;
        // Row i must exist and must not be the empty view, which holds tv_empty_tip, so callers
        // never click the placeholder shown before data arrives.
        waitFor(() -> rv.getChildCount() > i && rv.getChildAt(i).findViewById(R.id.tv_empty_tip) == null);
        return rv.getChildAt(i);
    }

    /** Rows of data in the list (an empty view does not count). */
    private static int count(View list) {
        RecyclerView.Adapter<?> a = ((RecyclerView) list).getAdapter();
        // For an EmptyWrapperAdapter the size of its data list is used, so an empty list gives 0
        // whether or not the empty view shows; other adapters report getItemCount.
        return a instanceof EmptyWrapperAdapter ? ((EmptyWrapperAdapter<?>) a).getData().size() : a.getItemCount();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so a click never lands on a dismissed window.
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** Picks item i of the picker dialog now showing and confirms it. */
    private static void pick(int i) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        // getView builds a real row for position i to pass to performItemClick; the positive
        // button then confirms the choice.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static TopicBean topic(int i) {
        // Reads the question set TopicClient holds now, which is the one the last question screen
        // loaded.
        return TopicClient.getInstance().getTopic().get(i);
    }

    private ActivityController<SubjectTableActivity> subjects(int entry) {
        View r = bank();
        // btn_section sits in the bank's row and the other entries (tv_gpct, tv_yt) on the tab
        // screen, so the click goes to the row or to the whole window.
        click(entry == R.id.btn_section ? r : root(main), entry);
        // The intent MainTabAct recorded is built into a controller that tests keep so they can
        // pause and resume the subject screen.
        ActivityController<SubjectTableActivity> c = Robolectric.buildActivity(SubjectTableActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Tests wait until fl_content has a child before looking up any list inside it.
        waitFor(() -> ((ViewGroup) c.get().findViewById(R.id.fl_content)).getChildCount() > 0);
        return c;
    }

    private static void pickSubject(SubjectTableActivity s, int i) {
        // Waits for the refresh to end so the subject list is loaded before btn_more_subject opens
        // it.
        waitFor(() -> !((SmartRefreshLayout) s.findViewById(R.id.refresh)).isRefreshing());
        click(root(s), R.id.btn_more_subject);
        ListView lv = s.findViewById(R.id.lv_content);
        lv.performItemClick(lv.getChildAt(i), i, i);
        // Runs the fragment transaction queued by the pick, so the new subject's content is in
        // place on return.
        s.getSupportFragmentManager().executePendingTransactions();
    }

    /** A chapter leaf of the (first) chapter group of the 121 / 120 screen. */
    private static View leaf(Activity s, int i) {
        // rv_chidren is the list nested in the first group row of rv_content; both levels wait for
        // real data rows.
        return row(row(s.findViewById(R.id.rv_content), 0).findViewById(R.id.rv_chidren), i);
    }

    private static JsonObject row(String... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate name and value, and every value is added as a string; an odd count
        // throws ArrayIndexOutOfBoundsException at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    @Test
    public void banksTabListsTheBanksAndOpensTheirEntries() {
        own(server, "1001", "502");
        // A validity date 15 days ahead, which the row below shows in red, without its time of
        // day.
        server.find("purchases", "uid", "1001").addProperty("validity", LocalDate.now().plusDays(15) + " 23:59:59");
        open("13800138000");
        View r = row(main.findViewById(R.id.rv_content), 0);
        assertEquals("教师资格证·小学全科题库 共4题 做对0题 有效期至：" + LocalDate.now().plusDays(15),
                text(r, R.id.tv_name) + " " + text(r, R.id.tv_item_num) + " " + text(r, R.id.tv_correct_num) + " " + text(r, R.id.tv_validity));
        assertEquals(Color.RED, ((TextView) r.findViewById(R.id.tv_validity)).getCurrentTextColor());
        click(r, R.id.btn_pastpaper);
        // The past-paper entry starts a screen with string type "1" and sets TopicClient's product
        // to 502.
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        assertEquals("502", TopicClient.getInstance().getProductId());
        click(r, R.id.btn_mockexam);
        // Takes the mock-exam intent off the queue so the next read returns the my-exam one.
        shadowOf(main).getNextStartedActivity();
        click(r, R.id.ll_my_exam);
        Intent last = shadowOf(main).getNextStartedActivity();
        assertEquals(SimulationExamTableAct.class.getName() + " 2", last.getComponent().getClassName() + " " + last.getStringExtra("type"));
        click(r, R.id.btn_section);
        // Chapter practice carries int type 121, high-frequency wrong 120 and predicted papers
        // 122; the assessment and free-paper entries carry id 0 and 1 instead.
        assertEquals(121, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
        click(root(main), R.id.tv_zncp);
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("id", -1));
        click(root(main), R.id.tv_zyzj);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("id", -1));
        click(root(main), R.id.tv_gpct);
        assertEquals(120, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
        click(root(main), R.id.tv_yt);
        assertEquals(122, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void banksTabLoggedOutOffersLogin() {
        main = TestSupport.start(MainTabAct.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login).getVisibility());
        click(root(main), R.id.btn_login);
        next(main, LoginAct.class);
    }

    @Test
    public void chaptersPracticeContinueAndShare() {
        ActivityController<SubjectTableActivity> c = subjects(R.id.btn_section);
        SubjectTableActivity s = c.get();
        assertEquals("章节练习 小学综合素质", text(root(s), R.id.tv_mid_name) + " " + text(root(s), R.id.tv_subject_name));
        click(root(s), R.id.btn_more_subject);
        // The bank has a single subject, so asking for more only shows this toast.
        assertEquals("没有其他科目了", ShadowToast.getTextOfLatestToast());
        View leaf = leaf(s, 0);
        // Before any answer the leaf shows 0 of 3 answered and a 练习 button.
        assertEquals("第一节 历史常识 0/3 练习", text(leaf, R.id.tv_name) + " " + text(leaf, R.id.tv_number) + " " + text(leaf, R.id.btn_practice));
        click(leaf, R.id.btn_practice);
        assertEquals("603", TopicClient.getInstance().getSubjectId());
        topics(s).finish();
        assertEquals(3, TopicClient.getInstance().getTopic().size());
        // After a pause and resume the screen shows the last-practised chapter bar.
        c.pause().resume();
        waitFor(() -> s.findViewById(R.id.last_layout).getVisibility() == View.VISIBLE);
        assertEquals("上次做到:第一节 历史常识", text(root(s), R.id.last_know_name));
        click(root(s), R.id.continue_last_record);
        topics(s);
        // Continue reopens chapter 7311, the chapter practised above.
        assertEquals("7311", TopicClient.getInstance().getPam().get("id"));
        click(root(s), R.id.iv_share_right);
        assertEquals("这些题会考！快上车", text(dialog(), R.id.tv_dialog_title));
    }

    @Test
    public void chapterButtonFollowsTheProgress() {
        ActivityController<SubjectTableActivity> c = subjects(R.id.btn_section);
        SubjectTableActivity s = c.get();
        click(leaf(s, 0), R.id.btn_practice);
        TopicActivity t = topics(s);
        // The first chapter gets one answer and is left through back with the confirm dialog, so
        // it stays partly done.
        topic(0).setU_answer("102");
        t.onBackPressed();
        click(dialog(), R.id.tv_dialog_ok);
        waitFor(t::isFinishing);
        click(leaf(s, 1), R.id.btn_practice);
        t = topics(s);
        // The second chapter is answered and submitted; the wait lasts until the server's record
        // for chapter 7312 has status 1.
        topic(0).setU_answer("121");
        click(root(t), R.id.tv_submit);
        waitFor(() -> "1".equals(server.where("records", "ref_id", "7312").get(0).get("status").getAsString()));
        c.pause().resume();
        // A finished chapter's button reads 重做; a partly done one hides btn_practice and offers
        // btn_continue.
        waitFor(() -> text(leaf(s, 1), R.id.btn_practice).equals("重做"));
        assertEquals(View.GONE, leaf(s, 0).findViewById(R.id.btn_practice).getVisibility());
        click(leaf(s, 0), R.id.btn_continue);
        topics(s);
        // Continue restores the saved answer 102, while redoing the finished chapter starts with
        // an empty answer.
        assertEquals("102", topic(0).getU_answer());
        click(leaf(s, 1), R.id.btn_practice);
        topics(s);
        assertEquals("", topic(0).getU_answer());
    }

    @Test
    public void highFrequencyWrongChapters() {
        // A wrong answer to question 9101 recorded under uid 1002, not the signed-in user's 1001.
        JsonObject wrong = row("uid", "1002", "item_id", "9101", "answer", "101");
        wrong.addProperty("right", false);
        server.table("answers").add(wrong);
        SubjectTableActivity s = subjects(R.id.tv_gpct).get();
        assertEquals(View.GONE, s.findViewById(R.id.iv_share_right).getVisibility());
        // Subject index 2 of the picker list; its first group totals one question.
        pickSubject(s, 2);
        View group = row(s.findViewById(R.id.rv_content), 0);
        assertEquals("总题: 1", text(group, R.id.tv_number));
        group.performClick();
        click(leaf(s, 0), R.id.btn_practice);
        assertEquals("603", TopicClient.getInstance().getSubjectId());
        topics(s);
        assertEquals("9101", topic(0).getId());
        assertEquals(1, TopicClient.getInstance().getTopic().size());
        click(leaf(s, 1), R.id.btn_practice);
        // Runs pending main-looper work so the toast for the chapter with no wrong questions is
        // posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该科目下没有高频错题！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void predictedPapersOpenThePaperIntro() {
        SubjectTableActivity s = subjects(R.id.tv_yt).get();
        pickSubject(s, 2);
        View r = row(s.findViewById(R.id.rv_content), 0);
        assertEquals("小学综合素质考前押题卷", text(r, R.id.tv_name));
        click(r, R.id.btn_practice);
        PaperDatailAct p = next(s, PaperDatailAct.class);
        assertEquals("小学综合素质考前押题卷", text(root(p), R.id.tv_name));
    }

    @Test
    public void mockPapersArePagedAndRefreshed() {
        // Ten extra type-2 papers for product 502 and subject 603, each with no items: with the
        // existing paper that makes 11, so the first page holds 10 and one is left for the next
        // page.
        for (int i = 0; i < 10; i++) {
            JsonObject p = row("id", "81" + i, "product_id", "502", "subject_id", "603", "type", "2", "name", "模拟卷" + i, "time", "30", "is_free", "0", "user_num", "1");
            p.add("items", new JsonArray());
            server.table("papers").add(p);
        }
        click(bank(), R.id.btn_mockexam);
        SimulationExamTableAct s = next(main, SimulationExamTableAct.class);
        waitFor(() -> s.findViewById(R.id.rv_contents) != null);
        View list = s.findViewById(R.id.rv_contents);
        // The first row is the existing paper, done by 640 users.
        assertEquals("小学综合素质模拟卷 共640人做过", text(row(list, 0), R.id.tv_name) + " " + text(row(list, 0), R.id.tv_score));
        assertEquals(10, count(list));
        SmartRefreshLayout srl = s.findViewById(R.id.smartRefresh);
        // Loading more appends the eleventh paper; refreshing goes back to a first page of ten.
        srl.autoLoadMore();
        waitFor(() -> count(list) == 11);
        srl.autoRefresh();
        waitFor(() -> count(list) == 10);
    }

    @Test
    public void papersStayLockedUnlessBoughtAndFollowTheFilter() {
        bank();
        // Switches TopicClient to product 501, not granted in this test, before opening the list
        // directly.
        TopicClient.getInstance().setProductId("501");
        SimulationExamTableAct.start(main, "2");
        SimulationExamTableAct s = next(main, SimulationExamTableAct.class);
        waitFor(() -> s.findViewById(R.id.rv_contents) != null);
        View free = row(s.findViewById(R.id.rv_contents), 0);
        // The first paper of 501 is free, so its practice button shows.
        assertEquals(View.VISIBLE, free.findViewById(R.id.btn_practice).getVisibility());
        click(root(s), R.id.tv_screen);
        View pop = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        click(row(pop.findViewById(R.id.rc_type), 0), R.id.tv_name);
        click(pop, R.id.tv_sure);
        // Picking the first type narrows the list to one past paper of 综合素质.
        waitFor(() -> text(root(s), R.id.tv_top_name).equals("历年真题·综合素质") && count(s.findViewById(R.id.rv_contents)) == 1);
        View locked = row(s.findViewById(R.id.rv_contents), 0);
        assertEquals("2025年下半年真题", text(locked, R.id.tv_name));
        // A paid paper of an unbought product shows the lock and hides the practice button.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_locked).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.btn_practice).getVisibility());
        click(root(s), R.id.tv_screen);
        pop = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        // The second subject has no papers, so the empty view shows and count gives 0.
        click(row(pop.findViewById(R.id.rc_subject), 1), R.id.tv_name);
        click(pop, R.id.tv_sure);
        waitFor(() -> s.findViewById(R.id.ll_empty_data).getVisibility() == View.VISIBLE);
        assertEquals(0, count(s.findViewById(R.id.rv_contents)));
    }

    @Test
    public void paperIntroStartsTheTimedPaper() {
        click(bank(), R.id.btn_mockexam);
        SimulationExamTableAct s = next(main, SimulationExamTableAct.class);
        waitFor(() -> s.findViewById(R.id.rv_contents) != null);
        click(row(s.findViewById(R.id.rv_contents), 0), R.id.btn_practice);
        PaperDatailAct p = next(s, PaperDatailAct.class);
        ListView intro = p.findViewById(R.id.lv_intro);
        waitFor(() -> intro.getChildCount() == 3);
        // The total score is 8, and the first section is single choice with two questions worth 4
        // points.
        assertEquals("总分：8分 单选题 共2题，共4分", text(root(p), R.id.tv_score) + " " + text(intro.getChildAt(0), R.id.tv_name) + " " + text(intro.getChildAt(0), R.id.tv_description));
        click(root(p), R.id.btn_start);
        TopicActivity t = topics(p);
        // A paper runs in mode 2 with four questions and a timer in milliseconds: 30 * 60000 =
        // 1,800,000.
        assertEquals(2, TopicClient.getInstance().getMode());
        assertEquals(4, TopicClient.getInstance().getTopic().size());
        assertEquals(View.VISIBLE, t.findViewById(R.id.tv_time).getVisibility());
        assertEquals(30 * 60000L, (long) TopicClient.getInstance().getTimer());
    }

    @Test
    public void assessmentStartsATimedTestOfTheSubject() {
        bank();
        click(root(main), R.id.tv_zncp);
        CustomActivity c = next(main, CustomActivity.class);
        waitFor(() -> text(root(c), R.id.tv_subject_name).length() > 0);
        assertEquals("智能测评 教师资格证 小学综合素质", text(root(c), R.id.tv_top_name) + " " + text(root(c), R.id.tv_exam_name) + " " + text(root(c), R.id.tv_subject_name));
        click(root(c), R.id.btn_start_test);
        TopicActivity t = topics(c);
        // The assessment runs in mode 20, with four questions and a visible timer.
        assertEquals(20, TopicClient.getInstance().getMode());
        assertEquals(4, TopicClient.getInstance().getTopic().size());
        assertEquals(View.VISIBLE, t.findViewById(R.id.tv_time).getVisibility());
    }

    @Test
    public void freePaperHoldsOnlyTheTickedTypes() {
        PrefsStore.getInstance().putString("SubjectId", "611"); // saved in the other mode, not of the first exam
        bank();
        click(root(main), R.id.tv_zyzj);
        CustomActivity f = next(main, CustomActivity.class);
        View judge = row(f.findViewById(R.id.gr_zyzj), 2);
        assertEquals("判断题", text(judge, R.id.tv_name));
        click(root(f), R.id.btn_start_test);
        // With no type ticked, start launches nothing.
        assertNull(shadowOf(f).getNextStartedActivity());
        click(judge, R.id.tv_name);
        click(root(f), R.id.btn_start_test);
        topics(f);
        // The free paper runs in mode 88 and holds only the ticked judge type: one question, of
        // type 4.
        assertEquals(88, TopicClient.getInstance().getMode());
        assertEquals(1, TopicClient.getInstance().getTopic().size());
        assertEquals(4, topic(0).getType());
    }

    @Test
    public void noBoughtBankOffersTheShop() {
        open("13900139000");
        click(root(main), R.id.tv_zncp);
        CustomActivity c = next(main, CustomActivity.class);
        // Waits until the latest dialog has a tv_dialog_content view, the no-bank message, before
        // reading it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null);
        assertEquals("您还未购买相关题库，无法进行测评！", text(dialog(), R.id.tv_dialog_content));
        click(dialog(), R.id.tv_dialog_ok);
        // OK leads back to MainTabAct with tab 1, HomeFragment2, shown.
        main = next(c, MainTabAct.class);
        assertTrue(shown(main, 1) instanceof HomeFragment2);
    }

    @Test
    public void customRestoresTheSavedPicks() {
        // Adds product 501 for uid 1001 on top of the 502 that bank() grants.
        own(server, "1001", "501");
        bank();
        click(root(main), R.id.tv_zncp);
        CustomActivity c = next(main, CustomActivity.class);
        waitFor(() -> text(root(c), R.id.tv_subject_name).equals("综合素质"));
        click(root(c), R.id.ll_exam);
        pick(0);
        click(root(c), R.id.ll_mySubject);
        // Exam 0 and subject 2 are picked; the next CustomActivity opens with 小学综合素质 and starts on
        // subject 603.
        pick(2);
        click(root(main), R.id.tv_zncp);
        CustomActivity again = next(main, CustomActivity.class);
        waitFor(() -> text(root(again), R.id.tv_subject_name).equals("小学综合素质"));
        click(root(again), R.id.btn_start_test);
        topics(again);
        assertEquals("603", TopicClient.getInstance().getPam().get("id"));
        // A saved subject not in the exam leaves the subject blank, and start then shows the
        // no-bank dialog.
        PrefsStore.getInstance().putString("SubjectId", "611");
        click(root(main), R.id.tv_zncp);
        CustomActivity stale = next(main, CustomActivity.class);
        waitFor(() -> text(root(stale), R.id.tv_exam_name).length() > 0);
        assertEquals("", text(root(stale), R.id.tv_subject_name));
        click(root(stale), R.id.btn_start_test);
        assertEquals("您还未购买相关题库，无法进行测评", text(dialog(), R.id.tv_dialog_content));
        // a saved exam that has left the list (its bank lapsed): the first exam and its first subject
        PrefsStore.getInstance().putString("PaperId", "12");
        click(root(main), R.id.tv_zncp);
        CustomActivity lapsed = next(main, CustomActivity.class);
        waitFor(() -> text(root(lapsed), R.id.tv_subject_name).length() > 0);
        assertEquals("教师资格证 综合素质", text(root(lapsed), R.id.tv_exam_name) + " " + text(root(lapsed), R.id.tv_subject_name));
        click(root(lapsed), R.id.btn_start_test);
        topics(lapsed);
        // The fallback starts on the first subject, 601.
        assertEquals("601", TopicClient.getInstance().getPam().get("id"));
    }

    @Test
    public void burnTabBurnsAndReviewsQuestions() {
        bank();
        View b = tab(main, 2);
        // Four questions of the chosen subject are not yet burned.
        waitFor(() -> text(b, R.id.tv_remain_number).equals("剩余：4道"));
        assertEquals("教师资格证·小学全科题库 小学综合素质", text(b, R.id.tv_subjectname) + " " + text(b, R.id.tv_litsubName));
        click(b, R.id.relay_sub);
        assertEquals("教师资格证·小学全科题库", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        click(b, R.id.btn_start);
        TopicActivity t = topics(main);
        // Burning runs in mode 15; one answer is submitted and confirmed.
        assertEquals(15, TopicClient.getInstance().getMode());
        topic(1).setU_answer("111");
        click(root(t), R.id.tv_submit);
        click(dialog(), R.id.tv_dialog_ok);
        // Both the server's burned row for uid 1001 and the lower remaining count must appear
        // before history opens.
        waitFor(() -> server.where("burned", "uid", "1001").size() == 1);
        waitFor(() -> text(b, R.id.tv_remain_number).equals("剩余：3道"));
        click(b, R.id.btn_did);
        ActivityController<CommonPickerActivity> hc = Robolectric.buildActivity(CommonPickerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CommonPickerActivity h = hc.get();
        View r = row(h.findViewById(R.id.rv_down), 0);
        // The history row shows the question with a 查看解析 tip; opening it reviews question 9102 in
        // mode 13.
        assertEquals("下列属于四大发明的有（　）。 查看解析", text(r, R.id.tv_name) + " " + text(r, R.id.tv_tip));
        r.performClick();
        topics(h);
        assertEquals(13, TopicClient.getInstance().getMode());
        assertEquals("9102", topic(0).getId());
        // btn_bottom opens the question screen; after pause and resume it is still enabled and
        // opens mode 4.
        click(root(h), R.id.btn_bottom);
        topics(h).finish();
        hc.pause().resume();
        assertTrue(h.findViewById(R.id.btn_bottom).isEnabled());
        click(root(h), R.id.btn_bottom);
        topics(h);
        assertEquals(4, TopicClient.getInstance().getMode());
        click(b, R.id.iv_explain);
        assertEquals("我知道了", text(dialog(), R.id.tv_dialog_ok));
    }

    @Test
    public void burnHistoryPagesByTenRefreshesAndShowsEmpty() {
        // Twelve burned questions in chapter 7311, so the history shows 10 rows first and 12 after
        // one load-more.
        for (int i = 0; i < 12; i++) {
            JsonObject q = row("id", "95" + i, "chapter_id", "7311", "type", "4", "content", "题" + i, "answer", "1", "analysis", "", "score", "1");
            q.add("options", new JsonArray());
            server.table("questions").add(q);
            server.table("burned").add(row("uid", "1001", "item_id", "95" + i));
        }
        bank();
        View b = tab(main, 2);
        waitFor(() -> text(b, R.id.tv_remain_number).equals("剩余：4道"));
        click(b, R.id.btn_did);
        CommonPickerActivity h = next(main, CommonPickerActivity.class);
        View list = h.findViewById(R.id.rv_down);
        SmartRefreshLayout srl = h.findViewById(R.id.refresh);
        waitFor(() -> count(list) == 10);
        row(list, 1).performClick();
        // Row 1 opens the question screen on page 1, matching the row's index.
        assertEquals(1, topics(h).getViewPager().getCurrentItem());
        srl.autoLoadMore();
        waitFor(() -> count(list) == 12 && !srl.isLoading());
        // A second load-more adds nothing and the count stays 12.
        srl.autoLoadMore();
        waitFor(() -> !srl.isLoading());
        assertEquals(12, count(list));
        click(root(h), R.id.relay_detail);
        // Item 0 of the detail picker reloads from a first page of ten.
        pick(0);
        waitFor(() -> count(list) == 10);
        while (server.table("burned").size() > 0) server.table("burned").remove(0);
        assertTrue(srl.autoRefresh());
        waitFor(() -> count(list) == 0 && !srl.isRefreshing());
    }

    @Test
    public void burnWithoutBanksCountsDownToTheShop() {
        open("13900139000");
        View b = tab(main, 2);
        TestSupport.settle();
        click(b, R.id.btn_start);
        shadowOf(Looper.getMainLooper()).idle();
        // With no bank, start shows a countdown to the shop starting at 6 seconds.
        assertEquals("去商城看看（6秒）", text(dialog(), R.id.tv_click));
        // 6.3 seconds of looper time runs the countdown out: the dialog closes and tab 1 shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shown(main, 1);
        tab(main, 2);
        // relay_detail shows the same dialog, and tv_click goes to the shop at once.
        click(b, R.id.relay_detail);
        click(dialog(), R.id.tv_click);
        shown(main, 1);
        // the tab screen closes while the dialog counts down: the count ends with it
        ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class).setup();
        click(tab(c.get(), 2), R.id.btn_start);
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().stop().destroy();
        // No assertion follows: the test fails only if the countdown throws while running on after
        // the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6300));
    }

    @Test
    public void burnLoggedOutOpensLogin() {
        main = TestSupport.start(MainTabAct.class);
        click(tab(main, 2), R.id.btn_start);
        // Logged out, start opens LoginAct.
        next(main, LoginAct.class);
    }
}
