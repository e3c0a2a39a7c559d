/*
 * Adds or removes a product favourite on the server and, once the server reports success, mirrors
 * the change in the local database and tells a listener the new state. toggleFavorite picks the
 * add or delete endpoint from the current state and builds a FavoriteResponseHandler that carries
 * that state. The handler's onSuccess parses the reply, adjusts the stored product's favourite
 * count, inserts or deletes the local favourite row, flips its own state and reports it. Each
 * toggle creates a fresh handler, so the flipped state lives only for that one request.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.db.FavoritesDao;
import com.zenmemex.travel.android.db.ProductsDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏工具类
 * 管理收藏和取消收藏功能
 */
public class FavoriteUtils {

    /**
     * 收藏状态变化监听器接口
     */
    public interface FavoriteListener {
        void onFavoriteChanged(boolean success, boolean isFavorite);
    }

    /**
     * 切换收藏状态（收藏/取消收藏）
     * @param isFavor 当前是否已收藏
     * @param productId 产品ID
     * @param context 上下文
     * @param listener 状态变化监听器
     */
    public static void toggleFavorite(boolean isFavor, String productId,
                                     Context context, FavoriteListener listener) {
        // Both branches send the product ID and the session ID. Only the add request also sends
        // entity_type_id 1, matching the type_id that is stored locally on success.
        Request_Params params = new Request_Params(true);

        if (isFavor) {
            // 取消收藏
            params.put("entity_id", String.valueOf(productId));
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
            ApiClient.get(context, AppConfig.favoritesDeleteUrl, params,
                    new FavoriteResponseHandler(context, listener, productId, isFavor));
        } else {
            // 添加收藏
            params.put("entity_id", String.valueOf(productId));
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
            params.put("entity_type_id", "1");
            ApiClient.get(context, AppConfig.favoritesAddUrl, params,
                    new FavoriteResponseHandler(context, listener, productId, isFavor));
        }
    }

    /**
     * 收藏操作的响应处理器
     */
    public static class FavoriteResponseHandler extends JsonResponseHandler {

        private Context context;
        private FavoriteListener callback;
        private String productId;
        /**
         * Holds the state before the request; onSuccess overwrites it with the state after, and
         * that is the value the listener receives.
         */
        private boolean isFavor;

        public FavoriteResponseHandler(Context context, FavoriteListener callback,
                                      String productId, boolean isFavor) {
            // The context must be an Activity, or this cast throws ClassCastException.
            super((Activity) context, true);
            this.context = context;
            this.callback = callback;
            this.productId = productId;
            this.isFavor = isFavor;
        }

        @Override
        public void onSuccess(int statusCode, String webData) {
            // A null body returns at once, without calling the base handler or the listener.
            if (webData == null) {
                return;
            }

            RestResult restResult = JsonHelper.fromJsonType(webData,
                    new TypeToken<RestResult<Object>>(){}.getType());

            // A reply that is missing, cannot be parsed or is not marked succeeded skips every
            // local change and the listener. The listener is never called with false from this
            // class.
            if (restResult != null && restResult.isSucceed()) {
                ProductsDao dbProduct = new ProductsDao(context);
                FavoritesDao dbFavor = new FavoritesDao(context);

                if (isFavor) {
                    // 取消收藏成功
                    ToastUtils.showToast(context, "取消收藏成功");

                    Map<String, Object> columnsMap = new HashMap<String, Object>();
                    // productId must be a decimal number, because Long.parseLong throws
                    // NumberFormatException otherwise and nothing here catches it.
                    columnsMap.put("id", Long.parseLong(productId));

                    // 减少产品收藏数
                    List<ProductsResult> list_p = dbProduct.findByColumns(columnsMap);
                    if (list_p != null && list_p.size() > 0) {
                        ProductsResult productsResult = list_p.get(0);
                        // Example: a stored count of 5 becomes 4. If the product is not in the
                        // local table, only the favourite row is removed.
                        productsResult.setFavor_count(productsResult.getFavor_count() - 1);
                        dbProduct.update(productsResult);
                    }

                    // the local favourite holds the product id in object_id (its id is its own)
                    dbFavor.deleteByColumns(Collections.<String, Object>singletonMap("object_id", Long.parseLong(productId)));
                    isFavor = false; // 新的状态
                } else {
                    // 收藏成功
                    ToastUtils.showToast(context, "收藏成功");

                    Map<String, Object> columnsMap = new HashMap<String, Object>();
                    columnsMap.put("id", Long.parseLong(productId));

                    // 增加产品收藏数
                    ProductsResult favProduct = null;
                    List<ProductsResult> list_p = dbProduct.findByColumns(columnsMap);
                    if (list_p != null && list_p.size() > 0) {
                        favProduct = list_p.get(0);
                        favProduct.setFavor_count(favProduct.getFavor_count() + 1);
                        dbProduct.update(favProduct);
                    }

                    // The local favourite is saved only when the product row exists locally,
                    // because the favourite embeds that product object and takes its ID.
                    if (favProduct != null) {
                        FavoritesVo favVo = new FavoritesVo();
                        favVo.setDescription("");
                        favVo.setObject(favProduct);
                        favVo.setObject_id(favProduct.getId());
                        favVo.setType_id(1);
                        dbFavor.save(favVo);
                    }
                    isFavor = true; // 新的状态
                }

                // 调用监听器
                callback.onFavoriteChanged(true, isFavor);
            }
            // The base handler runs after the local updates and the listener; on the failure path
            // it is the only step.
            super.onSuccess(statusCode, webData);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    }
}
