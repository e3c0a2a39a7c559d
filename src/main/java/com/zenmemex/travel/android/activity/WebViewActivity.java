/*
 * Sets up one WebView, loads the given address and keeps the screen's controls in step with it.
 * PageClient keeps http, https and file links in the view and hands other schemes to the system;
 * on each page start and finish, it shows the close button only while the view has history.
 * PageChromeClient copies page titles into the screen title unless a fixed title was given. It
 * also feeds load progress to the shared AppConfig.progressBar when that is set. Without a url,
 * the screen closes right after setup.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.web.BaseClientChrome;

/**
 * 网页浏览：显示 extra "url" 指向的网页或 file:///android_asset/ 下的本地页面。
 * extra "title" 给出时作为标题，否则用网页自己的标题。网页里打开的链接留在本页；
 * tel:、mailto: 等非网页链接交给系统处理。返回键先在网页历史中后退。
 */
public class WebViewActivity extends DetailActivity {
    private WebView webView;
    private String fixedTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        fixedTitle = getIntent().getStringExtra("title");
        // A missing extra sets a null title here, and the page's own title fills it in later.
        setTitle(fixedTitle);
        // 网页有历史时返回键只后退一页，关闭按钮直接离开
        setBtnCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.wv_content);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays pages out at their own viewport width and opens
        // them zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new PageChromeClient());

        String url = getIntent().getStringExtra("url");
        // The settings are applied before this check, so an empty url only closes the screen
        // without loading anything.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The check is a case-sensitive prefix test; for example, "tel:123" matches none of
            // the three prefixes and goes to ACTION_VIEW.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
                return false;// 在本页中打开
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // 没有能处理该链接的应用，忽略
            }
            // Returns true in both cases, so the view never tries to load a non-web link itself,
            // even when no app handled it.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Checked at both page start and page finish, so the close button appears once there
            // is history to go back through and stays hidden on the first page.
            setBtnCloseShow(view.canGoBack());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setBtnCloseShow(view.canGoBack());
        }
    }

    class PageChromeClient extends BaseClientChrome {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty title extra counts as none, so the page title is used.
            if (TextUtils.isEmpty(fixedTitle)) {
                setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // progressBar is a shared static field that may be unset, so progress is only
            // forwarded when it exists.
            if (AppConfig.progressBar != null) {
                AppConfig.progressBar.setProgress(newProgress);
            }
        }
    }
}
