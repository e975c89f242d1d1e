/*
 * Records touch input into one Path and draws that path with a 3dp black stroke on every redraw.
 * The path keeps growing across strokes until clear() resets it. Each finger-down opens a new
 * subpath, so earlier strokes stay on screen.
 */
package com.obvalin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad: draws the lines the finger traces on it, until cleared.
 */
public class SignatureView extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN moves to the touch point without drawing, which keeps separate strokes from
        // being joined. Every other action, including up and cancel, draws a straight segment to
        // the current point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else {
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true claims the gesture, so the moves that follow are delivered here.
        return true;
    }

    public void clear() {
        path.reset();
        invalidate();
    }
}
