// Stand-in for SmartRefreshLayout 1.1.0 OnLoadMoreListener.
package com.scwang.smartrefresh.layout.listener;

public interface OnLoadMoreListener {
    void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout);
}
