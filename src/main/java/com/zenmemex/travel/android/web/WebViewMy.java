package com.zenmemex.travel.android.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页: a WebView with JavaScript on, which remembers the last js.api address it handled
 * (lastUrl, see CommonUtils.handleUrlAction) so an action runs once, and the address of the last
 * page that failed to load (errorUrl, set before the local error page is shown).
 */
public class WebViewMy extends WebView {

    /** 最后一次加载失败的地址 */
    public static String errorUrl;

    /** 最后一次处理的地址, 页面加载完时清空 */
    public String lastUrl = "";

    public WebViewMy(Context context) {
        super(context);
        init();
    }

    public WebViewMy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }
}
