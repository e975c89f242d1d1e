/*
 * Draws a light gray dotted stroke through the middle of the view. It is vertical when the view is
 * at least as tall as it is wide, and horizontal otherwise. The paint is set up once at
 * construction and reused on every draw.
 */
package com.obvalin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Dotted line along the view's longer side, e.g. the vertical line joining the dots of a task
 * list.
 */
public class DividerView extends View {

    private static final float DOT_DP = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The dot size is 2dp converted to pixels, e.g. 4px at density 2. It sets both the stroke
        // width and the dash pattern of one dot on and two dots off, so at density 2 that is 4px
        // on and 8px off.
        float dot = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DOT_DP, getResources().getDisplayMetrics());
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dot);
        paint.setPathEffect(new DashPathEffect(new float[]{dot, dot * 2}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A square view takes this branch, so it gets a vertical line.
        if (getHeight() >= getWidth()) {
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        } else {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
        }
    }
}
