/*
 * Shows a subject's chapter groups in a pull-to-refresh list and lets the user reopen the last
 * practiced chapter. lazyLoad, run from onViewCreated, puts ChapterAdapter3 inside an
 * EmptyWrapperAdapter and registers this fragment as the refresh and click listener. Each onResume
 * then triggers a refresh, which fetches moduleList for subjectId. Both network callbacks end in
 * showChapters, which refills the shared resultList, marks which group is expanded and toggles the
 * last-record bar. The continue button loads the stored last record into the TopicClient instance
 * and then opens TopicActivity.
 */
package com.drarovik.burn.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.adapter.ChapterAdapter3
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseFragment
import com.drarovik.burn.base.EmptyWrapperAdapter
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
import kotlinx.android.synthetic.main.layout_chapter_table.*

class ChapterTableFragment: BaseFragment(), View.OnClickListener, OnRefreshListener {
    companion object {
        /**
         * Only the subject id is stored, and initView reads it back under the same "subject_id"
         * key.
         */
        fun newInstance(subject: SubjectBean) : ChapterTableFragment {
            return ChapterTableFragment().apply { arguments = Bundle().apply {
                putString("subject_id", subject.id)
            } }
        }
    }
    // Sent as subject_id with every request and handed to ChapterAdapter3 and TopicClient. It
    // stays empty until initView copies it from the arguments.
    private var subjectId = ""

    override fun getLayoutId(): Int {
        return R.layout.layout_chapter_table
    }

    override fun loadData() {
    }
    private var adapter: EmptyWrapperAdapter<Any>? = null
    private var practiceBean: ChapterPracticeBean? = null
    // Handed to ChapterAdapter3 in lazyLoad and afterwards only cleared and refilled, never
    // reassigned, so the instance given to the adapter stays the one being updated.
    private var resultList = ArrayList<ChapterPracticeResult>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lazyLoad()
    }
    override fun initView() {
        subjectId = arguments!!.getString("subject_id")

    }

    override fun onResume() {
        super.onResume()
        refreshChapters()

    }

    private fun refreshChapters(){
        // autoRefresh reaches requestChapters through the listener that lazyLoad registers.
        // onViewCreated runs before onResume, so the listener is already in place.
        refresh?.autoRefresh()
    }

    // Builds the list once per view. resultList is still empty here and is filled later by
    // showChapters, so nothing is fetched in this method.
    fun lazyLoad() {
        var chapterAdapter: ChapterAdapter3? = null
        rv_content?.layoutManager = LinearLayoutManager(mContext)
        chapterAdapter = ChapterAdapter3(mContext, resultList, 0, subjectId)
        adapter = EmptyWrapperAdapter(chapterAdapter)
        // The wrapper is what the RecyclerView holds, so changes reported by ChapterAdapter3 are
        // passed on through the wrapper.
        chapterAdapter.setListener(object : ChapterAdapter3.ChangeListener {
            override fun onChange() {
                adapter?.notifyDataSetChanged()
            }

        }
        )
        rv_content?.adapter = adapter
        refresh?.setOnRefreshListener(this)
        // Load-more is off because moduleList is fetched whole on each refresh, with no paging
        // parameter.
        refresh?.setEnableLoadMore(false)
        continue_last_record.setOnClickListener(this)


    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestChapters()
    }

    private fun requestChapters(){
        OkGo.get<HttpResponse<ChapterPracticeBean>>("https://api.quizbank.example/app/ModuleExercise/moduleList")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("subject_id", subjectId)
                .execute(object : ApiCallback<HttpResponse<ChapterPracticeBean>>(mContext) {
                    override fun onSuccess(response: Response<HttpResponse<ChapterPracticeBean>>?) {
                        val data = response?.body()?.data
                        showChapters(data,null)
                    }

                    override fun onError(response: Response<HttpResponse<ChapterPracticeBean>>?) {
                        super.onError(response)
                        // The exception message may be null. In that case showChapters shows no
                        // toast but still clears the list.
                        showChapters(null,response?.exception?.message)

                    }
        })
    }

    @SuppressLint("SetTextI18n") private fun showChapters(bean: ChapterPracticeBean?,errorMessage:String?) {
        // This runs first on both paths, so the refresh spinner stops even when the request fails.
        refresh?.finishRefresh()

        if (errorMessage != null) {
            ToastUtils.show(errorMessage)
        }
        practiceBean = bean
        resultList.clear()
        // Expand the group holding the last practiced chapter, or the first group if there is none
        if (practiceBean?.last?.know_id==null){
            if (practiceBean?.list==null || practiceBean!!.list.size==0){

            }else{
                practiceBean?.list?.get(0)?.isExpansion=true
            }
        }else{
            // A non-null know_id means practiceBean is non-null here. Each group whose children
            // include that id is expanded, and other groups keep the flag they were parsed with.
            // Example: with groups A (children 1, 2) and B (child 3) and know_id 3, only B is
            // expanded.
            for (result in practiceBean!!.list) {
                Log.d("result!!.list","result!!.list   "+result)
                for (child in result.child) {
                    if (child.id == practiceBean?.last?.know_id){
                        result.isExpansion=true
                    }
                }
            }
        }

        if (!ListUtils.isEmpty(practiceBean)) {
            // let skips a null list, so a bean without a list adds no rows.
            practiceBean?.list?.let { resultList.addAll(it) }
        }

        adapter?.notifyDataSetChanged()
        // The bar shows only when a last record exists and ListUtils.isEmpty does not report its
        // id as empty. Its label puts lx_name after a fixed prefix.
        if (ListUtils.isEmpty(if (practiceBean == null || practiceBean?.last == null) null else practiceBean?.last!!.id)) {
            last_layout?.visibility = View.GONE
        } else {
            last_layout?.visibility = View.VISIBLE
            last_know_name.text = "上次做到:" + practiceBean!!.last!!.lx_name
        }
    }
    override fun onClick(v: View) {
        if (v.id == R.id.continue_last_record) {
            val bean = practiceBean?.last
            // Passes the record stored by the latest showChapters. The non-null assertion expects
            // a last record to be present when the button is pressed.
            openLastRecord(bean!!)
        }
    }

    private fun openLastRecord(bean: LastChapterPracticeRecordBean) {
        // The knowledge id, the record's status as again and its id as record_id become the
        // parameters for the chapter paper URL set below.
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
        // The Intent carries no extras. The practice setup is held by the
        // TopicClient.getInstance() object, so the builder chain above has to run before this
        // call.
        mContext.startActivity(Intent(mContext, TopicActivity::class.java))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
