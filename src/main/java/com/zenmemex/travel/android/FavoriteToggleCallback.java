/*
 * Handles the reply to adding or removing one product from the member's favourites. favoredBefore
 * picks the direction. An add appends a FavoritesVo to the activity's list and saves it. A removal
 * drops every matching entry from the list and deletes rows by object_id, plus uId when known.
 * Both directions then update the product counter, state text, icon and count label. onFinish
 * re-enables the row layout whatever the outcome.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 旧首页产品行的收藏结果(circle.favorites.add / circle.favorites.delete): 成功时改收藏标记、
 * 收藏数和会员的收藏(内存与本地库), 失败时提示。结束后收藏按钮恢复可点。
 */
class FavoriteToggleCallback extends JsonResponseHandler {

    private final MainActivity activity;
    private final ProductsResult product;
    /** 0: 这次是收藏; 其它: 取消收藏 */
    private final int favoredBefore;
    private final ImageView icon;
    private final TextView countText;
    private final TextView stateText;
    private final LinearLayout layout;

    FavoriteToggleCallback(MainActivity activity, Activity context, ProductsResult product, int favoredBefore,
                           ImageView icon, TextView countText, TextView stateText, int position,
                           LinearLayout layout) {
        super(context, true);
        this.activity = activity;
        this.product = product;
        this.favoredBefore = favoredBefore;
        this.icon = icon;
        this.countText = countText;
        this.stateText = stateText;
        this.layout = layout;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<Object> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<Object>>() {
        }.getType());
        if (result == null || result.isFailed()) {
            // The server's message is used when there is one. Otherwise the fallback text follows
            // the direction: favoredBefore 0 gives the add-failed text.
            ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                    ? (favoredBefore == 0 ? "收藏失败" : "取消收藏失败") : result.getRet_msg());
            return;
        }
        Long productId = product.getProduct_id();
        if (favoredBefore == 0) {
            FavoritesVo favorite = new FavoritesVo();
            favorite.setObject_id(productId);
            // Only object_id, type 1 and an empty description are set here; all other fields keep
            // FavoritesVo defaults.
            favorite.setType_id(1);
            favorite.setDescription("");
            activity.favorites.add(favorite);
            activity.favoritesDao.save(favorite);
            // The count is changed locally without asking the server again, so 5 becomes 6.
            product.setFavorites(product.getFavorites() + 1);
            stateText.setText("1");
            icon.setImageResource(R.color.old_favored);
            ToastUtils.showToast(activity, "收藏成功");
        } else {
            // Removing through the iterator avoids ConcurrentModificationException, and it removes
            // every entry for this product, not just the first.
            Iterator<FavoritesVo> it = activity.favorites.iterator();
            while (it.hasNext()) {
                FavoritesVo favorite = it.next();
                if (favorite.getObject_id() != null && favorite.getObject_id().equals(productId)) {
                    it.remove();
                }
            }
            Map<String, Object> columns = new HashMap<String, Object>();
            columns.put("object_id", productId);
            // Without a known user id, the delete matches on object_id alone, across every stored
            // user.
            if (BaseVo.getuId() != null) {
                columns.put("uId", BaseVo.getuId());
            }
            activity.favoritesDao.deleteByColumns(columns);
            // Clamped at zero, so a count of 0 stays 0 instead of becoming -1.
            product.setFavorites(Math.max(0, product.getFavorites() - 1));
            stateText.setText("0");
            icon.setImageResource(R.color.old_not_favored);
            ToastUtils.showToast(activity, "已取消收藏");
        }
        countText.setText(String.valueOf(product.getFavorites()));
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // A network error only shows a toast; the icon, count and state text stay unchanged.
        ToastUtils.showToast(activity, "网络不给力，请稍后再试");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Runs after both success and failure, so a caller can disable the layout during the
        // request to block double taps.
        layout.setEnabled(true);
    }
}
