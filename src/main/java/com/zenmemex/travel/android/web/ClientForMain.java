package com.zenmemex.travel.android.web;

import android.webkit.WebView;

/**
 * 首页网页的 WebViewClient: a web link tapped in the page is not followed in place but opened by
 * the host screen (openPage); a page that fails to load gives way to the holder's error view.
 */
public class ClientForMain extends BaseWebViewClient {

    /**
     * The screen that shows the page and opens its links.
     */
    public interface PageHost {
        /**
         * @param title the title to show, or null to use the page's own
         */
        void openPage(String url, String title);
    }

    final PageHost activity;
    private final WebHolder holder;

    public ClientForMain(PageHost activity, WebHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            activity.openPage(url, null);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        WebViewMy.errorUrl = failingUrl;
        holder.showError();
    }
}
