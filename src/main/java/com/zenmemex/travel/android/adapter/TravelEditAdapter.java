/*
 * Renders an editable travel itinerary as a list with four row kinds, chosen by the runtime class
 * of each element: a day/city title, a time-of-day divider with optional distance, an add
 * placeholder, and an itinerary item card. getItemViewType and getViewTypeCount let the list
 * recycle a view only for rows of the same kind, so each branch of getView can cast the reused
 * view's tag to its own holder type. Any element that is not one of the first three classes is
 * cast to TravelItinerary.Item. Taps on the add, replace, delete and navigate controls reach the
 * ItemActionListener, either through ItemFunClickListener or an inline listener, passing the row
 * position or the item itself.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.FreeActivityVo;
import com.zenmemex.travel.android.vo.TimerVo;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.List;

/**
 * 城市线路编辑Adapter
 */
public class TravelEditAdapter extends ImageLoaderBaseAdapter {

	private Context context;
	/**
	 * Mixed element list whose order is the display order; positions passed to onAdd and onReplace
	 * are indexes into this list.
	 */
	private List<Object> items;
	private ItemActionListener listener;

	public TravelEditAdapter(Context context, List<Object> items,
			ItemActionListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Position-based callbacks receive the index into the adapter's list, while item-based
	 * callbacks receive the TravelItinerary.Item stored at that index when the control is tapped.
	 */
	public static abstract class ItemActionListener {

		/**
		 * 删除选项
		 * @param item
		 */
		public abstract void onDelete(TravelItinerary.Item item);

		/**
		 * 增加选项
		 * @param position
		 */
		public abstract void onAdd(int position);

		/**
		 * 导航
		 * @param item
		 */
		public abstract void onNavigate(TravelItinerary.Item item);

		/**
		 * 替换选项
		 * @param position
		 */
		public abstract void onReplace(int position);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each returned value must stay in the range 0 to getViewTypeCount() - 1, or the list's
		// view recycling breaks.
		Object object = items.get(position);
		if (object instanceof TravelItinerary.Travel) { //城市标题
			return 0;
		} else if (object instanceof TimerVo) { //上午、中午、下午、夜晚
			return 1;
		} else if (object instanceof FreeActivityVo) {
			return 2;
		} else {
			return 3;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, which is four.
		return 4;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		int type = getItemViewType(position);
		if (type == 0) {
			TravelViewHolder holder;
			if (convertView == null) {
				holder = new TravelViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_customzation_edit_title, null);
				holder.dayText = (TextView) view.findViewById(R.id.tv_cur_day);
				holder.addressText = (TextView) view.findViewById(R.id.tv_city);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TravelViewHolder) view.getTag();
			}
			// 设置数据
			TravelItinerary.Travel travel = (TravelItinerary.Travel) items
					.get(position);
			// Example: cur_day 3 shows D3; a null day shows an empty string instead of Dnull.
			holder.dayText
					.setText(travel.getCur_day() == null ? "" : "D"
							+ travel.getCur_day().toString());
			holder.addressText.setText(travel.getAddress() == null ? ""
					: travel.getAddress());

		} else if (1 == type) {
			TimerViewHolder holder;
			if (convertView == null) {
				holder = new TimerViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_customzation_travels_edit_timer, null);
				holder.iconImage = (ImageView) view
						.findViewById(R.id.iv_timer_ico);
				holder.timerText = (TextView) view.findViewById(R.id.tv_timer);
				holder.distanceLayout = (LinearLayout) view
						.findViewById(R.id.ll_distance);
				holder.distanceText = (TextView) view.findViewById(R.id.tv_distance);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (TimerViewHolder) view.getTag();
			}
			TimerVo timerVo = (TimerVo) items
					.get(position);
			String timer = timerVo.getTimer();
			// Five known labels pick an icon; any other label leaves the icon unchanged, which on
			// a recycled row is the previous row's drawable.
			if (timer.equals("上午")) {
				holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
						R.drawable.ico_diy_am));
			} else if (timer.equals("中午")) {
				holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
						R.drawable.ico_diy_lunch));
			} else if (timer.equals("下午")) {
				holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
						R.drawable.ico_diy_pm));
			} else if (timer.equals("傍晚")) {
				holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
						R.drawable.ico_diy_dinner));
			} else if (timer.equals("晚上")) {
				holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context,
						R.drawable.ico_diy_night));
			}
			holder.timerText.setText(timer);

			//显示上下距离
			if (timerVo.getDistanceToAbove() != null) {
				holder.distanceLayout.setVisibility(View.VISIBLE);
				holder.distanceText.setText("两地距离" + timerVo.getDistanceToAbove()
						+ "(驾车约" + timerVo.getDurationToAbove() + ")");
			} else {
				holder.distanceLayout.setVisibility(View.GONE);
			}
		} else if (2 == type) {
			AddViewHolder holder;
			if (convertView == null) {
				holder = new AddViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_customzation_travels_edit_none, null);
				holder.addLayout = (LinearLayout) view
						.findViewById(R.id.ll_add);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (AddViewHolder) view.getTag();
			}
			FreeActivityVo travelItem = (FreeActivityVo) items
					.get(position);
			// 是否显示添加
			if (travelItem.isShowAdd()) {
				holder.addLayout.setVisibility(View.VISIBLE);
				holder.addLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onAdd(position);
						}
					}
				});
			} else {
				holder.addLayout.setVisibility(View.GONE);
			}
		} else {
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_customzation_travels_edit_content, null);
				holder.rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);
				holder.funcsLayout = (LinearLayout) view.findViewById(R.id.ll_funcs);
				holder.replaceLayout = (LinearLayout) view
						.findViewById(R.id.ll_replace);
				holder.addLayout = (LinearLayout) view
						.findViewById(R.id.ll_add);
				holder.deleteLayout = (LinearLayout) view.findViewById(R.id.ll_del);
				holder.bannerImage = (ImageView) view.findViewById(R.id.iv_banner);
				holder.titleText = (TextView) view.findViewById(R.id.tv_title);
				holder.descText = (TextView) view.findViewById(R.id.tv_desc);
				holder.navigationButton = (ImageView) view
						.findViewById(R.id.btn_navigation);
				holder.distanceLayout = (LinearLayout) view
						.findViewById(R.id.ll_distance);
				holder.distanceText = (TextView) view.findViewById(R.id.tv_distance);
				holder.nearbyPoiLayout = (LinearLayout) view
						.findViewById(R.id.ll_nearby_poi);
				holder.poiLayout1 = (LinearLayout) view.findViewById(R.id.ll_poi_1);
				holder.poiLayout2 = (LinearLayout) view.findViewById(R.id.ll_poi_2);
				holder.poiLayout3 = (LinearLayout) view.findViewById(R.id.ll_poi_3);
				holder.poiLayout4 = (LinearLayout) view.findViewById(R.id.ll_poi_4);
				holder.nearbyPoiText1 = (TextView) view.findViewById(R.id.tv_nearby_poi_1);
				holder.nearbyPoiText2 = (TextView) view.findViewById(R.id.tv_nearby_poi_2);
				holder.nearbyPoiText3 = (TextView) view.findViewById(R.id.tv_nearby_poi_3);
				holder.nearbyPoiText4 = (TextView) view.findViewById(R.id.tv_nearby_poi_4);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemViewHolder) view.getTag();
			}
			TravelItinerary.Item travelItem = (TravelItinerary.Item) items
					.get(position);
			//设置Banner图
			String url = travelItem.getBanner_rsurl();
			// Only a null URL hides the banner; any other string, empty included, is passed to the
			// image loader.
			if (url != null) {
				holder.bannerImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(url), holder.bannerImage,
						options);
			} else {
				holder.bannerImage.setVisibility(View.GONE);
			}

			//显示上下距离
			if (travelItem.getDistanceToAbove() != null) {
				holder.distanceLayout.setVisibility(View.VISIBLE);
				holder.distanceText.setText("两地距离" + travelItem.getDistanceToAbove()
						+ "(驾车约" + travelItem.getDurationToAbove() + ")");
			} else {
				holder.distanceLayout.setVisibility(View.GONE);
			}
			holder.titleText.setText(travelItem.getTitle());
			holder.descText.setText(travelItem.getRemark());

			// 设置点击事件
			ItemFunClickListener itemFunClickListener = new ItemFunClickListener(
					position,
					travelItem.getSku() != null ? travelItem.getSku()
							.getBase_type() : "");
			if (!travelItem.isShowFunc()) {
				holder.funcsLayout.setVisibility(View.GONE);
			} else {
				holder.funcsLayout.setVisibility(View.VISIBLE);
				// Food items keep the delete control's space but hide it, so replace and add stay
				// in the same place.
				if (travelItem.getTheme().equals("food")) {
					holder.deleteLayout.setVisibility(View.INVISIBLE);
				} else {
					holder.deleteLayout.setVisibility(View.VISIBLE);
				}

				holder.replaceLayout.setOnClickListener(itemFunClickListener);
				holder.addLayout.setOnClickListener(itemFunClickListener);
				holder.deleteLayout.setOnClickListener(itemFunClickListener);
			}
			//导航
			if (travelItem.getLatitude() != null
					&& travelItem.getLongitude() != null) {
				holder.navigationButton.setVisibility(View.VISIBLE);
				holder.navigationButton
						.setOnClickListener(itemFunClickListener);
			} else {
				holder.navigationButton.setVisibility(View.GONE);
			}

			//显示周边有啥好玩的
			if (travelItem.getNearbyPoi() != null && travelItem.getNearbyPoi()[0] != null) {
				holder.nearbyPoiLayout.setVisibility(View.VISIBLE);
				holder.nearbyPoiText1.setText(travelItem.getNearbyPoi()[0]);
				if (travelItem.getNearbyPoi()[1] != null) {
					holder.poiLayout2.setVisibility(View.VISIBLE);
					holder.nearbyPoiText2.setText(travelItem.getNearbyPoi()[1]);
				} else {
					holder.poiLayout2.setVisibility(View.GONE);
				}

				if (travelItem.getNearbyPoi()[2] != null) {
					holder.poiLayout3.setVisibility(View.VISIBLE);
					holder.nearbyPoiText3.setText(travelItem.getNearbyPoi()[2]);
				} else {
					holder.poiLayout3.setVisibility(View.GONE);
				}

				if (travelItem.getNearbyPoi()[3] != null) {
					holder.poiLayout4.setVisibility(View.VISIBLE);
					holder.nearbyPoiText4.setText(travelItem.getNearbyPoi()[3]);
				} else {
					holder.poiLayout4.setVisibility(View.GONE);
				}
			} else {
				holder.nearbyPoiLayout.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * 选项列表点击事件
	 */
	class ItemFunClickListener implements View.OnClickListener {

		int position;
		String baseType;

		public ItemFunClickListener(int position, String baseType) {
			this.position = position;
			this.baseType = baseType;
		}

		@Override
		public void onClick(View v) {
			Object object;
			switch (v.getId()) {
			case R.id.ll_add:
				if (listener != null) {
					listener.onAdd(position);
				}
				break;
			case R.id.btn_navigation:
				// The element is looked up again at tap time, and the instanceof check skips the
				// callback if that position no longer holds an itinerary item.
				object = items.get(position);
				if (object instanceof TravelItinerary.Item) {
					TravelItinerary.Item item = (TravelItinerary.Item) object;
					if (listener != null) {
						listener.onNavigate(item);
					}
				}
				break;
			case R.id.ll_del:
				object = items.get(position);
				if (object instanceof TravelItinerary.Item) {
					TravelItinerary.Item item = (TravelItinerary.Item) object;
					if (listener != null) {
						listener.onDelete(item);
					}
				}
				break;
			case R.id.ll_replace:
				if (listener != null) {
					listener.onReplace(position);
				}
				break;
			}
		}
	}

	/**
	 * Holder for the day/city title rows.
	 */
	class TravelViewHolder {
		TextView dayText, addressText;
	}

	/**
	 * Holder for the time-of-day divider rows.
	 */
	class TimerViewHolder {
		ImageView iconImage;
		TextView timerText;
		LinearLayout distanceLayout;
		TextView distanceText;
	}

	/**
	 * Holder for the itinerary item cards, including up to four nearby-place entries.
	 */
	class ItemViewHolder {
		FrameLayout rootLayout;
		LinearLayout funcsLayout;
		LinearLayout replaceLayout;
		LinearLayout addLayout;
		LinearLayout deleteLayout;
		ImageView bannerImage;
		TextView titleText;
		TextView descText;
		ImageView navigationButton;
		LinearLayout distanceLayout;
		TextView distanceText;

		LinearLayout nearbyPoiLayout;
		LinearLayout poiLayout1;
		LinearLayout poiLayout2;
		LinearLayout poiLayout3;
		LinearLayout poiLayout4;
		TextView nearbyPoiText1;
		TextView nearbyPoiText2;
		TextView nearbyPoiText3;
		TextView nearbyPoiText4;
	}

	/**
	 * Holder for the add-placeholder rows.
	 */
	class AddViewHolder {
		LinearLayout addLayout;
	}
}
