package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.login;
import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.start;
import static com.drarovik.burn.TestSupport.texts;
import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarovik.burn.activity.CommonListActiviy;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.activity.TopicRecordActivity;
import com.drarovik.burn.activity.practise.ErrorSetActivity;
import com.drarovik.burn.activity.practise.MycollectionTypeAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.tcburn.R;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Issue 7: the 我的 tab's lists against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MeListsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.guideSeen();
    }

    /** A request the app's client sends (signed, rewritten to the stand-in), answered synchronously. */
    private static String call(String url, String... kv) throws Exception {
        PostRequest<String> r = OkGo.<String>post(url).params("app_random_id", App.getAgencyId());
        for (int i = 0; i < kv.length; i += 2) r.params(kv[i], kv[i + 1]);
        return r.getRawCall().execute().body().string();
    }

    /** Practises chapter 7311 (小学综合素质), answering as given, and leaves; the record's id. */
    private static String practise(String status, String answers) throws Exception {
        String rid = new JsonParser().parse(call("https://api.quizbank.example/app/ModuleExercise/moduleItems", "id", "7311", "again", "1"))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("record").get("record_id").getAsString();
        call("https://api.quizbank.example/app/ModuleExercise/submitModuleRecord", "record_id", rid, "status", status, "list", answers);
        return rid;
    }

    /** Opens an entry of the 我的 tab. */
    private static <T extends Activity> T open(int entry, Class<T> c) {
        MainTabAct main = start(MainTabAct.class);
        main.switchTab(3);
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(entry).performClick();
        return next(main, c);
    }

    private static View row(ViewGroup list, int i, int id) {
        waitFor(() -> list.getChildCount() > i && list.getChildAt(i).findViewById(id) != null);
        return list.getChildAt(i);
    }

    @Test
    public void recordsResumeAndDelete() throws Exception {
        login();
        String rid = practise("0", "[{\"item_id\":\"9101\",\"answer\":\"101\"}]");
        TopicRecordActivity a = open(R.id.ll_records, TopicRecordActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_content);
        View r = row(rv, 0, R.id.btn_confirm);
        System.out.println("ROW " + texts(r));
        r.findViewById(R.id.btn_confirm).performClick();
        TopicActivity t = next(a, TopicActivity.class);
        waitFor(() -> t.getViewPager().getAdapter() != null);
        System.out.println("TOPIC " + texts(t.getWindow().getDecorView()) + " idx " + t.getViewPager().getCurrentItem() + " rec " + TopicClient.getInstance().getRecordId() + " / " + rid);
        System.out.println("RECS " + server.where("records", "uid", "1001").size());
        r.performLongClick();
        System.out.println("DLG " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        waitFor(() -> rv.getChildAt(0).findViewById(R.id.btn_confirm) == null);
        System.out.println("AFTER " + texts(rv) + server.where("records", "uid", "1001").size());
    }

    @Test
    public void collections() throws Exception {
        login();
        com.google.gson.JsonObject f = new com.google.gson.JsonObject();
        f.addProperty("uid", "1001");
        f.addProperty("item_id", "9101");
        server.table("favorites").add(f);
        MycollectionTypeAct a = open(R.id.ll_collection, MycollectionTypeAct.class);
        ListView types = a.findViewById(R.id.lv_type);
        View t0 = row(types, 0, android.R.id.text1);
        System.out.println("TYPES " + texts(types));
        types.performItemClick(t0, 0, 0);
        RecyclerView rv = a.findViewById(R.id.rv_content);
        View r = row(rv, 0, R.id.tv_name);
        System.out.println("ITEMS " + texts(a.getWindow().getDecorView()));
        r.performClick();
        TopicActivity t = next(a, TopicActivity.class);
        waitFor(() -> t.getViewPager().getAdapter() != null);
        System.out.println("TOPIC mode " + TopicClient.getInstance().getMode() + texts(t.getWindow().getDecorView()));
        t.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> server.where("favorites", "uid", "1001").isEmpty());
        TestSupport.settle();
        System.out.println("TOPIC2 " + texts(t.findViewById(R.id.tv_collect)));
        t.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> !server.where("favorites", "uid", "1001").isEmpty());
        a.findViewById(R.id.tv_back_right).performClick();
        View r2 = row(rv, 0, R.id.tv_tip);
        System.out.println("ITEMS2 " + texts(a.getWindow().getDecorView()));
        r2.performClick();
        System.out.println("mode " + TopicClient.getInstance().getMode());
    }

    @Test
    public void errorSet() throws Exception {
        login();
        practise("1", "[{\"item_id\":\"9101\",\"answer\":\"101\"},{\"item_id\":\"9103\",\"answer\":\"1\"},{\"item_id\":\"9102\",\"answer\":\"111,112\"}]");
        ErrorSetActivity a = open(R.id.ll_error_set, ErrorSetActivity.class);
        ListView subjects = a.findViewById(R.id.lv_subject);
        View s2 = row(subjects, 2, R.id.tv_subject_name);
        System.out.println("SEL " + texts(a.getWindow().getDecorView()));
        subjects.performItemClick(s2, 2, 2);
        TestSupport.settle();
        System.out.println("SEL2 " + texts(a.getWindow().getDecorView()));
        a.findViewById(R.id.btn_confirm).performClick();
        TopicActivity t = waitNext(a, TopicActivity.class);
        waitFor(() -> t.getViewPager().getAdapter() != null);
        TestSupport.settle();
        System.out.println("REDO mode " + TopicClient.getInstance().getMode() + " n " + TopicClient.getInstance().getTopic().size() + texts(t.getWindow().getDecorView()));
        View p0 = t.getViewPager().findViewFromObject(0);
        ViewGroup opts = p0.findViewById(R.id.ll_option);
        opts.getChildAt(1).performClick();
        TestSupport.settle();
        t.findViewById(R.id.tv_submit).performClick();
        TestSupport.settle();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("/app/Burn/submitMyWrong")));
        TestSupport.settle();
        System.out.println(server.log);
        System.out.println(call("https://api.quizbank.example/app/ErrorProne/myWrong", "subject_id", "603", "source", "lianxi"));
    }

    private static <T extends Activity> T waitNext(Activity a, Class<T> c) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, c);
    }

    @Test
    public void notes() throws Exception {
        login();
        call("https://api.quizbank.example/Quiz_app/User/add_note", "item_id", "9101", "content", "贞观是唐太宗的年号", "source_type", "knowledge_record", "source_id", "7311");
        CommonListActiviy a = open(R.id.ll_my_analysis, CommonListActiviy.class);
        RecyclerView rv = a.findViewById(R.id.rv_content);
        View r = row(rv, 0, R.id.tv_like);
        System.out.println("NOTE " + texts(a.getWindow().getDecorView()));
        r.findViewById(R.id.tv_like).performClick();
        waitFor(() -> "1".equals(texts(r.findViewById(R.id.tv_like)).replaceAll("\\D", "")));
        System.out.println("LIKED " + server.where("notes", "item_id", "9101"));
        waitFor(() -> { r.findViewById(R.id.tv_like).performClick(); return server.where("notes", "item_id", "9101").get(0).getAsJsonArray("praisers").size() == 0; });
        TestSupport.settle();
        System.out.println("UNLIKED " + texts(r));
        r.performClick();
        TopicActivity t = next(a, TopicActivity.class);
        waitFor(() -> t.getViewPager().getAdapter() != null);
        TestSupport.settle();
        System.out.println("TOPIC mode " + TopicClient.getInstance().getMode() + texts(t.getWindow().getDecorView()));
    }

    @Test
    public void offline() throws Exception {
        login();
        android.app.Application app = TestSupport.app();
        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = true;
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.app.Service fd = org.robolectric.Robolectric.buildService(com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class).create().get();
        android.content.Intent fi = new android.content.Intent(app, com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(fi.getComponent(), fd.onBind(fi));
        TopicClient.getInstance().setProductId("502");
        com.drarovik.burn.activity.practise.SimulationExamTableAct s = org.robolectric.Robolectric.buildActivity(com.drarovik.burn.activity.practise.SimulationExamTableAct.class,
                new android.content.Intent(app, com.drarovik.burn.activity.practise.SimulationExamTableAct.class).putExtra("type", "2")).setup().get();
        RecyclerView rv = s.findViewById(R.id.rv_contents);
        View r = row(rv, 0, R.id.iv_download_status);
        System.out.println("LIST " + texts(s.getWindow().getDecorView()));
        r.findViewById(R.id.iv_download_status).performClick();
        System.out.println("DLG " + (ShadowDialog.getLatestDialog() == null ? "none" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        String url = "http://127.0.0.1:18080/static/listen1.wav";
        System.out.println("AUDIO " + com.drarovik.burn.utils.CacheStore.queryByUrl(url).size());
        for (int k = 0; k < 30; k++) { TestSupport.settle(); System.out.println("FD conn " + com.liulishuo.filedownloader.FileDownloader.getImpl().isServiceConnected() + " st " + com.liulishuo.filedownloader.FileDownloader.getImpl().getStatusIgnoreCompleted(com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(url, com.drarovik.burn.utils.CacheStore.queryByUrl(url).get(0).getPath())) + " " + com.drarovik.burn.utils.CacheStore.queryByUrl(url).get(0).getStatus()); }
        waitFor(() -> com.drarovik.burn.utils.CacheStore.queryByUrl(url).get(0).getStatus() == 1);
        java.io.File f = new java.io.File(com.drarovik.burn.utils.CacheStore.queryByUrl(url).get(0).getPath());
        System.out.println("FILE " + f + " " + f.length());
        com.drarovik.burn.activity.OfflineActivity o = open(R.id.ll_offline_topic, com.drarovik.burn.activity.OfflineActivity.class);
        RecyclerView orv = o.findViewById(R.id.rv_content);
        View or = row(orv, 0, R.id.btn_practice);
        System.out.println("OFF " + texts(o.getWindow().getDecorView()));
        int n = server.log.size();
        or.findViewById(R.id.btn_practice).performClick();
        com.drarovik.burn.activity.practise.PaperDatailAct d = next(o, com.drarovik.burn.activity.practise.PaperDatailAct.class);
        System.out.println("DETAIL " + texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.btn_start).performClick();
        TopicActivity t = next(d, TopicActivity.class);
        waitFor(() -> t.getViewPager().getAdapter() != null);
        TestSupport.settle();
        System.out.println("TOPIC mode " + TopicClient.getInstance().getMode() + " n " + TopicClient.getInstance().getTopic().size() + " log " + server.log.subList(n, server.log.size()));
    }
}
