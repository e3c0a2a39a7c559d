/*
 * Lays out one fixed-width tile per advert in a horizontal row, each with a thumbnail and its
 * content text, and forwards tile clicks with the tile's position and advert. All tiles are built
 * once in initView from the list given to the four-argument constructor. The XML constructors
 * leave the list empty, so they produce an empty row. Thumbnails load through the shared
 * ImageLoader instance with memory and disk caching and a placeholder for loading and failure.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.AdvertResult;

import java.util.ArrayList;
import java.util.List;

public class MainAdvertPagerView extends LinearLayout{

	/** 广告数据集合 */
	private List<AdvertResult> adverts;
	/** 图片Loader */
    private ImageLoader imageLoader;
    /** 图片选项 */
    private DisplayImageOptions imageOptions;
    /** 缩略图片尺寸 */
    private int thumbSize;
    private OnItemClickListener itemClickListener;
    
	public MainAdvertPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public MainAdvertPagerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainAdvertPagerView(Context context, List<AdvertResult> adverts, 
								ImageLoader imageLoader, OnItemClickListener itemClickListener) {
		super(context);
		this.adverts = adverts;
		this.imageLoader = imageLoader;
		this.itemClickListener=itemClickListener;
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (adverts == null)
			adverts = new ArrayList<AdvertResult>();

		// RGB_565 uses two bytes per pixel instead of four, halving the memory that cached
		// thumbnails take.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.noneimg_yuan)
				.showImageOnFail(R.drawable.noneimg_yuan)
				.build();
		// Thumbnails are requested at 44 dp square, converted to pixels for the scaled image URL.
		thumbSize=CommonUtils.dpToPx(context, 44);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < adverts.size(); i++) {
			// Inflating with a null parent drops the layout root's own layout params, so the width
			// and height are set explicitly below.
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_main_advert, null);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT) ;
			// Each tile gets a fifth of CommonUtils.screenWidth: 1080 gives 216 px, so five tiles
			// fill that width.
			layoutParams.width=CommonUtils.screenWidth/5;
			item.setLayoutParams(layoutParams);
			ImageView imageView = (ImageView) item.findViewById(R.id.iv_pic);
			TextView textView = (TextView) item.findViewById(R.id.tv_advert);
			AdvertResult advertResult = adverts.get(i);
			textView.setText(advertResult.getContent());
			// 广告图片加载
			String url=CommonUtils.buildScaledImageUrl(advertResult.getFile_rsurl(), thumbSize, thumbSize);
			ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
			// Click handlers are attached only when a listener was passed at construction.
			if (itemClickListener!=null) {
				ClickListener clickListener=new ClickListener(i, advertResult);
				item.setOnClickListener(clickListener);
			}
			addView(item);
		}
	}
	
	/**
	 * Captures each tile's position and advert, so one listener class can serve every tile.
	 */
	class ClickListener implements OnClickListener{
        private AdvertResult advert;
		private int position;
		public ClickListener(int position,AdvertResult advert){
			this.position=position;
			this.advert=advert;
		}
		
		@Override
		public void onClick(View v) {
			if (itemClickListener!=null)
				itemClickListener.onClick(v, position, advert);
		}
	}
	
	/**
	 * entity is the clicked tile's AdvertResult, typed as Object.
	 */
	public interface OnItemClickListener{
		void onClick(View view,int position,Object entity);
	}
}
