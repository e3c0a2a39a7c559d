package com.zenmemex.travel.android.net;

import android.app.Activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.zenmemex.travel.android.AppConfig;

import cz.msebera.android.httpclient.Header;

/**
 * Receives the answer of an API request as text. One answer reaches every form of onSuccess in
 * turn: onSuccess(int, Header[], String), then onSuccess(int, String), then onSuccess(String); a
 * failure reaches onFailure(int, Header[], String, Throwable), then onFailure(Throwable, String).
 * Callers override the form they need and call super to keep the chain.
 * Built with (activity, true), it shows the loading dialog while the request runs.
 */
public class JsonResponseHandler extends TextHttpResponseHandler {

    private Activity activity;
    private boolean showDialog;

    public JsonResponseHandler() {
        super("UTF-8");
    }

    public JsonResponseHandler(Activity activity, boolean showDialog) {
        super("UTF-8");
        this.activity = activity;
        this.showDialog = showDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (showDialog && activity != null) {
            AppConfig.showLoadingDialog(activity);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (showDialog && AppConfig.loadingDialog != null && AppConfig.loadingDialog.isShowing()) {
            AppConfig.loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        onSuccess(statusCode, content);
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onSuccess(String content) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        onFailure(error, content);
    }

    public void onFailure(Throwable error, String content) {
    }
}
