package com.zenmemex.travel.android.adapter;

import android.app.Activity;

import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.List;

/**
 * 行程地点替换列表 (更换酒店 / 更换景点): number (as on the map), picture, name, details and
 * distance of each place; its "选择" button hands the place to the listener. Hotels show the
 * price of their room; other places their level and opening hours.
 */
public class ItineraryAdapter extends PlaceAdapter {

    public interface ItemSelectListener {
        void onItemSelected(TravelItinerary.Item item);
    }

    private String baseType;
    private ItemSelectListener listener;

    public ItineraryAdapter(Activity activity, List<TravelItinerary.Item> items, String baseType,
                            ItemSelectListener listener) {
        super(activity, items);
        this.baseType = baseType;
        this.listener = listener;
    }

    @Override
    protected String describe(TravelItinerary.Item item) {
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

    @Override
    protected void onSelected(TravelItinerary.Item item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }
}
