package com.zenmemex.travel.android.adapter;

import android.content.Context;

import com.zenmemex.travel.android.vo.TravelItinerary.Item;

import java.util.List;

/**
 * 可替换的景点列表: number (as on the map), picture, name, introduction and distance of each
 * place; its "选择" button hands the place to the listener.
 */
public class ScenicSpotAdapter extends PlaceAdapter {

    public interface ItemClickListener {
        void onItemClick(Item item);
    }

    private ItemClickListener listener;

    public ScenicSpotAdapter(Context context, List<Item> items, ItemClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    protected String describe(Item item) {
        return item.getRemark() == null ? "" : item.getRemark();
    }

    @Override
    protected void onSelected(Item item) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }
}
