/*
 * Changes a PopupWindow's height on API 24 and later so that a drop-down whose height is not
 * WRAP_CONTENT fits the screen below its anchor. Both overloads set the height to the screen
 * height minus the anchor's bottom edge. The offset form then shows the window as a normal
 * drop-down, while the anchor-only form places it itself with showAtLocation.
 */
package com.drarovik.burn.view.dialog;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.ScreenUtils;

/**
 * 高度注释 兼容性方案
 */

public class SupportPopupWindow extends PopupWindow {

    /**
     * Reused buffer that getLocationOnScreen fills with the anchor's on-screen x and y.
     */
    private int[] location = new int[2];

    public SupportPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View parent, int xoff, int yoff) {
        // From API 24 a height other than WRAP_CONTENT is cut to the space below the anchor's
        // visible bottom. For example, a 1920 px screen with the bottom at 300 gives 1620.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT) {
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame); // 宽和高在此处被赋值
            int height = parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            // Set before the superclass call so the window opens with the clipped height.
            setHeight(height);
        }
        super.showAsDropDown(parent, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // WRAP_CONTENT already sizes the window to its content, so only other heights are worked
        // out again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT) {
            anchor.getLocationOnScreen(location);
            // The window's top is the anchor's screen bottom. For example, y 200 plus height 100
            // gives 300, which leaves a height of 1620 on a 1920 px screen.
            int showY = location[1] + anchor.getHeight();
            int height = ScreenUtils.getScreenHeight() - showY;
            setHeight(height);
            // Placed in absolute screen coordinates with x at 0 instead of relative to the anchor,
            // so xoff and yoff play no part here.
            showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, showY);
        } else {
            super.showAsDropDown(anchor);
        }
    }
}
