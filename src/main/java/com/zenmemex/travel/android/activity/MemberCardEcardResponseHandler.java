/*
 * Handles the e-card reply: it parses data as a generic map, loads the ecard_rsurl image into the
 * activity's header image, then calls loadOrders so the card records follow the card. A bad reply
 * or a network error shows a toast and does not load the records.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.util.Map;

/**
 * 会员的电子会员卡(circle.member.ecard): 会员卡图片(ecard_rsurl)显示在页头; 然后加载会员卡记录。
 * 失败时提示。
 */
class MemberCardEcardResponseHandler extends JsonResponseHandler {

    private final MemberCardActivity activity;

    MemberCardEcardResponseHandler(MemberCardActivity activity, Activity context) {
        super(context, true);
        this.activity = activity;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<Map<String, Object>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<Map<String, Object>>>() {
                }.getType());
        if (result == null || result.isFailed() || result.getData() == null) {
            // Prefers the server's ret_msg, falling back to a fixed message when the reply is
            // unreadable or carries none.
            ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                    ? "会员卡加载失败" : result.getRet_msg());
            return;
        }
        Object cardImage = result.getData().get("ecard_rsurl");
        // A missing image key is not treated as an error; the records still load.
        if (cardImage != null) {
            // The value is read with toString because the Gson map holds untyped Objects.
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(cardImage.toString()),
                    activity.headerImage);
        }
        activity.loadOrders();
    }

    @Override
    public void onFailure(Throwable error, String content) {
        ToastUtils.showToast(activity, "网络不给力，请稍后再试");
    }
}
