/*
 * Draws a square progress dial and maps touch angles onto an integer range from 0 to max. The
 * constructor scales the stroke and pointer sizes by screen density. onMeasure makes the view
 * square, and onDraw derives the radius, sweep and pointer position from progress and max. Touch
 * events pass through updateFromTouch into applyProgress, which clamps, stores, redraws and
 * notifies the listener. setProgress takes the same route with fromUser false, while setMax clamps
 * progress without notifying.
 */
package com.zalbevex.tubevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar: a track circle, a progress arc clockwise from the top and a pointer at the
 * progress angle. Touching or dragging moves the progress to the touched angle.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Width in pixels: 6 dp, so a screen of density 2 gives 12 px. The track and the progress arc
     * share it.
     */
    private final float strokeWidth;
    /**
     * Also sets the ring's inset. onDraw shrinks the radius by this amount so the pointer circle
     * fits inside the view.
     */
    private final float pointerRadius;
    private int max = 100;
    private int progress = 0;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 6 * density;
        pointerRadius = 10 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xFFDDDDDD);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF1744);
        pointerPaint.setColor(0xFFDB002B);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 dp is used when the parent sets no exact size. Taking the smaller resolved side
        // keeps the view square, so a 300 by 200 space gives 200 by 200.
        int fallback = (int) (200 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(fallback, widthMeasureSpec), resolveSize(fallback, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insetting by the pointer radius keeps the pointer, which is centred on the ring, from
        // being clipped at the view's edges.
        float radius = Math.min(cx, cy) - pointerRadius;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // Degrees of arc, for example progress 25 of max 100 gives 90. The max > 0 guard avoids
        // dividing by zero and draws no arc.
        float sweep = max > 0 ? 360f * progress / max : 0;
        // Canvas angle 0 points to three o'clock and grows clockwise, so -90 starts the arc at
        // twelve o'clock.
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);
        // Shifted back by 90 degrees to match the arc's end. With sweep 90 the angle is 0 rad and
        // the pointer sits at the right of the ring.
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the finger moves
                // around the dial.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied as well, so a last small move is kept before the
                // stop callback.
                updateFromTouch(event.getX(), event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // angle clockwise from the top, 0..360, mapped onto 0..max
    private void updateFromTouch(float x, float y) {
        // Passing the horizontal offset as atan2's first argument and the upward offset as its
        // second gives 0 at the top and positive values clockwise. A touch right of centre gives
        // 90 and a touch left of centre gives -90.
        double degrees = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        // Negative results from the left half are moved into 180..360, so -90 becomes 270.
        if (degrees < 0) {
            degrees += 360;
        }
        // With max 100, 270 degrees gives 75. A touch just left of the top rounds up to 100, the
        // full circle.
        applyProgress((int) Math.round(degrees / 360 * max), true);
    }

    private void applyProgress(int value, boolean fromUser) {
        // Clamped to 0..max. Values equal to the current progress are dropped, so the listener
        // hears only real changes.
        value = Math.max(0, Math.min(max, value));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        applyProgress(progress, false);
    }

    /**
     * Lowers progress when it exceeds the new max, without calling the listener. A max of 0 draws
     * no arc in onDraw.
     */
    public void setMax(int max) {
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }
}
