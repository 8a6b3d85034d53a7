/*
 * Wraps a CommonAdapter so that a RecyclerView with no items shows one placeholder row. While the
 * inner adapter has zero items, the wrapper reports a count of 1 and a special view type.
 * Otherwise it passes counts, types, holder creation and binding straight through. Data calls go
 * to the inner adapter, and the registered observer relays its notifyDataSetChanged.
 */
package com.drarovik.burn.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovik.tcburn.R;

import java.util.List;

/**
 * 包装 CommonAdapter：没有数据时显示空布局（未传入时用 R.layout.empty_layout）
 */
public class EmptyWrapperAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set far from the default view type 0 that the inner CommonAdapter reports.
     */
    private static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 1;
    private final CommonAdapter innerAdapter;
    private View emptyView;

    public EmptyWrapperAdapter(CommonAdapter<?> innerAdapter) {
        this(innerAdapter, null);
    }

    public EmptyWrapperAdapter(CommonAdapter<?> innerAdapter, View emptyView) {
        this.innerAdapter = innerAdapter;
        this.emptyView = emptyView;
        // 内部适配器自行刷新（如展开章节）时，包装层随之刷新
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public CommonAdapter<?> getInnerAdapter() {
        return innerAdapter;
    }

    public List<T> getData() {
        return innerAdapter.getDatas();
    }

    public void setData(List<T> data) {
        innerAdapter.replaceAll(data);
    }

    public void addData(List<T> data) {
        innerAdapter.addAll(data);
    }

    public void addAll(List<T> data) {
        addData(data);
    }

    public void clearData() {
        // replaceAll with null clears the list and adds nothing, which leaves it empty.
        setData(null);
    }

    public void showEmpty() {
        clearData();
    }

    private boolean isEmpty() {
        return innerAdapter.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? ITEM_TYPE_EMPTY : innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != ITEM_TYPE_EMPTY) return innerAdapter.onCreateViewHolder(parent, viewType);
        // The empty view is inflated once and kept, so later empty states reuse the same view.
        if (emptyView == null) emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        return new RecyclerView.ViewHolder(emptyView) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isEmpty()) innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return isEmpty() ? 1 : innerAdapter.getItemCount();
    }
}
