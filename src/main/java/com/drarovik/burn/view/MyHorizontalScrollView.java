/*
 * Passes every scroll position change of the HorizontalScrollView to one optional listener, along
 * with the view itself and the new and old left and top offsets.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可监听滚动位置的 HorizontalScrollView
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private OnHorizontalScrollListener listener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the callbacks.
     */
    public void setOnHorizontalScrollListener(OnHorizontalScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so its own scroll handling is done before the listener sees
        // the new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null)
            listener.onHorizontalScrolled(this, l, t, oldl, oldt);
    }

    public interface OnHorizontalScrollListener {
        void onHorizontalScrolled(MyHorizontalScrollView view, int mLeft, int mTop, int oldl, int oldt);
    }
}
