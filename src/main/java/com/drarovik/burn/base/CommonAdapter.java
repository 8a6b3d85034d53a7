/*
 * A RecyclerView adapter with a single layout: each row is created from mLayoutId, and the
 * subclass's convert fills it with the item and its position. It keeps the caller's list object
 * itself, not a copy, so the caller's list and this adapter change together.
 */
package com.drarovik.burn.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView 单布局通用适配器，持有调用方传入的列表
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return getSize();
    }

    public int getSize() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public List<T> getAll() {
        return mDatas;
    }

    /**
     * Clears and then adds, so a null list leaves the adapter empty; addAll sends the single
     * notifyDataSetChanged that covers both steps.
     */
    public void replaceAll(List<T> list) {
        mDatas.clear();
        addAll(list);
    }

    public void addAll(List<T> list) {
        if (list != null) mDatas.addAll(list);
        notifyDataSetChanged();
    }
}
