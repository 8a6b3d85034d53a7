/*
 * Shows a subject's error-prone practice chapters in a pull-to-refresh list. newInstance stores
 * the subject id in the arguments, and initView reads it into subjectId. onViewCreated then builds
 * the list with that id, so initView must run first or the lateinit access throws. loadData2
 * starts a refresh whose listener calls requestData, and both the success and error callbacks go
 * through showResults, which refills the shared results list and redraws. Requests are tagged with
 * the fragment so that onDestroyView can cancel them.
 */
package com.drarovik.burn.activity.practise

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.drarovik.burn.adapter.ChapterAdapter2
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseFragment
import com.drarovik.burn.base.EmptyWrapperAdapter
import com.drarovik.burn.bean.ChapterPracticeResult
import com.drarovik.burn.bean.SubjectBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_easy_wrong.*

/**
 * 易错易混
 */
class EasyWrongFragment : BaseFragment(), OnRefreshListener {


    override fun initData() = Unit
    private lateinit var subjectId: String
    private var wrapperAdapter: EmptyWrapperAdapter<Any>? = null
    private lateinit var adapter: ChapterAdapter2
    private val results = ArrayList<ChapterPracticeResult>()

    override fun getLayoutId(): Int = R.layout.fragment_easy_wrong

    fun lazyLoad() {
        rv_content.layoutManager = LinearLayoutManager(mContext)
        // The inner adapter is given the same results list that showResults refills, so later
        // changes reach it without building a new adapter.
        adapter = ChapterAdapter2(mContext, results, 0, subjectId)
        val emptyView = View.inflate(activity, R.layout.empty_layout, null)
        emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        wrapperAdapter = EmptyWrapperAdapter(adapter, emptyView)
        // The RecyclerView holds the wrapper, not the inner adapter, which is why showResults
        // notifies the wrapper.
        rv_content.adapter = wrapperAdapter
        refresh.setOnRefreshListener(this)
        // Only pull-to-refresh is used; there is no paging.
        refresh.setEnableLoadMore(false)

    }

    override fun initView() {
        subjectId = arguments!!.getString("subject_id")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lazyLoad()
    }

    override fun loadData2() {
        super.loadData2()
        // autoRefresh makes the layout call onRefresh, which sends the request, so this line is
        // what starts the first load.
        refresh.autoRefresh()
    }

    companion object Factory {
        fun newInstance(subject: SubjectBean) = EasyWrongFragment().also {
            it.arguments = Bundle().also {
                it.putString("subject_id", subject.id)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending requests tagged with this fragment so their callbacks do not touch views
        // after the views are gone.
        OkGo.getInstance().cancelTag(this)
    }

    private fun requestData() {
        OkGo.get<HttpResponse<List<ChapterPracticeResult>>>("https://api.questionbank.example/app/ErrorProne/index")
                .tag(this)
                .params("id", subjectId)
                .params("app_random_id", App.getAgencyId())
                .execute(object : ApiCallback<HttpResponse<List<ChapterPracticeResult>>>(activity) {
                    override fun onSuccess(response: Response<HttpResponse<List<ChapterPracticeResult>>>?) {
                        // A null response or a null body passes null, which leaves the list empty.
                        showResults(response?.run { body()?.data }, null)
                    }

                    override fun onError(response: Response<HttpResponse<List<ChapterPracticeResult>>>?) {
                        // Only the exception message is passed on, and the list is cleared the
                        // same way as for an empty result.
                        showResults(null, response?.run { exception?.message })
                    }
                })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData()
    }

    @SuppressLint("SetTextI18n")
    private fun showResults(chapterPracticeResults: List<ChapterPracticeResult>?, msg: String?) {
        // Ends the refresh animation whether the request succeeded or failed.
        refresh.finishRefresh()
        ToastUtils.show(msg)
        with(results) {
            // The list is cleared before the null check, so an error removes the rows shown
            // earlier instead of keeping them.
            clear()
            if (chapterPracticeResults != null) {
                addAll(chapterPracticeResults)
            }
            wrapperAdapter?.notifyDataSetChanged()
        }
    }
}
