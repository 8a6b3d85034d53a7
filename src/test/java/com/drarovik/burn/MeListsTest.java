/*
 * Drives the lists behind the fourth tab (index 3) of MainTabAct, plus the image download service,
 * against the stub server. Most tests log in, seed data either straight into server tables or
 * through call(), which sends a request the way the app's client does, then open a list through
 * open() and read its rows with row() and texts(). Checks pair the rendered texts with server
 * state (where, find, log) and with the TopicClient singleton that a list fills before it opens
 * TopicActivity. setUp clears leftover offline papers because CachePaths keeps one directory for
 * the whole run.
 */
package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.app;
import static com.drarovik.burn.TestSupport.login;
import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.ok;
import static com.drarovik.burn.TestSupport.own;
import static com.drarovik.burn.TestSupport.start;
import static com.drarovik.burn.TestSupport.tab;
import static com.drarovik.burn.TestSupport.texts;
import static com.drarovik.burn.TestSupport.toast;
import static com.drarovik.burn.TestSupport.topics;
import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarovik.burn.activity.CommonListActiviy;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.OfflineActivity;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.activity.TopicRecordActivity;
import com.drarovik.burn.activity.practise.ErrorSetActivity;
import com.drarovik.burn.activity.practise.MycollectionTypeAct;
import com.drarovik.burn.activity.practise.PaperDatailAct;
import com.drarovik.burn.activity.practise.SimulationExamTableAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.app.CachePaths;
import com.drarovik.burn.bean.PaperBean;
import com.drarovik.burn.dao.AudioEntity;
import com.drarovik.burn.event.ImageDownloadEvent;
import com.drarovik.burn.service.AudioPlayService;
import com.drarovik.burn.service.DownloadImageService;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.CacheStore;
import com.drarovik.burn.utils.OfflinePaperCache;
import com.drarovik.tcburn.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.StubServer;

/** Issue 7: the 我的 tab's lists (records, collections, wrong questions, notes, offline papers). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MeListsTest {
    /**
     * Audio file named by the downloaded paper; the offline test waits for its cache entry to
     * reach status 1, then plays it from the saved path.
     */
    private static final String AUDIO = "http://127.0.0.1:18080/static/listen1.wav";
    private StubServer server;

    @Before
    public void setUp() {
        // Kept per test so lastRequest and the table lookups read this test's log and tables.
        server = TestSupport.server();
        TestSupport.guideSeen();
        // CachePaths keeps the first test's directory: no offline papers left by another test
        File[] left = new File(CachePaths.offlineDir).listFiles();
        // listFiles returns null when the directory does not exist yet, which the null check
        // skips.
        if (left != null) for (File f : left) f.delete();
    }

    /** A request as the app's client sends it (signed, to the stand-in), answered synchronously. */
    private static String call(String url, String... kv) throws Exception {
        // Every request carries app_random_id from App.getAgencyId(), as the app's own requests
        // do.
        PostRequest<String> r = OkGo.<String>post(url).params("app_random_id", App.getAgencyId());
        // kv is read in key, value pairs; an odd count would index past the end on the last key.
        for (int i = 0; i < kv.length; i += 2) r.params(kv[i], kv[i + 1]);
        // execute() runs on the calling thread, so the body has been read before call returns and
        // the next step sees its effect on the server.
        return r.getRawCall().execute().body().string();
    }

    private static String recordId(String answer) {
        // Expects data.record.record_id in the body; any other shape throws and fails the test.
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("record").get("record_id").getAsString();
    }

    /** Practises chapter 7311 (小学综合素质, 3 questions) with these answers and leaves; the record id. */
    private static String practise(String status, String answers) throws Exception {
        // Opening the chapter's items yields a record whose id the submit below must name.
        String rid = recordId(call("https://api.quizbank.example/app/ModuleExercise/moduleItems", "id", "7311", "again", "1"));
        // use_time 90 seconds shows in the rows as 1分钟30秒; status 0 gives the row 未做完 and status 1
        // gives 已做完, as the two record tests assert.
        call("https://api.quizbank.example/app/ModuleExercise/submitModuleRecord", "record_id", rid, "status", status, "use_time", "90", "list", answers);
        return rid;
    }

    private static String answer(String item, String answer) {
        // Built by concatenation with no escaping, so values must hold no quotes; answer("9101",
        // "101") gives {"item_id":"9101","answer":"101"}.
        return "{\"item_id\":\"" + item + "\",\"answer\":\"" + answer + "\"}";
    }

    /** The 我的 tab's entry, tapped. */
    private static <T extends Activity> T open(int entry, Class<T> c) {
        MainTabAct main = start(MainTabAct.class);
        // The entry is looked up inside the view that tab(main, 3) returns.
        tab(main, 3).findViewById(entry).performClick();
        // next returns the activity that main started, which must be of class c.
        return next(main, c);
    }

    /** Row i of the list once it holds a view with this id. */
    private static View row(ViewGroup list, int i, int id) {
        // The child count is checked first so getChildAt(i) is never out of range; rows lacking
        // the id, such as an empty-list tip, keep it waiting.
        waitFor(() -> list.getChildCount() > i && list.getChildAt(i).findViewById(id) != null);
        return list.getChildAt(i);
    }

    /** Waits while the main looper's clock runs on (for delayed messages of download libraries). */
    private static void tick(Callable<Boolean> c) {
        waitFor(() -> {
            // Each poll advances the main looper's clock by 50 ms, which runs delayed messages
            // that plain idling would leave queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return c.call();
        });
    }

    private static int icon(View v) {
        // Compares icons by the resource they were created from rather than by pixels.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private String lastRequest(String path) {
        // Keeps the last matching entry; with no match it stays empty, so a later contains check
        // fails rather than throwing.
        String l = "";
        for (String s : server.log) if (s.startsWith(path)) l = s;
        return l;
    }

    @Test
    public void loggedOutEveryListOpensLogin() {
        // No login here, so every entry below must route to LoginAct.
        MainTabAct main = start(MainTabAct.class);
        tab(main, 3);
        for (int id : new int[]{R.id.ll_records, R.id.ll_collection, R.id.ll_error_set, R.id.ll_my_analysis, R.id.ll_offline_topic}) {
            main.findViewById(id).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the intent its
            // own click started.
            assertEquals(LoginAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void recordsListResumesAndDeletes() throws Exception {
        login();
        own(server, "1001", "502");
        // One answer out of the chapter's three, left with status 0, gives an unfinished record to
        // resume.
        String rid = practise("0", "[" + answer("9101", "101") + "]");
        TopicRecordActivity a = open(R.id.ll_records, TopicRecordActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_content);
        View r = row(rv, 0, R.id.btn_confirm);
        assertEquals("tv_name: 第一节 历史常识\ntv_info: 题数3   用时1分钟30秒\ntv_status: 未做完\nbtn_confirm: 继续\n", texts(r));
        // The chapter record's icon is R.mipmap.z; the paper record later shows R.mipmap.mo.
        assertEquals(R.mipmap.z, icon(r.findViewById(R.id.iv_record_type)));
        r.findViewById(R.id.btn_confirm).performClick();
        TopicActivity t = topics(a);
        // Resuming after one answered question opens at page 1, the next unanswered one.
        assertEquals(1, t.getViewPager().getCurrentItem());
        assertEquals(rid, TopicClient.getInstance().getRecordId());
        assertEquals(1, server.where("records", "uid", "1001").size());

        // The long click asks for confirmation; ok() accepts it, after which the list shows only
        // its empty tip and the server row is gone.
        r.performLongClick();
        ok();
        waitFor(() -> texts(rv).equals("tv_empty_tip: 暂无数据\n"));
        assertTrue(server.where("records", "uid", "1001").isEmpty());
    }

    @Test
    public void finishedRecordsOpenInAnalysisAndPaperRecordsResumeByRecordId() throws Exception {
        login();
        own(server, "1001", "502");
        String rid = practise("1", "[" + answer("9101", "102") + "]");
        // The paper record is made in two steps: paperDetails gives its record id (pid), and a
        // status 0 submit leaves it unfinished so it can resume.
        String pid = recordId(call("https://api.quizbank.example/Ftk_app/Discover/paperDetails", "id", "803"));
        call("https://api.quizhub.example/app_api/Discover/submitPaperRecord", "id", "803", "status", "0", "list", "[" + answer("9101", "101") + "]");
        TopicRecordActivity a = open(R.id.ll_records, TopicRecordActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_content);
        View r = row(rv, 0, R.id.btn_confirm);
        assertEquals("tv_name: 第一节 历史常识\ntv_info: 题数3   得分2.0   用时1分钟30秒\ntv_status: 已做完\nbtn_confirm: 解析\n", texts(r));
        r.performClick();
        topics(a);
        // A finished record opens in analysis mode, and its items are fetched by the same
        // record_id the practise call returned.
        assertEquals(1, TopicClient.getInstance().isUnified());
        assertTrue(TopicClient.getInstance().getTopic().get(0).isShowAnalysis());
        assertTrue(lastRequest("/app/ModuleExercise/moduleItems").contains("record_id=" + rid));

        a.findViewById(R.id.rb_paper).performClick();
        waitFor(() -> texts(rv).contains("小学综合素质模拟卷"));
        // The first row is read again after switching to rb_paper, since r still belongs to the
        // chapter list's layout.
        r = rv.getChildAt(0);
        assertEquals(R.mipmap.mo, icon(r.findViewById(R.id.iv_record_type)));
        r.findViewById(R.id.btn_confirm).performClick();
        TopicActivity t = topics(a);
        assertEquals(2, TopicClient.getInstance().getMode());
        // The paper record resumes by fetching recordItems with pid, landing on page 1 after the
        // one submitted answer.
        assertTrue(lastRequest("/app_api/Discover/recordItems").contains("id=" + pid));
        assertEquals(1, t.getViewPager().getCurrentItem());
    }

    @Test
    public void collectionsByTypeFollowTheToggle() {
        login();
        // Favourites go straight into the table, so the type list must count them itself: two
        // under the first type, one under the second.
        for (String id : new String[]{"9101", "9103", "9008"}) {
            JsonObject f = new JsonObject();
            f.addProperty("uid", "1001");
            f.addProperty("item_id", id);
            server.table("favorites").add(f);
        }
        MycollectionTypeAct a = open(R.id.ll_collection, MycollectionTypeAct.class);
        ListView types = a.findViewById(R.id.lv_type);
        row(types, 1, android.R.id.text1);
        assertEquals("text1: 单选题（2）\ntext1: 判断题（1）\n", texts(types));
        // Opening the first type and tapping its second row opens TopicActivity on page 1, where
        // question 9008 sits in mode 5.
        types.performItemClick(types.getChildAt(0), 0, 0);
        RecyclerView rv = a.findViewById(R.id.rv_content);
        row(rv, 1, R.id.tv_name).performClick();
        TopicActivity t = topics(a);
        assertEquals(5, TopicClient.getInstance().getMode());
        assertEquals(1, t.getViewPager().getCurrentItem());
        assertEquals("9008", TopicClient.getInstance().getTopic().get(1).getId());
        View collect = t.findViewById(R.id.tv_collect);
        assertEquals("tv_collect: 已收藏\n", texts(collect));
        // Each tap flips the favourite; the table count drops to 2 and then returns to 3, which
        // proves both removal and re-adding, and the third tap leaves it removed.
        collect.performClick();
        waitFor(() -> texts(collect).equals("tv_collect: 收藏\n"));
        assertEquals(2, server.where("favorites", "uid", "1001").size());
        collect.performClick();
        waitFor(() -> texts(collect).equals("tv_collect: 已收藏\n"));
        assertEquals(3, server.where("favorites", "uid", "1001").size());
        collect.performClick();
        waitFor(() -> texts(collect).equals("tv_collect: 收藏\n"));

        // The list reached through tv_back_right holds one row whose tip opens its question in
        // mode 13.
        a.findViewById(R.id.tv_back_right).performClick();
        waitFor(() -> texts(rv).contains("查看解析"));
        assertEquals("tv_name: “贞观之治”出现在（　）。\ntv_tip: 查看解析\n", texts(rv));
        rv.getChildAt(0).performClick();
        topics(a);
        assertEquals(13, TopicClient.getInstance().getMode());
    }

    @Test
    public void errorSetRedoKeepsOnlyTheQuestionsStillWrong() throws Exception {
        login();
        own(server, "1001", "502");
        // Three answers are submitted; the redo below shows that those for 9101 and 9103 land in
        // the wrong set while 9102 does not.
        practise("1", "[" + answer("9101", "101") + "," + answer("9102", "111,112") + "," + answer("9103", "1") + "]");
        ErrorSetActivity a = open(R.id.ll_error_set, ErrorSetActivity.class);
        ListView subjects = a.findViewById(R.id.lv_subject);
        // Picking subject row 2 sets its state icon to hover_gx, while row 0 keeps mr_wgx.
        subjects.performItemClick(row(subjects, 2, R.id.tv_subject_name), 2, 2);
        TestSupport.settle();
        assertEquals(R.mipmap.hover_gx, icon(subjects.getChildAt(2).findViewById(R.id.iv_select_state)));
        assertEquals(R.mipmap.mr_wgx, icon(subjects.getChildAt(0).findViewById(R.id.iv_select_state)));
        a.findViewById(R.id.btn_confirm).performClick();
        TopicActivity t = topics(a);
        assertEquals(4, TopicClient.getInstance().getMode());
        assertEquals("9101", TopicClient.getInstance().getTopic().get(0).getId());
        assertEquals("9103", TopicClient.getInstance().getTopic().get(1).getId());
        TestSupport.settle();
        ((ViewGroup) t.getViewPager().findViewFromObject(0).findViewById(R.id.ll_option)).getChildAt(1).performClick();
        t.findViewById(R.id.tv_submit).performClick();
        ok();
        waitFor(() -> lastRequest("/app/Burn/submitMyWrong").contains("9101"));
        a.findViewById(R.id.btn_confirm).performClick();
        topics(a);
        assertEquals(1, TopicClient.getInstance().getTopic().size());
        assertEquals("9103", TopicClient.getInstance().getTopic().get(0).getId());
    }

    @Test
    public void myNotesLikeUnlikeAndOpenTheirQuestion() throws Exception {
        login();
        // The note is created through the server, so the list must fetch it, and its source reads
        // as chapter 7311's name.
        call("https://api.quizbank.example/Quiz_app/User/add_note", "item_id", "9101", "content", "贞观是唐太宗的年号", "source_type", "knowledge_record", "source_id", "7311");
        CommonListActiviy a = open(R.id.ll_my_analysis, CommonListActiviy.class);
        View r = row(a.findViewById(R.id.rv_content), 0, R.id.tv_like);
        assertEquals("tv_content: 贞观是唐太宗的年号\ntv_source: 来源：第一节 历史常识\ntv_like: 0\n", texts(r));
        View like = r.findViewById(R.id.tv_like);
        like.performClick();
        waitFor(() -> texts(like).equals("tv_like: 1\n"));
        // The like is stored as the user id in the note's praisers array.
        assertEquals("[\"1001\"]", server.find("notes", "item_id", "9101").getAsJsonArray("praisers").toString());
        // a second tap counts only after the adapter's 1.5 s guard
        waitFor(() -> {
            // Taps are repeated until the server's praisers list is empty, because taps inside the
            // guard window are ignored; the loop ends on server state, not on a tap count.
            if (server.find("notes", "item_id", "9101").getAsJsonArray("praisers").size() == 0) return true;
            like.performClick();
            return false;
        });
        waitFor(() -> texts(like).equals("tv_like: 0\n"));
        r.performClick();
        topics(a);
        assertEquals(13, TopicClient.getInstance().getMode());
        // Tapping a note fetches its question through Item/view with the note's item id and opens
        // it in mode 13.
        assertTrue(lastRequest("/app/Item/view").contains("id=9101"));
        assertEquals("9101", TopicClient.getInstance().getTopic().get(0).getId());
    }

    @Test
    public void paperDownloadsForOfflineAndPractisesWithoutNetwork() throws Exception {
        login();
        own(server, "1001", "502");
        // Binding the download service's intent to a locally built instance lets the download
        // library connect without the separate process it would use on a device.
        Intent fd = new Intent(app(), FileDownloadService.SeparateProcessService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(fd, fd.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(fd));
        // The exam table loads papers for the product set here, so it must be set before the
        // activity is built.
        TopicClient.getInstance().setProductId("502");
        SimulationExamTableAct s = Robolectric.buildActivity(SimulationExamTableAct.class,
                new Intent(app(), SimulationExamTableAct.class).putExtra("type", "2")).setup().get();
        waitFor(() -> s.findViewById(R.id.rv_contents) != null);
        View icon = row(s.findViewById(R.id.rv_contents), 0, R.id.iv_download_status).findViewById(R.id.iv_download_status);
        s.findViewById(R.id.tv_back_right).performClick();
        TestSupport.settle();
        // The download icon is expected to be visible once tv_back_right has been tapped and the
        // looper has settled.
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // Without the storage permission the first tap only shows a refusal toast; granting it
        // makes the second tap start the download dialog.
        assertEquals("拒绝该权限将无法使用该功能", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        icon.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在下载"));
        toast("下载完成");
        // When the download completes, the icon switches to R.mipmap.xztb_hover.
        assertEquals(R.mipmap.xztb_hover, icon(icon));
        // The audio finishes on delayed looper messages, so the clock is advanced until its cache
        // entry reaches status 1.
        tick(() -> CacheStore.queryByUrl(AUDIO).get(0).getStatus() == 1);
        AudioEntity audio = CacheStore.queryByUrl(AUDIO).get(0);
        assertEquals(CachePaths.audioDir + "/listen1.wav", audio.getPath());
        assertEquals(24044, new File(audio.getPath()).length());

        OfflineActivity o = open(R.id.ll_offline_topic, OfflineActivity.class);
        View r = row(o.findViewById(R.id.rv_content), 0, R.id.btn_practice);
        assertEquals("tv_name: 小学综合素质模拟卷\ntv_score: 总分：8分\ntv_time: 时间： 30分钟\nbtn_practice: 练习\n", texts(r));
        // The log size before practising marks the point after which no /Discover/ request may
        // appear, which shows the paper is served from the offline cache.
        int sent = server.log.size();
        r.findViewById(R.id.btn_practice).performClick();
        PaperDatailAct d = next(o, PaperDatailAct.class);
        // AudioPlayService is bound to a local instance so the test can read getCurrentUrl from
        // the same object the play button uses.
        AudioPlayService player = Robolectric.buildService(AudioPlayService.class).create().get();
        Intent ap = new Intent(app(), AudioPlayService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(ap, ap.getComponent(), player.onBind(ap));
        // ShadowMediaPlayer needs media info for the data source, here a 3000 ms duration with no
        // preparation delay, before the player can prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        d.findViewById(R.id.btn_start).performClick();
        TopicActivity t = topics(d);
        assertEquals(2, TopicClient.getInstance().getMode());
        assertEquals(4, TopicClient.getInstance().getTopic().size());
        // Page 3 is the last of the four questions, the one with a play button; settle lets the
        // pager create its view first.
        t.getViewPager().setCurrentItem(3, false);
        TestSupport.settle();
        t.getViewPager().findViewFromObject(3).findViewById(R.id.iv_play).performClick();
        assertEquals(audio.getPath(), player.getCurrentUrl());
        assertTrue(server.log.stream().skip(sent).noneMatch(l -> l.contains("/Discover/")));
    }

    @Test
    public void offlineListDeletesCheckedPapersOfItsUserOnly() {
        login();
        for (String id : new String[]{"801", "803"}) {
            PaperBean p = new PaperBean();
            p.id = id;
            p.name = "卷" + id;
            // Papers are added straight to the cache for the logged-in user, without any server
            // request.
            OfflinePaperCache.getInstance().addPaper(p, false);
        }
        OfflineActivity o = open(R.id.ll_offline_topic, OfflineActivity.class);
        RecyclerView rv = o.findViewById(R.id.rv_content);
        row(rv, 1, R.id.iv_off);
        o.findViewById(R.id.tv_back_right).performClick();
        assertEquals("tv_back_right: 取消\n", texts(o.findViewById(R.id.tv_back_right)));
        assertEquals(View.VISIBLE, o.findViewById(R.id.btn_delete).getVisibility());
        o.findViewById(R.id.btn_delete).performClick();
        // Deleting with nothing checked shows a toast and removes nothing.
        assertEquals("请选择要删除的试卷", ShadowToast.getTextOfLatestToast());
        // Row 1 is paper 803, so deleting it leaves 卷801 as the only paper.
        rv.getChildAt(1).performClick();
        o.findViewById(R.id.btn_delete).performClick();
        assertEquals("卷801", OfflinePaperCache.getInstance().loadPapers().get(0).name);
        assertEquals(1, OfflinePaperCache.getInstance().loadPapers().size());
        // ll_choose_all checks every remaining row, so the next delete empties the list.
        o.findViewById(R.id.ll_choose_all).performClick();
        o.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> texts(rv).equals("tv_empty_tip: 暂无数据\n"));
        assertTrue(OfflinePaperCache.getInstance().loadPapers().isEmpty());

        PaperBean p = new PaperBean();
        p.id = "802";
        OfflinePaperCache.getInstance().addPaper(p, false);
        // The cache is split by user: another number sees no papers, and logging back in finds 802
        // again.
        login("13900139000");
        assertTrue(OfflinePaperCache.getInstance().loadPapers().isEmpty());
        login();
        assertEquals("802", OfflinePaperCache.getInstance().loadPapers().get(0).id);
    }

    @Test
    public void imageServiceFetchesQueuedImagesOneAtATimeIntoTheCache() {
        // The service intent that App recorded at start is taken so the service is built with the
        // same intent the system would deliver.
        Intent started = shadowOf(app()).getNextStartedService(); // App's own start, as the system would take it
        assertEquals(DownloadImageService.class.getName(), started.getComponent().getClassName());
        DownloadImageService svc = Robolectric.buildService(DownloadImageService.class, started).create().startCommand(0, 1).get();
        ImageDownloadEvent e = new ImageDownloadEvent();
        String img = "http://127.0.0.1:18080/static/banner";
        // The repeated banner1 url is dropped on arrival, so the queue holds two entries and
        // downloading is already true.
        e.urls = Arrays.asList(img + "1.png", img + "2.png", img + "1.png");
        EventBus.getDefault().post(e);
        assertEquals(Arrays.asList(img + "1.png", img + "2.png"), svc.urlQueue);
        assertTrue(svc.downloading);
        tick(() -> {
            System.gc(); // Picasso holds its targets weakly
            return svc.urlQueue.isEmpty();
        });
        // Names ending in .1 are the response bodies in OkHttp's disk cache, one per fetched
        // image, so two images give two files.
        String[] cached = new File(app().getCacheDir(), "picasso-cache").list((dir, name) -> name.endsWith(".1"));
        assertEquals(2, cached.length);
    }
}
