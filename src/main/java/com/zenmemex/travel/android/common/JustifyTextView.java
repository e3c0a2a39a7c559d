/*
 * Draws a TextView's text line by line using its own Layout, spreading the characters of each
 * wrapped line so it fills the full width. onDraw decides for each line whether to draw it plainly
 * or hand it to drawJustified. Lines are still broken by the normal Layout, so only the horizontal
 * placement of characters changes.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的文本: 除段落最后一行外，每行的字符间距被拉开，使行尾与右边缘对齐。
 * 适合中文长文(如公司简介)。
 */
@SuppressLint("AppCompatCustomView")
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            // Before layout there are no line positions, so the normal drawing is used.
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        String text = getText().toString();
        float left = getTotalPaddingLeft();
        float top = getTotalPaddingTop();
        // The width left after padding and compound drawables is the space each justified line has
        // to fill.
        float width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            float baseline = top + layout.getLineBaseline(i);
            String line = text.substring(start, end);
            // The last line of a paragraph (ends with a line break, or the very last line) keeps
            // its natural spacing.
            boolean paragraphEnd = i == lineCount - 1 || line.endsWith("\n");
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            // Lines with one character have no gap to spread, and justifying them would divide by
            // zero in drawJustified.
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, left, baseline, paint);
            } else {
                drawJustified(canvas, line, left, baseline, width, paint);
            }
        }
    }

    private void drawJustified(Canvas canvas, String line, float left, float baseline, float width, TextPaint paint) {
        int charCount = line.codePointCount(0, line.length());
        // The spare width is split over the gaps between code points. Example: width 300, text
        // width 270 and 7 code points give 30 / 6 = 5 px added after each character.
        float gap = (width - paint.measureText(line)) / (charCount - 1);
        float x = left;
        int index = 0;
        while (index < line.length()) {
            // Steps by code point, so a surrogate pair is drawn as one character rather than split
            // in two.
            int next = line.offsetByCodePoints(index, 1);
            String c = line.substring(index, next);
            canvas.drawText(c, x, baseline, paint);
            x += paint.measureText(c) + gap;
            index = next;
        }
    }
}
