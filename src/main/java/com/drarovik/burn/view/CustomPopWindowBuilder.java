/*
 * Creates one CustomPopWindow up front and forwards content view, size and focusability to it,
 * returning itself so the calls can be chained.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.view.View;

import com.drarovik.burn.utils.CustomPopWindow;

/**
 * CustomPopWindow 构建器
 */
public class CustomPopWindowBuilder {

    private final CustomPopWindow window;

    public CustomPopWindowBuilder(Context context) {
        window = new CustomPopWindow(context);
    }

    public CustomPopWindowBuilder setView(View view) {
        window.setContentView(view);
        return this;
    }

    public CustomPopWindowBuilder size(int width, int height) {
        window.setWidth(width);
        window.setHeight(height);
        return this;
    }

    public CustomPopWindowBuilder setFocusable(boolean focusable) {
        window.setFocusable(focusable);
        return this;
    }

    /**
     * Returns the same window the setters configured; calling create twice hands back that one
     * shared window, not a new one.
     */
    public CustomPopWindow create() {
        return window;
    }
}
