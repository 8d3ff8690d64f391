/*
 * Uses a matrix scale type and works out the image matrix again whenever the drawable, the view
 * size or the animation progress changes. An animator started on attach runs progress from 0 to 1
 * over ten seconds and back without end, until detach cancels it. updateMatrix scales the image to
 * cover the view, adds up to 20% more zoom as progress grows, centres it vertically and slides it
 * so its left edge is shown at progress 0 and its right edge at 1.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.kenburnsview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that covers the view and slowly zooms in while panning from its left edge to its right
 * edge, then back, while the view is attached.
 */
public class KenBurnsView extends ImageView {

    private static final long PAN_DURATION = 10000;
    private static final float EXTRA_SCALE = 0.2f;
    private final Matrix imageMatrix = new Matrix();
    private ValueAnimator animator;
    private float progress;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect under MATRIX; other scale types make ImageView work out
        // its own matrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Recomputed at once so a new image is placed before the next animation frame.
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Built anew on each attach because detach cancels it and drops it.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PAN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            updateMatrix();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0, and without a drawable there is nothing to place;
        // onSizeChanged and setImageResource call this again later.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        // A drawable without its own size (a colour) is stretched over the view by ImageView.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // A 1000x500 image in a 400x800 view: cover is max(0.4, 1.6) = 1.6, so the image is
        // 1600x800. At progress 1 the scale is 1.92, the image 1920x960, the x shift 400 - 1920 =
        // -1520 and the y shift (800 - 960) / 2 = -80.
        float cover = Math.max(getWidth() / (float) imageWidth, getHeight() / (float) imageHeight);
        float scale = cover * (1f + EXTRA_SCALE * progress);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - imageWidth * scale) * progress,
                (getHeight() - imageHeight * scale) / 2f);
        setImageMatrix(imageMatrix);
    }
}
