/*
 * Shows product SKUs as bordered, selectable rows in single- or multi-select mode, fixed at
 * construction. Selection state is kept on each ProductSku's select flag; getView reads it to
 * choose an orange or gray border. A tap flips that flag, reports the new selection to
 * SelectionListener and calls notifyDataSetChanged so every row redraws.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡SKU列表Adapter
 */
public class VipCardSkuAdapter extends BaseAdapter {

	private Context context;
	private List<ProductSku> skus;
	/**
	 * Used only in single-select mode; -1 means nothing is selected.
	 */
	private int selectedPosition = -1;// 选中的位置
	private boolean multiSelect;// 是否是多选
	private SelectionListener listener;

	public VipCardSkuAdapter(Context context, List<ProductSku> skus, boolean multiSelect, SelectionListener listener) {
		this.context = context;
		this.skus = skus;
		this.multiSelect = multiSelect;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return skus.size();
	}

	@Override
	public Object getItem(int position) {
		return skus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_vip_card_sku, null);
			holder.title = (TextView) view.findViewById(R.id.tv);
			holder.layout = (RelativeLayout) view.findViewById(R.id.rl);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// A new listener is set on each bind so a recycled row reports its current position.
		holder.layout.setOnClickListener(new OnClickListener(position));
		ProductSku sku = skus.get(position);
		holder.title.setText(sku.getSku_name());
		setItemBackground(sku.isSelect(), holder.layout);
		return view;
	}

	class OnClickListener implements View.OnClickListener {

		private  int position;

		public OnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Single-select example: with position 2 selected, tapping 5 clears 2, records 5,
			// reports SKU 5 and flips its flag to true; tapping 5 again resets to -1, reports null
			// and flips it back to false.
			boolean isSelect = skus.get(position).isSelect();
			if (!multiSelect) {// 如果是单选
				if (position != selectedPosition) {
					if (selectedPosition != -1) {
						// 先取消
						skus.get(selectedPosition).setSelect(false);
					}
					selectedPosition = position;
					listener.onSelected(skus.get(position));// 回调
				} else {
					selectedPosition = -1;
					listener.onSelected(null);// 回调
				}
			}
			skus.get(position).setSelect(!isSelect);
			// 如果是多选
			if (multiSelect) {
				// Rebuilds the full selection in list order on every tap, rather than reporting
				// only the tapped SKU.
				List<ProductSku> selectedSkus = new ArrayList<>();
				for (int i = 0; i < skus.size(); i++) {
					if (skus.get(i).isSelect()) {
						selectedSkus.add(skus.get(i));
					}
				}
				listener.onMultiSelected(selectedSkus);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Both callbacks default to doing nothing, so a subclass can override only the one its mode
	 * uses.
	 */
	public static class SelectionListener {
		public void onSelected(ProductSku sku) {

		}

		public void onMultiSelected(List<ProductSku> skus) {

		}
	}

	/**
	 * 设置条目的背景样式
	 * 
	 * @param layout
	 */
	private void setItemBackground(boolean isSelected, RelativeLayout layout) {
		if (isSelected) {
			layout.setBackgroundResource(R.drawable.shape_border_orange_drawble);
		} else {
			layout.setBackgroundResource(R.drawable.shape_border_gray_drawble);
		}
	}

	/**
	 * Caches the row's title and container so they are found once per inflated view.
	 */
	class ViewHolder {
		RelativeLayout layout;
		TextView title;
	}
}
