/*
 * Drives a home screen that stacks a banner carousel, a search entry, a title row and a product
 * list inside one vlayout RecyclerView, plus a popup for picking an exam type. onCreateView caches
 * the inflated root, then onViewCreated runs initState, setupViews and setupChannel in that order,
 * because the auto-refresh in setupChannel triggers the refresh listener from setupViews, and that
 * listener notifies adapters built in initState. Network callbacks refill the shared lists
 * productList and bannerList and then notify their section adapters, while exam types go to the
 * popup's adapter. EventBus events from elsewhere switch the current type and refresh, or reload
 * exam types.
 */
package com.drarovik.burn.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.drarovik.burn.adapter.PaperAdapter
import com.drarovik.burn.adapter.TestTypeAdapter
import com.drarovik.burn.activity.LoginAct
import com.drarovik.burn.activity.MainTabAct
import com.drarovik.burn.activity.SearchActivity
import com.drarovik.burn.activity.WebAct
import com.drarovik.burn.activity.me.MeOrderAct
import com.drarovik.burn.app.App
import com.drarovik.burn.base.EmptyWrapperAdapter
import com.drarovik.burn.base.SingleItemAdapter
import com.drarovik.burn.bean.BannerBean
import com.drarovik.burn.bean.QuestionBankResult
import com.drarovik.burn.bean.TheTestTypeResult
import com.drarovik.burn.event.SimpleEvent
import com.drarovik.burn.event.TextEvent
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.utils.ListUtils
import com.drarovik.burn.utils.PackageUtil
import com.drarovik.burn.utils.SharedPrefUtil
import com.drarovik.burn.utils.img.GlideImageLoader
import com.drarovik.burn.view.NoDoubleClickListener
import com.drarovik.burn.view.SmartRefreshLayout
import com.drarovik.burn.view.dialog.SupportPopupWindow
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.youth.banner.Banner

import java.util.LinkedList

import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页模块2
 */
class HomeFragment2 : Fragment(), com.youth.banner.listener.OnBannerListener {

    /**
     * Exam type groups for the popup list, handed to TestTypeAdapter; later loads replace its data
     * through examTypeAdapter.setData.
     */
    private val examTypes: ArrayList<TheTestTypeResult> = ArrayList()
    /**
     * Name shown in the top title, seeded from the "thetype" preference and replaced by an enabled
     * TextEvent.
     */
    private var currentType: String = ""
    /**
     * Backing list shared by reference with PaperAdapter, so clearing and refilling it followed by
     * notifyDataSetChanged updates the product section.
     */
    private val productList: ArrayList<QuestionBankResult> = ArrayList()
    /**
     * Decides which label the next title tap shows: true shows "考试类别", false shows
     * App.getTheType(); the popup's dismiss listener resets it to true.
     */
    private var canToggleType = true
    /**
     * Images handed to the Banner; OnBannerClick indexes into it by position, so it must stay in
     * step with what the Banner was given.
     */
    private val bannerList: ArrayList<BannerBean> = arrayListOf()
    /**
     * Channel read from the manifest meta-data; for "acburn" and "tcburn" the title tap does
     * nothing and the triangle icon is hidden.
     */
    private var channel: String = ""

    /**
     * Section adapters in display order; DelegateAdapter renders them top to bottom in the order
     * they were added.
     */
    private lateinit var adapters: MutableList<DelegateAdapter.Adapter<*>>
    private lateinit var layoutManager: VirtualLayoutManager
    private lateinit var bannerAdapter: DelegateAdapter.Adapter<*>
    private lateinit var productAdapter: DelegateAdapter.Adapter<*>
    /**
     * Assigned in setupViews, which runs before the first fetchExamTypes from setupChannel
     * dereferences it with !!.
     */
    private var examTypeAdapter: EmptyWrapperAdapter<Any>? = null
    /**
     * Created on the first showTypePopup and reused on every later one.
     */
    private var typePopup: SupportPopupWindow? = null
    /**
     * Kept across view destruction so a recreated view reuses the same inflated layout.
     */
    private var rootView: View? = null

    /**
     * An enabled event adopts its name as the current type and auto-refreshes so products and
     * banners reload; the popup is closed whether or not the event is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlerEvent(event: TextEvent) {
        if (event.enabled) {
            currentType = event.name
            val tvTopName = view!!.findViewById<TextView>(R.id.tv_top_name)
            tvTopName.text = currentType
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
        if (typePopup != null) {
            if (typePopup!!.isShowing) {
                typePopup!!.dismiss()
            }
        }
    }

    /**
     * Success replaces the list (left empty on null data), an error empties it, and onFinish
     * notifies the banner adapter in both cases so bindItem reruns and re-feeds the Banner; the
     * tag lets onDestroyView cancel the request.
     */
    private fun fetchBanners() {
        OkGo.get<HttpResponse<List<BannerBean>>>("https://api.quizbank.example/app/Basic/shoppingCentreBanners")
                .tag(this)
                .params("exam_id", App.getExamId())
                .execute(object : ApiCallback<HttpResponse<List<BannerBean>>>(activity) {
                    override fun onSuccess(response: Response<HttpResponse<List<BannerBean>>>?) {
                        bannerList.clear()
                        val data = response?.body()?.data
                        if (data != null) {
                            bannerList.addAll(data)
                        }
                    }

                    override fun onError(response: Response<HttpResponse<List<BannerBean>>>?) {
                        super.onError(response)
                        bannerList.clear()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        bannerAdapter.notifyDataSetChanged()
                    }
                })
    }

    override fun OnBannerClick(position: Int) {
        SharedPrefUtil.recordEvent("banner_view_shopping", "0")
        WebAct.start(activity!!, bannerList[position].link, null)
    }

    /**
     * Only stops the carousel; banner.start() is called again from the banner adapter's bindItem.
     */
    override fun onStop() {
        super.onStop()
        val banner: Banner? = view?.findViewById(R.id.banner)
        banner?.stopAutoPlay()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The guard matters because onDestroyView unregisters while the cached rootView survives,
        // and EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (rootView == null) {
            rootView = inflater!!.inflate(R.layout.fgm_main_discover, null)
        }
        // A reused rootView may still be attached to its old container, and a view with a parent
        // cannot be added elsewhere, so it is detached first.
        val parent = rootView!!.parent as ViewGroup?
        if (parent != null) {
            parent.removeView(rootView)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initState must come first: it creates the adapters that the refresh callbacks notify.
        initState()
        setupViews()
        setupChannel()
    }

    private fun setupChannel() {
        channel = PackageUtil.getAppMetaData(context, "UMENG_CHANNEL")
        fetchExamTypes()
        // autoRefresh fires the listener set in setupViews, which loads both products and banners.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        when (channel) {
            "acburn", "tcburn" -> view!!.findViewById<ImageView>(R.id.iv_sanjiao).visibility = View.GONE
        }
    }

    private fun setupViews() {
        // Shown by EmptyWrapperAdapter while the exam type list is empty; tapping its tip retries
        // fetchExamTypes.
        val emptyView = View.inflate(activity, R.layout.empty_layout, null)
        emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val tvEmptyTip = emptyView.findViewById<TextView>(R.id.tv_empty_tip)
        tvEmptyTip.text = "点击刷新"
        tvEmptyTip.setOnClickListener {
            fetchExamTypes()
        }
        examTypeAdapter = EmptyWrapperAdapter(TestTypeAdapter(activity, "2", examTypes), emptyView)

        val tvTopName = view!!.findViewById<TextView>(R.id.tv_top_name)
        tvTopName.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // Trace: on the first tap the popup is created and canToggleType is true, so the
                // label becomes "考试类别" and the flag turns false; once the popup is dismissed, its
                // listener restores the type name and sets the flag back to true.
                if (channel != "tcburn" && channel != "acburn") {
                    showTypePopup(v)
                    val tvTopName = view!!.findViewById<TextView>(R.id.tv_top_name)
                    tvTopName.text = (if (canToggleType) "考试类别" else App.getTheType())
                    canToggleType = !canToggleType
                }
            }
        })

        val llDD = view!!.findViewById<LinearLayout>(R.id.ll_dd)
        llDD.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // A blank uid sends the user to login, otherwise to the order list.
                if (StringUtils.isBlank(App.getUid())) {
                    val i = Intent(activity, LoginAct::class.java)
                    activity!!.startActivity(i)
                } else {
                    val i = Intent(activity, MeOrderAct::class.java)
                    activity!!.startActivity(i)
                }
            }
        })
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Every pull or autoRefresh reloads both sections; only fetchProductList ends the refresh
        // animation.
        refreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(layout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                fetchProductList()
                fetchBanners()
            }
        })
    }

    private fun initState() {
        adapters = LinkedList()
        setupAdapters()
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The page is refresh-only; all products arrive in one request.
        refreshLayout.setEnableLoadMore(false)
        currentType = SharedPrefUtil.getInstance(context).getString("thetype")
        val tvTopName = view!!.findViewById<TextView>(R.id.tv_top_name)
        tvTopName.text = currentType
    }

    /**
     * Builds the VirtualLayoutManager and a shared view pool. The pool caps at 1 the view types 1
     * to 3, which the three single-item sections pass as their last argument, and allows 80 of
     * type 4, which PaperAdapter receives.
     */
    fun setupRecyclerView(recyclerView: RecyclerView): DelegateAdapter {
        layoutManager = VirtualLayoutManager(context!!)
        recyclerView.layoutManager = layoutManager
        val viewPool = RecyclerView.RecycledViewPool()
        recyclerView.setRecycledViewPool(viewPool)
        //设置公共的ViewPool，并限定各 ViewType 的最大缓存数量
        viewPool.setMaxRecycledViews(1, 1)
        viewPool.setMaxRecycledViews(2, 1)
        viewPool.setMaxRecycledViews(3, 1)
        viewPool.setMaxRecycledViews(4, 80)
        // With the second argument true, DelegateAdapter uses each adapter's view types directly,
        // so they must not collide across sections.
        val adapter = DelegateAdapter(layoutManager, true)
        recyclerView.adapter = adapter
        return adapter
    }

    /**
     * Section order is banner, search, title, products; that is the order shown on screen.
     */
    private fun setupAdapters() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rv_content)
        val delegateAdapter = setupRecyclerView(recyclerView)
        bannerAdapter = createBannerAdapter()
        adapters.add(bannerAdapter)
        val searchAdapter = createSearchAdapter()
        adapters.add(searchAdapter)
        val titleAdapter = createTitleAdapter()
        adapters.add(titleAdapter)
        productAdapter = createProductAdapter()
        adapters.add(productAdapter)
        delegateAdapter.setAdapters(adapters)
        view!!.findViewById<RecyclerView>(R.id.rv_content).requestLayout()
    }

    private fun createProductAdapter(): DelegateAdapter.Adapter<*> {
        return PaperAdapter(context!!, com.alibaba.android.vlayout.layout.LinearLayoutHelper(), productList, 4)
    }

    private fun createTitleAdapter(): DelegateAdapter.Adapter<*> {
        val layoutHelper = com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        // The practice button logs an event and switches the host to tab 0; the cast assumes the
        // fragment lives in MainTabAct.
        return object : SingleItemAdapter(context, layoutHelper, R.layout.include_product_title_layout, 1, 3) {
            // Routes the RecyclerView binding to bindItem with the holder type SingleItemAdapter
            // expects.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                    bindItem(holder as com.zhy.adapter.recyclerview.base.ViewHolder, position)

            override fun bindItem(holder: com.zhy.adapter.recyclerview.base.ViewHolder, position: Int) {
                super.bindItem(holder, position)
                val tvPractice = holder.getView<View>(R.id.sb_practice)
                tvPractice.setOnClickListener {
                    SharedPrefUtil.recordEvent("my_product", "0")
                    (activity as MainTabAct).selectTab(0)
                }
            }
        }
    }

    private fun createSearchAdapter(): DelegateAdapter.Adapter<*> {
        val layoutHelper = com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        return object : SingleItemAdapter(context, layoutHelper, R.layout.include_search_layout, 1, 2) {
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                    bindItem(holder as com.zhy.adapter.recyclerview.base.ViewHolder, position)

            override fun bindItem(holder: com.zhy.adapter.recyclerview.base.ViewHolder, position: Int) {
                super.bindItem(holder, position)
                // Opens search and logs a "search" event on each tap.
                val llSearch = holder.getView<View>(R.id.ll_search)
                llSearch.setOnClickListener {
                    SearchActivity.start(context)
                    SharedPrefUtil.recordEvent("search", "0")
                }
            }
        }
    }

    private fun createBannerAdapter(): DelegateAdapter.Adapter<*> {
        val layoutHelper = com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        return object : SingleItemAdapter(context, layoutHelper, R.layout.include_banner_layout, 1, 1) {
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                    bindItem(holder as com.zhy.adapter.recyclerview.base.ViewHolder, position)

            // Runs again on every notifyDataSetChanged from fetchBanners, so listener, image
            // loader and images are reset each time.
            override fun bindItem(holder: com.zhy.adapter.recyclerview.base.ViewHolder, position: Int) {
                super.bindItem(holder, position)
                val banner = holder.getView<View>(R.id.banner) as Banner
                banner.setOnBannerListener(this@HomeFragment2)
                banner.setImageLoader(GlideImageLoader())
                // 没有轮播数据时放入一个空的占位项
                if (ListUtils.isEmpty(bannerList)) {
                    // fetchBanners clears the list before refilling it, so this placeholder is
                    // dropped on the next load.
                    bannerList.add(BannerBean("", ""))
                }
                banner.setImages(bannerList)
                banner.start()
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showTypePopup(v: View) {
        // Calling dismiss fires the dismiss listener, so canToggleType is already true again when
        // the title click handler reads it right after this call.
        if (typePopup != null) {
            typePopup!!.dismiss()
            typePopup!!.showAsDropDown(v)
        } else {
            val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val popupView = inflater.inflate(R.layout.layout_home_pop_type, null) as ViewGroup
            val recyclerView = popupView.findViewById<RecyclerView>(R.id.rv_examselect)
            recyclerView.setLayoutManager(LinearLayoutManager(activity))
            recyclerView.setAdapter(examTypeAdapter)
            // Full-screen popup, so its root view covers the screen below the anchor.
            typePopup = SupportPopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The menu key closes an open popup and consumes the key; other keys pass through.
            popupView.setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (typePopup!!.isShowing) {
                        typePopup!!.dismiss()
                        return@setOnKeyListener true
                    }
                }
                false
            }
            // Touches that reach the root rather than being consumed by the list close the popup;
            // returning false leaves normal handling in place.
            popupView.setOnTouchListener { v, event ->
                if (typePopup!!.isShowing) {
                    typePopup!!.dismiss()
                }
                false
            }
            // Resets the toggle and restores the type name whether the popup closed by touch, key
            // or a TextEvent.
            typePopup!!.setOnDismissListener {
                canToggleType = true
                view?.findViewById<TextView>(R.id.tv_top_name)?.text = App.getTheType()
            }

            typePopup!!.setFocusable(true)
            typePopup!!.setOutsideTouchable(true)
            // On older platform versions a PopupWindow only closes on outside touches or back when
            // a background is set.
            typePopup!!.setBackgroundDrawable(BitmapDrawable())
            typePopup!!.showAsDropDown(v)
        }
    }

    private fun fetchExamTypes() {
        val params: MutableMap<String, String> = HashMap()
        // The agency id is sent only when non-empty.
        if (!TextUtils.isEmpty(App.getAgencyId())) {
            params["app_random_id"] = App.getAgencyId()
        }
        OkGo.post<HttpResponse<List<TheTestTypeResult>>>("https://api.quizbank.example/app/basic/get_exam")
                .params(params)
                .tag(this)
                .execute(object : ApiCallback<HttpResponse<List<TheTestTypeResult>>>(context) {
                    override fun onSuccess(response: Response<HttpResponse<List<TheTestTypeResult>>>) {
                        val data = response.body().data
                        examTypeAdapter!!.setData(data)

                        // For each group whose name contains "已购买", its exam ids are joined with a
                        // trailing "_", e.g. ids 3 and 7 give "3_7_", and an empty group stores
                        // ""; without such a group the stored value is left unchanged.
                        for (item in data) {
                            val name = item.name
                            if (name.contains("已购买")) {
                                if (item.exam.size > 0) {
                                    var bought = ""
                                    for (exam in item.exam) {
                                        bought = bought + exam.id + "_"
                                    }
                                    SharedPrefUtil.getInstance().putString("bought_exams", bought)
                                } else {
                                    SharedPrefUtil.getInstance().putString("bought_exams", "")
                                }
                            }
                        }
                    }
                })
    }

    /**
     * exam_id is always sent, the agency id only when present; success replaces productList, error
     * empties it.
     */
    private fun fetchProductList() {
        val params: MutableMap<String, String> = HashMap()
        params["exam_id"] = App.getExamId()
        if (!ListUtils.isEmpty(App.getAgencyId())) {
            params["app_random_id"] = App.getAgencyId()
        }
        OkGo.post<HttpResponse<List<QuestionBankResult>>>("https://api.quizbank.example/app/basic/userProductList")
                .params(params)
                .tag(this)
                .execute(object : ApiCallback<HttpResponse<List<QuestionBankResult>>>(context) {
                    override fun onSuccess(response: Response<HttpResponse<List<QuestionBankResult>>>) {
                        productList.clear()
                        val products = response.body()?.data
                        if (products != null) {
                            productList.addAll(products)
                        }
                    }

                    override fun onError(response: Response<HttpResponse<List<QuestionBankResult>>>) {
                        super.onError(response)
                        productList.clear()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Ends the refresh animation with no delay, then redraws the product
                        // section with whatever the list now holds.
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(0)
                        productAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Unregistering here pairs with the guarded register in onCreateView; cancelTag stops
     * in-flight requests tagged with this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, this)
    }

    /**
     * Any SimpleEvent reloads exam types, which rewrites the stored "bought_exams" value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payEvent(event: SimpleEvent) {
        fetchExamTypes()
    }

    companion object {
    }
}
