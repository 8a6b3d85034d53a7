/*
 * Lists the user's messages and lets the user select and delete them. onCreate binds the views,
 * then installs listeners and the adapter, then starts a refresh, and that order matters because
 * the later steps dereference the bound views with !!. The refresh listener calls loadMessages,
 * and both the success and error paths end in updateList. The header button toggles edit mode, and
 * deleteSelected turns the checked beans into a bracketed id list for the delete request. A
 * successful delete leaves edit mode and refreshes the list again.
 */
package com.drarovik.burn.activity.me

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.drarovik.burn.adapter.NoticeAdapter
import com.drarovik.burn.app.App
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.bean.MsgBean
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.utils.ListUtils
import com.drarovik.burn.utils.Logger
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.view.NoDoubleClickListener
import com.drarovik.burn.view.SmartRefreshLayout
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_me_msg.*

/**
 * 我的消息
 */
class MeMsgAct : BaseActivity() {

    private var emptyView: LinearLayout? = null    //  空布局
    private var listView: ListView? = null
    private var deleteButton: TextView? = null
    // Both enterEditMode and exitEditMode flip this flag rather than assigning a fixed value.
    private var editMode = false
    private var refreshLayout: SmartRefreshLayout? = null  //  刷新控制器
    // Passed to NoticeAdapter in setupListeners; selection is read from each bean's ischeck, and
    // the empty view is decided from this list.
    private val messages = ArrayList<MsgBean.ListBean>()
    private var adapter: NoticeAdapter? = null
    override fun getContentView(): Int {
        return R.layout.activity_me_msg
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViews()
        setupListeners()
        refreshFromServer()
    }

    /**
     * 触发刷新逻辑
     */
    private fun refreshFromServer() {
        // The listener installed in setupListeners is what calls loadMessages, so this must run
        // after setupListeners.
        refreshLayout!!.autoRefresh()
    }

    /**
     * 删除
     */
    private fun deleteSelected() {
        val selectedMessages = ArrayList<MsgBean.ListBean>()
        for (position in messages.indices) {
            if (messages[position].ischeck) {
                selectedMessages.add(messages[position])
            }
        }
        if (selectedMessages.isEmpty()) {
            return
        }
        // For example, selected ids 3 and 7 give "[3,7]", and a single id 5 gives "[5]"; an empty
        // selection has already returned above.
        val builder = StringBuilder("[")
        for (index in selectedMessages.indices) {
            builder.append(selectedMessages[index].id)
            if (index == selectedMessages.size - 1) {
                builder.append("]")
            } else {
                builder.append(",")
            }
        }
        Logger.logDebug(builder.toString())
        requestDelete(builder.toString())
    }

    /**
     * 获取我的消息列表
     */
    private fun loadMessages() {
        val params = HttpParams()
        params.put("user_name", App.getUsername())
        params.put("uid", App.getUid())
        params.put("app_random_id", App.getAgencyId())
        // tag(this) labels the request with this activity so it can be cancelled by tag.
        OkGo.post<HttpResponse<MsgBean>>("https://api.quizhub.example/app/Notice/myMessage").tag(this) //
                .params(params) //
                .execute(object : ApiCallback<HttpResponse<MsgBean>>(mContext) {
                    override fun onSuccess(response: Response<HttpResponse<MsgBean>>?) {
                        // A missing body, data or list yields null, which updateList handles the
                        // same way as the error path.
                        val list = response?.body()?.data?.list
                        updateList(list)
                        // 为每条消息准备参数，但未发送请求
                        for (bean in list.orEmpty()) {
                            val messageParams = HttpParams()
                            messageParams.put("id", bean.id)
                            messageParams.put("uid", App.getUid())
                            messageParams.put("app_random_id", App.getAgencyId())
                        }
                    }

                    override fun onError(response: Response<HttpResponse<MsgBean>>?) {
                        super.onError(response)
                        updateList(null)
                    }
                })
    }

    /**
     * 更新列表
     */
    private fun updateList(list: List<MsgBean.ListBean>?) {
        // 处理刷新控制器
        if (refreshLayout!!.isRefreshing) {
            refreshLayout!!.finishRefresh()
        }
        adapter!!.setItems(list)
        // 设置空布局显示
        emptyView!!.visibility = if (ListUtils.isEmpty(messages)) View.VISIBLE else View.GONE
    }

    private fun requestDelete(ids: String) {
        val params = HashMap<String, String>()
        params["ids"] = ids
        params["app_random_id"] = App.getAgencyId()
        OkGo.post<HttpResponse<Any>>("https://api.quizhub.example/app/Notice/logicDel")
                .tag(this) //
                .params(params) //
                .execute(object : ApiCallback<HttpResponse<Any>>(mContext, true) {
                    override fun onSuccess(response: Response<HttpResponse<Any>>?) {
                        // A null success flag is passed through unchanged, and onError always
                        // passes false.
                        onDeleteResult(response?.body()?.success)
                    }

                    override fun onError(response: Response<HttpResponse<Any>>?) {
                        super.onError(response)
                        onDeleteResult(false)
                    }
                })
    }

    private fun onDeleteResult(result: Boolean?) {
        // On success, the selection is cleared, edit mode ends, and a new refresh reloads the list
        // from the server.
        if (result!!) {
            adapter!!.reset() //清空已选
            exitEditMode()
            refreshLayout!!.autoRefresh()
            ToastUtils.show("删除成功")
        } else {
            ToastUtils.show("删除失败")
        }
    }

    /**
     * 监听事件处理
     */
    private fun setupListeners() {
        refreshLayout!!.setEnableLoadMore(false)
        refreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                loadMessages()
            }
        })
        iv_back_left.setOnClickListener { finish() }
        tv_back_right.setOnClickListener(View.OnClickListener {
            // With no messages, tapping the header button does nothing, so edit mode cannot be
            // entered on an empty list.
            if (ListUtils.isEmpty(messages)) return@OnClickListener
            if (!editMode) {
                enterEditMode()
            } else {
                exitEditMode()
            }
        })
        // Delete runs through NoDoubleClickListener's onNoDoubleClick callback.
        deleteButton!!.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                deleteSelected()
            }
        })
        // Item taps have no action; selection happens through the adapter's edit mode.
        listView!!.onItemClickListener = NoOpItemClickListener
        adapter = NoticeAdapter(mContext, messages)
        listView!!.adapter = adapter
    }

    /**
     * 退出编辑模式
     */
    private fun exitEditMode() {
        tv_back_right.text = "删除"
        // Unchecks every bean, so the next time edit mode is entered it starts with nothing
        // selected.
        clearSelection()
        deleteButton!!.visibility = View.GONE
        adapter!!.setEditMode(false)
        editMode = !editMode
    }

    /**
     * 进入编辑模式
     */
    private fun enterEditMode() {
        tv_back_right.text = "取消"
        deleteButton!!.visibility = View.VISIBLE
        adapter!!.setEditMode(true)
        editMode = !editMode
    }

    private fun clearSelection() {
        for (i in messages.indices) {
            messages[i].ischeck = false
        }
    }

    /**
     * 绑定布局组件
     */
    private fun bindViews() {
        // Must run before setupListeners and refreshFromServer, which dereference these fields
        // with !!.
        emptyView = findViewById<LinearLayout>(R.id.ll_nodata)
        listView = findViewById(R.id.listview)
        deleteButton = findViewById<TextView>(R.id.tv_del)
        refreshLayout = findViewById(R.id.refresh)
    }
}
