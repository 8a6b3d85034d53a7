/*
 * Runs the account flows under Robolectric against StubServer: password login, code login for a
 * new phone followed by setting a password, logout, forced logout on a rejected session, password
 * reset by SMS code and editing the personal data. Each test checks what the screens show and also
 * what the server recorded in its log, outbox, sessions and uploads. setUp gets the server and
 * marks the guide as seen, so MainTabAct opens its tabs instead of the guide. The helpers fill
 * fields, log in and wait for the screen to close, read the 我的 tab and pull out the params sent to
 * an endpoint.
 */
package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.appIdle;
import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.start;
import static com.drarovik.burn.TestSupport.tab;
import static com.drarovik.burn.TestSupport.tapAgain;
import static com.drarovik.burn.TestSupport.text;
import static com.drarovik.burn.TestSupport.toast;
import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarovik.burn.activity.BindPhone2Act;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.me.PersonalDataAct;
import com.drarovik.burn.activity.me.ResetPwdAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.tcburn.R;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Issue 3: the account jobs, each from its screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Assigned in setUp; tests read back its log, outbox, sessions, users and uploads.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.guideSeen();
    }

    /**
     * Sets the field's whole text at once instead of simulating key presses.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in on the login screen with a password and waits until it closes. */
    private static void logIn(LoginAct login, String phone, String password) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.tv_login).performClick();
        // The login answer arrives after the click returns, so the helper polls until LoginAct
        // finishes.
        waitFor(login::isFinishing);
    }

    private static View meTab(MainTabAct main, int id) {
        // Index 3 is the 我的 tab, which AppStartTest shows hosts MeFragment.
        return tab(main, 3).findViewById(id);
    }

    /** The params of each request the server got at a path ending in this name. */
    private List<String> sent(String name) {
        List<String> out = new ArrayList<>();
        // Matches "/name?" so that only an endpoint with exactly this last path segment counts.
        // For a logged ".../login?{mark=1, ...}" the entry kept is "{mark=1, ...}".
        for (String s : server.log) if (s.contains("/" + name + "?")) out.add(s.substring(s.indexOf('?') + 1));
        return out;
    }

    private static String meName(MainTabAct main) {
        return text(tab(main, 3), R.id.tv_name);
    }

    private static void assertLoginAfterLogout(Intent i) {
        // A logout must open LoginAct with islogout set, in a new and cleared task, so no earlier
        // screen stays beneath it.
        assertEquals(LoginAct.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("islogout", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
    }

    @Test
    public void passwordLoginShowsTheNicknameAndLogoutOnTheMeTab() {
        // Opening personal data while logged out leads to LoginAct; logging in there must bring
        // the nickname to the 我的 tab.
        ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class).setup();
        MainTabAct main = c.get();
        meTab(main, R.id.ll_personal_data).performClick();
        logIn(next(main, LoginAct.class), "13800138000", "123456");
        waitFor(() -> meName(main).equals("林老师"));
        // A pause and resume cycle runs before the logout button is checked, so the check covers
        // the tab after it is shown again.
        c.pause().resume();
        assertEquals(View.VISIBLE, meTab(main, R.id.sb_logOut).getVisibility());
        assertEquals("1001", App.getUid());
        assertEquals("http://127.0.0.1:18080/static/banner2.png", App.getUserPic());
        // Only the params up to sign= are compared; the sign value itself is left unchecked.
        assertTrue(sent("login").get(0).startsWith("{mark=1, client=android, version=1, mobile=13800138000, password=123456, sign="));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        LoginAct login = start(LoginAct.class);
        login.findViewById(R.id.tv_login).performClick();
        // Empty fields are refused on the device; the single login request counted below comes
        // from the wrong-password attempt alone.
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800138000");
        type(login, R.id.et_password, "654321");
        tapAgain(login.findViewById(R.id.tv_login));
        toast("手机号或密码错误");
        // A refused login keeps the screen open and stores no uid.
        assertFalse(login.isFinishing());
        assertEquals("", App.getUid());
        assertEquals(1, sent("login").size());
    }

    @Test
    public void aNewPhoneLogsInByCodeThenSetsItsPassword() throws Exception {
        LoginAct login = start(LoginAct.class);
        // Switches the screen to login by SMS code.
        login.findViewById(R.id.tv_switch).performClick();
        type(login, R.id.et_phone, "13700137000");
        login.findViewById(R.id.tv_get_code).performClick();
        // The button text turning into a countdown ending in 秒 shows the code request succeeded.
        waitFor(() -> text(login, R.id.tv_get_code).endsWith("秒"));
        // The second element of the server's first outbox entry is used as the code.
        type(login, R.id.et_code, server.outbox.get(0)[1]);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        // Waits until the agency id is stored and the app is idle before looking for the next
        // screen.
        waitFor(() -> !App.getAgencyId().isEmpty() && appIdle());
        // A phone with no password yet is sent on to BindPhone2Act to set one; that screen reuses
        // the et_phone id for its password field.
        BindPhone2Act bind = next(login, BindPhone2Act.class);
        type(bind, R.id.et_phone, "abc123");
        bind.findViewById(R.id.tv_next_step).performClick();
        waitFor(bind::isFinishing);
        // After the password is saved, the tabs are opened at position 0.
        assertEquals(0, shadowOf(bind).getNextStartedActivity().getIntExtra("pos", -1));
        // Logging in with the new password shows the server stored it.
        logIn(start(LoginAct.class), "13700137000", "abc123");
    }

    @Test
    public void bindPhone2RefusesAShortPasswordAndBackGoesToTheFirstTab() {
        TestSupport.login();
        BindPhone2Act bind = start(BindPhone2Act.class);
        // Seven characters with the spaces and five without; being refused as under six shows the
        // length is counted without the spaces.
        type(bind, R.id.et_phone, " 12345 ");
        bind.findViewById(R.id.tv_next_step).performClick();
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        bind.onBackPressed();
        assertTrue(bind.isFinishing());
        assertEquals(0, next(bind, MainTabAct.class).getIntent().getIntExtra("pos", -1));
        // Neither the refused password nor backing out sends a save request.
        assertTrue(sent("modify_personal_data").isEmpty());
    }

    @Test
    public void logoutOnTheMeTabClearsTheUserAndLoginReopensTheTabs() {
        // saveUserInfo gets a password, yet the prefs must end up without one.
        App.saveUserInfo("t", "1001", "13800138000", "123456", "", "林老师", "13800138000");
        waitFor(TestSupport::appIdle);
        assertEquals("", PrefsStore.getInstance().getString("password"));
        // A password is written into prefs directly, so the logout below can be seen clearing it.
        PrefsStore.getInstance().putString("password", "123456"); // as an older version kept it
        String token = TestSupport.login();
        MainTabAct main = start(MainTabAct.class);
        meTab(main, R.id.sb_logOut).performClick();
        waitFor(() -> App.getUid().isEmpty() && meName(main).equals("登录/注册") && appIdle());
        assertEquals("", PrefsStore.getInstance().getString("password"));
        // The token's session is gone from the server, so the logout also reached the server.
        assertFalse(server.sessions.containsKey(token));
        Intent i = shadowOf(main).getNextStartedActivity();
        assertLoginAfterLogout(i);
        // The logout intent is replayed to open LoginAct, and logging in again must lead back to
        // MainTabAct.
        LoginAct login = Robolectric.buildActivity(LoginAct.class, i).setup().get();
        logIn(login, "13800138000", "123456");
        next(login, MainTabAct.class);
    }

    @Test
    public void aCallAnsweredWithMinus40404LogsOutAndOpensLogin() {
        TestSupport.login();
        // Dropping all sessions makes the next call with the token fail; the test name gives the
        // answer as -40404.
        server.sessions.clear();
        PersonalDataAct personal = start(PersonalDataAct.class);
        // Save is the call that meets the rejected session.
        personal.findViewById(R.id.tv_save).performClick();
        waitFor(() -> App.getUid().isEmpty());
        assertLoginAfterLogout(shadowOf(personal).getNextStartedActivity());
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        LoginAct login = start(LoginAct.class);
        login.findViewById(R.id.tv_forget).performClick();
        ResetPwdAct reset = next(login, ResetPwdAct.class);
        // A seven-digit phone is refused before any code is sent.
        type(reset, R.id.et_phone, "1390013");
        reset.findViewById(R.id.get_sms_code_btn).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_phone, "13900139000");
        reset.findViewById(R.id.get_sms_code_btn).performClick();
        waitFor(() -> !server.outbox.isEmpty() && text(reset, R.id.login_time).endsWith("秒"));
        assertEquals(View.VISIBLE, reset.findViewById(R.id.login_time).getVisibility());
        // While counting down, the countdown text replaces the send button.
        assertEquals(View.GONE, reset.findViewById(R.id.get_sms_code_btn).getVisibility());
        assertTrue(sent("sendSms").get(0).startsWith("{mark=1, client=android, version=1, mobile=13900139000, state=2, sign="));
        String code = server.outbox.get(0)[1];
        // Each row is phone, code, password and expected toast. Each row fails exactly one check,
        // in order: a bad phone, a three-digit code, a three-letter password, then a wrong code
        // that only the server can refuse.
        String[][] checks = {{"1390013", code, "abcd", "请输入正确的手机号"}, {"13900139000", "123", "abcd", "验证码最小不能少于四位"},
                {"13900139000", code, "abc", "密码格式不正确"}, {"13900139000", "0000", "abcd", "验证码错误"}};
        for (String[] c : checks) {
            type(reset, R.id.et_phone, c[0]);
            type(reset, R.id.et_login_message, c[1]);
            type(reset, R.id.et_password, c[2]);
            tapAgain(reset.findViewById(R.id.tv_submit));
            toast(c[3]);
        }
        // Only the code changes; the last row's phone and password abcd stay, so this submit
        // succeeds and the login below uses abcd.
        type(reset, R.id.et_login_message, code);
        tapAgain(reset.findViewById(R.id.tv_submit));
        waitFor(reset::isFinishing);
        logIn(start(LoginAct.class), "13900139000", "abcd");
    }

    @Test
    public void aCodeSendFailingAfterTheCountdownEndedShowsTheButtonAgain() {
        List<Runnable> sends = new ArrayList<>();
        // AsyncTask work is collected in this list instead of being run, so the test decides when
        // the queued send executes.
        ShadowPausedAsyncTask.overrideExecutor(sends::add);
        ResetPwdAct reset = start(ResetPwdAct.class);
        // With the counter on 59 the next tick ends the countdown, so the send button comes back
        // while the send is still queued.
        ReflectionHelpers.setField(reset, "elapsedSeconds", 59); // the countdown's last second
        type(reset, R.id.et_phone, "13900139000");
        reset.findViewById(R.id.get_sms_code_btn).performClick();
        waitFor(() -> reset.findViewById(R.id.get_sms_code_btn).getVisibility() == View.VISIBLE);
        // Removing the active network before the queued send runs makes it fail.
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sends.get(0).run();
        toast(reset.getString(R.string.network_fail));
        // After the failure the button stays visible with the resend label.
        assertEquals("重新发送", text(reset, R.id.get_sms_code_btn));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void personalDataChangesTheNicknameAndAvatar() {
        TestSupport.login();
        MainTabAct main = start(MainTabAct.class);
        meTab(main, R.id.ll_personal_data).performClick();
        PersonalDataAct personal = next(main, PersonalDataAct.class);
        assertEquals("林老师", text(personal, R.id.et_nickname));
        // a tap on the avatar picks one photo from the device's images: here a red one
        personal.findViewById(R.id.iv_head).performClick();
        Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
        // The avatar tap must ask to pick from the device's external images.
        assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getAction() + " " + pick.getData());
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A 40×40 red PNG is registered as the content of a media URI, so the activity reads real
        // image bytes when the pick result arrives.
        shadowOf(TestSupport.app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        type(personal, R.id.et_nickname, "小林");
        personal.findViewById(R.id.tv_save).performClick();
        waitFor(personal::isFinishing);
        // The server's user record shows whether the nickname and avatar path were saved.
        JsonObject user = server.find("users", "uid", "1001");
        assertEquals("小林", user.get("nickname").getAsString());
        assertEquals("小林", meName(main));
        // the stand-in holds the photo; the 我的 tab shows it from there
        String path = user.get("head_img_url").getAsString();
        // Decodes the uploaded bytes and samples pixel (20, 20), the centre of the 40×40 image.
        assertTrue(isRed(BitmapFactory.decodeByteArray(server.uploads.get(path), 0, server.uploads.get(path).length).getPixel(20, 20)));
        // The stored user picture is the server's base plus the uploaded path.
        assertEquals("http://127.0.0.1:18080" + path, App.getUserPic());
        ImageView head = (ImageView) meTab(main, R.id.iv_head);
        waitFor(() -> {
            // Each poll moves the main looper 100 ms forward before sampling the centre of the
            // drawn head image, so delayed image loading gets to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return isRed(TestSupport.drawn(head).getPixel(head.getWidth() / 2, head.getHeight() / 2));
        });
    }

    private static boolean isRed(int color) {
        // A margin around pure red (255, 0, 0), so slightly blended drawing still counts.
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }
}
