/*
 * Shows a list of child columns, each row displaying only the column's name in the item_more_theme
 * layout. Rows are recycled through a view holder stored as the view's tag.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.ChildColumnResponse;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {
    private Context context;
    private List<ChildColumnResponse> columns;

    public ThemeAdapter(Context context, List<ChildColumnResponse> columns) {
        this.context = context;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        // The row count follows the list passed in. The list is held by reference, so the caller's
        // changes show once notifyDataSetChanged is called.
        return this.columns.size();
    }

    @Override
    public Object getItem(int position) {
        return this.columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ThemeViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ThemeViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_more_theme, null);
            viewHolder.container = (RelativeLayout) view.findViewById(R.id.ll);
            viewHolder.themeNameView = (TextView) view.findViewById(R.id.tv_theme);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ThemeViewHolder) view.getTag();
        }
        // The name is set on every bind, so a recycled row always shows the current column.
        // setText shows a null name as empty text.
        final ChildColumnResponse column = this.columns.get(position);
        viewHolder.themeNameView.setText(column.getColumn_name());
        return view;
    }

    class ThemeViewHolder {
        RelativeLayout container;
        TextView themeNameView;
    }
}
