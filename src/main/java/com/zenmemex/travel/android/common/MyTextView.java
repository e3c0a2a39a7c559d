package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;

/**
 * 图标字体文本框: 用 assets/fonts/yooyoico.ttf 显示 R.string.ico_* 的图标字符，
 * 普通文字照常显示。可在文字右上角显示一个未读红点。
 */
@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {
    private boolean redPoint;// 是否显示红点
    private Paint redPointPaint;
    private float redPointRadius;

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout editor has no Application, so the icon font is only set at run time.
        if (!isInEditMode() && ApplicationWeekend.getInstance() != null) {
            setTypeface(ApplicationWeekend.getInstance().getIconTypeface());
        }
        redPointRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        redPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPointPaint.setColor(getResources().getColor(R.color.views_red_point));
    }

    /**
     * 显示或隐藏红点
     */
    public void setRedPoint(boolean show) {
        if (redPoint != show) {
            redPoint = show;
            invalidate();
        }
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!redPoint) {
            return;
        }
        // The dot sits just right of the end of the first line, level with the top of the glyphs,
        // and is kept inside the view.
        float x;
        float y;
        Layout layout = getLayout();
        if (layout != null && layout.getLineCount() > 0) {
            x = getCompoundPaddingLeft() + layout.getLineRight(0) + redPointRadius;
            y = getBaseline() + layout.getLineAscent(0) + redPointRadius;
        } else {
            x = getWidth() - getPaddingRight() - redPointRadius;
            y = getPaddingTop() + redPointRadius;
        }
        x = Math.min(x, getWidth() - redPointRadius) + getScrollX();
        y = Math.max(y, redPointRadius) + getScrollY();
        canvas.drawCircle(x, y, redPointRadius, redPointPaint);
    }
}
