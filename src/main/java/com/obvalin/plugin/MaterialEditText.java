/*
 * Draws a small label above the typed value. init reserves one line of top padding for it,
 * setFloatingLabelText stores the label and redraws, and onDraw paints it in the hint colour only
 * while the field holds text, so an empty field shows its hint instead.
 */
package com.obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * EditText that shows its floating label above the text once the hint gives way to a value.
 */
public class MaterialEditText extends AppCompatEditText {

    private static final float LABEL_TEXT_SIZE_SP = 12;
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence floatingLabelText;
    private int labelSpace;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        // One line of 12sp label text, rounded to whole pixels; the same value is added to the top
        // padding here and subtracted again when drawing.
        labelSpace = (int) (labelPaint.getFontSpacing() + 0.5f);
        // Room above the text for the label.
        setPadding(getPaddingLeft(), getPaddingTop() + labelSpace, getPaddingRight(), getPaddingBottom());
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn only when a label is set and the field is not empty.
        if (floatingLabelText != null && getText() != null && getText().length() > 0) {
            labelPaint.setColor(getCurrentHintTextColor());
            CharSequence label = floatingLabelText;
            // getPaddingTop includes labelSpace, so subtracting it puts the label at the original
            // top padding; ascent is negative, so subtracting it moves the baseline down by the
            // label's height. The scroll offsets keep the label in place while the text scrolls.
            canvas.drawText(label, 0, label.length(), getScrollX() + getPaddingLeft(),
                    getScrollY() + getPaddingTop() - labelSpace - labelPaint.ascent(), labelPaint);
        }
    }
}
