/*
 * Lists TopicBean items by their content text and turns a tap on a row into a practice session
 * over the whole list. On a tap, the shared TopicClient singleton is reset to fixed session
 * settings. The adapter's full data list is then loaded through TopicHelper, the start index is
 * set to the tapped row, and TopicActivity is opened.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;

import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicHelper;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class CollectionAdapter extends CommonAdapter {

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        // Items are cast without a check, so every element added to this adapter must be a
        // TopicBean.
        bindTopic(holder, (TopicBean)item, position);
    }

    public CollectionAdapter(Context context) {
        super(context, R.layout.mycollection_item, new ArrayList<>());
    }

    protected void bindTopic(ViewHolder vh, TopicBean item, int position) {
        vh.setText(R.id.tv_name, item.getContentText());
        // The lambda captures the position the row was bound with, and that value becomes the
        // session's start index.
        vh.itemView.setOnClickListener((v)->{
            // Each setting is written on every tap, so values left in the singleton by an earlier
            // session are overwritten before the topics load.
            TopicClient.getInstance()
                    .setmTopic(null)
                    .setIsUnified(1)
                    .setCnID(null)
                    .setCnName(null)
                    .setUrl(null)
                    .setPam(null)
                    .setSubmit_url(null)
                    .setMode(5)
                    .setPracticeMode(true)
                    .setContinue(true)//连续作答
                    .setTimer(0)
                    .setOldShowAnswer(false)
                    .setRord(false)//随机顺序
                    .setLocation(false)
                    .setDialog(false);
            // The whole mDatas list goes to initTopics, not only the tapped item. The index is set
            // after loading, so the session opens at the tapped row within the full list.
            TopicHelper.initTopics(mDatas);
            TopicClient.getInstance()
                    .setCurrentIndex(position);
            mContext.startActivity(new Intent(mContext, TopicActivity.class));

        });
    }
}
