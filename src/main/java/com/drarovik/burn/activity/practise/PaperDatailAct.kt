/*
 * Shows a paper's introduction (name, score, time, description and per-part summary) and, on
 * start, configures the shared TopicClient and opens TopicActivity. The PaperBean arrives as a
 * serializable extra and is shown at once; for online papers it is then replaced by the server's
 * version and drawn again. startPaper sets the request URLs and mode only for online papers, then
 * sets name, timer and source for both. It finishes this screen, so back from the quiz does not
 * return here.
 */
package com.drarovik.burn.activity.practise

import android.content.Context
import android.content.Intent
import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.adapter.TopicIntroAdapter
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.PaperBean
import com.drarovik.burn.bean.TopicParentBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.topic.TopicClient
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_paper_detail.*

/**
 * 试卷说明，开始后进入做题（模式 2，在线或离线）
 */
class PaperDatailAct : BaseActivity() {

    private lateinit var paper: PaperBean
    private var offline = false

    companion object {
        fun start(context: Context, bean: PaperBean, offline: Boolean) {
            context.startActivity(Intent(context, PaperDatailAct::class.java).putExtra("paper", bean).putExtra("offline", offline))
        }
    }

    override fun getContentView() = R.layout.activity_paper_detail

    override fun initEvery() {
        super.initEvery()
        paper = intent.getSerializableExtra("paper") as PaperBean
        offline = intent.getBooleanExtra("offline", false)
        iv_back_left.setOnClickListener { finish() }
        btn_start.setOnClickListener { startPaper() }
        showPaper()
        // 在线试卷从服务器取说明；离线试卷已缓存完整说明
        if (!offline) OkGo.get<HttpResponse<PaperBean>>("https://api.quizbank.example/Ftk_app/Discover/paperIntroduce")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("id", paper.id)
                .execute(object : ApiCallback<HttpResponse<PaperBean>>(mContext, true) {
                    override fun onSuccess(response: Response<HttpResponse<PaperBean>>) {
                        // If the server returns no data, the paper from the intent stays in use
                        // and the screen keeps its content.
                        paper = response.body().data ?: paper
                        showPaper()
                    }
                })
    }

    private fun showPaper() {
        tv_top_name.text = paper.name
        tv_name.text = paper.name
        tv_score.text = "总分：${paper.score}分"
        tv_time.text = "时间：${paper.time}分钟"
        tv_description.text = paper.description
        lv_intro.adapter = TopicIntroAdapter(this, paper.children)
    }

    private fun startPaper() {
        val client = TopicClient.getInstance()
        if (!offline) {
            val pam = HashMap<String, Any>()
            pam["app_random_id"] = App.getAgencyId()
            pam["id"] = paper.id
            // These settings go on the TopicClient singleton before TopicActivity is started; the
            // offline path leaves the URL, mode and related settings as they already were.
            client.setmTopic(null).setIsUnified(-1).setCurrentIndex(0).setMode(2)
                    .setUrl(R.string.api_paper_details_url).setPam(pam).setmClass(TopicParentBean::class.java)
                    .setSubmit_url(R.string.api_paper_record_url)
                    .setContinue(false).setOldShowAnswer(false).setRord(true).setLocation(false).setDialog(true)
        }
        // The timer is minutes times 60000 ms: a time of "90" gives 5,400,000, and a missing or
        // non-numeric time gives 0.
        client.setCnID(paper.id).setCnName(paper.name).setPracticeMode(false)
                .setTimer((paper.time?.toLongOrNull() ?: 0) * 60000)
                .setRealSourceName("paper_record").setRealSourceId(paper.id).setScore(0)
        startActivity(Intent(this, TopicActivity::class.java))
        finish()
    }
}
