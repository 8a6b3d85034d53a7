package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.tcburn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import server.StubServer;

/** Issue 5: the question screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TopicTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** Chapter practice set up as ChapterAdapter does before starting the question screen. */
    private static TopicActivity chapter(String id) {
        Map<String, Object> pam = new HashMap<>();
        pam.put("app_random_id", App.getAgencyId());
        pam.put("id", id);
        pam.put("again", 1);
        TopicClient.getInstance().setmTopic(null).setSubjectId("").setIsUnified(0).setCurrentIndex(0).setCnID(id)
                .setUrl(R.string.api_chapter_paper_url).setPam(pam).setmClass(TopicParentBean.class)
                .setSubmit_url(R.string.api_chapter_record_url).setMode(0).setPracticeMode(true).setContinue(true)
                .setTimer(0).setOldShowAnswer(false).setLocation(true).setDialog(true).setScore(0)
                .setRealSourceId(id).setRealSourceName("knowledge_record").setRecordId("0");
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class).setup().get();
        waitFor(() -> a.getViewPager().getAdapter() != null);
        return a;
    }

    private static View page(TopicActivity a, int i) {
        a.getViewPager().setCurrentItem(i, false);
        TestSupport.settle();
        return a.getViewPager().findViewFromObject(i);
    }

    @Test
    public void chapterPracticeFromFetchToReport() {
        TestSupport.login();
        TopicActivity a = chapter("7011");
        View p0 = page(a, 0);
        System.out.println(TestSupport.texts(p0));
        System.out.println(TestSupport.texts(a.getWindow().getDecorView()));
        System.out.println(server.log);
    }
}
