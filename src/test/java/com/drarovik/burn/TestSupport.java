/*
 * Resets the stub server and the app's static state before each Robolectric test, and gives the
 * tests shared helpers for signing in, waiting for network work, starting activities and reading
 * or drawing views. server() has to run first in every test. It waits for the previous test's HTTP
 * calls and App pool to finish, drops OkGo's pending deliveries, nulls static singletons by
 * reflection and blanks App's sign-in fields, and only then reseeds the server. After that,
 * login() registers a session on the server and saves it through App. waitFor, answered and settle
 * run the main looper while OkHttp and App's pool work on other threads.
 */
package com.drarovik.burn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.TopicActivity;

import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.LoginResult;
import com.drarovik.tcburn.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drarovik.burn.utils.PrefsStore;
import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;

import server.StubServer;

/** Shared steps of the tests: the server stand-in, the guide flag, sign-in, waiting, reading views. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Kept from the previous server() call so the next test can wait for that test's work to
     * finish; both are null before the first test, which skips the wait.
     */
    private static OkHttpClient lastClient;
    private static ThreadPoolExecutor lastPool;

    /**
     * A fresh server stand-in (seeded state) for each test. Robolectric gives each test a new
     * Application, but the app's singletons are static: they are dropped here so that no test
     * sees another's preferences, event subscribers, question session or dialogs, nor Glide's
     * load of the same image whose answer went with the last test's main looper. The last
     * test's calls and App pool finish first, against the old state, and what the calls would
     * deliver is dropped: an answer of the reset server (-40404) would log this test out.
     */
    public static StubServer server() {
        // Uses await rather than waitFor, so the old main looper is not run: the old calls can
        // finish, but their answers are not delivered into this test.
        await(() -> (lastClient == null || callsDone(lastClient)) && (lastPool == null || idle(lastPool)));
        // A null token removes every pending callback and message on OkGo's delivery handler, so
        // answers that were computed against the old server state never reach this test's screens.
        OkGo.getInstance().getDelivery().removeCallbacksAndMessages(null);
        lastClient = OkGo.getInstance().getOkHttpClient();
        lastPool = (ThreadPoolExecutor) app().getExecutor();
        // Each pair is a class name and a static field name, looked up by reflection so that
        // private fields can be reached. A renamed class or field fails the test with
        // AssertionError instead of silently carrying state over.
        for (String[] f : new String[][]{{"com.drarovik.burn.utils.PrefsStore", "prefs"}, {"com.drarovik.burn.utils.PrefsStore", "instance"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}, {"com.drarovik.burn.topic.TopicClient", "holder"},
                {"com.drarovik.burn.utils.LoadingDialog", "instance"}, {"com.drarovik.burn.app.ActivityStack", "instance"},
                {"com.bumptech.glide.Glide", "glide"}}) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                // The receiver is null because every listed field is static.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        PrefsStore.getInstance(app()); // made here: made lazily, App's pool could see it half made and fail a write
        // These static fields of App are set to the empty string here, before any test code runs;
        // login() fills them again through App.saveLoginResult.
        for (String name : new String[]{"agencyId", "userId", "username", "password", "userPic", "nickname", "mobile", "examId", "theType"}) {
            try {
                Field field = App.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, "");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // The server is reseeded last, after the app state is cleared; each test keeps the
        // returned instance in its own field.
        return StubServer.reset();
    }

    public static App app() {
        // Casts the Robolectric application, so the manifest's application class must be App.
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The guide has been seen for this version, as GuideAct leaves it. */
    public static void guideSeen() {
        // The key carries the running version code, so the flag only counts for that version.
        // apply() writes in the background, but later reads through the same SharedPreferences see
        // the value at once.
        app().getSharedPreferences("guidefile", Context.MODE_PRIVATE).edit()
                .putBoolean("isfirst_" + app().getVersionCode(), true).apply();
        // Also stores an exam type and an exam id in PrefsStore under lowercase keys, so screens
        // that read them find values.
        PrefsStore.getInstance(app()).putString("thetype", "教师资格证");
        PrefsStore.getInstance(app()).putString("examid", "34");
    }

    /** Signs the seeded user with this phone in, as a login answer would (App.saveLoginResult). */
    public static String login(String mobile) {
        // Works on the running server. The new token is mapped to the seeded user's JSON in
        // sessions, so requests that carry this token are answered as that user without a login
        // request.
        StubServer s = StubServer.start();
        JsonObject u = s.find("users", "mobile", mobile);
        String token = s.newToken();
        s.sessions.put(token, u);
        LoginResult r = new LoginResult();
        r.uid = u.get("uid").getAsString();
        // The token is stored as app_random_id, which is the value App.getAgencyId is compared
        // with below.
        r.app_random_id = token;
        r.username = u.get("username").getAsString();
        r.nickname = u.get("nickname").getAsString();
        r.mobile = mobile;
        App.saveLoginResult(r);
        // Waits for the agency id, the nickname and an idle App pool together, because
        // saveLoginResult writes its fields one by one on the pool and then posts events. Checking
        // one field alone could return while later writes are still pending.
        waitFor(() -> token.equals(App.getAgencyId()) && r.nickname.equals(App.getNickname()) && appIdle());
        return token;
    }

    /** The seeded user who has bought a bank (小学全科). */
    public static String login() {
        return login("13800138000");
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // Every poll runs the main looper first, so callbacks posted from network threads are
        // handled before the condition is checked. Polling is every 20 ms for up to 30 s.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        });
    }

    /** Checks the condition every 20 ms, for up to 30 s. */
    private static void await(Callable<Boolean> condition) {
        // The deadline is checked only after the condition, so the condition is always evaluated
        // at least once, even when it is already true.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        // Both checks are needed: an active count of zero alone misses tasks still waiting in the
        // queue, and an empty queue alone misses a task that is running.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /**
     * App's pool has nothing left to do: saveLoginResult writes the fields one by one there, then
     * posts its events.
     */
    public static boolean appIdle() {
        return idle((ThreadPoolExecutor) app().getExecutor());
    }

    private static boolean callsDone(OkHttpClient client) {
        // Running and queued calls are added together; a call that is waiting for a free
        // dispatcher slot counts as not done.
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0;
    }

    /** Runs the main looper until no request is under way and every answer is delivered. */
    public static void answered() {
        // The client is read once, so the wait covers the client in use when answered() is called.
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // isIdle is checked after waitFor has idled the looper, so it only holds when handling the
        // answers posted nothing new.
        waitFor(() -> callsDone(client) && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets pending work (requests, background saves) finish. */
    public static void settle() {
        // Unlike waitFor there is no condition: it runs for a fixed 600 ms, idling the main looper
        // about every 20 ms. It is meant for work that no state can be polled for.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> c) {
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Starts the activity that `from` last asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start finds nothing and fails the assertion.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", i);
        // Compares fully qualified class names, and the error names the class that was actually
        // started.
        if (!expected.getName().equals(i.getComponent().getClassName()))
            throw new AssertionError("started " + i.getComponent().getClassName());
        // The activity is built from the captured intent, so its extras reach the new activity as
        // they would on a real start.
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /** The question screen the activity started, once the server's questions are in. */
    public static TopicActivity topics(Activity from) {
        // Uses peek so the intent is left in place for next() to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        TopicActivity t = next(from, TopicActivity.class);
        // The pager's adapter appears once the questions have arrived, so the returned screen
        // already has pages.
        waitFor(() -> t.getViewPager().getAdapter() != null);
        return t;
    }

    /** Shows tab pos of the tab screen and returns its view. */
    public static View tab(MainTabAct main, int pos) {
        // The fragment is looked up right after switching; shown() first runs the pending
        // transactions that switchTab committed.
        main.switchTab(pos);
        return shown(main, pos).getView();
    }

    /** The tab's fragment, which must be the only one shown. */
    public static Fragment shown(MainTabAct main, int pos) {
        main.getSupportFragmentManager().executePendingTransactions();
        // Tabs are found by the tag "tab" plus the position, for example "tab2" for position 2.
        // Every other fragment whose tag starts with "tab" must be hidden.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + pos);
        assertNotNull(f);
        assertFalse(f.isHidden());
        for (Fragment other : main.getSupportFragmentManager().getFragments())
            if (other != f && other.getTag() != null && other.getTag().startsWith("tab")) assertTrue(other.isHidden());
        return f;
    }

    /** Taps a view again once NoDoubleClickListener's one-second guard has passed. */
    public static void tapAgain(View v) throws InterruptedException {
        // Sleeps in real time for a full second before tapping, so the listener's one-second guard
        // has passed.
        Thread.sleep(1000);
        v.performClick();
    }

    /** Confirms the CommonDialog now showing. */
    public static void ok() {
        // Acts on the most recently shown dialog; it fails with a NullPointerException if that
        // dialog has no tv_dialog_ok view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
    }

    public static void toast(String text) {
        // Waits until the latest toast carries exactly this text. Toasts shown earlier do not
        // count once a newer one replaces them.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user owns the bank: an order of it that the test pays (StubServer.markPaid). */
    public static void own(StubServer s, String uid, String productId) {
        // The order id is "T" plus the product id, for example "T502" for product 502. The same id
        // is passed to markPaid; calling this twice for one product adds a second order with the
        // same id.
        JsonObject o = new JsonObject();
        o.addProperty("orderid", "T" + productId);
        o.addProperty("uid", uid);
        JsonArray pro = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("product_id", productId);
        pro.add(item);
        o.add("pro", pro);
        s.table("orders").add(o);
        s.markPaid("T" + productId);
    }

    public static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is missing.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Every visible text under the view, one per line, as "id: text". */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, sb);
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text under a
        // GONE or INVISIBLE parent is left out.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Only ids with a nonzero top byte belong to a resource package and have an entry
            // name. Views without an id (-1) and ids made by View.generateViewId, which stay below
            // 2^24, are written as "-".
            String id = v.getId() > 0 && (v.getId() >>> 24) != 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
            sb.append(id).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The view as it draws (real pixels under NATIVE graphics). */
    public static Bitmap drawn(View v) {
        // The view must already be laid out: createBitmap throws for a width or height of zero.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    public static File screenshot(View root, String name) throws Exception {
        Bitmap bmp = drawn(root);
        // The output directory comes from the system property burn.outDir and defaults to
        // "target"; a file with the same name is overwritten.
        File dir = new File(System.getProperty("burn.outDir", "target"), "screenshots");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
