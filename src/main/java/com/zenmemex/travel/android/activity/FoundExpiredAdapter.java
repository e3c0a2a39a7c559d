/*
 * Lists past (finished) Found contents with the finished label on each row, and toggles a separate
 * empty view whenever the data changes, so the hint shows exactly when the list has zero rows.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 发现(FoundActivity)的往期(已结束)内容列表, 每行标 "已结束"。没有往期内容时显示 emptyView。
 */
class FoundExpiredAdapter extends FoundRecommendAdapter {

    private final TextView emptyView;

    FoundExpiredAdapter(FoundActivity activity, TextView emptyView, List<ContentVo> contents) {
        super(activity, activity, contents);
        this.emptyView = emptyView;
    }

    /**
     * Turns on the state label that the parent's bind shows on every row.
     */
    @Override
    boolean isExpired() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the parent refresh so getCount reflects the new list: zero rows shows the
        // empty view, any rows hide it.
        emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
