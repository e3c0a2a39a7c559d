/*
 * Draws a translucent triangular corner label with centred text, tilted 45 degrees either way. The
 * constructor reads colours, paddings, text size, style and angle from styled attributes, builds
 * the two paints and then measures the text. measureText must run after initTextPaint because it
 * uses that paint's text size. onMeasure turns the text height and paddings into the height and
 * width fields, and onDraw builds its triangle from those fields, so drawing depends on a measure
 * pass having run.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zenmemex.travel.android.R;

public class LabelView extends View {
    Paint bgPaint, textPaint;
    int textStyle, width, height;
    String text = "Top";
    String num = "01";
    /**
     * angle only changes the drawing when it is exactly 45 or -45; any other value leaves the
     * triangle upright.
     */
    float paddingTop, paddingBottom, paddingHorizontal, textSize, textWidth, textHeight, angle;
    int bgColor, textColor;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);

        paddingTop = typedArray.getDimension(4, dpToPx(7));
        paddingBottom = typedArray.getDimension(3, dpToPx(3));
        paddingHorizontal = typedArray.getDimension(2, dpToPx(3));

        bgColor = typedArray.getColor(0, Color.parseColor("#66000000"));

        textColor = typedArray.getColor(9, Color.WHITE);
        textSize = typedArray.getDimension(10, spToPx(8));
        // 未设置文字时保留默认文字
        String labelText = typedArray.getString(8);
        if (labelText != null)
            text = labelText;
        // num takes the attribute value even when it is null, replacing the "01" default, unlike
        // text above, which keeps its default.
        num = typedArray.getString(5);
        textStyle = typedArray.getInt(12, 0);
        angle = typedArray.getInt(1, 45);
        typedArray.recycle();

        initTextPaint();
        initBgPaint();

        measureText();
    }

    public void setNum(String number) {
        this.num = number;
        this.invalidate();
    }

    public void setText(String text) {
        this.text = text;
        // Re-measuring updates textHeight, which feeds both the measured size and the text
        // baseline in onDraw.
        measureText();
        this.invalidate();
    }

    public void setBackGroundColor(int color) {
        this.bgPaint.setColor(color);
        this.invalidate();
    }

    private void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        // Style 1 selects sans serif and 2 the default bold face; any other value keeps the
        // paint's default typeface.
        if (textStyle == 1)
            textPaint.setTypeface(Typeface.SANS_SERIF);
        else if (textStyle == 2)
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void initBgPaint() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
    }

    // 测量文字宽高
    private void measureText() {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textWidth = bounds.width();
        textHeight = bounds.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moving down by height times (sqrt 2 - 1) uses the extra height reserved in onMeasure;
        // with height 23 the shift is about 9.5 px.
        canvas.translate(0, (float) (height * Math.sqrt(2) - height));
        // The rotation pivots on the bottom-left corner for -45 and the bottom-right corner for
        // 45, so the triangle's base lies diagonally across that corner of the view.
        if (angle == -45) {
            canvas.rotate(-45f, 0, height);
        } else if (angle == 45) {
            canvas.rotate(45f, width, height);
        }
        // The triangle spans the full width, with its apex at the top centre and its base on y =
        // height.
        Path path = new Path();
        path.moveTo(0, height);
        path.lineTo(width / 2, 0);
        path.lineTo(width, height);
        path.close();
        // 画背景
        canvas.drawPath(path, bgPaint);
        // 画文字
        canvas.drawText(text, width / 2, paddingTop + textHeight, textPaint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量当前View的宽度和高度
        height = (int) (paddingTop + paddingBottom + paddingHorizontal + textHeight);
        // With paddings 7, 3 and 3 px and textHeight 10, height is 23, width is 46 and the
        // measured height is 32 (23 × 1.414, truncated).
        width = 2 * height;
        setMeasuredDimension(width, (int) (height * Math.sqrt(2)));
    }

    // dp转px
    public int dpToPx(float dp) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5
        // + 0.5, so 11 px.
        return (int) (dp * scale + 0.5f);
    }

    // sp转px
    public float spToPx(float sp) {
        final float scale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
}
