/*
 * Binds each image url to a row whose root is the ImageView itself. Loading goes through the
 * ImageLoader given at construction, not through ImageLoader.getInstance().
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;

import java.util.List;

/**
 * 评论图片: one thumbnail per image url, for GalleryHorizontalScrollView.
 */
public class GalleryImageAdapter extends RowAdapter<String> {

    private ImageLoader imageLoader;

    public GalleryImageAdapter(Context context, List<String> urls, ImageLoader imageLoader) {
        super(context, urls, R.layout.item_gallery_image);
        this.imageLoader = imageLoader;
    }

    @Override
    protected void bind(View row, String url, int position) {
        // Needs no holder, because the row is the image view itself.
        imageLoader.displayImage(url, (ImageView) row);
    }
}
