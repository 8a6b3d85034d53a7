/*
 * Draws one dot per page of a ViewPager, in a row centred in the view, with the selected page's
 * dot in the primary-dark colour and the rest light grey. setUpWidthViewPager must run after the
 * pager has its adapter. It reads the page count and current page once, then keeps selected
 * current through a page-change listener. Every change asks for a redraw, and onDraw paints from
 * the shared count and selected fields.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.drarovik.tcburn.R;

/**
 * 引导页圆点指示器：每页一个点，当前页高亮
 */
public class BannerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 4 * getResources().getDisplayMetrics().density;
    private int count, selected;

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpWidthViewPager(ViewPager pager) {
        count = pager.getAdapter().getCount();
        selected = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 4;
        // Centres the row: with 4 dots the centres span 3 steps of 4 radii (12r), so the first
        // centre is at (width - 12r) / 2.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++, x += step) {
            paint.setColor(i == selected ? ContextCompat.getColor(getContext(), R.color.colorPrimaryDark) : Color.LTGRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
