// Stand-in for SmartRefreshLayout 1.1.0 RefreshFooter: the view shown while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
    android.view.View getView();
}
