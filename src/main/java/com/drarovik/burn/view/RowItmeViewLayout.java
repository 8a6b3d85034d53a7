/*
 * Draws two horizontal bars across the middle third of the row, behind its children. A
 * background-coloured bar for total comes first, and a primary-dark bar for right is drawn over it
 * from the same left edge. setProgress turns counts into pixel widths, and onDraw paints from
 * those stored widths.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.drarovik.tcburn.R;

/**
 * 表格行：在行内画作答数与答对数两段横条，每 max 题占 100dp
 */
public class RowItmeViewLayout extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float totalWidth, rightWidth;

    public RowItmeViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; without this the bars would never be painted.
        setWillNotDraw(false);
    }

    public void clearAllProgress() {
        totalWidth = rightWidth = 0;
        invalidate();
    }

    public void setProgress(int total, int right, int max) {
        // Each count takes 100dp divided by max. At density 2 and max 10, a count of 3 is 60 px. A
        // max below 1 counts as 1, so there is no division by zero.
        float unit = 100 * getResources().getDisplayMetrics().density / Math.max(max, 1);
        totalWidth = total * unit;
        rightWidth = right * unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getHeight() / 3f, bottom = getHeight() * 2 / 3f;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.textbackground));
        canvas.drawRect(left, top, left + totalWidth, bottom, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        canvas.drawRect(left, top, left + rightWidth, bottom, paint);
    }
}
