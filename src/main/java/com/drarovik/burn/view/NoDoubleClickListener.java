/*
 * Passes a click on to onNoDoubleClick only when at least MIN_CLICK_DELAY ms have passed since the
 * last accepted click. Ignored clicks don't restart the interval.
 */
package com.drarovik.burn.view;

import android.view.View;

/**
 * 防止连续点击：距上次有效点击不足 1 秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY = 1000;
    /**
     * Starts at zero, so the first click is always accepted.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
