/*
 * Binds each CustomizationResultVo to an item_customization_result row. onRowCreated stores the
 * title, four picture cells, two day lines, summary and price views in a ViewHolder on the row's
 * tag. bind reads that holder back and fills it from one result. A missing value gives empty text,
 * or for day two a hidden line, so a recycled row never shows the previous result's data.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.View;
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
public class CustomizationResultAdapter extends RowAdapter<CustomizationResultVo> {

    public CustomizationResultAdapter(Context context, List<CustomizationResultVo> results) {
        super(context, results, R.layout.item_customization_result);
    }

    @Override
    protected void onRowCreated(View row) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) row.findViewById(R.id.tv_title);
        // The cells are in the same order as logo_1 to logo_4, since bind pairs them by index.
        holder.logoViews = new ImageView[]{
                (ImageView) row.findViewById(R.id.iv_logo_1),
                (ImageView) row.findViewById(R.id.iv_logo_2),
                (ImageView) row.findViewById(R.id.iv_logo_3),
                (ImageView) row.findViewById(R.id.iv_logo_4)};
        holder.dayOneView = (TextView) row.findViewById(R.id.tv_day_one);
        holder.dayTwoView = (TextView) row.findViewById(R.id.tv_day_two);
        holder.summaryView = (TextView) row.findViewById(R.id.tv_summary);
        holder.priceView = (TextView) row.findViewById(R.id.tv_price);
        row.setTag(holder);
    }

    @Override
    protected void bind(View row, CustomizationResultVo result, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.titleView.setText(result.getTitle() == null ? "" : result.getTitle());
        String[] logos = {result.getLogo_1(), result.getLogo_2(), result.getLogo_3(), result.getLogo_4()};
        for (int i = 0; i < logos.length; i++) {
            // A missing picture leaves an empty cell, so the others keep their places.
            if (logos[i] == null) {
                // Stops any load still running for the result this recycled cell showed before, so
                // that load cannot fill the cell after it is cleared.
                ImageLoader.getInstance().cancelDisplayTask(holder.logoViews[i]);
                holder.logoViews[i].setImageDrawable(null);
            } else {
                ImageLoader.getInstance().displayImage(logos[i], holder.logoViews[i]);
            }
        }
        // The D1 prefix is added only when there is text, so an empty day shows nothing at all.
        holder.dayOneView.setText(result.getItineraryDayOne() == null ? "" : "D1 " + result.getItineraryDayOne());
        // Hidden when there is no second day, so a one-day itinerary takes a single line.
        holder.dayTwoView.setVisibility(result.getItineraryDayTwo() == null ? View.GONE : View.VISIBLE);
        holder.dayTwoView.setText(result.getItineraryDayTwo() == null ? "" : "D2 " + result.getItineraryDayTwo());
        // With a count of 3 and the city 杭州 the text is "杭州  3个景点" (two spaces); with no city it
        // is just "3个景点".
        String summary = result.getSs_count() + "个景点";
        if (result.getMerchant_city() != null) {
            summary = result.getMerchant_city() + "  " + summary;
        }
        holder.summaryView.setText(summary);
        // The price goes after ¥ in its own string form, with no rounding or formatting.
        holder.priceView.setText(result.getPrice() == null ? "" : "¥" + result.getPrice());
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
