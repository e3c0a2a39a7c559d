package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zenmemex.travel.android.R;

/**
 * ViewPager的下划线指示器: 宽度为一页的份额，随页面滑动而移动。
 * 开启fades时，停止滑动片刻后下划线淡出，再次滑动时重新出现。
 */
public class UnderlinePageIndicator extends View {
    private static final int FADE_DELAY = 300;
    private static final int FADE_LENGTH = 400;
    private static final int FADE_FRAME_MS = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private boolean fades = true;
    private int currentPage;
    private float positionOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!fades) {
                return;
            }
            int alpha = Math.max(paint.getAlpha() - 0xFF * FADE_FRAME_MS / FADE_LENGTH, 0);
            paint.setAlpha(alpha);
            invalidate();
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        super(context);
        init();
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(getResources().getColor(R.color.views_underline_indicator));
    }

    /**
     * 开启或关闭下划线淡出。关闭时下划线一直显示。
     */
    public void setFades(boolean fades) {
        if (fades != this.fades) {
            this.fades = fades;
            removeCallbacks(fadeRunnable);
            if (fades) {
                postDelayed(fadeRunnable, FADE_DELAY);
            } else {
                paint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    /**
     * 绑定ViewPager。页面监听以add方式加入，不影响页面已有的监听。
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        currentPage = viewPager.getCurrentItem();
        positionOffset = 0;
        invalidate();
        if (fades) {
            removeCallbacks(fadeRunnable);
            postDelayed(fadeRunnable, FADE_DELAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        int paddingLeft = getPaddingLeft();
        float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (float) count;
        float left = paddingLeft + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            currentPage = position;
            positionOffset = offset;
            if (fades) {
                // Shown again while moving; the fade starts once the pager comes to rest.
                removeCallbacks(fadeRunnable);
                paint.setAlpha(0xFF);
                if (offset == 0 && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    postDelayed(fadeRunnable, FADE_DELAY);
                }
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // A jump without a drag (setCurrentItem) is drawn at once.
                currentPage = position;
                positionOffset = 0;
                invalidate();
                if (fades) {
                    removeCallbacks(fadeRunnable);
                    paint.setAlpha(0xFF);
                    postDelayed(fadeRunnable, FADE_DELAY);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
                removeCallbacks(fadeRunnable);
                postDelayed(fadeRunnable, FADE_DELAY);
            }
        }
    };
}
