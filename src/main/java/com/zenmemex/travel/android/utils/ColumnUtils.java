/*
 * Posts a column ID to the content list endpoint and passes the raw response text, unparsed, to a
 * two-method listener: one method for success and one for failure.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;

/**
 * 栏目工具类
 * 负责加载栏目列表
 */
public class ColumnUtils {

    public static boolean isLoading = false;

    /**
     * 栏目加载监听器接口
     */
    public interface ColumnListener {
        void onColumnsLoaded(String webData);
        void onColumnsFailed(String webData);
    }

    /**
     * 加载栏目内容
     * @param context 上下文
     * @param column_id 栏目ID
     * @param listener 加载监听器
     */
    public static void loadColumns(Context context, String column_id,
                                   final ColumnListener listener) {
        Request_Params params = new Request_Params(false);
        params.put("column_id", column_id);

        // The context is cast to Activity while the response handler is built, so callers must
        // pass an Activity; otherwise ClassCastException is thrown before any request is sent.
        ApiClient.post(context, AppConfig.contentListUrl, params,
                new JsonResponseHandler((Activity)context, true) {
            @Override
            public void onSuccess(int statusCode, String webData) {
                // On both paths the base handler's work runs before the listener is called.
                super.onSuccess(statusCode, webData);
                listener.onColumnsLoaded(webData);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                listener.onColumnsFailed(content);
            }
        });
    }
}
