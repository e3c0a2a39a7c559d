package com.zenmemex.travel.android.net;

import android.app.Activity;

import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.lang.reflect.Type;

/**
 * An answer read as a RestResult of D: an unreadable answer toasts failedMessage, one the server
 * marked failed toasts the server's message, a good one goes to onSucceed; a network failure
 * toasts the usual text.
 */
public abstract class RestResultHandler<D> extends JsonResponseHandler {
    private final Activity activity;
    /** RestResult<D>, from a TypeToken of the caller */
    private final Type resultType;
    private final String failedMessage;

    public RestResultHandler(Activity activity, boolean showDialog, Type resultType, String failedMessage) {
        super(activity, showDialog);
        this.activity = activity;
        this.resultType = resultType;
        this.failedMessage = failedMessage;
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        RestResult<D> result = JsonHelper.fromJsonType(content, resultType);
        if (result == null) {
            ToastUtils.showToast(activity, failedMessage);
        } else if (result.isFailed()) {
            ToastUtils.showToast(activity, failedMessage(result));
        } else {
            onSucceed(result);
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        onNetworkError();
    }

    /** The toast for an answer the server marked failed. */
    protected String failedMessage(RestResult<D> result) {
        return result.getRet_msg();
    }

    protected void onNetworkError() {
        ToastUtils.showToast(activity, "网络异常，请检查网络连接");
    }

    protected abstract void onSucceed(RestResult<D> result);
}
