package com.zenmemex.travel.android.web;

import android.view.View;

/**
 * 首页网页区: the page with its ClientForMain and JS dialogs, and the view shown instead when the
 * page fails to load. Tapping that view opens the travel site's home page through the host.
 */
public class WebHolder {

    final ClientForMain client;
    private final WebViewMy webView;
    private final View errorView;

    public WebHolder(ClientForMain.PageHost activity, WebViewMy webView, View errorView) {
        this.webView = webView;
        this.errorView = errorView;
        this.client = new ClientForMain(activity, this);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new BaseClientChrome());
        errorView.setOnClickListener(new OpenSiteClickListener(this));
    }

    /**
     * Shows the page again and loads url into it.
     */
    public void load(String url) {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    void showError() {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    static class OpenSiteClickListener implements View.OnClickListener {
        final WebHolder holder;
    
        OpenSiteClickListener(final WebHolder holder) {
            super();
            this.holder = holder;
        }
    
        /**
         * Always opens the same fixed page and title, whatever view was clicked.
         */
        @Override
        public void onClick(final View v) {
            this.holder.client.activity.openPage("http://www.travel-site.example/", "\u793a\u4f8b\u7f51\u7ad9");
        }
    }
}
