/*
 * Shows a list of topics, each row with its content text and a fixed tip label, and a tap on a row
 * opens TopicActivity over the whole list. Before the activity starts, the shared TopicClient
 * instance is set up through chained setters, the adapter's full list is passed to
 * TopicHelper.initTopics, and the current index is then moved to the tapped row.
 */
package com.drarovik.burn.adapter

import android.content.Context
import android.content.Intent
import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.base.CommonAdapter
import com.drarovik.burn.topic.TopicBean
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.topic.TopicHelper
import com.drarovik.tcburn.R
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 我的收藏列表item Adapter
 */
class MyCollectionAdapter(context: Context) : CommonAdapter<Any>(context, R.layout.mycollection_item, ArrayList<Any>()) {
    /**
     * Every item must be a TopicBean; any other type makes the cast throw.
     */
    override fun convert(holder: ViewHolder?, item: Any?, position: Int) {
        this.bindItem(holder!!, item as TopicBean, position);
    }
    protected fun bindItem(holder: ViewHolder, burnedBean: TopicBean, position: Int) {
        holder.setText(R.id.tv_name, burnedBean.contentText)
        holder.setText(R.id.tv_tip, "查看解析")

        // Every row opens the same set, at the clicked row's question.
        holder.getConvertView().setOnClickListener { openBurnedTopics(position) }
    }

    /**
     * Writes fixed settings into the object from TopicClient.getInstance(): the URL, params,
     * submit URL and record id are cleared to null, and the source is named "burned" with id "0".
     */
    private fun openBurnedTopics(position: Int) {
        TopicClient.getInstance()
                .setIsUnified(1)
                .setCurrentIndex(0).setUrl(null)
                .setPam(null)
                .setSubmit_url(null)
                .setMode(13)
                .setPracticeMode(true)
                .setContinue(true)
                .setTimer(0)
                .setOldShowAnswer(false)
                .setRord(false)
                .setLocation(false)
                .setDialog(false)
                .setScore(0)
                .setRealSourceName("burned")
                .setRealSourceId("0")
                .setRecordId(null)

        // Passes the adapter's whole current list, not only the tapped row's bean.
        TopicHelper.initTopics(all as List<TopicBean>)
        // initTopics starts at the first topic, so the tapped one is chosen after it.
        TopicClient.getInstance().setCurrentIndex(position)

        val intent = Intent(mContext, TopicActivity::class.java)
        mContext.startActivity(intent)
    }
}
