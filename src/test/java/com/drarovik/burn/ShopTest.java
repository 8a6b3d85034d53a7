/*
 * Drives the shop tab of MainTabAct, the exam chooser popup and TheTestTypeAct, SearchActivity and
 * SubjectDetailsAct under Robolectric against a StubServer whose tables the tests edit between
 * requests. Each test starts activities, clicks or drags, calls answered() before reading the
 * screen, and asserts on the "id: text" dump from texts(), on PrefsStore keys examid, thetype and
 * bought_exams, or on the next started activity. The find and row helpers locate a view by its
 * shown text and climb to its list row, so hidden views are never matched. The channel() helper
 * rewrites UMENG_CHANNEL: set to burn, the title gets the chooser arrow and popup; without that
 * call the title opens nothing.
 */
package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.answered;
import static com.drarovik.burn.TestSupport.app;
import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.own;
import static com.drarovik.burn.TestSupport.shown;
import static com.drarovik.burn.TestSupport.texts;
import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovik.burn.activity.GuideAct;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.SearchActivity;
import com.drarovik.burn.activity.SubjectDetailsAct;
import com.drarovik.burn.activity.TheTestTypeAct;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.activity.WebAct;
import com.drarovik.burn.activity.discover.ConfirmOrderAct;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.event.SimpleEvent;
import com.drarovik.burn.fragment.MyQuestionFragment;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.tcburn.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** Issue 4: the 商城 tab, the exam chooser, search and the product page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShopTest {
    /**
     * A new server per test from setUp, so table edits made by one test do not reach the next.
     */
    private StubServer s;

    @Before
    public void setUp() {
        s = TestSupport.server();
        TestSupport.guideSeen();
    }

    @Test
    public void shopTabShowsTheExamsProductsAndBanners() {
        TestSupport.login();
        // Gives uid 1001 product 502, the 小学 bank, which the dump below then shows as 已购买 while
        // the other card still offers 立即体验.
        own(s, "1001", "502");
        MainTabAct main = shop();
        String t = texts(main.getWindow().getDecorView());
        assertTrue(t, t.contains("tv_top_name: 教师资格证"));
        assertTrue(t, t.contains("tv_paper_name: 教师资格证·中学综合素质题库\ntv_paper_number: 试题数量：7\ntv_price: 98.00元/年\ntv_experience_buy: 立即体验"));
        assertTrue(t, t.contains("tv_paper_name: 教师资格证·小学全科题库\ntv_paper_number: 试题数量：4\ntv_price: 68.00元/年\ntv_experience_buy: 已购买"));
        // The owned bank belongs to exam 34, so the joined list is "34" plus the trailing "_".
        assertEquals("34_", PrefsStore.getInstance(app()).getString("bought_exams"));
        // tcburn cannot switch exam: no arrow, and a tap on the title opens nothing
        assertEquals(View.GONE, main.findViewById(R.id.iv_sanjiao).getVisibility());
        main.findViewById(R.id.tv_top_name).performClick();
        assertNull(popup());
        assertEquals("教师资格证", TestSupport.text(main, R.id.tv_top_name));
        // The Banner's first child is its ViewPager; two pages match the two rows of the banners
        // table.
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // the banner's picture arrives from the server (savepath answered as a URL on it)
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // Tapping the first page starts WebAct with that banner's link in the "url" extra.
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebAct.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/teacher", web.getStringExtra("url"));
    }

    @Test
    public void pullToRefreshReloadsProductsAndBanners() {
        MainTabAct main = shop();
        JsonObject p = new JsonObject();
        p.addProperty("id", "509");
        p.addProperty("exam_id", "34");
        p.addProperty("name", "教师资格证·新题库");
        p.addProperty("price", "9.90");
        // The tables change after the first load, so only a fresh request can show product 509 and
        // a single banner.
        s.table("products").add(p);
        s.table("banners").remove(1);
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        pull(main.findViewById(R.id.refreshLayout));
        answered();
        assertTrue(texts(main.getWindow().getDecorView()).contains("tv_paper_name: 教师资格证·新题库"));
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void pickingAnExamInThePopupSwitchesTheTab() {
        channel("burn");
        TestSupport.login();
        own(s, "1001", "502");
        MainTabAct main = shop();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sanjiao).getVisibility());
        main.findViewById(R.id.tv_top_name).performClick();
        // While the popup is open the title reads 考试类别 instead of the exam name.
        assertEquals("考试类别", TestSupport.text(main, R.id.tv_top_name));
        View pop = popup();
        // the current exam is marked bought (已购) outside the 已购买 category only
        assertEquals("tv_name_type: 已购买题库\ntv_name: 教师资格证\ntv_name_type: 职业资格\ntv_name: 教师资格证\n-: 已购\n"
                + "tv_name: 导游资格证\ntv_name_type: 财会经济\ntv_name: 初级会计职称\n", texts(pop));
        find(pop, "导游资格证").performClick();
        // Picking an exam stores both its id and its name, closes the popup and puts the name back
        // in the title.
        assertEquals("35", PrefsStore.getInstance(app()).getString("examid"));
        assertEquals("导游资格证", PrefsStore.getInstance(app()).getString("thetype"));
        assertNull(popup());
        assertEquals("导游资格证", TestSupport.text(main, R.id.tv_top_name));
        answered();
        // The newest logged request carries exam_id=35, so the product list was refetched for the
        // new exam, and the empty view shows because the products table holds none for it.
        assertTrue(s.log.get(s.log.size() - 1).contains("exam_id=35"));
        assertTrue(main.findViewById(R.id.ll_empty).isShown());
    }

    @Test
    public void anEmptyExamListRetriesOnTap() {
        channel("burn");
        // A deep copy is kept before the table is emptied, so the same categories can be restored
        // before the retry.
        JsonArray categories = s.table("categories").deepCopy();
        s.db.add("categories", new JsonArray());
        MainTabAct main = shop();
        main.findViewById(R.id.tv_top_name).performClick();
        View tip = find(popup(), "点击刷新");
        s.db.add("categories", categories);
        // The tip was found while the list was empty; tapping it after the restore must fetch
        // again and fill the popup.
        tip.performClick();
        answered();
        assertTrue(texts(popup()).contains("tv_name_type: 职业资格"));
    }

    @Test
    public void simpleEventReloadsTheExams() {
        shop();
        // The default "" is passed because, signed out, the key may be absent.
        assertEquals("", PrefsStore.getInstance(app()).getString("bought_exams", ""));
        TestSupport.login();
        own(s, "1001", "502");
        // Login and ownership change after the tab loaded, so only the SimpleEvent can trigger the
        // reload; waitFor polls until the value appears.
        EventBus.getDefault().post(new SimpleEvent());
        waitFor(() -> "34_".equals(PrefsStore.getInstance(app()).getString("bought_exams", "")));
    }

    @Test
    public void theGuideOfOtherChannelsLeadsToTheExamChooser() {
        channel("burn");
        // Clearing guidefile makes GuideAct show its guide again; with the burn channel, tv_jump
        // leads to the exam chooser.
        app().getSharedPreferences("guidefile", Context.MODE_PRIVATE).edit().clear().commit();
        GuideAct guide = TestSupport.start(GuideAct.class);
        guide.findViewById(R.id.tv_jump).performClick();
        TheTestTypeAct chooser = next(guide, TheTestTypeAct.class);
        answered();
        find(chooser.getWindow().getDecorView(), "初级会计职称").performClick();
        // Choosing an exam finishes the chooser and stores exam 12 before MainTabAct starts.
        assertTrue(chooser.isFinishing());
        assertEquals("12", PrefsStore.getInstance(app()).getString("examid"));
        assertEquals("初级会计职称", PrefsStore.getInstance(app()).getString("thetype"));
        MainTabAct main = next(chooser, MainTabAct.class);
        // Tab 1 is the shop tab, whose products must now be those of exam 12.
        main.selectTab(1);
        answered();
        assertTrue(texts(main.getWindow().getDecorView()).contains("tv_paper_name: 初级会计实务题库"));
    }

    @Test
    public void searchFindsBanksAndOpensOne() {
        MainTabAct main = shop();
        // The hint text sits inside a list row; row() climbs to it so the click reaches ll_search.
        row(find(main.getWindow().getDecorView(), "搜索题库")).findViewById(R.id.ll_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        View results = search(search, "小学");
        String t = texts(results);
        assertEquals("tv_name: 教师资格证\ntv_subjectName: 教师资格证·小学全科题库\n", t);
        View bank = find(results, "教师资格证·小学全科题库");
        bank.performClick();
        // Signed out, tapping a result starts LoginAct, read here from the application's started
        // activities.
        assertEquals(LoginAct.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // signed in, an owned bank is found as bought and opens its paid chapters
        TestSupport.login();
        own(s, "1001", "502");
        find(search(search, "小学"), "教师资格证·小学全科题库").performClick();
        SubjectDetailsAct details = next(search, SubjectDetailsAct.class);
        // Title and price are joined, so one assertion checks that the bank opens with its name
        // and bought state.
        assertEquals("教师资格证·小学全科题库 已购买", TestSupport.text(details, R.id.tv_top_name) + " " + TestSupport.text(details, R.id.tv_price));
        View r = details.getWindow().getDecorView();
        answered();
        // Expanding a chapter loads its sections; waitFor polls until the first section row
        // appears.
        row(find(r, "第一章 文化素养")).performClick();
        waitFor(() -> find(r, "第一节 历史常识") != null);
        assertTrue(row(find(r, "第一节 历史常识")).findViewById(R.id.btn_practice).isShown());
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyView() {
        SearchActivity search = TestSupport.start(SearchActivity.class);
        search(search, "小学");
        // The first search fills the list and the second matches nothing, so this checks that old
        // results are cleared, not only that an empty result is shown.
        search(search, "高考");
        assertTrue(search.findViewById(R.id.tv_empty).isShown());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_content)).getAdapter().getItemCount());
    }

    @Test
    public void aProductCardOpensLoginOrTheProductPage() {
        MainTabAct main = shop();
        View card = row(find(main.getWindow().getDecorView(), "教师资格证·中学综合素质题库"));
        // Signed out, the card opens LoginAct; the same card view, clicked after login, opens the
        // product page.
        card.performClick();
        next(main, LoginAct.class);
        TestSupport.login();
        card.performClick();
        SubjectDetailsAct details = next(main, SubjectDetailsAct.class);
        answered();
        String t = texts(details.getWindow().getDecorView());
        // After the back arrow, title and price, the subject tabs follow in order.
        assertTrue(t, t.startsWith("iv_back_left: 返回\ntv_top_name: 教师资格证·中学综合素质题库\ntv_price: 98.00元/年\n-: 综合素质\n-: 教育知识与能力\n"));
        find(details.getWindow().getDecorView(), "教育知识与能力").performClick();
        answered();
        assertTrue(texts(details.getWindow().getDecorView()).contains("tv_name: 第一章 教育基础"));
        // the buy button creates an unpaid order and opens its payment
        details.findViewById(R.id.tv_buy).performClick();
        answered();
        // Exactly one order for uid 1001, unpaid (state "0"), at the card's price of 98.00.
        List<JsonObject> orders = s.where("orders", "uid", "1001");
        assertEquals(1, orders.size());
        assertEquals("0", orders.get(0).get("state").getAsString());
        assertEquals("98.00", orders.get(0).get("actual_price").getAsString());
        ConfirmOrderAct confirm = next(details, ConfirmOrderAct.class);
        answered();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("教师资格证·中学综合素质题库"));
    }

    @Test
    public void aFreeChapterStartsPracticeAndTheBannerContinuesIt() {
        TestSupport.login();
        SubjectDetailsAct details = product("501");
        View root = details.getWindow().getDecorView();
        // No practice record exists yet for this bank, so the continue banner stays hidden.
        assertFalse(details.findViewById(R.id.continue_last_record).isShown());
        row(find(root, "第一章 职业理念")).performClick();
        waitFor(() -> find(root, "第一节 教育观") != null);
        row(find(root, "第一节 教育观")).findViewById(R.id.btn_practice).performClick();
        TopicActivity topic = next(details, TopicActivity.class);
        // TopicClient holds the chapter 7011 and subject 601 of the tapped free section.
        assertEquals("7011", TopicClient.getInstance().getCnID());
        assertEquals("601", TopicClient.getInstance().getSubjectId());
        answered();
        topic.finish();
        // After the practice screen closes, a pull refresh reloads the page, and the saved record
        // now makes the continue banner show.
        pull(details.findViewById(R.id.refresh));
        answered();
        assertTrue(details.findViewById(R.id.continue_last_record).isShown());
        details.findViewById(R.id.continue_last_record).performClick();
        next(details, TopicActivity.class);
        // Continuing reopens practice with the id of the record stored for chapter 7011.
        assertEquals(s.where("records", "ref_id", "7011").get(0).get("id").getAsString(), TopicClient.getInstance().getRecordId());
    }

    @Test
    public void myBanksAndOrdersLinks() {
        MainTabAct main = shop();
        // Signed out, the orders link leads to LoginAct.
        main.findViewById(R.id.ll_dd).performClick();
        next(main, LoginAct.class);
        row(find(main.getWindow().getDecorView(), "我的题库")).findViewById(R.id.sb_practice).performClick();
        // The practice button of the 我的题库 row switches MainTabAct to tab 0, which shows
        // MyQuestionFragment.
        assertTrue(shown(main, 0) instanceof MyQuestionFragment);
        TestSupport.login();
        // A new MainTabAct is built because the first one was created signed out.
        MainTabAct again = shop();
        again.findViewById(R.id.ll_dd).performClick();
        next(again, MeOrderAct.class);
    }

    /** bought_exams: the exam ids of the 已购买 category joined with "_", "" when it holds none, kept without it. */
    @Test
    public void boughtExamsRule() {
        // A value is stored beforehand to see whether a signed-out load keeps it.
        PrefsStore.getInstance(app()).putString("bought_exams", "34_");
        shop();
        // The first request is get_exam and carries no app_random_id; the stored value stays
        // untouched.
        assertTrue(s.log.get(0).startsWith("/app/basic/get_exam") && !s.log.get(0).contains("app_random_id"));
        assertEquals("34_", PrefsStore.getInstance(app()).getString("bought_exams"));
        TestSupport.login("13900139000");
        shop();
        // Another phone number signs in a user who owns nothing, so the value becomes ""; the
        // default "x" tells a stored empty string from a missing key.
        assertEquals("", PrefsStore.getInstance(app()).getString("bought_exams", "x"));
        TestSupport.login();
        own(s, "1001", "502");
        own(s, "1001", "511");
        shop();
        // Products 502 and 511 belong to exams 34 and 12, giving "34_12_" in that order.
        assertEquals("34_12_", PrefsStore.getInstance(app()).getString("bought_exams"));
    }

    /** ChapterAdapter: a leaf chapter is locked unless its bank is bought or it is free. */
    @Test
    public void chapterLockRule() {
        TestSupport.login();
        SubjectDetailsAct details = product("501");
        View root = details.getWindow().getDecorView();
        row(find(root, "第一章 职业理念")).performClick();
        // Both chapters are expanded; waiting for a section of the second one means both have
        // loaded.
        row(find(root, "第二章 教育法律法规")).performClick();
        waitFor(() -> find(root, "第一节 教育法") != null);
        View free = row(find(root, "第一节 教育观"));
        assertFalse(free.findViewById(R.id.iv_locked).isShown());
        assertTrue(free.findViewById(R.id.btn_practice).isShown());
        for (String name : new String[]{"第二节 学生观", "第一节 教育法"}) {
            View locked = row(find(root, name));
            assertTrue(name, locked.findViewById(R.id.iv_locked).isShown());
            assertFalse(locked.findViewById(R.id.btn_practice).isShown());
            locked.findViewById(R.id.iv_locked).performClick();
            // The toast is posted to the main looper, so it must be idled before reading the
            // latest toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请先购买题库！", ShadowToast.getTextOfLatestToast());
        }
        own(s, "1001", "502");
        // Product 502 is owned, so its leaf sections are unlocked even though none is free.
        SubjectDetailsAct bought = product("502");
        View r2 = bought.getWindow().getDecorView();
        row(find(r2, "第一章 文化素养")).performClick();
        waitFor(() -> find(r2, "第一节 历史常识") != null);
        View leaf = row(find(r2, "第一节 历史常识"));
        assertFalse(leaf.findViewById(R.id.iv_locked).isShown());
        assertTrue(leaf.findViewById(R.id.btn_practice).isShown());
    }

    // --- helpers

    /** The 商城 tab once its requests are answered. */
    private static MainTabAct shop() {
        // The "pos" extra 1 opens the shop tab; setup() runs the activity through resume before
        // answered() is called.
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class, new Intent(app(), MainTabAct.class).putExtra("pos", 1)).setup().get();
        answered();
        return main;
    }

    private SubjectDetailsAct product(String id) {
        // The product page needs a QuestionBankResult in its "data" extra; id, name and price are
        // copied from the products table row.
        com.drarovik.burn.bean.QuestionBankResult p = new com.drarovik.burn.bean.QuestionBankResult();
        JsonObject o = s.find("products", "id", id);
        p.id = id;
        p.name = o.get("name").getAsString();
        p.price = o.get("price").getAsString();
        SubjectDetailsAct a = Robolectric.buildActivity(SubjectDetailsAct.class, new Intent(app(), SubjectDetailsAct.class).putExtra("data", p)).setup().get();
        answered();
        return a;
    }

    private static View search(SearchActivity a, String word) {
        ((EditText) a.findViewById(R.id.et_search)).setText(word);
        a.findViewById(R.id.tv_search).performClick();
        answered();
        return a.findViewById(R.id.rv_content);
    }

    private static void channel(String name) {
        // Edits the meta-data of the installed package, so it must run before the activity that
        // reads the channel is started.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", name);
    }

    /** A pull down on the refresh layout, as a finger does it. */
    private static void pull(View v) {
        // Down at y=10, a move to y=400 50 ms later, then up: a 390 px downward drag that starts
        // the refresh.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** The open exam-type popup's content, or null. */
    private static View popup() {
        // Idling the main looper first lets a pending show or dismiss of the popup finish before
        // the window roots are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        for (String n : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = WindowManagerGlobal.getInstance().getRootView(n);
            // Only a shown root holding rv_examselect counts, so a dismissed popup gives null.
            if (v.findViewById(R.id.rv_examselect) != null && v.isShown()) return v;
        }
        return null;
    }

    /** The shown view with this text, or null. */
    private static View find(View v, String text) {
        // Hidden subtrees are skipped, so text in collapsed or gone views is never matched; the
        // search is depth-first and returns the first match.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The list row that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The loop stops at the view directly under a RecyclerView, which is the row, so the view
        // passed in must lie inside a RecyclerView.
        return v;
    }
}
