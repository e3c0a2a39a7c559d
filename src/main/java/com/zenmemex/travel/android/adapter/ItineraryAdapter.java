package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.List;

/**
 * 行程地点替换列表 (更换酒店 / 更换景点): number (as on the map), picture, name, details and
 * distance of each place; its "选择" button hands the place to the listener. Hotels show the
 * price of their room; other places their level and opening hours.
 */
public class ItineraryAdapter extends BaseAdapter {

    public interface ItemSelectListener {
        void onItemSelected(TravelItinerary.Item item);
    }

    private Activity activity;
    private List<TravelItinerary.Item> items;
    private String baseType;
    private ItemSelectListener listener;

    public ItineraryAdapter(Activity activity, List<TravelItinerary.Item> items, String baseType,
                            ItemSelectListener listener) {
        this.activity = activity;
        this.items = items;
        this.baseType = baseType;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_itinerary, parent, false);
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
        final TravelItinerary.Item item = items.get(position);
        holder.numView.setText(String.valueOf(position + 1));
        ImageLoader.getInstance().displayImage(item.getBanner_rsurl(), holder.bannerView);
        holder.titleView.setText(item.getTitle() == null ? "" : item.getTitle());
        holder.infoView.setText(describe(item));
        holder.distanceView.setText(item.getDistance() == null ? "" : item.getDistance());
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
        return convertView;
    }

    private String describe(TravelItinerary.Item item) {
        StringBuilder text = new StringBuilder();
        if ("hotel".equals(baseType)) {
            if (item.getSku() != null && item.getSku().getSale_price() != null) {
                text.append("¥").append(item.getSku().getSale_price().toPlainString()).append("起");
            }
        } else {
            if (item.getStra3() != null) {
                text.append(item.getStra3());
            }
            if (item.getStra2() != null) {
                text.append(text.length() > 0 ? "  " : "").append("开放时间: ").append(item.getStra2());
            }
        }
        if (text.length() == 0 && item.getRemark() != null) {
            text.append(item.getRemark());
        }
        return text.toString();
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
