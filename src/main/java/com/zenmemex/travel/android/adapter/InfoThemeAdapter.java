/*
 * Binds news column entries to rows whose background and check icon show whether each entry is
 * selected, storing the selection in each entry's isSelect flag. A row tap goes to the inner
 * OnClickListener, which follows one of two paths set by singleSelect and then refreshes the list.
 * When singleSelect is false, at most one entry stays selected: selectedPosition tracks it and
 * onItemSelected reports it, or reports null when it is tapped again. When singleSelect is true,
 * taps toggle entries freely and onItemsSelected receives every selected entry.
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
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.vo.ChildColumnResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯的栏目适配器
 * */
public class InfoThemeAdapter extends BaseAdapter {

	private List<ChildColumnResponse> items;

	private Context context;
	private ThemeSelectListener listener;
	/**
	 * -1 means no entry is selected. This is only kept up to date when singleSelect is false.
	 */
	private int selectedPosition = -1;
	private boolean singleSelect;

	public InfoThemeAdapter(List<ChildColumnResponse> items, Context context, boolean singleSelect, ThemeSelectListener listener) {
		this.items = items;
		this.context = context;
		this.singleSelect = singleSelect;
		this.listener = listener;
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThemeViewHolder holder;
		if (convertView == null) {
			holder = new ThemeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_view, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_column_name);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.okIcon = (MyTextView) convertView.findViewById(R.id.ico_ok);
			convertView.setTag(holder);
		} else {
			holder = (ThemeViewHolder) convertView.getTag();
		}
		// The listener is rebuilt on every bind so that a recycled row reports its current
		// position.
		holder.container.setOnClickListener(new OnClickListener(position));

		ChildColumnResponse childColumn = items.get(position);
		holder.nameText.setText(childColumn.getColumn_name());
		setItemSelected(childColumn.isSelect(), holder.container, holder.okIcon);
		return convertView;
	}
	
	class ThemeViewHolder{
		TextView nameText;
		RelativeLayout container;
		MyTextView okIcon;
	}

	class OnClickListener implements View.OnClickListener {
		private int position;
		public OnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Read before the flag changes, and used to invert the tapped entry, so a tap both
			// selects and deselects.
			boolean isSelect = items.get(position).isSelect();
			if(!singleSelect) {
				// Tapping a new entry clears the old one. Tapping the current one sets
				// selectedPosition back to -1, and the toggle below then clears that entry too.
				if (position != selectedPosition) {
					if (selectedPosition != -1) {
						items.get(selectedPosition).setSelect(false);
					}
					selectedPosition = position;
					listener.onItemSelected(items.get(position));
				} else {
					selectedPosition = -1;
					listener.onItemSelected(null);
				}
			}
			items.get(position).setSelect(!isSelect);
			if(singleSelect){
				// Rebuilt from scratch on each tap, in list order. For example, if entries 0 and 2
				// are selected, the callback gets those two even when entry 2 was tapped first.
				List<ChildColumnResponse> ccrs = new ArrayList<ChildColumnResponse>();
				for(int i = 0; i < items.size(); i++){
					if(items.get(i).isSelect()){
						ccrs.add(items.get(i));
					}
				}
				listener.onItemsSelected(ccrs);
			}
			notifyDataSetChanged();
		}
	}

	private void setItemSelected(boolean isSelect, RelativeLayout container, MyTextView okIcon){
		if(isSelect){
			container.setBackgroundResource(R.drawable.bg_info_theme_2);
			okIcon.setVisibility(View.VISIBLE);
		}else {
			container.setBackgroundResource(R.drawable.bg_info_theme_1);
			okIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Both callbacks are empty by default, so a caller overrides only the one that matches its
	 * singleSelect mode.
	 */
	public static class ThemeSelectListener{
		public void onItemSelected(ChildColumnResponse item){}
		public void onItemsSelected(List<ChildColumnResponse> list){}
	}
}
