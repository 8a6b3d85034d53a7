/*
 * PopupWindow preset with a transparent background drawable and outside touchability, so only the
 * popup's own content is visible.
 */
package com.drarovik.burn.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * 自定义弹窗：透明背景，点击外部关闭
 */
public class CustomPopWindow extends PopupWindow {

    public CustomPopWindow(Context context) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
