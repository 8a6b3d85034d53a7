/*
 * Darkens the button's image while it is pressed by tinting it with translucent black, and clears
 * the tint when it is released.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 按下时变暗的 ImageButton
 */
public class DarkImageButton extends ImageButton {

    public DarkImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This runs on every drawable state change, so the tint follows press and release without
        // a touch listener.
        if (isPressed())
            setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
        else
            clearColorFilter();
    }
}
