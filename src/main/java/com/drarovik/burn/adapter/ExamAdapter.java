/*
 * Binds one exam as a button in a grid. The button is colored by whether its id matches the
 * "examid" stored in PrefsStore and by whether the list is the purchased group, and a tip marks
 * exams listed in "bought_exams". For actionType "1" or "2", a click saves the exam's name and id
 * as the current choice. Type "1" then records a guide flag and replaces the host screen with
 * MainTabAct, and type "2" posts a TextEvent on the EventBus and stays on the screen. Any other
 * type does nothing on click.
 */
package com.drarovik.burn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.allen.library.SuperButton;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.CommonAdapter2;
import com.drarovik.burn.bean.TheTestTypeResult;
import com.drarovik.burn.event.TextEvent;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.tcburn.R;

import java.util.List;

/**
 * 考试名称 Item 适配器
 */

public class ExamAdapter extends CommonAdapter2<TheTestTypeResult.Exam> {

    /**
     * Chooses the click behavior; only "1" and "2" do anything.
     */
    private String actionType = "";

    public ExamAdapter(Context context, List<TheTestTypeResult.Exam> mDatas, String type) {
        super(context, R.layout.layout_the_text_type_item_goods, mDatas);
        this.actionType = type;
    }

    /**
     * True for the purchased group: unselected exams get a red outline and red text, and the
     * bought tip is never turned on.
     */
    private boolean purchased = false;

    public ExamAdapter(Context context, List<TheTestTypeResult.Exam> mDatas, String type, boolean purchased) {
        super(context, R.layout.layout_the_text_type_item_goods, mDatas);
        this.actionType = type;
        this.purchased = purchased;
    }

    @Override
    protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, final TheTestTypeResult.Exam exam, int position) {

        SuperButton superButton = holder.getView(R.id.tv_name);
        RelativeLayout rl_little_tip = holder.getView(R.id.rl_little_tip);
        // Read on every bind, so after a click stores a new id the highlight moves once the grid
        // is rebound.
        String selectedExamId = PrefsStore.getInstance().getString("examid", "");

        // The selected exam gets a red fill and white text in both groups.
        if (exam.id.equals(selectedExamId)) {
            superButton.setShapeSolidColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.red))
                                  .setShapeStrokeColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.red)).setUseShape();
            superButton.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.white));

            String stringPrefs = PrefsStore.getInstance().getString("bought_exams", "");
            // The tip appears when the stored "bought_exams" string contains this id, and only
            // outside the purchased group.
            if (!purchased) {
                if (stringPrefs.contains(exam.id)) {
                    rl_little_tip.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (purchased) {
                superButton.setShapeSolidColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.transparent)).
                                          setShapeStrokeColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.red)).
                                          setUseShape();
                superButton.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.red));
            } else {
                superButton.setShapeSolidColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.transparent)).
                                          setShapeStrokeColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.notRespond)).
                                          setUseShape();
                superButton.setTextColor(android.support.v4.content.ContextCompat.getColor(mContext, R.color.body));

                String stringPrefs = PrefsStore.getInstance().getString("bought_exams", "");
                if (stringPrefs.contains(exam.id)) {
                    rl_little_tip.setVisibility(View.VISIBLE);
                }
            }
        }

        superButton.setText(exam.name);
        superButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if ("1".equals(actionType)) {
                    // The guide flag key ends with the app's version code, for example
                    // "isfirst_25" for version 25. The write is skipped when the code is 0 or
                    // less.
                    int versionCode = ((App) mContext.getApplicationContext()).getVersionCode();
                    if (versionCode > 0) {
                        mContext.getSharedPreferences("guidefile", Context.MODE_PRIVATE)
                                .edit().putBoolean("isfirst_" + versionCode, true).apply();
                    }
                    PrefsStore.getInstance(mContext).
                                       putString("thetype", exam.name);
                    PrefsStore.getInstance(mContext).
                                       putString("examid", exam.id);

                    // mContext must be an Activity, because it is cast to one and finished right
                    // after MainTabAct is started.
                    Intent intent = new Intent(mContext, MainTabAct.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                } else if ("2".equals(actionType)) {

                    // Makes the same preference writes as the "1" path, but announces the choice
                    // as an event: name carries the exam name and content carries the exam id.
                    TextEvent textEvent = new TextEvent();
                    textEvent.enabled = true;
                    textEvent.name = exam.name;
                    textEvent.content = exam.id;
                    PrefsStore.getInstance(mContext).putString("thetype", exam.name);
                    PrefsStore.getInstance(mContext).putString("examid", exam.id);
                    org.greenrobot.eventbus.EventBus.getDefault().post(textEvent);
                }
            }
        });

    }
}
