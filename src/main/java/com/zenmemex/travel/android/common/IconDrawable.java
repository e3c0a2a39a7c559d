/*
 * Draws one icon-font string centred in its bounds, so it can serve as a compound drawable. The
 * setters change the shared Paint and redraw, and a ColorStateList colour is re-picked in
 * onStateChange whenever the host's state changes. The intrinsic size is measured from the current
 * text and font, so bounds set before setText, setTextSize or setTypeface do not match.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * 绘制一个图标字体字符的Drawable，可用作TextView/CheckBox的compound drawable。
 * 固有尺寸取自文字的宽高，所以应在setText/setTextSize之后再setBounds。
 */
public class IconDrawable extends Drawable {
    private final Context context;
    private final Paint paint;
    private String text = "";
    private ColorStateList textColor;

    public IconDrawable(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF000000);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    /**
     * null is drawn as nothing.
     */
    public void setText(String text) {
        // Keeping text non-null lets draw and getIntrinsicWidth measure it without checks; empty
        // text has an intrinsic width of 0.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    /**
     * @param size 字号，单位sp
     */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    /**
     * 随状态(按下、选中等)变化的颜色
     */
    public void setTextColor(ColorStateList colors) {
        textColor = colors;
        if (colors != null) {
            // Applies the colour for the current state at once, because onStateChange only runs
            // when the state changes later.
            paint.setColor(colors.getColorForState(getState(), colors.getDefaultColor()));
        }
        invalidateSelf();
    }

    /**
     * 固定颜色(ARGB)，会替换setTextColor设置的颜色列表
     */
    public void setColor(int color) {
        // Dropping the list makes isStateful false and stops onStateChange from overwriting this
        // colour.
        textColor = null;
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return textColor != null && textColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (textColor == null) {
            return false;
        }
        int color = textColor.getColorForState(state, textColor.getDefaultColor());
        // Returning true only when the colour really changes tells the host to redraw, and skips
        // redraws for state changes that do not affect the colour.
        if (color != paint.getColor()) {
            paint.setColor(color);
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (text.length() == 0) {
            return;
        }
        Rect bounds = getBounds();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centred both ways: the baseline is placed so the ascent..descent box is centred.
        float x = bounds.exactCenterX();
        // Example: ascent -20 and descent 5 give a baseline at centerY + 7.5, so the glyph box
        // runs from centerY - 12.5 to centerY + 12.5.
        float y = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full glyph-box height; e.g. -20 and 5
        // give 25.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the glyph covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
