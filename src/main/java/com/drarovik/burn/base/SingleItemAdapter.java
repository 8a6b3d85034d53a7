/*
 * A vlayout sub-adapter that shows a fixed number of rows of one layout under a given
 * LayoutHelper, with every row reporting the same view type. Subclasses override bindItem to fill
 * each row; the base version leaves rows unbound.
 */
package com.drarovik.burn.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * vlayout 子适配器：count 个同一布局的条目，子类在 bindItem 中绑定
 */
public class SingleItemAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    private final LayoutHelper layoutHelper;
    private final int layoutId;
    /**
     * Fixed when the adapter is built; showing a different row count needs a new adapter.
     */
    private final int count;
    private final int viewType;

    public SingleItemAdapter(Context context, LayoutHelper layoutHelper, int layoutId, int count, int viewType) {
        this.mContext = context;
        this.layoutHelper = layoutHelper;
        this.layoutId = layoutId;
        this.count = count;
        this.viewType = viewType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns the library's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
