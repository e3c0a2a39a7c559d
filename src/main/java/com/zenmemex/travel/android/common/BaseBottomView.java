/*
 * Draws a horizontal bottom bar of equal-width items, each an icon-font glyph over a small
 * caption, with the selected item tinted and an optional red dot at an item's top right. The
 * constructor reads sizes, colors, count and the two text arrays from XML. When these are missing
 * or their lengths disagree with count, it falls back to five built-in items, then builds the
 * paints whose font metrics onMeasure and onDraw share. onMeasure must run before onDraw and touch
 * handling, since it sets itemWidth from the measured width. setPosition moves the tint, and a
 * release inside the bar reports the item under the finger to the listener.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;

/**
 * 描述  ：列表-底部状态栏
 */
public class BaseBottomView extends View {
    private Paint titlePaint;
    private Paint subtitlePaint;
    private Paint dotPaint;

    private Paint.FontMetrics titleMetrics;
    private Paint.FontMetrics subtitleMetrics;

    /**
     * These defaults are converted from dp or sp to pixels here, and the constructor may override
     * them from XML attributes.
     */
    private int dotRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    //主标题与副标题之间的间距
    private int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    //item主标题字体大小
    private int titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
    //item副标题字体大小
    private int subtitleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

    //文字没有选择的颜色
    private int normalColor = getResources().getColor(R.color.icon);
    //文字选择以后的颜色
    private int selectedColor = getResources().getColor(R.color.green);

    private CharSequence[] subtitles;
    /**
     * Index of the tinted item, starting at 0. A value outside 0..count-1 leaves every item in
     * normalColor.
     */
    private int selectedIndex;
    private CharSequence[] titles;
    private int count;
    /**
     * Width of one item in pixels: the measured width divided by count, for example 1080 / 5 =
     * 216. It stays zero until the first onMeasure.
     */
    private int itemWidth;
    /**
     * Vertical padding above and below the text block, counted twice in the minimum height; it is
     * 0 unless set in XML.
     */
    private int itemPadding;

    //各item是否显示红点
    private boolean[] badgeVisible;

    public BaseBottomView(Context context) {
        this(context, null);
    }

    public BaseBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = null;
        try {
            // Each attribute is read by its index in the styleable array, keeping the field's
            // current value when the attribute is absent. The recycle in finally still runs if a
            // read throws.
            a = context.obtainStyledAttributes(attrs, R.styleable.BaseBottomView);
            dotRadius = a.getDimensionPixelSize(6, dotRadius);
            gap = a.getDimensionPixelSize(3, gap);
            titleTextSize = a.getDimensionPixelSize(4, titleTextSize);
            subtitleTextSize = a.getDimensionPixelSize(9, subtitleTextSize);
            normalColor = a.getColor(5, normalColor);
            selectedColor = a.getColor(7, selectedColor);
            count = a.getInt(0, count);
            itemPadding = a.getDimensionPixelSize(1, itemPadding);
            titles = a.getTextArray(2);
            subtitles = a.getTextArray(8);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        //标题缺失或数量与count不一致时使用默认的五项
        if (subtitles == null || titles == null || count != subtitles.length || count != titles.length) {
            subtitles = new String[]{"主题", "目的地", "发现",  "优游通","我的"};
            titles = new String[]{
                    getResources().getString(R.string.ico_zhuti),
                    getResources().getString(R.string.ico_mudidi),
                    getResources().getString(R.string.ico_faxian),
                    getResources().getString(R.string.ico_vip),
                    getResources().getString(R.string.ico_user)
            };
            // count is reset to match the default arrays, so the two text arrays, badgeVisible and
            // the draw loop all have the same length.
            count = subtitles.length;
        }

        // One flag per item, all false at first. It is sized after count is final so onDraw and
        // onTouchEvent can index it by item.
        badgeVisible = new boolean[count];

        initPaints();
    }


    private void initPaints() {
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        Typeface tf= ApplicationWeekend.getInstance().getIconTypeface();
        titlePaint.setTypeface(tf);

        subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setTypeface(ApplicationWeekend.getInstance().getIconTypeface());

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(getResources().getColor(R.color.red));
        dotPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint.setTextSize(titleTextSize);
        subtitlePaint.setTextSize(subtitleTextSize);

        // The metrics are captured once, after the text sizes are set. onMeasure and onDraw use
        // these cached values, so a later size change would need them re-read.
        titleMetrics = titlePaint.getFontMetrics();
        subtitleMetrics = subtitlePaint.getFontMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = (int) (itemPadding * 2 + gap + (titleMetrics.bottom - titleMetrics.top) + (subtitleMetrics.bottom - subtitleMetrics.top));
        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), height));

        itemWidth = getMeasuredWidth() / count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < count; i++) {
            int left = i * itemWidth + getPaddingLeft();
            int top = -getPaddingTop() - itemPadding;
            String title = titles[i].toString();
            String subtitle = subtitles[i].toString();

            if (selectedIndex == i) {
                titlePaint.setColor(selectedColor);
                subtitlePaint.setColor(selectedColor);
            }else{
                titlePaint.setColor(normalColor);
                subtitlePaint.setColor(normalColor);
            }

            // Centers the title, gap and subtitle block in the view height. titleBaseY is the top
            // of the title line, and subtracting the negative ascent moves the baseline down so
            // the glyphs start there.
            int titleBaseY = top + (int) ((getHeight() - (titleMetrics.bottom - titleMetrics.top) - (subtitleMetrics.bottom - subtitleMetrics.top) - gap) / 2f);
            canvas.drawText(title, left + itemWidth / 2, titleBaseY - titleMetrics.ascent, titlePaint);

            // The subtitle line starts one title line height plus the gap below the top of the
            // title.
            int subtitleBaseY = (int) ((titleMetrics.bottom - titleMetrics.top) + titleBaseY + gap);
            canvas.drawText(subtitle, left + itemWidth / 2, subtitleBaseY - subtitleMetrics.ascent, subtitlePaint);



            if (badgeVisible[i]) {
                Rect titleBound = new Rect();
                titlePaint.getTextBounds(title, 0, title.length(), titleBound);

                Rect subtitleBound = new Rect();
                subtitlePaint.getTextBounds(subtitle, 0, subtitle.length(), subtitleBound);

                int textLength = Math.max(titleBound.width(), subtitleBound.width());

                //绘制未读红点，位置在文字右上角
                left = i * itemWidth + (itemWidth / 2) + (textLength / 2);
                // The dot's x is the item center plus half the wider of the two texts, shifted
                // right by two radii. Its y is the top of the title line.
                canvas.drawCircle(left + dotRadius * 2, titleBaseY, dotRadius, dotPaint);
            }


        }
    }

    /**
     * 设置第{index}个item的状态栏的状态。
     *
     * @param index   索引
     */
    public void setPosition(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Maps the touch x straight to an item by integer division, so x 500 with
                // itemWidth 216 gives 2. The range check drops releases that fall past the last
                // item.
                int index = (int) event.getX() / itemWidth;
                if (onItemClickListener != null && index >= 0 && index < count) {
                    onItemClickListener.onItemClick(this, index, badgeVisible[index]);
                }
                break;
        }
        // Returning true for every action keeps the gesture coming to this view, so ACTION_UP
        // arrives here.
        return true;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * @param index    点击的索引
         *
         */
        void onItemClick(BaseBottomView view, int index, boolean isShowTip);
    }
}
