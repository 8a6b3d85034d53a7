/*
 * Paints a filled circle behind the image and a line of text centred over both. The fill starts
 * transparent, so only the image and text show until setFillColorResource is called. Each setter
 * stores its value in a paint or field and asks for a redraw. onDraw paints the circle, then the
 * image, then the text, so the text always lands on top.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形底色上居中显示文字的 ImageView
 */
public class CircleTextImageView extends ImageView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public CircleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null is stored as empty so drawText in onDraw never receives null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setFillColorResource(int colorRes) {
        fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setTextColorResource(int colorRes) {
        textPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is half the shorter side, so the circle fits a non-square view; a 100×60 view
        // gives radius 30.
        canvas.drawCircle(cx, cy, Math.min(cx, cy), fillPaint);
        super.onDraw(canvas);
        // Moves the baseline down by half of ascent plus descent (ascent is negative), so the
        // glyphs are vertically centred on cy rather than resting on it.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
