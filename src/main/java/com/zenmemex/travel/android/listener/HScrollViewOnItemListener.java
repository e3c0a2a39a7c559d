package com.zenmemex.travel.android.listener;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * 图片横向列表的点击: the thumbnail at position opens its picture (urls.get(position)) in
 * PictureDetailActivity. Set on a GalleryHorizontalScrollView.
 */
public class HScrollViewOnItemListener {

    private Activity activity;
    private List<String> urls;

    public HScrollViewOnItemListener(Activity activity, List<String> urls) {
        this.activity = activity;
        this.urls = urls;
    }

    /**
     * @param view     the thumbnail that was clicked
     * @param position its index in the gallery
     */
    public void onItemClick(View view, int position) {
        if (urls == null || position < 0 || position >= urls.size()) {
            return;
        }
        ImageShowClickListener.showPicture(activity, view, urls.get(position));
    }
}
