/*
 * Lists a subject's chapter groups with purchase-aware rows, refreshes on every resume and offers
 * a shortcut back to the last practiced chapter. lazyLoad, called from onViewCreated, binds
 * ChapterAdapter to resultList and registers this fragment for refreshes and clicks. The
 * autoRefresh in onResume then reaches requestChapters. Both request callbacks feed showChapters,
 * which refills resultList and switches the empty view and the continue button. setSubject lets a
 * host change the subject later and reload without a spinner, and the continue button hands the
 * last record to TopicClient before starting TopicActivity.
 */
package com.drarovik.burn.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.adapter.ChapterAdapter
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseFragment
import com.drarovik.burn.bean.ChapterPracticeBean
import com.drarovik.burn.bean.ChapterPracticeResult
import com.drarovik.burn.bean.LastChapterPracticeRecordBean
import com.drarovik.burn.bean.SubjectBean
import com.drarovik.burn.bean.TopicParentBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.utils.ListUtils
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fgm_shop_chapter.*

class ShopChapterFragment: BaseFragment(), View.OnClickListener, OnRefreshListener {
    companion object {
        /**
         * A null bean stores null under both keys, so the defaults in initView apply and give
         * subjectId "" and purchased "0".
         */
        fun newInstance(bean: SubjectBean?) : ShopChapterFragment {
            return ShopChapterFragment().apply { arguments = Bundle().apply {
                putString("subject_id", bean?.id)
                putString("purchased", bean?.purchased)
            } }
        }
    }
    private var subjectId = ""
    // Only the exact value "1" is passed to ChapterAdapter as true. Any other value, including the
    // "0" default, is passed as false.
    private var purchased = ""

    override fun getLayoutId(): Int {
        return R.layout.fgm_shop_chapter
    }

    override fun loadData() {
    }
    private var adapter: ChapterAdapter? = null
    private var practiceBean: ChapterPracticeBean? = null
    // Passed to ChapterAdapter in lazyLoad and only ever cleared and refilled, so the adapter
    // keeps seeing the current rows.
    private var resultList = ArrayList<ChapterPracticeResult>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lazyLoad()
    }
    override fun initView() {
        subjectId = arguments!!.getString("subject_id","")
        purchased = arguments!!.getString("purchased","0")

    }

    fun lazyLoad() {
        rv_content?.layoutManager = LinearLayoutManager(mContext)
        adapter = ChapterAdapter(mContext, resultList, 0, subjectId, purchased == "1")
        rv_content?.adapter = adapter
        refresh?.setOnRefreshListener(this)
        refresh?.setEnableLoadMore(false)
        continue_last_record?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        refresh?.autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestChapters()
    }

    private fun requestChapters(){
        val map = HashMap<String, String>()
        map["subject_id"] = subjectId
        map["app_random_id"] = App.getAgencyId()
        OkGo.get<HttpResponse<ChapterPracticeBean>>("https://api.quizbank.example/app/ModuleExercise/moduleList")
                .tag(this).params(map)
                .execute(object : ApiCallback<HttpResponse<ChapterPracticeBean>>(mContext) {
                    override fun onSuccess(response: Response<HttpResponse<ChapterPracticeBean>>?) {
                        val data = response?.body()?.data
                        showChapters(data,null)
                    }

                    override fun onError(response: Response<HttpResponse<ChapterPracticeBean>>?) {
                        super.onError(response)
                        // Errors pass a null bean and no message, which leaves resultList empty
                        // once showChapters clears it.
                        showChapters(null,null)

                    }
        })
    }

    @SuppressLint("SetTextI18n") private fun showChapters(bean: ChapterPracticeBean?,message:String?) {
        refresh?.finishRefresh()
        ToastUtils.show(message)
        practiceBean = bean
        // The button stays hidden whenever there is no last record, including after a failed
        // request. The non-null assertion in onClick depends on this.
        continue_last_record?.visibility = if (bean?.last == null) View.GONE else View.VISIBLE
        resultList.clear()
        if (!ListUtils.isEmpty(practiceBean?.list)) {
            practiceBean?.list?.let { resultList.addAll(it) }
            // The visibility check only skips a redundant set. Either way, the empty view ends up
            // gone when rows exist.
            if (empty_layout != null && empty_layout.visibility == View.VISIBLE)
            empty_layout?.visibility = View.GONE
        }else{
            empty_layout?.visibility = View.VISIBLE
        }
        adapter?.notifyDataSetChanged()
    }
    override fun onClick(v: View) {
        if (v.id == R.id.continue_last_record) {
            val bean = practiceBean?.last
            openLastRecord(bean!!)
        }
    }

    // Builds the same parameters and TopicClient setup as ChapterTableFragment.openLastRecord: the
    // knowledge id, the status as again and the record id as record_id.
    private fun openLastRecord(bean: LastChapterPracticeRecordBean) {
        val map = HashMap<String, Any>()
        map["app_random_id"] = App.getAgencyId()
        map["id"] = bean.know_id
        map["again"] = bean.status
        map["record_id"] = bean.id
        TopicClient
                .getInstance()
                .setmTopic(null).setSubjectId(subjectId).setIsUnified(0).setCurrentIndex(0)
                .setCnID(bean.know_id)
                .setCnName(bean.lx_name)
                .setRecordId(bean.id)
                .setUrl(R.string.api_chapter_paper_url).setPam(map).setmClass(TopicParentBean::class.java)
                .setSubmit_url(R.string.api_chapter_record_url)
                .setMode(0).setPracticeMode(true).setContinue(true)
                .setTimer(0).setOldShowAnswer(false)
                .setRord(false).setLocation(true).setDialog(true).setRealSourceId(bean.know_id)
                .setRealSourceName("knowledge_record").setScore(0)
        // No extras travel in the Intent. The setup is held by the TopicClient instance configured
        // above, so that chain has to run first.
        mContext.startActivity(Intent(mContext, TopicActivity::class.java))
    }
    // If this is called before lazyLoad, adapter is still null, so only subjectId changes and the
    // request still fires.
    fun setSubject(subBean: SubjectBean) {
        this.subjectId = subBean.id
        this.adapter?.setPurchased(subBean.purchased == "1")
        // This calls requestChapters directly rather than autoRefresh, so no spinner is shown.
        // showChapters still calls finishRefresh afterwards.
        requestChapters()
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
