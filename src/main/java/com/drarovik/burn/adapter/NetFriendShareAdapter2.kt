/*
 * Binds shared notes into rows: content, an optional source line, a like count with a coloured
 * icon, and a row click that opens the item in TopicActivity. Tapping the like count posts either
 * a praise or a cancel-praise request depending on the item's is_praise. On success it flips
 * is_praise, moves praise_count by one and rebinds the same row directly. lastClickTime and
 * canClick belong to the adapter, not to an item, so a pending like request on any row blocks
 * likes on every row until onFinish resets canClick. The row click configures the TopicClient
 * singleton through a chain of setters and only then starts TopicActivity with an intent carrying
 * no extras.
 */
package com.drarovik.burn.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.app.App
import com.drarovik.burn.base.CommonAdapter
import com.drarovik.burn.bean.NetFriendShareBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.topic.TopicBean
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.utils.ListUtils
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.zhy.adapter.recyclerview.base.ViewHolder

class NetFriendShareAdapter2(mcontext: Context) : CommonAdapter<NetFriendShareBean>(mcontext, R.layout.check_mynote_item, ArrayList()) {

    /**
     * Shared by all rows, so the 1500 ms window covers taps on different rows too.
     */
    private var lastClickTime = 0L
    /**
     * In milliseconds. For example, after a tap at t=0, a tap at t=1000 is dropped and one at
     * t=1600 passes the time check.
     */
    private val clickInterval = 1500
    /**
     * false while a like request is in flight. It is set back to true only in onFinish.
     */
    private var canClick = true

    override fun convert(holder: ViewHolder?, item: NetFriendShareBean?, position: Int) {
        // Forced unwraps: the base class hands over nullable values, and this code assumes both
        // are present.
        bindItem(holder!!, item!!, position)
    }

    @SuppressLint("SetTextI18n")
    protected fun bindItem(holder: ViewHolder, bean: NetFriendShareBean, position: Int) {
        // The divider is hidden only above the first row.
        holder.setVisible(R.id.v_divice, position != 0)
        holder.setText(R.id.tv_content, bean.content)

        val tvSource = holder.getView<TextView>(R.id.tv_source)
        // INVISIBLE keeps the line's space. The text is still set, as 来源： plus the source, even
        // when it is hidden.
        tvSource.visibility = if (ListUtils.isEmpty(bean.source)) View.INVISIBLE else View.VISIBLE
        tvSource.text = "来源：" + bean.source

        val tvLike = holder.getView<TextView>(R.id.tv_like)
        tvLike.text = bean.praise_count.toString()
        // Only is_praise == 1 counts as liked; any other value renders as not liked.
        val color = if (bean.is_praise == 1) R.color.colorPrimary else R.color.notRespond
        tvLike.setTextColor(ContextCompat.getColor(mContext, color))
        // Bounds are set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
        // uses the drawable's own bounds.
        val rightDrawable = mContext.resources.getDrawable(if (bean.is_praise == 1) R.mipmap.hover_dz else R.mipmap.mr_dz).apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }
        tvLike.setCompoundDrawables(null, null, rightDrawable, null)
        tvLike.setOnClickListener {
            // 间隔内的重复点击以及请求未结束时的点击都忽略
            if (System.currentTimeMillis() - lastClickTime < clickInterval) return@setOnClickListener
            // The timestamp is updated before the canClick check. A tap rejected because a request
            // is pending still restarts the 1500 ms window.
            lastClickTime = System.currentTimeMillis()
            if (!canClick) return@setOnClickListener
            canClick = false
            val params = HttpParams()
            params.put("app_random_id", App.getAgencyId())
            params.put("note_id", bean.id)
            // The URL is chosen from the state at tap time. onSuccess compares against the same
            // literal to learn which action succeeded.
            val url = if (bean.is_praise == 1) "https://api.quizbank.example/Ftk_app/User/cancel_praise" else "https://api.quizbank.example/Ftk_app/User/praise"
            OkGo.post<HttpResponse<Any>>(url)
                    .tag(mContext)
                    .params(params)
                    .execute(object : ApiCallback<HttpResponse<Any>>(mContext) {
                        override fun onSuccess(response: Response<HttpResponse<Any>>?) {
                            // Praise sets is_praise to 1 and adds one, so for example 4 likes
                            // becomes 5. Cancel sets it to 0 and subtracts one.
                            if (url == "https://api.quizbank.example/Ftk_app/User/praise") {
                                bean.is_praise = 1
                                bean.praise_count++
                            } else {
                                bean.is_praise = 0
                                bean.praise_count--
                            }
                            // Redraws through the holder and position captured at tap time instead
                            // of notifying the adapter.
                            bindItem(holder, bean, position)
                        }

                        override fun onError(response: Response<HttpResponse<Any>>?) {
                            super.onError(response)
                            // Shows the exception message from the response, which is whatever
                            // OkGo attached to it.
                            ToastUtils.show(response?.exception?.message)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            // Runs after either success or error and reopens likes for all rows.
                            canClick = true
                        }
                    })
        }

        holder.getConvertView().setOnClickListener {
            val map = HashMap<String, Any>()
            map["app_random_id"] = App.getAgencyId()
            // Uses item_id here, while the like request sends bean.id as note_id.
            map["id"] = bean.item_id
            TopicClient.getInstance()
                    .setmTopic(null)
                    .setIsUnified(1)
                    .setCurrentIndex(0)
                    .setCnID("")
                    .setCnName("")
                    .setUrl(R.string.api_get_single_item_url)
                    .setPam(map)
                    .setmClass(TopicBean::class.java)
                    .setSubmit_url(null)
                    .setMode(13)
                    .setPracticeMode(true)
                    .setContinue(true)
                    .setTimer(0)
                    .setOldShowAnswer(false)
                    .setRord(false)
                    .setLocation(true)
                    .setDialog(false)
                    .setRealSourceName(bean.source_type)
                    .setRealSourceId(bean.source_id)
                    .setScore(0)
                    .setRecordId(null)
                    .also {
                        // The intent carries no extras. Everything TopicActivity is given was set
                        // on TopicClient just above.
                        mContext.startActivity(Intent(mContext, TopicActivity::class.java))
                    }
        }
    }
}
