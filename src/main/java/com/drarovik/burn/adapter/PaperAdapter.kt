/*
 * A vlayout DelegateAdapter section listing papers, each bound into discover_paper_empty_item,
 * which holds both an empty-state block and a data block. When the list is empty the section still
 * reports one row, which shows ll_empty. Otherwise there is one row per paper showing ll_data with
 * its name, question count, yearly price and purchase badge. A tap sends a user with an empty uid
 * to LoginAct and anyone else to SubjectDetailsAct with that paper. The layout helper and the
 * single view type both come from the constructor.
 */
package com.drarovik.burn.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.drarovik.burn.activity.LoginAct
import com.drarovik.burn.activity.SubjectDetailsAct
import com.drarovik.burn.app.App
import com.drarovik.burn.bean.QuestionBankResult
import com.drarovik.burn.utils.StringUtils2
import com.drarovik.tcburn.R
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * papers is only read here, and this class never calls notify when it changes.
 */
class PaperAdapter(private val mContext: Context, private val mLayoutHelper: LayoutHelper,
                   private val papers: List<QuestionBankResult>, private var viewType: Int) : DelegateAdapter.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { bindItem(holder as ViewHolder,position)}
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =  createEmptyViewHolder(parent,viewType)
    /**
     * Every position reports the constructor's viewType, so all rows of this section share one
     * type.
     */
    override fun getItemViewType(position: Int): Int = viewType
    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper

    /**
     * The same layout is used for any viewType. bindPaperItem decides which block is visible.
     */
    fun createEmptyViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.createViewHolder(parent.context, parent, R.layout.discover_paper_empty_item)
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        bindPaperItem(holder, position)
    }
    private fun bindPaperItem(holder: ViewHolder, position: Int) {
        // Here position can only be 0, the single placeholder row counted by getItemCount.
        if (isPapersEmpty()) {  // 试卷为空
            holder.setVisible(R.id.ll_empty, true)
            holder.setVisible(R.id.ll_data, false)
        } else {
            holder.setVisible(R.id.ll_empty, false)
            holder.setVisible(R.id.ll_data, true)
            holder.setText(R.id.tv_paper_name, papers[position].name).setText(R.id.tv_paper_number, "试题数量：" + papers[position].item_num)
                    .setText(R.id.tv_price, papers[position].price.toString() + "元/年")
            // The listener is replaced on every bind, so it always captures the position of the
            // current binding.
            holder.getConvertView().setOnClickListener {
                // Login is checked at tap time, not bind time, so a login after binding is
                // honoured without rebinding.
                if (StringUtils2.isEmpty(App.getUid())) {  // 没有登录
                    LoginAct.start(mContext)
                } else {  // 已登录
                    SubjectDetailsAct.start(papers[position].id, mContext, papers[position])
                }
            }
            // hasProduct is compared as the string "1". Any other value, including null, shows the
            // 立即体验 style.
            if (papers[position].hasProduct == "1") {
                holder.setTextColorRes(R.id.tv_experience_buy, R.color.colorGreen)
                        .setText(R.id.tv_experience_buy, "已购买")
                        .setBackgroundRes(R.id.tv_experience_buy, R.drawable.shop_bg_true_style_bought)
            } else {
                holder.setTextColorRes(R.id.tv_experience_buy, R.color.colorPrimary)
                        .setText(R.id.tv_experience_buy, "立即体验")
                        .setBackgroundRes(R.id.tv_experience_buy, R.drawable.shop_bg_true_style)
            }
        }
    }

    private fun isPapersEmpty(): Boolean =  papers.isEmpty()

    /**
     * For example, 0 papers gives 1 placeholder row and 3 papers give 3 rows.
     */
    override fun getItemCount(): Int  = if (isPapersEmpty()) 1 else papers.size
}
