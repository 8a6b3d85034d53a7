// Stand-in for SmartRefreshLayout 1.1.0 DefaultRefreshFooterCreator.
package com.scwang.smartrefresh.layout.api;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(android.content.Context context, RefreshLayout layout);
}
