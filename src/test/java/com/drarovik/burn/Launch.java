/*
 * Boots the app the way a launcher tap would and walks through at most three screens, printing
 * each screen's visible texts and a screenshot path. The first intent comes from the package
 * manager's first MAIN/LAUNCHER match for this package. Each pass builds that activity through its
 * full setup, lets pending work run, prints the screen, then uses the activity it started as the
 * next intent. When a screen starts nothing but has the tv_jump view, that view is clicked so the
 * walk can follow where it leads.
 */
package com.drarovik.burn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: "starts the app" (mvn -B test -Dtest=Launch). Starts the server stand-in, boots the
 * manifest's Application and LAUNCHER activity, follows what it opens (the guide on a first
 * start, then 跳过 back to the tabs), and prints the visible texts and a screenshot of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // The server is started before any activity is built, so the first screen's requests
        // already have a server to answer them.
        TestSupport.server();
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first match, so the manifest must declare a launcher activity; an empty
        // result list would throw here.
        ResolveInfo found = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = new Intent(main).setClassName(app, found.activityInfo.name);
        // The cap of three passes ends the walk even if screens keep starting one another; a null
        // intent ends it sooner.
        for (int step = 0; intent != null && step < 3; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            TestSupport.settle();
            View root = a.getWindow().getDecorView();
            System.out.println("== " + c.getSimpleName() + (a.isFinishing() ? " (finished)" : ""));
            System.out.print(TestSupport.texts(root));
            System.out.println("Screenshot: " + TestSupport.screenshot(root, "launch-" + step + "-" + c.getSimpleName()));
            // getNextStartedActivity removes the recorded intent, so it is read once per screen,
            // and the skip click below only matters when nothing was started.
            intent = shadowOf(a).getNextStartedActivity();
            View skip = a.findViewById(com.drarovik.tcburn.R.id.tv_jump);
            if (intent == null && skip != null) {
                skip.performClick();
                intent = shadowOf(a).getNextStartedActivity();
            }
        }
    }
}
