/*
 * Draws a thin line after each item of a RecyclerView that uses a linear layout, using the theme's
 * list divider drawable. getItemOffsets reserves a gap after every item, the divider's intrinsic
 * height when vertical or its width when horizontal. onDraw then paints the drawable into that gap
 * for each attached child. Because the orientation chosen at construction drives both the reserved
 * gap and the drawing, the two always agree on which edge gets the line.
 */
package com.drarovik.burn.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int defaultSpacing = 2;

    /**
     * Single theme attribute looked up in the constructor; index 0 in the resulting TypedArray
     * refers to it.
     */
    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Supplies both the gap size in getItemOffsets and the painted line in onDraw.
     */
    private Drawable mDivider;

    private int orientation;

    /**
     * Reused for every child on every draw pass to avoid allocating a Rect per frame.
     */
    private final Rect mBounds = new Rect();

    /**
     * Reads the divider from the context's theme, then recycles the TypedArray so it is not held
     * after use.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
        this.mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Accepts only LinearLayoutManager.HORIZONTAL or VERTICAL; any other value throws
     * IllegalArgumentException and leaves the previous orientation unchanged.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager
                .VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either " +
                    "HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
        // Without a layout manager there is no laid-out child to decorate, so nothing is drawn.
        if (recyclerView.getLayoutManager() == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, recyclerView);
        } else {
            drawHorizontal(c, recyclerView);
        }
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The save/restore pair keeps the padding clip below from leaking into later drawing on
        // the same canvas.
        canvas.save();
        final int left;
        final int right;
        // When the list clips to its padding, the divider spans only the padded width and is
        // clipped to the padded area; otherwise it runs edge to edge.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(
                    left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom()
            );
        } else {
            left = 0;
            right = parent.getWidth();
        }
        final int childCount = parent.getChildCount();
        // Every attached child gets the divider that getItemOffsets reserved for it.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // The divider ends at the bounds' bottom, shifted by the rounded ViewCompat.getTranslationY value,
            // and grows upward, e.g. bottom 300 and height 2 give 298 to 300.
            final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Same save/clip/restore scheme as drawVertical, with the axes swapped.
        canvas.save();
        final int top;
        final int bottom;
        // When clipping to padding, the divider spans only the padded height, e.g. height 800 with
        // 16 top and bottom padding gives 16 to 784.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(
                    parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom
            );
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // Anchors the divider at the item's decorated right edge, moved by its rounded
            // horizontal translation, and grows leftward, e.g. right 500 and width 2 give 498 to
            // 500.
            final int right = mBounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
