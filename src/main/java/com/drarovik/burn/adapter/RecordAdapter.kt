/*
 * Lists practice and exam records, each row showing the name, an info line built from question
 * count, score and time used, a done or not-done status, and an icon chosen by recordType. Tapping
 * a row or its button writes a load URL, request parameters and a submit URL into the shared
 * TopicClient instance and then opens TopicActivity. A long press asks for confirmation, posts a
 * delete request and reports the outcome through OnRecordActionListener. recordType is one value
 * for the whole adapter: it picks the icon, the delete request's type parameter and which of two
 * TopicClient setups is used.
 */
package com.drarovik.burn.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import com.allen.library.SuperButton
import com.blankj.utilcode.util.ConvertUtils
import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.app.App
import com.drarovik.burn.base.CommonAdapter
import com.drarovik.burn.bean.RecordBean
import com.drarovik.burn.bean.TopicParentBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.topic.TopicBean
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.view.dialog.CommonDialog
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 记录列表Adapter
 */
class RecordAdapter(context: Context, callback: OnRecordActionListener) : CommonAdapter<Any>(context, R.layout.record_item, ArrayList<Any>()) {

    //99为章节练习记录,其他为试卷记录
    private var recordType = 2

    /**
     * Holds the listener passed to the constructor; only the delete request's callbacks use it.
     */
    protected var callback: OnRecordActionListener? = callback

    /**
     * onDeleted receives the same bean that was sent in the delete request; onDeleteFailed
     * receives the exception message, which may be null.
     */
    interface OnRecordActionListener {
        fun onDeleted(record: RecordBean)
        fun onDeleteFailed(msg: String?)
    }

    override fun convert(holder: ViewHolder?, item: Any?, position: Int) {
        this.bindItem(holder!!, item as RecordBean, position)
    }

    /**
     * No redraw is triggered here, so rows already bound keep their old icon until they are bound
     * again.
     */
    fun setRecordType(recordType: Int) {
        this.recordType = recordType
    }

    protected fun bindItem(holder: ViewHolder, bean: RecordBean, position: Int) {
        holder.setText(R.id.tv_name, bean.name)

        val info = StringBuilder()
        // A null item_num, a zero score or a zero use_time leaves that part out; for example
        // item_num 20, score 85 and use_time 90 give "题数20   得分85   用时" followed by the formatted
        // time.
        if (bean.item_num != null) {
            info.append("题数").append(bean.item_num)
        }
        if (bean.getScore() > 0) {
            info.append("   ").append("得分").append(bean.score.toString())
        }
        if (bean.getUse_time() > 0) {
            // use_time is taken as seconds and multiplied by 1000 to get milliseconds, then
            // formatted with at most four time units.
            info.append("   ").append("用时").append(ConvertUtils.millis2FitTimeSpan(bean.use_time.toLong() * 1000, 4))
        }
        holder.setText(R.id.tv_info, info.toString())

        // status 1 marks a finished record, whose button reads 解析; any other status reads 继续.
        if (1 == bean.status) {
            holder.setText(R.id.tv_status, "已做完")
            (holder.getView(R.id.btn_confirm) as SuperButton).text = "解析"
        } else {
            holder.setText(R.id.tv_status, "未做完")
            (holder.getView(R.id.btn_confirm) as SuperButton).text = "继续"
        }

        // Any type other than 1, 7 and 99 falls back to the same icon as type 2.
        when (recordType) {
            1 -> holder.setImageResource(R.id.iv_record_type, R.mipmap.zhen)
            2 -> holder.setImageResource(R.id.iv_record_type, R.mipmap.mo)
            7 -> holder.setImageResource(R.id.iv_record_type, R.mipmap.ya)
            99 -> holder.setImageResource(R.id.iv_record_type, R.mipmap.z)
            else -> holder.setImageResource(R.id.iv_record_type, R.mipmap.mo)
        }
        holder.getConvertView().setOnClickListener {
            startTopicPractice(bean)
        }
        // Returning true consumes the long press, so the row's click listener does not fire as
        // well.
        holder.itemView.setOnLongClickListener {
            showDeleteDialog(bean)
            true
        }
        // The button starts the same practice as tapping the row.
        holder.setOnClickListener(R.id.btn_confirm,
                View.OnClickListener {
                    startTopicPractice(bean)
                })
    }

    /**
     * Only the positive button sends the delete request; cancelling, back, or a touch outside just
     * closes the dialog.
     */
    private fun showDeleteDialog(record: RecordBean) {
        CommonDialog.Builder(mContext)
                .setTitle("删除记录")
                .setContent("您确定要删除该记录吗？")
                .setPositiveButton("确定") { iDialog ->
                    iDialog.dismiss()
                    sendRemoveRequest(record)
                }
                .setNegativeButton("取消") { iDialog ->
                    iDialog.dismiss()
                }
                .setCancelableOutSide(true)
                .setCancelable(true)
                .show()
    }

    /**
     * The type parameter is "lianxi" for recordType 99 and "paper" for every other type.
     */
    private fun sendRemoveRequest(record: RecordBean) {
        OkGo.post<HttpResponse<Any>>("https://api.quizbank.example/app/ModuleExercise/removeMyItemRecords")
                .tag(mContext)
                .params("id", record.id)
                .params("app_random_id", App.getAgencyId())
                .params("type", if (recordType == 99) "lianxi" else "paper")
                .execute(object : ApiCallback<HttpResponse<Any>>(mContext, true, "正在删除中...") {
                    // The adapter does not remove the record itself; the listener has to update
                    // the list.
                    override fun onSuccess(response: Response<HttpResponse<Any>>) {
                        callback?.onDeleted(record)
                    }

                    override fun onError(response: Response<HttpResponse<Any>>?) {
                        super.onError(response)
                        callback?.onDeleteFailed(response?.exception?.message)
                    }
                })
    }

    /**
     * The product, name, mTopic and record id are set for both kinds of record before the branch
     * picks the rest.
     */
    private fun startTopicPractice(bean: RecordBean) {
        TopicClient.getInstance()
                .setProductId(bean.product_id)
                .setCnName(bean.name)
                .setmTopic(null)
                .setRecordId(bean.id)

        val pam = HashMap<String, Any> ()
        pam.put("app_random_id", App.getAgencyId())
        // Chapter records load by know_id with the record id and an again flag: a finished record
        // sends again 0 and isUnified 1, an unfinished one sends again 1 and turns on setLocation
        // and setDialog.
        if (recordType == 99) {
            pam.put("id", bean.know_id)
            pam.put("record_id", bean.id)
            pam.put("again", if (bean.status == 1) 0 else 1)

            TopicClient.getInstance()
                    .setCnID(bean.know_id)
                    .setIsUnified(if (bean.status == 1) 1 else 0)    //练习已做完时默认进入解析模式
                    .setCurrentIndex(0)
                    .setUrl(R.string.api_chapter_paper_url)
                    .setPam(pam)
                    .setmClass(TopicParentBean::class.java)
                    .setSubmit_url(R.string.api_chapter_record_url)
                    .setMode(0)
                    .setPracticeMode(true)
                    .setContinue(true)
                    .setTimer(0)
                    .setOldShowAnswer(false)
                    .setRord(false)
                    .setLocation(bean.status != 1)
                    .setDialog(if(1==bean.status) false else true)
                    .setRealSourceName("knowledge_record")  //来源为章节练习记录
                    .setRealSourceId(bean.know_id)          //来源ID
                    .setScore(0)
        } else {
            // Paper records load by the record's own id, use paper_id as cnID, mode 2 and an array
            // of TopicBean as the result class, and they alone turn on setOldShowAnswer and
            // setRord.
            pam.put("id", bean.id)
            TopicClient.getInstance()
                    .setCnID(bean.paper_id)
                    .setMode(2)
                    .setPracticeMode(true)
                    .setmClass(Array<TopicBean>::class.java)
                    .setIsUnified(if (bean.status == 1) 1 else 0)    //练习已做完时默认进入解析模式
                    .setCurrentIndex(0)
                    .setUrl(R.string.api_atelic_url)
                    .setPam(pam)
                    .setSubmit_url(R.string.api_paper_record_url)
                    .setContinue(true)
                    .setTimer(0)
                    .setOldShowAnswer(true)
                    .setRord(true)
                    .setLocation(bean.status != 1)
                    .setDialog(if(1==bean.status) false else true)
                    .setRealSourceName("paper_record")      //来源为试卷做题记录
                    .setRealSourceId(bean.paper_id)         //来源ID
                    .setScore(0)
        }
        // The activity starts only after every TopicClient setting for the chosen branch has been
        // written.
        mContext.startActivity(Intent(mContext, TopicActivity::class.java))
    }
}
