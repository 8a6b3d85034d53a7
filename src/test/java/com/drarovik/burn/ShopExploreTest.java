package com.drarovik.burn;

import android.view.View;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.tcburn.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import android.content.Intent;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShopExploreTest {
    StubServer s;
    @Before public void setUp() { s = TestSupport.server(); TestSupport.guideSeen(); }

    @Test public void explore() throws Exception {
        TestSupport.login();
        MainTabAct m = Robolectric.buildActivity(MainTabAct.class, new Intent().putExtra("pos", 1)).setup().get();
        TestSupport.settle(); TestSupport.settle();
        View root = m.findViewById(android.R.id.content);
        System.out.println("TEXTS\n" + TestSupport.texts(root));
        System.out.println("LOG " + s.log);
        System.out.println("sanjiao " + m.findViewById(R.id.iv_sanjiao).getVisibility());
        TestSupport.screenshot(root, "shop");
    }
}
