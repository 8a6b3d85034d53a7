package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.start;
import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.fragment.MeFragment;
import com.drarovik.tcburn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Issue 3: the account jobs, each from its screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.guideSeen();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void passwordLoginShowsTheNicknameOnTheMeTab() {
        ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class).setup();
        MainTabAct main = c.get();
        main.selectTab(3);
        main.getSupportFragmentManager().executePendingTransactions();
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
        me.getView().findViewById(R.id.ll_personal_data).performClick();
        LoginAct login = next(main, LoginAct.class);
        type(login, R.id.et_phone, "13800138000");
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        waitFor(() -> TestSupport.text(main, R.id.tv_name).equals("林老师"));
        c.pause().resume();
        System.out.println(TestSupport.texts(me.getView()));
        System.out.println(server.log);
    }
}
