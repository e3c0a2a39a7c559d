/*
 * Shows an adapter's views as a sideways-scrolling row of square thumbnails, held in a
 * LinearLayout inside this HorizontalScrollView. setAdapter builds every child at once, with no
 * recycling, and wires each one to report its position on a tap. onMeasure then sizes each
 * thumbnail so that viewCount of them, with 6dp gaps, span the width; the rest scroll.
 * setViewCount and setAdapter request layout so the sizes are recomputed.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.adapter.GalleryImageAdapter;
import com.zenmemex.travel.android.listener.HScrollViewOnItemListener;

/**
 * 图片横向列表: one square thumbnail per image of the adapter, in a row that scrolls sideways.
 * setViewCount(n) makes n thumbnails fill the width; a tap on a thumbnail goes to the item
 * listener with its position.
 */
public class GalleryHorizontalScrollView extends HorizontalScrollView {

    private static final int SPACING_DP = 6;

    private LinearLayout container;
    private int viewCount = 4;
    private int spacing;
    private HScrollViewOnItemListener onItemClickListener;

    public GalleryHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public GalleryHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        // Converts 6dp to pixels, rounding half up. For example, density 2.75 gives 16.5 + 0.5,
        // which becomes 17.
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * How many thumbnails fit across the view's width.
     */
    public void setViewCount(int viewCount) {
        // Clamped to at least 1 so the division in onMeasure never divides by zero.
        this.viewCount = Math.max(1, viewCount);
        requestLayout();
    }

    /**
     * Replaces the thumbnails with one per image of the adapter.
     */
    public void setAdapter(GalleryImageAdapter adapter) {
        container.removeAllViews();
        // A new set of thumbnails starts scrolled back to the first one.
        scrollTo(0, 0);
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView makes the adapter create a fresh view each time, so all children
            // exist at once.
            View child = adapter.getView(i, null, container);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            // Zero-size placeholder params: the real size is set in onMeasure. If the width there
            // is never positive, the thumbnails stay 0×0.
            container.addView(child, new LinearLayout.LayoutParams(0, 0));
        }
        requestLayout();
    }

    public void setOnItemClickListener(HScrollViewOnItemListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Sizes the thumbnails from the width before measuring: (width - gaps) / viewCount each.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            // Example: width 360, spacing 9 and viewCount 4 give (360 − 27) / 4 = 83, truncated.
            // The row then uses 4×83 + 3×9 = 359 pixels, leaving one pixel at the right.
            int size = (width - spacing * (viewCount - 1)) / viewCount;
            for (int i = 0; i < container.getChildCount(); i++) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getChildAt(i).getLayoutParams();
                params.width = size;
                params.height = size;
                // Every thumbnail but the last gets a trailing gap, so n thumbnails have n − 1
                // gaps, matching the formula above.
                params.rightMargin = i < container.getChildCount() - 1 ? spacing : 0;
            }
        }
        // The params are changed before super measures, so the new sizes take effect in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
