// Stand-in for SuperButton 1.1.x: a Button whose setUseShape() paints a rounded solid + stroke background from the colours set.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SuperButton extends Button {
    private int solidColor = 0x20000000, strokeColor = 0x20000000;

    public SuperButton(Context context) { super(context); }
    public SuperButton(Context context, AttributeSet attrs) { super(context, attrs); }
    public SuperButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public SuperButton setShapeSolidColor(int color) { solidColor = color; return this; }
    public SuperButton setShapeStrokeColor(int color) { strokeColor = color; return this; }

    /** Applies the shape (1dp stroke, 4dp corners) as the background. */
    public SuperButton setUseShape() {
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable d = new GradientDrawable();
        d.setColor(solidColor);
        d.setStroke(Math.max(1, Math.round(dp)), strokeColor);
        d.setCornerRadius(4 * dp);
        setBackground(d);
        return this;
    }
}
