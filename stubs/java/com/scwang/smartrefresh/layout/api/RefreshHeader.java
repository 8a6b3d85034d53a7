// Stand-in for SmartRefreshLayout 1.1.0 RefreshHeader: the view shown while refreshing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    android.view.View getView();
}
