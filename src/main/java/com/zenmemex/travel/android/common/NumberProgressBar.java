/*
 * Draws a horizontal bar in which the left part, up to progress/100 of the padded width, is filled
 * green and the rest grey, with the percentage written at the end of the green part when the text
 * is shown. setProgress stores a clamped value, asks for a redraw and tells the listener, and
 * onDraw reads the stored value on each pass.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar from 0 to 100, the reached part green, with the percentage as text
 * when it is visible. The listener hears of every change with the progress and the maximum.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    public interface OnProgressBarListener {
        void onProgressReached(int progress, int max);
    }

    private int progress;
    private boolean textVisible = true;
    private OnProgressBarListener listener;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(Color.rgb(0x3c, 0xb0, 0x34));
        unreachedPaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        textPaint.setColor(Color.rgb(0x3c, 0xb0, 0x34));
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        textVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so -5 becomes 0 and 150 becomes 100; the listener is
        // called on every set, even when the value is unchanged.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressReached(this.progress, MAX);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Width is a float, so the division keeps fractions: with a 200 px padded width, 10 px
        // left padding and progress 30, reachedEnd = 10 + 200 * 30 / 100 = 70.
        float reachedEnd = getPaddingLeft() + width * progress / MAX;
        // The bar is a sixth of the view's height, at least 2 px, and centred vertically on
        // centerY.
        float barHeight = Math.max(2f, getHeight() / 6f);
        String text = progress + "%";
        float textWidth = textVisible ? textPaint.measureText(text) : 0;
        canvas.drawRect(getPaddingLeft(), centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2,
                reachedPaint);
        if (textVisible) {
            // The text starts where the green part ends but is pulled left so it still ends at the
            // right padding; subtracting half of descent plus ascent centres the glyphs on
            // centerY.
            canvas.drawText(text, Math.min(reachedEnd, getWidth() - getPaddingRight() - textWidth),
                    centerY - (textPaint.descent() + textPaint.ascent()) / 2,
                    textPaint);
        }
        // The grey part begins after the text's width so it does not run under the text; with the
        // text hidden, textWidth is 0 and grey starts right at reachedEnd.
        canvas.drawRect(reachedEnd + textWidth, centerY - barHeight / 2, getWidth() - getPaddingRight(),
                centerY + barHeight / 2, unreachedPaint);
    }
}
