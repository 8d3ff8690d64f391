/*
 * Draws a rounded track filling the view and a white round knob as wide as the view is tall, and
 * moves the knob with a horizontal drag. ACTION_DOWN starts a drag only on the knob, ACTION_MOVE
 * keeps the knob between both ends, and ACTION_UP either snaps it to the right end and calls the
 * listener, when it got at least 90% of the way, or puts it back. knobLeft and the dragging flag
 * are the state shared by the touch handling, reset() and onDraw.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a round knob on a track. Dragging the knob to the right end calls the unlock
 * listener; letting it go earlier puts it back at the left end.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private OnUnlockListener onUnlockListener;
    /** Left edge of the knob, from 0 to getWidth() - knob size. */
    private float knobLeft;
    /**
     * Distance from the knob's left edge to the finger at ACTION_DOWN, kept so the knob does not
     * jump under the finger while it moves.
     */
    private float touchOffset;
    private boolean dragging;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent white track under an opaque white knob.
        trackPaint.setColor(0x66FFFFFF);
        knobPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    /**
     * Puts the knob back at the left end.
     */
    public void reset() {
        dragging = false;
        knobLeft = 0;
        invalidate();
    }

    private float getKnobSize() {
        // The knob's square has the view's height as its side, so its touch area is that many
        // pixels wide.
        return getHeight();
    }

    private float getMaxKnobLeft() {
        // Kept at 0 or more so a view narrower than it is tall leaves the knob fixed at the left
        // end.
        return Math.max(0, getWidth() - getKnobSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        trackRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        // The circle's radius is 85% of half the height, leaving a margin inside the track; its
        // centre sits at knobLeft + radius.
        canvas.drawCircle(knobLeft + radius, radius, radius * 0.85f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the knob starts a drag.
                if (event.getX() < knobLeft || event.getX() > knobLeft + getKnobSize()) {
                    return false;
                }
                dragging = true;
                touchOffset = event.getX() - knobLeft;
                // Stops a parent such as a pager from taking over the gesture while the knob is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // With width 300 and height 60 the range is 0 to 240; with touchOffset 20, a
                    // finger at x 150 puts knobLeft at 130, and a finger at x 290 is held at 240.
                    knobLeft = Math.min(getMaxKnobLeft(), Math.max(0, event.getX() - touchOffset));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                // With a range of 240 the knob must reach 216 or more; the snap to the end is
                // drawn before the listener runs.
                if (dragging && knobLeft >= getMaxKnobLeft() * 0.9f) {
                    knobLeft = getMaxKnobLeft();
                    dragging = false;
                    invalidate();
                    if (onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, for example one taken over by a parent, always returns the
                // knob to the start.
                reset();
                return true;
        }
        // Other actions, such as a second finger, are not handled.
        return false;
    }
}
