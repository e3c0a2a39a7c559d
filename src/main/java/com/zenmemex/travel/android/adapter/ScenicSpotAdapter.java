package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.TravelItinerary.Item;

import java.util.List;

/**
 * 可替换的景点列表: number (as on the map), picture, name, introduction and distance of each
 * place; its "选择" button hands the place to the listener.
 */
public class ScenicSpotAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(Item item);
    }

    private Context context;
    private List<Item> items;
    private ItemClickListener listener;

    public ScenicSpotAdapter(Context context, List<Item> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scenic_spot, parent, false);
            holder = new ViewHolder();
            holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.bannerView = (ImageView) convertView.findViewById(R.id.iv_banner);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.selectView = (TextView) convertView.findViewById(R.id.tv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Item item = items.get(position);
        holder.numView.setText(String.valueOf(position + 1));
        ImageLoader.getInstance().displayImage(item.getBanner_rsurl(), holder.bannerView);
        holder.titleView.setText(item.getTitle() == null ? "" : item.getTitle());
        holder.infoView.setText(item.getRemark() == null ? "" : item.getRemark());
        holder.distanceView.setText(item.getDistance() == null ? "" : item.getDistance());
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView numView;
        ImageView bannerView;
        TextView titleView;
        TextView infoView;
        TextView distanceView;
        TextView selectView;
    }
}
