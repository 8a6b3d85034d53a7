package com.drarovik.burn.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.drarovik.burn.base.CommonAdapter2;
import com.drarovik.burn.bean.SubjectBean;
import com.drarovik.tcburn.R;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑栏科目筛选列表Adapter，单选
 */
public class SelectScreenAdapter extends CommonAdapter2<SubjectBean> {

    private int selectedPosition = -1;

    public SelectScreenAdapter(Context context) {
        super(context, R.layout.select_subject_item, new ArrayList<>());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public SubjectBean getItemAt(int position) {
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

    @Override
    protected void convert(ViewHolder holder, SubjectBean subject, int position) {
        boolean selected = selectedPosition == position;
        holder.setText(R.id.tv_subject_name, subject.name);
        holder.setTextColor(R.id.tv_subject_name, ContextCompat.getColor(mContext, selected ? R.color.colorPrimaryDark : R.color.paragraph));
        holder.setImageResource(R.id.iv_select_state, selected ? R.mipmap.hover_gx : R.mipmap.mr_wgx);
    }
}
