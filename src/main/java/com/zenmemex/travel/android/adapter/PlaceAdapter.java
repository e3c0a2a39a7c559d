package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.TravelItinerary.Item;

import java.util.List;

/**
 * A list of places of an itinerary to choose from (item_place): number (as on the map), picture,
 * name, a line of details and distance of each place; its "选择" button hands the place to
 * onSelected.
 */
abstract class PlaceAdapter extends RowAdapter<Item> {

    PlaceAdapter(Context context, List<Item> items) {
        super(context, items, R.layout.item_place);
    }

    @Override
    protected void onRowCreated(View row) {
        ViewHolder holder = new ViewHolder();
        holder.numView = (TextView) row.findViewById(R.id.tv_num);
        holder.bannerView = (ImageView) row.findViewById(R.id.iv_banner);
        holder.titleView = (TextView) row.findViewById(R.id.tv_title);
        holder.infoView = (TextView) row.findViewById(R.id.tv_info);
        holder.distanceView = (TextView) row.findViewById(R.id.tv_distance);
        holder.selectView = (TextView) row.findViewById(R.id.tv_select);
        row.setTag(holder);
    }

    @Override
    protected void bind(View row, final Item item, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.numView.setText(String.valueOf(position + 1));
        ImageLoader.getInstance().displayImage(item.getBanner_rsurl(), holder.bannerView);
        holder.titleView.setText(item.getTitle() == null ? "" : item.getTitle());
        holder.infoView.setText(describe(item));
        holder.distanceView.setText(item.getDistance() == null ? "" : item.getDistance());
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelected(item);
            }
        });
    }

    /** The line of details of a place. */
    protected abstract String describe(Item item);

    /** The "选择" button of a place. */
    protected abstract void onSelected(Item item);

    static class ViewHolder {
        TextView numView;
        ImageView bannerView;
        TextView titleView;
        TextView infoView;
        TextView distanceView;
        TextView selectView;
    }
}
