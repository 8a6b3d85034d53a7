/*
 * The ListView and GridView counterpart of CommonAdapter: getView gets a holder for mLayoutId
 * through ViewHolder.get and lets the subclass's convert fill it. Item ids are just positions, so
 * they are not stable when the data changes.
 */
package com.drarovik.burn.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

/**
 * ListView/GridView 单布局通用适配器
 */
public abstract class CommonAdapter2<T> extends BaseAdapter {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public CommonAdapter2(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing convertView lets rows that scroll off screen be reused instead of inflated
        // again.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
