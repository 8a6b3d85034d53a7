/*
 * Lists saved questions, showing each one's text and a "查看解析" label. A tap resets the shared
 * TopicClient to mode 13, with no URLs, parameters or chapter. It then loads the adapter's whole
 * list into TopicHelper, points the current index at the tapped position and starts TopicActivity.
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

public class MyCollectionAdapter2 extends CommonAdapter {

    public MyCollectionAdapter2(Context context) {
        super(context, R.layout.mycollection_item, new ArrayList<TopicBean>());
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        renderItem(holder, (TopicBean) item, position);
    }

    protected void renderItem(ViewHolder holder, TopicBean bean, final int position) {
        holder.setText(R.id.tv_name, bean.getContentText());
        holder.setText(R.id.tv_tip, "查看解析");
        // Every item in mDatas is handed to TopicHelper, so the tapped position doubles as that
        // question's index. The index is set after initTopics has run.
        holder.itemView.setOnClickListener(view -> {
            TopicClient.getInstance()
                    .setmTopic(null)
                    .setIsUnified(1).setCnID(null).setCnName(null).setUrl(null)
                    .setPam(null).setSubmit_url(null)
                    .setMode(13).setPracticeMode(true).setContinue(true)
                    .setTimer(0L).setOldShowAnswer(false).setRord(false)
                    .setLocation(false).setDialog(false);
            TopicHelper.initTopics(mDatas);
            TopicClient.getInstance().setCurrentIndex(position);
            mContext.startActivity(new Intent(mContext, TopicActivity.class));

        });

    }
}
