/*
 * Shows an answer sheet for the current topics and lets the user jump to one of them. initEvery
 * reads the page and type extras first, because updateStatusViews and loadSheets both branch on
 * sheetType. loadSheets asks TopicHelper for the topics grouped by type. For each group it adds a
 * one-row title adapter followed by a five-column grid adapter, and all of them go to one
 * DelegateAdapter on a VirtualLayoutManager. Tapping a number posts a TopicJumpEvent with that
 * topic's index on the default EventBus and closes the screen.
 */
package com.drarovik.burn.activity.practise

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.blankj.utilcode.util.SizeUtils
import com.drarovik.burn.base.BaseActivity
import com.drarovik.burn.base.SingleItemAdapter
import com.drarovik.burn.topic.TopicBean
import com.drarovik.burn.topic.TopicHelper
import com.drarovik.burn.topic.TopicJumpEvent
import com.drarovik.burn.view.CircleTextImageView
import com.drarovik.burn.view.NoDoubleClickListener
import com.drarovik.tcburn.R
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_chapter_sheet.*
import java.util.LinkedList

// 答题卡
class TopicSheetAct : BaseActivity() {
    private var pageIndex: Int = 0
    private lateinit var adapters: MutableList<DelegateAdapter.Adapter<*>>
    // 1 显示对错状态，其他显示是否已做
    private var sheetType: Int = 1

    override fun getContentView() = R.layout.activity_chapter_sheet

    private fun updateStatusViews() {
        // Type 1 shows the correct, wrong and not-done legend entries; any other type shows done
        // and not-done.
        if (1 == sheetType) {
            tv_correct.visibility = View.VISIBLE
            tv_error.visibility = View.VISIBLE

            tv_done.visibility = View.GONE
            tv_nodone.visibility = View.VISIBLE
        } else {
            tv_correct.visibility = View.GONE
            tv_error.visibility = View.GONE

            tv_done.visibility = View.VISIBLE
            tv_nodone.visibility = View.VISIBLE
        }
    }

    private fun setupListeners() {
        iv_back_left.setOnClickListener { finish() }
        btn_cancel.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })

        // adapters is lateinit and must be created here, before loadSheets adds to it.
        adapters = LinkedList()
        loadSheets()
    }

    fun setupRecycler(recyclerView: RecyclerView): DelegateAdapter {
        val layoutManager = VirtualLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        // The screen gets its own pool that caches at most 5 title rows and 500 number cells.
        // These match the view types 5 and 3 passed to the title and grid adapters below.
        val viewPool = RecyclerView.RecycledViewPool()
        recyclerView.setRecycledViewPool(viewPool)
        // 5: 标题类型, 3: 题号类型
        viewPool.setMaxRecycledViews(5, 5)
        viewPool.setMaxRecycledViews(3, 500)

        val delegateAdapter = DelegateAdapter(layoutManager, false)
        recyclerView.adapter = delegateAdapter
        return delegateAdapter
    }

    /**
     * 加载答题卡列表
     */
    private fun loadSheets() {
        val delegateAdapter = setupRecycler(rv_content)
        val groupTopicsByType = TopicHelper.groupTopicsByType()
        for (i in 0 until groupTopicsByType.size()) {
            //Title
            adapters.add(createTitleAdapter(TopicHelper.TYPE_NAMES[groupTopicsByType.keyAt(i) - 1], false))
            //Grid
            adapters.add(createItemAdapter(groupTopicsByType.valueAt(i), 1 == sheetType))
        }
        // Sections appear in the order they were added: title, grid, title, grid, and so on.
        delegateAdapter.setAdapters(adapters)
        rv_content.requestLayout()
    }

    /**
     * Renders a single row (count 1) holding the title text. needTitle toggles the
     * ll_sheet_classify block, and loadSheets always passes false.
     */
    private fun createTitleAdapter(title: String, needTitle: Boolean): DelegateAdapter.Adapter<*> = object : SingleItemAdapter(this, LinearLayoutHelper(), R.layout.base_view_title, 1, 5) {
        override fun bindItem(holder: ViewHolder, position: Int) {
            super.bindItem(holder, position)
            holder.setVisible(R.id.ll_sheet_classify, needTitle)
            holder.setText(R.id.tv_title, title)
        }
    }


    private fun createItemAdapter(list: List<TopicBean>, needStatus: Boolean): DelegateAdapter.Adapter<*> {
        val layoutHelper = GridLayoutHelper(5)
        layoutHelper.setMargin(SizeUtils.dp2px(10f), 0, SizeUtils.dp2px(10f), 0)
        layoutHelper.setPadding(0, 0, 0, 0)
        layoutHelper.setVGap(2)
        layoutHelper.setHGap(0)
        // Five columns with equal weights of 20 give each cell a fifth of the width between the
        // 10dp side margins.
        layoutHelper.setWeights(floatArrayOf(20f, 20f, 20f, 20f, 20f))
        layoutHelper.setBgColor(Color.WHITE)

        return object : SingleItemAdapter(this, layoutHelper, R.layout.layout_topic_sheet_item, list.size, 3) {
            override fun bindItem(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
                super.bindItem(holder, position)
                // position counts from 0 within this grid only, up to list.size - 1.
                val topicBean = list[position]
                val cv = holder.getView<CircleTextImageView>(R.id.tv_name)
                // index is zero-based, so a topic with index 0 shows as "1".
                cv.text = "${topicBean.index + 1}"

                // In status mode an answered topic is filled with the accent color if correct and
                // red if wrong. Otherwise answered topics are only shaded with textbackground.
                // Unanswered topics are white in both modes.
                if (needStatus) {
                    if (topicBean.isU_status) {
                        if (topicBean.isCorrect) {
                            cv.setFillColorResource(R.color.colorAccent)
                            cv.setTextColorResource(R.color.white)
                        } else {
                            cv.setFillColorResource(R.color.red)
                            cv.setTextColorResource(R.color.white)
                        }
                    } else {
                        cv.setFillColorResource(R.color.white)
                        cv.setTextColorResource(R.color.text)
                    }
                } else {
                    if (topicBean.isU_status) {
                        cv.setFillColorResource(R.color.textbackground)
                        cv.setTextColorResource(R.color.text)
                    } else {
                        cv.setFillColorResource(R.color.white)
                        cv.setTextColorResource(R.color.text)
                    }
                }
                holder.itemView.setOnClickListener {
                    // Posts the topic's own index rather than its grid position, so the receiver
                    // can find it across groups.
                    org.greenrobot.eventbus.EventBus.getDefault().post(TopicJumpEvent(topicBean.index))
                    finish()
                }
            }
        }
    }

    private fun readIntentExtras() {
        pageIndex = intent.getIntExtra("page", 0)
        // If the type extra is missing, the default of 2 selects done/not-done mode, replacing the
        // field's initial value of 1.
        sheetType = intent.getIntExtra("type", 2)
    }


    override fun initEvery() {
        super.initEvery()
        readIntentExtras()
        updateStatusViews()
        setupListeners()
    }

    companion object Launcher {
        /**
         * page and type go in as extras, which readIntentExtras reads back under the same keys.
         */
        fun start(page: Int, type: Int, context: Context) {
            context.startActivity(Intent(context, TopicSheetAct::class.java).also {
                it.putExtra("page", page)
                it.putExtra("type", type)
            })
        }
    }
}
