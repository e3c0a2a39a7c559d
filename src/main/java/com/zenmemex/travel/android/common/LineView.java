/*
 * Draws a vertical dashed line down the view's left edge. onDraw splits the height into
 * dash-plus-gap periods and emits one segment per period in a single drawLines call. configure
 * replaces the dash length, gap and colour, then schedules a redraw.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * 绘制虚线
 * 
 * 
 */
public class LineView extends View {

    Paint paint;
    /** 虚线的宽 */
    int dashLength = 8;
    /** 虚线的间隔 */
    int gapLength = 8;
    /** 虚线的颜色 */
    int color = Color.BLACK;

    /**
     * 构造方法
     * 
     * @param context
     */
    public LineView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * 构造方法
     * 
     * @param context
     * @param attrs
     */
    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 构造方法
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public LineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int n;
        // n is the number of periods, rounded up. Height 40 with dash 8 and gap 8 gives a period
        // of 16 and 40 % 16 = 8, so n = 3, with dashes at y 0–8, 16–24 and 32–40. When the height
        // is not a whole number of periods, the last dash ends below the height.
        if (height % (dashLength + gapLength) == 0) {
            n = height / (dashLength + gapLength);
        } else {
            n = height / (dashLength + gapLength) + 1;
        }
        if (n > 0) {
            // Each segment takes four floats (x0, y0, x1, y1). Every x is 0, and the first
            // segment's end point keeps the array default of 0.
            float[] dashPoints = new float[4 * n];
            // 第一个点
            dashPoints[0] = 0;
            dashPoints[1] = dashLength;
            // 除第一个点外，绘制其余的点
            for (int i = 1; i < n; i++) {
                dashPoints[i * 4] = 0;
                dashPoints[i * 4 + 1] = i * (dashLength + gapLength)
                        + dashLength;

                dashPoints[i * 4 + 2] = 0;
                dashPoints[i * 4 + 3] = i * (dashLength + gapLength);
            }

            canvas.drawLines(dashPoints, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * 虚线的条件
     * 
     * @param dashLength
     *            虚线的长度
     * @param gapLength
     *            虚线内部空隙的长度
     * @param color
     *            虚线的颜色
     */
    public void configure(int dashLength, int gapLength, int color) {
        this.dashLength = dashLength;
        this.gapLength = gapLength;
        this.color = color;
        // The paint must also be updated, because the colour field is only read when the paint is
        // built. postInvalidate allows this call from outside the UI thread. The stroke width
        // stays at 1.
        paint.setColor(color);
        postInvalidate();
    }
}
