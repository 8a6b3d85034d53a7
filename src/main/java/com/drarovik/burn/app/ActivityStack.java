/*
 * Keeps one process-wide stack of Activity instances: push records non-null activities, and
 * finishActivity drops one from the stack and then finishes it.
 */
package com.drarovik.burn.app;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;
    private Stack<Activity> activities = new Stack<>();

    private ActivityStack(){

    }

    private String name = "";

    public static ActivityStack getInstance(){
        if(instance == null){
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity){
        if(activity != null){
            activities.add(activity);
        }
    }


    public void finishActivity(Activity activity){
        if(activity != null){
            // The activity is finished even if it was never pushed, because remove simply finds
            // nothing in that case.
            activities.remove(activity);
            activity.finish();
        }
    }


}
