/*
 * Shows a fixed table of entries as grid cells, each with a text label and a local drawable,
 * reusing the advert cell layout. The cell image size is computed once in the constructor from the
 * screen width and applied only when a cell is first inflated.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;

public class EntryGridAdapter extends BaseAdapter {
    /**
     * Each row holds the label at index 0 and, at index 1, a drawable resource id whose toString
     * must parse as an int.
     */
    private Object[][] entries;
    private Context context;
    private int itemWidth;
    private int itemHeight;

    public EntryGridAdapter(Context context, Object[][] entries) {
        this.entries = entries;
        this.context = context;
        // Uses the same five-across sizing as the advert grid: the screen width minus 80dp, split
        // five ways, then passed to computeScaledSize with a 1:1 ratio.
        itemWidth = (CommonUtils.screenWidth - CommonUtils.dpToPx(context, 80)) / 5;
        int[] imageSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, itemWidth, 1, 1);
        itemWidth = imageSize[0];
        itemHeight = imageSize[1];
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        EntryViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new EntryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_main_advert_v6, parent, false);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
            viewHolder.textView = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.descView = (TextView) view.findViewById(R.id.tv_desc);

            viewHolder.imageView.getLayoutParams().width = itemWidth;
            viewHolder.imageView.getLayoutParams().height = itemHeight;

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (EntryViewHolder) view.getTag();
        }

        Object[] obj = entries[position];
        viewHolder.textView.setText(obj[0]==null?"":obj[0].toString());
        // obj[1] must be non-null and numeric, or toString or parseInt throws. The description
        // view is never filled here.
        viewHolder.imageView.setImageResource(Integer.parseInt(obj[1].toString()));
        return view;
    }

    class EntryViewHolder {
        ImageView imageView;
        TextView textView;
        TextView descView;
    }
}
