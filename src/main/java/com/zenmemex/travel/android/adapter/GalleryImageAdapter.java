package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;

import java.util.List;

/**
 * 评论图片: one thumbnail per image url, for GalleryHorizontalScrollView.
 */
public class GalleryImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;
    private ImageLoader imageLoader;

    public GalleryImageAdapter(Context context, List<String> urls, ImageLoader imageLoader) {
        this.context = context;
        this.urls = urls;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_gallery_image, parent, false);
        }
        imageLoader.displayImage(urls.get(position), imageView);
        return imageView;
    }
}
