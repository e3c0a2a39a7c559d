/*
 * Builds the sixth home-page category section. Each row in the inherited list is itself a list of
 * ContentVo, shown as a LineGridView of cards with a title, text and picture. getView2 gives every
 * row a fresh AdvertItemAdapter over that row's list. A grid tap looks up the tapped ContentVo
 * through the grid's own adapter and passes it to Advert6ItemClickListener.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.LineGridView;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 首页分类6 adapter
 * */
public class MainAdvert6Adapter extends BaseListAdapter {

	/**
	 * Passed to ImageLoader for every card picture in the grids.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * While this is null, card taps are ignored.
	 */
	private Advert6ItemClickListener itemClickListener;
	public interface Advert6ItemClickListener{
		public void onClick(ContentVo cv);
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView2(int position, View convertView, ViewGroup parent) {
		AdvertViewHolder holder;
		if(convertView == null){
			holder = new AdvertViewHolder();
			convertView = inflater.inflate(R.layout.item_main_advert6, null);
			// The row width is set from CommonUtils.screenWidth, so each grid spans the screen
			// however the parent sizes it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.width = CommonUtils.screenWidth;
			convertView.setLayoutParams(params);
			holder.gridView = (LineGridView) convertView.findViewById(R.id.gv_advert6);
			convertView.setTag(holder);
		}else{
			holder = (AdvertViewHolder) convertView.getTag();
		}
		// Unchecked cast: every element of list must be a List<ContentVo>, or binding throws
		// ClassCastException.
		final List<ContentVo> advert6Item = (List<ContentVo>) list.get(position);
		// A new inner adapter is made on each bind, so a recycled row's grid shows only the
		// current row's cards.
		holder.gridView.setAdapter(new AdvertItemAdapter(advert6Item));
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading through parent.getAdapter() gives the card from the grid's current
				// adapter, which avoids capturing the row's list.
				ContentVo cv = (ContentVo) parent.getAdapter().getItem(position);
				if(cv != null && itemClickListener != null){
					itemClickListener.onClick(cv);
				}
			}
		});
		return convertView;
	}
	
	class AdvertViewHolder{
		LineGridView gridView;
	}
	
	protected MainAdvert6Adapter() {
		super(null, null);
	}
	
	/**
	 * 广告item适配器
	 * */
	class AdvertItemAdapter extends BaseAdapter{

		private List<ContentVo> c2List;
		
		public AdvertItemAdapter(List<ContentVo> c2List) {
			this.c2List = c2List;
		}
		
		@Override
		public int getCount() {
			return c2List.size();
		}

		@Override
		public Object getItem(int position) {
			return c2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdvertItemViewHolder holder;
			if(convertView == null){
				holder = new AdvertItemViewHolder();
				convertView = inflater.inflate(R.layout.item_advert6_ad, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
				holder.picImage = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			}else{
				holder = (AdvertItemViewHolder) convertView.getTag();
			}
			ContentVo cv = c2List.get(position);
			holder.titleText.setText(cv.getTitle());
			// A null content is shown as an empty string, so a recycled card does not keep the
			// previous card's text.
			holder.contentText.setText(cv.getContent() == null ? "" : cv.getContent());
			// The URL is used as stored, with no prefix added.
			ImageLoader.getInstance().displayImage(cv.getPic_rsurl(), holder.picImage, imageOptions);
			return convertView;
		}
		
		class AdvertItemViewHolder{
			TextView titleText;		//标题
			TextView contentText;	//内容
			ImageView picImage;		//图片
		}
	}
}
