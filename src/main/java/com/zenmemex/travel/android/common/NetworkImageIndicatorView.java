/*
 * Fills an image carousel from a list of adverts, loading each advert's file URL into an ImageView
 * sized to the screen width. A click on a page is reported back as the advert at that position,
 * and subclasses decide what happens through onAdvertClick. setAdverts builds the pages and then
 * calls the inherited refresh. An image loader set beforehand replaces the shared singleton.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.common.mygallery.MyImageIndicatorView;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkImageIndicatorView extends MyImageIndicatorView {

	public NetworkImageIndicatorView(Context context) {
		super(context);
		initItemClickListener();
	}

	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initItemClickListener();
	}

	private void initItemClickListener() {
		setOnItemClickListener(new ItemClickHandler());
	}

	protected ImageLoader imageLoader;
	protected DisplayImageOptions displayOptions;

	public void setImageLoader(ImageLoader imageLoader, DisplayImageOptions options) {
		this.imageLoader = imageLoader;
		this.displayOptions = options;
	}

	/**
	 * Null input throws. An empty list clears the pages and hides the whole view, while a
	 * non-empty list unhides it and rebuilds every page from scratch.
	 */
	public void setupLayoutByImageUrl(List<String> urlList) {
		if (urlList == null)
			throw new NullPointerException();
		int size = urlList.size();
		if (size > 0) {
			if (this.getVisibility() == View.GONE) {
				this.setVisibility(View.VISIBLE);
			}
			this.getViewList().clear();
			int[] scaledSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 1000, 538);// 根据屏幕宽计算图片高度
			// One LayoutParams instance is shared by every page.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(scaledSize[0], scaledSize[1]);
			for (int i = 0; i < size; i++) {
				ImageView itemView = new ImageView(getContext());
				itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 将图片等比放大至不小于该尺寸
				itemView.setLayoutParams(params);
				// load image
				String url = CommonUtils.buildScaledImageUrl(urlList.get(i), (float) scaledSize[0], (float) scaledSize[1]);
				(imageLoader != null ? imageLoader : ImageLoader.getInstance()).displayImage(url, itemView, displayOptions);
				this.addView2(itemView);
			}
		} else {
			this.setViewList(null);
			this.setVisibility(View.GONE);
		}
	}

	private List<AdvertResult> adverts = new ArrayList<>();
	private List<UrlMappingVo> urlMappings;

	/**
	 * This returns the list held by the view itself, so callers see, and can change, the same list
	 * the click handler reads.
	 */
	public List<AdvertResult> getContentVos_() {
		return adverts;
	}

	class ItemClickHandler implements ItemClickCallback {
		AdvertResult advert;

		@Override
		public void onItemClick(View view, int position) {
			// Positions line up with adverts because setAdverts builds the pages in list order.
			advert = adverts.get(position);
			if (advert != null) {
				onAdvertClick(advert);
			}
		}
	}

	public abstract void onAdvertClick(AdvertResult content);

	public void setAdverts(List<AdvertResult> carouselAdverts, List<UrlMappingVo> urlMappings) {
		adverts = carouselAdverts;
		this.urlMappings = urlMappings;
		List<String> imgUrl = new ArrayList<String>();
		// A null advert list gives an empty URL list, which hides the view.
		for (int i = 0; adverts != null && i < adverts.size(); i++) {
			imgUrl.add(adverts.get(i).getFile_rsurl());
		}
		setupLayoutByImageUrl(imgUrl);
		refresh();
	}
}
