/*
 * Shows a paged list of papers for one subject, with pull-to-refresh and load-more. newInstance
 * stores the subject id, type and purchased flag in the arguments, and initView reads them back,
 * builds the adapter and requests page 1. pageIndex is the shared state: refresh and selectSubject
 * reset it to 1, load-more raises it, and a failed later page rolls it back. showPapers reads
 * pageIndex to choose between replacing and appending rows, switches the empty-data view, and ends
 * both indicators.
 */
package com.drarovik.burn.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.drarovik.burn.adapter.PaperSimulationAdapter
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseFragment
import com.drarovik.burn.bean.PaperBean
import com.drarovik.burn.bean.SubjectBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.utils.ListUtils
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fgm_my_detail.*

/**
 * 卷子列表页面
 */
class PaperListFragment: BaseFragment(), com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, OnRefreshListener {
    private var subjectId: String? = null
    private var subjectType: String? = null
    var adapter: PaperSimulationAdapter? = null
    private lateinit var emptyWrapper: com.zhy.adapter.recyclerview.wrapper.EmptyWrapper<PaperSimulationAdapter>
    // A 1-based page number, set before each request. showPapers reads it to decide whether rows
    // are replaced (page 1) or appended.
    private var pageIndex = 1
    private var purchased : String = ""

    override fun loadData() {

    }

    override fun getLayoutId(): Int = R.layout.fgm_my_detail

    /**
     * 切换科目，重新加载列表
     */
    fun selectSubject(bean: SubjectBean) {
        subjectId = bean.id
        // Papers are unlocked only when purchased is exactly "1".
        adapter?.setUnlocked(bean.purchased == "1")
        pageIndex = 1
        loadPage(pageIndex)
    }

    companion object Factory {
        fun newInstance(simulate: SubjectBean, type: String) = PaperListFragment().apply {
            arguments = Bundle().apply {
                putString("subject_id", simulate.id)
                putString("type", type)
                putString("purchased", simulate.purchased)
            }
        }
    }

    override fun initView() {
        subjectId = arguments?.getString("subject_id", "")
        subjectType = arguments?.getString("type", "")
        // Requires arguments such as those set by newInstance. Without them this throws, and a
        // missing flag defaults to "0".
        purchased = arguments!!.getString("purchased", "0")
        rv_contents.layoutManager = LinearLayoutManager(mContext)
        adapter = PaperSimulationAdapter(mContext, purchased == "1",1)
        emptyWrapper = com.zhy.adapter.recyclerview.wrapper.EmptyWrapper(adapter)
        emptyWrapper.setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.empty_layout, rv_contents, false))
        rv_contents!!.adapter = adapter
        smartRefresh.setOnRefreshListener (this)
        smartRefresh.setOnLoadMoreListener(this)
        // The first page is requested directly here, not through a refresh gesture.
        loadPage(pageIndex)
    }

    private fun loadPage(page: Int) {
        OkGo.get<HttpResponse<List<PaperBean>>>("https://api.quizhub.example/app_api/Discover/paperList")
                .params(hashMapOf(
                        Pair("id", TopicClient.getInstance().productId),
                        Pair("app_random_id", App.getAgencyId()),
                        Pair("type", subjectType.toString()),
                        Pair("pageIndex", page.toString()),
                        Pair("subject_id", subjectId.toString())
                ))
                .tag(this)
                .execute(object : ApiCallback<HttpResponse<List<PaperBean>>>(mContext){
                    override fun onSuccess(response: Response<HttpResponse<List<PaperBean>>>?) {
                        showPapers(response?.body()?.data)
                    }

                    override fun onError(response: Response<HttpResponse<List<PaperBean>>>?) {
                        super.onError(response)
                        // A failed load-more asks for the same page next time.
                        if (page > 1) pageIndex = page - 1
                        // After the rollback, the error is shown as empty data. For example, a
                        // failed load of page 3 sets pageIndex back to 2, so the next load-more
                        // asks for page 3 again.
                        showPapers(null)
                    }
                })
    }

    private fun showPapers(data: List<PaperBean>?) {
        if (ListUtils.isEmpty(data)){
            // An empty first page clears the list and shows the empty view; an empty later page
            // keeps the rows already shown.
            if (pageIndex == 1) adapter?.replaceAll(data)
            // The empty view appears only when no rows remain. For example, an empty page 2 after
            // 10 rows leaves the view hidden.
            if(ListUtils.isEmpty(adapter?.datas)){
                ll_empty_data?.visibility= View.VISIBLE
            }
        } else {
            // Any data hides the empty view that an earlier empty result may have shown.
            ll_empty_data?.visibility= View.GONE
            if (pageIndex == 1){
                adapter!!.replaceAll(data)
            } else {
                adapter!!.addAll(data)
            }
        }
        // Both indicators are finished because showPapers serves refresh and load-more alike.
        smartRefresh.finishRefresh(0)
        smartRefresh.finishLoadMore()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The increment comes before the request, so showPapers sees the page being loaded and
        // appends its rows.
        pageIndex++
        loadPage(pageIndex)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Going back to page 1 makes showPapers replace the rows instead of appending them.
        pageIndex = 1
        loadPage(pageIndex)
    }
}
