/*
 * Lists papers saved in OfflinePaperCache and lets the user delete some of them.
 * OfflinePaperAdapter is wrapped in EmptyWrapperAdapter and attached to rv_content before loadData
 * fills it, so initRecyclerView must run first or offlineAdapter is still uninitialized. The right
 * header button toggles edit mode, which shows the choose-all row and the delete button and tells
 * the inner adapter to show selection. Selection and deletion act on the inner adapter, and every
 * change is followed by a refresh of the wrapper, which is the adapter the list actually uses.
 */
package com.drarovik.burn.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.drarovik.burn.adapter.OfflinePaperAdapter
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.base.EmptyWrapperAdapter
import com.drarovik.burn.bean.PaperBean
import com.drarovik.burn.utils.OfflinePaperCache
import com.drarovik.tcburn.R
import kotlinx.android.synthetic.main.activity_offline.*

class OfflineActivity : BaseActivity() {
    // lateinit, set only in initRecyclerView. Reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var offlineAdapter: EmptyWrapperAdapter<PaperBean>
    // false means browsing and true means choosing papers to delete.
    private var editMode = false

    override fun getContentView(): Int = R.layout.activity_offline

    override fun initEvery() {
        initRecyclerView()
        loadData()
    }

    private fun loadData() {
        offlineAdapter.addAll(OfflinePaperCache.getInstance().loadPapers())
    }

    private fun initRecyclerView() {
        offlineAdapter = EmptyWrapperAdapter(OfflinePaperAdapter(this))
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = offlineAdapter
        iv_back_left.setOnClickListener { finish() }
        // Each toggle first clears all selections, so entering or leaving edit mode starts with
        // nothing checked. The button reads 取消 in edit mode and 删除 otherwise.
        tv_back_right.setOnClickListener {
            editMode = !editMode
            tv_back_right.text = if (editMode) "取消" else "删除"
            ll_choose_all.visibility = if (editMode) View.VISIBLE else View.GONE
            btn_delete.visibility = if (editMode) View.VISIBLE else View.GONE
            (offlineAdapter.innerAdapter as OfflinePaperAdapter).selectAll(false)
            (offlineAdapter.innerAdapter as OfflinePaperAdapter).setShowOffline(editMode)
            offlineAdapter.notifyDataSetChanged()
        }
        ll_choose_all.setOnClickListener {
            val inner = offlineAdapter.innerAdapter as OfflinePaperAdapter
            // Flips the whole list: if every paper is checked they are all unchecked, otherwise
            // all are checked. The icon is then chosen from the new allChecked value.
            inner.selectAll(!inner.allChecked)
            offlineAdapter.notifyDataSetChanged()
            iv_all.setImageResource(if (inner.allChecked) R.mipmap.hover_gx else R.mipmap.mr_wgx)
        }
        btn_delete.setOnClickListener {
            (offlineAdapter.innerAdapter as OfflinePaperAdapter).deleteChecked()
            // The refresh goes to the wrapper, since that is the adapter set on rv_content.
            offlineAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, OfflineActivity::class.java))
        }
    }
}
