// Stand-in for SmartRefreshLayout 1.1.0 DefaultRefreshHeaderCreator.
package com.scwang.smartrefresh.layout.api;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(android.content.Context context, RefreshLayout layout);
}
