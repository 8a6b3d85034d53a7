// Stand-in for hongyang base-adapter 3.0.3 EmptyWrapper: shows the empty view as the only item while the inner adapter has none.
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * This stub has no layout-id form of setEmptyView, and the empty view does not span a whole grid
 * row as the library's does.
 */
@SuppressWarnings("unchecked")
public class EmptyWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;
    private final RecyclerView.Adapter mInnerAdapter;
    private View mEmptyView;

    public EmptyWrapper(RecyclerView.Adapter adapter) { mInnerAdapter = adapter; }

    public void setEmptyView(View emptyView) { mEmptyView = emptyView; }

    private boolean isEmpty() { return mEmptyView != null && mInnerAdapter.getItemCount() == 0; }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != ITEM_TYPE_EMPTY) return mInnerAdapter.onCreateViewHolder(parent, viewType);
        return ViewHolder.createViewHolder(parent.getContext(), mEmptyView);
    }
    @Override public int getItemViewType(int position) { return isEmpty() ? ITEM_TYPE_EMPTY : mInnerAdapter.getItemViewType(position); }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { if (!isEmpty()) mInnerAdapter.onBindViewHolder(holder, position); }
    @Override public int getItemCount() { return isEmpty() ? 1 : mInnerAdapter.getItemCount(); }
}
