/*
 * Loads one hotel product by id with a post to productGetUrl, then builds one row per room sku
 * into ll_rooms by hand. travelItem is read once in onCreate and used twice: to mark the room the
 * itinerary item already holds, and, when a room is chosen, to receive that room's id, price and
 * salable flag before it is returned. Choosing a salable room ends the activity. When the load
 * fails or there are no rooms, no rows are built.
 */
package com.zenmemex.travel.android.activity.diy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

/**
 * 定制行程中的酒店详情：extra "productId"(long) 的酒店及其房型，"itemId"(long) 为行程项 id，
 * 可带 "travel_item"(行程中的这一项，TravelItinerary.Item)。点一个可售房型，以 RESULT_OK 返回
 * "sku"(选中的 ProductSku)；带了 travel_item 时还返回 "travelItineraryPoint"：这一项，
 * 其 sku 换成选中的房型。行程页再按 sku id 取回详情更新行程。
 */
public class ProductDetailActivity extends DetailActivity {
    private TravelItinerary.Item travelItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_product_detail);
        setTitle("酒店详情");
        travelItem = (TravelItinerary.Item) getIntent().getSerializableExtra("travel_item");
        // When the extra is missing, the id defaults to 0 and the request is still sent with id
        // "0".
        loadProduct(getIntent().getLongExtra("productId", 0));
    }

    private void loadProduct(long productId) {
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        // The session id is added only for a logged-in user, so a visitor can still load the
        // product.
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        ApiClient.post(this, AppConfig.productGetUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<ProductGetResult> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // If the response cannot be parsed, the method returns without any message, and
                // the screen shows no product.
                if (result == null) {
                    return;
                }
                // A failed result or missing data shows the server's ret_msg, or "该产品已下架" when
                // that message is empty.
                if (result.isFailed() || result.getData() == null) {
                    ToastUtils.showToast(context, TextUtils.isEmpty(result.getRet_msg()) ? "该产品已下架" : result.getRet_msg());
                    return;
                }
                showProduct(result.getData());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "加载失败，请稍候重试");
            }
        });
    }

    private void showProduct(ProductGetResult product) {
        setTitle(product.getProduct_name());
        ((TextView) findViewById(R.id.tv_hotel_name)).setText(product.getProduct_name());
        ((TextView) findViewById(R.id.tv_hotel_address)).setText(product.getMerchant_address());
        String feature = product.getProduct_feature();
        ((TextView) findViewById(R.id.tv_hotel_feature)).setText(
                TextUtils.isEmpty(feature) ? "" : android.text.Html.fromHtml(feature).toString().trim());

        // -1 means the itinerary item has no current room. For example, if the item holds sku 12,
        // only the row of sku 12 is labelled 当前选择.
        long currentSkuId = travelItem != null && travelItem.getSku() != null && travelItem.getSku().getId() != null
                ? travelItem.getSku().getId() : -1;
        LinearLayout roomsLayout = (LinearLayout) findViewById(R.id.ll_rooms);
        // Clearing old rows first keeps a repeated call from duplicating them.
        roomsLayout.removeAllViews();
        // tv_no_room is only ever made visible here, never hidden again.
        if (product.getSkus() == null || product.getSkus().isEmpty()) {
            findViewById(R.id.tv_no_room).setVisibility(View.VISIBLE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final ProductSku sku : product.getSkus()) {
            View row = inflater.inflate(R.layout.item_diy_room, roomsLayout, false);
            ((TextView) row.findViewById(R.id.tv_room_name)).setText(sku.getSku_name());
            ((TextView) row.findViewById(R.id.tv_room_price)).setText(
                    sku.getSale_price() == null ? "" : "¥" + sku.getSale_price().toPlainString());
            TextView stateView = (TextView) row.findViewById(R.id.tv_room_state);
            // The current room keeps its "当前选择" label even when it is sold out. Its label is still
            // disabled by the setEnabled call below.
            if (sku.getId() == currentSkuId) {
                stateView.setText("当前选择");
            } else {
                stateView.setText(sku.isSalable() ? "选择" : "已售完");
            }
            // The enabled state follows salability alone, whatever the label says.
            stateView.setEnabled(sku.isSalable());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows of rooms that cannot be sold stay clickable; the tap is refused here
                    // with a toast instead.
                    if (!sku.isSalable()) {
                        ToastUtils.showToast(context, "该房型暂不可订");
                        return;
                    }
                    selectRoom(sku);
                }
            });
            roomsLayout.addView(row);
        }
    }

    private void selectRoom(ProductSku sku) {
        Intent data = new Intent();
        data.putExtra("sku", sku);
        // Only the id, price and salable flag of the item's own sku are overwritten in place. Its
        // other fields keep the old room's values. Without a travel_item, only "sku" is returned.
        if (travelItem != null && travelItem.getSku() != null) {
            TravelItinerary.Sku itemSku = travelItem.getSku();
            itemSku.setId(sku.getId());
            itemSku.setSale_price(sku.getSale_price());
            itemSku.setSalable(sku.isSalable());
            data.putExtra("travelItineraryPoint", travelItem);
        }
        // The result must be set before finish so that the caller receives it.
        setResult(RESULT_OK, data);
        finish();
    }
}
