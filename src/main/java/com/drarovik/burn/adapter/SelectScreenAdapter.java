/*
 * Adds plain list access to SelectSubjectAdapter's single-choice subject list: read one item or
 * the count, empty the list, or swap in a new one. The last two also tell the view to redraw.
 */
package com.drarovik.burn.adapter;

import android.content.Context;

import com.drarovik.burn.bean.SubjectBean;

import java.util.List;

/**
 * 侧滑栏科目筛选列表Adapter，单选
 */
public class SelectScreenAdapter extends SelectSubjectAdapter {

    public SelectScreenAdapter(Context context) {
        super(context);
    }

    public Object getItemAt(int position) {
        return mDatas.get(position);
    }

    public int getDataCount() {
        return mDatas.size();
    }

    public void clearData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void replaceData(List<SubjectBean> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }
}
