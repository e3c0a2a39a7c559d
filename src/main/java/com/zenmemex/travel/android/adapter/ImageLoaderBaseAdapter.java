/*
 * Gives its list adapters one shared ImageLoader singleton and one set of display options. Images
 * are cached in memory and on disk and decoded as RGB_565. The none_img placeholder shows while an
 * image loads and when it fails.
 */
package com.zenmemex.travel.android.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;

/**
 * 使用ImageLoader抽象类
 */
public abstract class ImageLoaderBaseAdapter extends BaseAdapter {

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.none_img)
            .showImageOnFail(R.drawable.none_img)
            .build();
}
