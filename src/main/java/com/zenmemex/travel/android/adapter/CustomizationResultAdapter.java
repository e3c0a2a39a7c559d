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
import com.zenmemex.travel.android.vo.CustomizationResultVo;

import java.util.List;

/**
 * 定制行程搜索结果: title, up to four pictures, the first two days, the number of tickets, the
 * city and the total price of each itinerary.
 */
public class CustomizationResultAdapter extends BaseAdapter {

    private Context context;
    private List<CustomizationResultVo> results;

    public CustomizationResultAdapter(Context context, List<CustomizationResultVo> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_result, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.logoViews = new ImageView[]{
                    (ImageView) convertView.findViewById(R.id.iv_logo_1),
                    (ImageView) convertView.findViewById(R.id.iv_logo_2),
                    (ImageView) convertView.findViewById(R.id.iv_logo_3),
                    (ImageView) convertView.findViewById(R.id.iv_logo_4)};
            holder.dayOneView = (TextView) convertView.findViewById(R.id.tv_day_one);
            holder.dayTwoView = (TextView) convertView.findViewById(R.id.tv_day_two);
            holder.summaryView = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomizationResultVo result = results.get(position);
        holder.titleView.setText(result.getTitle() == null ? "" : result.getTitle());
        String[] logos = {result.getLogo_1(), result.getLogo_2(), result.getLogo_3(), result.getLogo_4()};
        for (int i = 0; i < logos.length; i++) {
            // A missing picture leaves an empty cell, so the others keep their places.
            if (logos[i] == null) {
                holder.logoViews[i].setImageDrawable(null);
            } else {
                ImageLoader.getInstance().displayImage(logos[i], holder.logoViews[i]);
            }
        }
        holder.dayOneView.setText(result.getItineraryDayOne() == null ? "" : "D1 " + result.getItineraryDayOne());
        holder.dayTwoView.setVisibility(result.getItineraryDayTwo() == null ? View.GONE : View.VISIBLE);
        holder.dayTwoView.setText(result.getItineraryDayTwo() == null ? "" : "D2 " + result.getItineraryDayTwo());
        String summary = result.getSs_count() + "个景点";
        if (result.getMerchant_city() != null) {
            summary = result.getMerchant_city() + "  " + summary;
        }
        holder.summaryView.setText(summary);
        holder.priceView.setText(result.getPrice() == null ? "" : "¥" + result.getPrice());
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        ImageView[] logoViews;
        TextView dayOneView;
        TextView dayTwoView;
        TextView summaryView;
        TextView priceView;
    }
}
