package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.tcburn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

/** Issue 6: the practice entries and the 焚题 tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PracticeTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.guideSeen();
    }

    private static View row(RecyclerView rv, int i) {
        waitFor(() -> rv.getChildCount() > i);
        return rv.getChildAt(i);
    }

    @Test
    public void banksTab() {
        TestSupport.login();
        MainTabAct main = TestSupport.start(MainTabAct.class);
        RecyclerView rv = main.findViewById(R.id.rv_content);
        View r = row(rv, 0);
        System.out.println(TestSupport.texts(main.getWindow().getDecorView()));
    }
}
