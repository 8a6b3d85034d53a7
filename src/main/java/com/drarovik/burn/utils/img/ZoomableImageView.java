/*
 * Image view driven by one Matrix. onSizeChanged fits the drawable centered in the view and
 * records that fit's scale as baseScale; pinch gestures then scale the matrix around the fingers'
 * focus, and single-finger moves translate it while the current scale exceeds baseScale. Touch
 * handling also decides when the parent may intercept, so a pager can page only while the image is
 * not zoomed.
 */
package com.drarovik.burn.utils.img;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片；初始居中完整显示
 */
public class ZoomableImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final float[] values = new float[9];
    private float baseScale = 1f, lastX, lastY;

    public ZoomableImageView(Context context) {
        super(context);
        // The MATRIX scale type makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable d = getDrawable();
        if (d == null) return;
        // Runs only with a drawable present, so the drawable must be set before layout for the fit
        // to apply. Example: 1000×500 into 500×500 gives scale 0.5, centered vertically with an
        // offset of 125.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        matrix.getValues(values);
        baseScale = values[Matrix.MSCALE_X];
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        matrix.getValues(values);
        // The matrix holds only scale and translation, so MSCALE_X is the current zoom; at or
        // below the fit, e.g. after pinching in, the image counts as not zoomed.
        boolean zoomed = values[Matrix.MSCALE_X] > baseScale;
        // 放大时由本视图处理拖动，否则交给 ViewPager 翻页
        getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        if (zoomed && event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Updated on every event, so the first move is measured from the down position.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
