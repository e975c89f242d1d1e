/*
 * Draws a spinning arc in the accent colour, centred in the largest square that fits inside the
 * padding. spin starts the animation, and each onDraw advances the angle by the time since the
 * previous frame and posts the next frame, so the speed holds at any frame rate. Nothing is drawn
 * until spin is called.
 */
package com.obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obvalin.R;

/**
 * Loading indicator: an arc that turns round a circle while spinning.
 */
public class ProgressWheel extends View {

    private static final float BAR_WIDTH_DP = 4;
    /**
     * Length of the drawn arc in degrees.
     */
    private static final float ARC_SWEEP = 100f;
    /**
     * Degrees turned per second.
     */
    private static final float SPIN_SPEED = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private boolean spinning;
    private float angle;
    private long lastFrameTime;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BAR_WIDTH_DP,
                getResources().getDisplayMetrics()));
        barPaint.setColor(ContextCompat.getColor(getContext(), R.color.accent));
    }

    public void spin() {
        spinning = true;
        // Resets the frame clock so the first frame does not jump by the time spent idle.
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the circle's path, so the bounds are inset by half its width to
        // keep the whole stroke inside the square.
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // Centres the square in the padded area; in a 200x100 view with no padding, size is 100
        // and left is 50.
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            return;
        }
        long now = System.currentTimeMillis();
        // At 270 degrees a second, a 16 ms frame adds 4.32 degrees; the modulo keeps the angle
        // below 360.
        angle = (angle + SPIN_SPEED * (now - lastFrameTime) / 1000f) % 360f;
        lastFrameTime = now;
        // Subtracting 90 degrees starts the arc at the top, since 0 degrees points right.
        canvas.drawArc(circleBounds, angle - 90f, ARC_SWEEP, false, barPaint);
        // Requests the next frame, which keeps the animation loop running.
        postInvalidateOnAnimation();
    }
}
