/*
 * Shows one unpaged list of papers fetched over HTTP, with pull-to-refresh. initView sets up the
 * list and starts an automatic refresh, which reaches onRefresh and then requestPapers. The
 * success and error callbacks both end in showPapers, which fills or clears the adapter and stops
 * the refresh indicator. Each request is tagged with the fragment, so onDestroyView can cancel any
 * request still in flight.
 */
package com.drarovik.burn.fragment

import android.support.v7.widget.LinearLayoutManager
import com.drarovik.burn.adapter.PaperSimulationAdapter
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseFragment
import com.drarovik.burn.base.EmptyWrapperAdapter
import com.drarovik.burn.bean.PaperBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.utils.ListUtils
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.layout_common_list.*

class AllPapersFragment : BaseFragment(), OnRefreshListener {
    // Assigned in initView, which must run before any response reaches showPapers.
    private lateinit var mAdapter: EmptyWrapperAdapter<Any>

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestPapers()
    }

    override fun getLayoutId() = R.layout.layout_common_list

    override fun initView() {
        rv_content.layoutManager = LinearLayoutManager(mContext)
        mAdapter = EmptyWrapperAdapter(PaperSimulationAdapter(mContext, true))
        rv_content.adapter = mAdapter
        // Only one unpaged request is made, so load-more is turned off.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener(this)
        // autoRefresh calls onRefresh through the listener registered above, so the first request
        // starts here and loadData stays empty.
        refresh.autoRefresh()
    }

    override fun loadData() {
    }

    private fun requestPapers() {
        OkGo.get<HttpResponse<List<PaperBean>>>("https://api.quizhub.example/app_api/Discover/allInPapers")
                .tag(this)
                .params("id", TopicClient.getInstance().subjectId)
                .params("exam_id", App.getExamId())
                .params("app_random_id", App.getAgencyId())
                .execute(object : ApiCallback<HttpResponse<List<PaperBean>>>(mContext) {
                    override fun onSuccess(response: Response<HttpResponse<List<PaperBean>>>) {
                        showPapers(response.body().data)
                    }

                    override fun onError(response: Response<HttpResponse<List<PaperBean>>>) {
                        super.onError(response)
                        // A failed request is shown as an empty list, so the refresh indicator
                        // still finishes.
                        showPapers(null)
                    }
                })
    }

    private fun showPapers(data: List<PaperBean>?) {
        if (ListUtils.isEmpty(data)) {
            mAdapter.clearData()
        } else {
            mAdapter.setData(data)
        }
        refresh.finishRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling by tag stops pending callbacks from touching views after the view is
        // destroyed.
        OkGo.getInstance().cancelTag(this)
    }

    companion object Factory {
        fun newInstance() = AllPapersFragment()
    }
}
