/*
 * Builds a bottom tab bar from two string arrays, one equal-width item per title, each with a
 * MyTextView icon and a title. setPosition colours the selected item, setRedPoint toggles an
 * icon's dot, and clicks go to the registered listener together with that item's dot state.
 * Clicking does not move the highlight itself; the listener has to call setPosition.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * 底部导航栏: 首页 / 发现 / VIP / 我的。每项是一个图标字符(MyTextView)加一行标题，
 * 图标右上角可显示红点。
 */
public class NewBaseBottomView extends LinearLayout {
    private MyTextView[] iconViews;
    private TextView[] titleViews;
    private int normalColor;
    private int selectedColor;
    private OnBottomItemClickListener onItemClickListener;

    public NewBaseBottomView(Context context) {
        super(context);
        init();
    }

    public NewBaseBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        normalColor = getResources().getColor(R.color.views_bottom_tab_normal);
        selectedColor = getResources().getColor(R.color.views_bottom_tab_selected);
        String[] icons = getResources().getStringArray(R.array.views_bottom_tab_icons);
        String[] titles = getResources().getStringArray(R.array.views_bottom_tab_titles);
        // The tab count comes from the titles array, so the icons array must have at least as many
        // entries or init fails.
        int count = titles.length;
        iconViews = new MyTextView[count];
        titleViews = new TextView[count];
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        for (int i = 0; i < count; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);

            iconViews[i] = new MyTextView(getContext());
            iconViews[i].setGravity(Gravity.CENTER);
            iconViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            iconViews[i].setText(icons[i]);
            item.addView(iconViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            titleViews[i] = new TextView(getContext());
            titleViews[i].setGravity(Gravity.CENTER);
            titleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            titleViews[i].setText(titles[i]);
            item.addView(titleViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            item.setOnClickListener(new ItemClickListener(i));
            // Width 0 with weight 1 gives every item an equal share of the bar's width.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first item starts out highlighted.
        setPosition(0);
    }

    /**
     * 高亮第index项。超出范围时没有项高亮。
     */
    public void setPosition(int index) {
        for (int i = 0; i < iconViews.length; i++) {
            // Every item is recoloured, so the previous selection is cleared; an index outside the
            // range leaves all items in the normal colour.
            int color = i == index ? selectedColor : normalColor;
            iconViews[i].setTextColor(color);
            titleViews[i].setTextColor(color);
        }
    }

    /**
     * 显示或隐藏第index项的红点
     */
    public void setRedPoint(int index, boolean show) {
        // An index outside the range is ignored instead of failing.
        if (index >= 0 && index < iconViews.length) {
            iconViews[index].setRedPoint(show);
        }
    }

    public void setOnItemClickListener(OnBottomItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    class ItemClickListener implements OnClickListener {
        private final int index;

        ItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The dot state is read at click time, so the listener knows whether the dot was
                // showing and can clear it with setRedPoint.
                onItemClickListener.onItemClick(NewBaseBottomView.this, index, iconViews[index].hasRedPoint());
            }
        }
    }

    public interface OnBottomItemClickListener {
        /**
         * @param index       点击的索引
         * @param hasRedPoint 点击时该项是否显示着红点
         */
        void onItemClick(NewBaseBottomView view, int index, boolean hasRedPoint);
    }
}
