/*
 * Checks the app's start under Robolectric. It covers the SDKs and OkGo settings App applies, and
 * the four-page guide that MainTabAct sends a first start to. It also checks the guide flag and
 * exam values stored when the guide is left by skip or by the last page's button, and tab
 * switching by tap, MainTabAct.start, switchTab and selectTab. setUp only fetches the server. The
 * guide tests rely on the guide not being marked seen, while the tab tests call guideSeen first.
 */
package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.app;
import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.shown;
import static com.drarovik.burn.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drarovik.burn.activity.GuideAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.fragment.BurnFragment;
import com.drarovik.burn.fragment.HomeFragment2;
import com.drarovik.burn.fragment.MeFragment;
import com.drarovik.burn.fragment.MyQuestionFragment;
import com.drarovik.burn.net.interceptor.UrlRewriteInterceptor;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 2: the app starts, the guide on a version's first start, the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void appStartsWithItsSdks() {
        assertNotNull(App.getDaoSession());
        assertNotNull(App.tencent);
        assertNotNull(App.wxApi);
        assertTrue(UMConfigure.getInitStatus());
        // One retry, and REQUEST_FAILED_READ_CACHE: a request falls back to cached data when it
        // fails.
        assertEquals(1, OkGo.getInstance().getRetryCount());
        assertEquals(CacheMode.REQUEST_FAILED_READ_CACHE, OkGo.getInstance().getCacheMode());
        // Common params hold a list of values, hence the bracketed form.
        assertEquals("[android]", OkGo.getInstance().getCommonParams().urlParamsMap.get("client").toString());
        assertTrue(OkGo.getInstance().getOkHttpClient().interceptors().stream().anyMatch(i -> i instanceof UrlRewriteInterceptor));
    }

    @Test
    public void firstStartShowsTheFourGuidePages() {
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        // Without guideSeen, MainTabAct finishes at once and opens the guide instead.
        assertTrue(main.isFinishing());
        GuideAct guide = next(main, GuideAct.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        View first = pager.getChildAt(0);
        // The start button is hidden on the first page.
        assertEquals(View.GONE, first.findViewById(R.id.tv_start_study).getVisibility());
        // Jumps to the last page (index 3) without animation; settle runs before the pages are
        // inspected.
        pager.setCurrentItem(3, false);
        TestSupport.settle();
        assertEquals(View.VISIBLE, lastPageButton(pager).getVisibility());
    }

    private static View lastPageButton(ViewPager pager) {
        // Searches the pager's children for the one showing the button instead of indexing, since
        // the children held need not match page positions.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.tv_start_study);
            if (b.getVisibility() == View.VISIBLE) return b;
        }
        throw new AssertionError("no page shows 开始学习");
    }

    @Test
    public void skipStoresTheExamAndOpensTheTabs() {
        GuideAct guide = start(GuideAct.class);
        guide.findViewById(R.id.tv_jump).performClick();
        assertTrue(guide.isFinishing());
        assertStored();
        next(guide, MainTabAct.class);
    }

    @Test
    public void startOnTheLastPageStoresTheExamAndOpensTheTabs() {
        GuideAct guide = start(GuideAct.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        pager.setCurrentItem(3, false);
        TestSupport.settle();
        lastPageButton(pager).performClick();
        assertStored();
        next(guide, MainTabAct.class);
    }

    private static void assertStored() {
        // The guide flag is keyed by version code, so each new version code shows the guide once.
        assertTrue(app().getSharedPreferences("guidefile", Context.MODE_PRIVATE).getBoolean("isfirst_" + app().getVersionCode(), false));
        // Both ways out of the guide store the same default exam type and id.
        assertEquals("教师资格证", PrefsStore.getInstance(app()).getString("thetype"));
        assertEquals("34", PrefsStore.getInstance(app()).getString("examid"));
    }

    @Test
    public void secondStartGoesStraightToTheTabs() {
        TestSupport.guideSeen();
        MainTabAct main = start(MainTabAct.class);
        assertFalse(main.isFinishing());
        // Tab 0 hosts MyQuestionFragment.
        assertTrue(shown(main, 0) instanceof MyQuestionFragment);
    }

    @Test
    public void tabsSwitchByTapByStartAndBySelect() {
        TestSupport.guideSeen();
        ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class).setup();
        MainTabAct main = c.get();
        main.findViewById(R.id.rb_tab1).performClick();
        assertTrue(shown(main, 1) instanceof HomeFragment2);
        // Switching hides the earlier fragment, found by its tag, instead of removing it.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
        MainTabAct.start(main, 3);
        // MainTabAct.start only sends an intent; newIntent hands it to the running activity, which
        // must then show tab 3.
        c.newIntent(shadowOf(main).getNextStartedActivity());
        assertTrue(shown(main, 3) instanceof MeFragment);
        // switchTab and selectTab must both change the shown fragment directly.
        main.switchTab(2);
        assertTrue(shown(main, 2) instanceof BurnFragment);
        main.selectTab(0);
        assertTrue(shown(main, 0) instanceof MyQuestionFragment);
    }
}
