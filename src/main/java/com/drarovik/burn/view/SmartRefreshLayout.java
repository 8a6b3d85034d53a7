/*
 * Subclasses the SmartRefresh library's layout unchanged, so layouts and code can refer to it
 * through this package.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 应用内使用的下拉刷新布局
 */
public class SmartRefreshLayout extends com.scwang.smartrefresh.layout.SmartRefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
