/*
 * Backs a single-choice list for a ListView-style adapter: each row shows the name of a
 * SubjectBean, ExamContainSubjectBean, SourceBean or TypeContainExamBean, and the row at
 * selectedPosition is marked with a different text colour and a check icon. Assigning
 * selectedPosition redraws the whole list, so only one row is marked at a time; -1 marks none.
 */
package com.drarovik.burn.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import com.drarovik.burn.activity.TypeContainExamBean
import com.drarovik.burn.base.CommonAdapter2
import com.drarovik.burn.bean.ExamContainSubjectBean
import com.drarovik.burn.bean.SourceBean
import com.drarovik.burn.bean.SubjectBean
import com.drarovik.tcburn.R
import com.zhy.adapter.abslistview.ViewHolder

/**
 * 选择考试科目Adapter
 */
open class SelectSubjectAdapter : CommonAdapter2<Any> {

    /**
     * @return 被选中的单元项位置。
     */
    /**
     * 位于列表中被选中的单元项的位置。
     */
    var selectedPosition = -1
        set(position) {
            // Every assignment, even of the same value, triggers a full redraw.
            field = position
            notifyDataSetChanged()
        }

    constructor(context: Context) : super(context, R.layout.select_subject_item, ArrayList()) {}

    constructor(context: Context, list: List<Any>, position: Int) : super(context, R.layout.select_subject_item, list) {
        // Going through the setter means construction already triggers one redraw.
        this.selectedPosition = position
    }

    /**
     * An item of any other type leaves tv_subject_name as it was.
     */
    override fun convert(holder: ViewHolder, t: Any, position: Int) {
        if (t is SubjectBean) {
            holder.setText(R.id.tv_subject_name, t.name)
        } else if (t is ExamContainSubjectBean) {
            holder.setText(R.id.tv_subject_name, t.name)
        } else if (t is SourceBean) {
            holder.setText(R.id.tv_subject_name, t.name)
        } else if (t is TypeContainExamBean) {
            holder.setText(R.id.tv_subject_name, t.name)
        }

        // With selectedPosition 2, row 2 gets colorPrimaryDark and hover_gx, and every other row
        // gets paragraph and mr_wgx.
        val color = if (selectedPosition == position) R.color.colorPrimaryDark else R.color.paragraph
        holder.setTextColor(R.id.tv_subject_name, ContextCompat.getColor(mContext, color))
        holder.setImageResource(R.id.iv_select_state, if (selectedPosition == position) R.mipmap.hover_gx else R.mipmap.mr_wgx)
    }

}
