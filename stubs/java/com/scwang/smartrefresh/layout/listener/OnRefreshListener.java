// Stand-in for SmartRefreshLayout 1.1.0 OnRefreshListener.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshListener {
    void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout);
}
