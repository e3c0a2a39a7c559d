package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * VIP 常见问题: the partner's FAQ page, chosen by the extra "join_vip" (StateConst.JoinVip). The
 * addresses come from the server config (AppConfig.*ProblemsUrl).
 */
public class VipQuestionActivity extends DetailActivity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_question);
        setTitle("常见问题");

        StateConst.JoinVip joinVip = (StateConst.JoinVip) getIntent().getSerializableExtra("join_vip");
        webView = (WebView) findViewById(R.id.wv_question);
        // The FAQ pages are script-driven (#/home/vipFaq/...).
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links inside the FAQ stay in this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(questionUrl(joinVip));
    }

    /**
     * Partner to FAQ page: YZL telecom, RB insurer, GF bank, YL mobile, GL regional, LT carrier.
     * No partner gives the telecom page, the one VipDianxinActivity asks for.
     */
    private static String questionUrl(StateConst.JoinVip joinVip) {
        if (joinVip == null) {
            return AppConfig.telecomProblemsUrl;
        }
        switch (joinVip) {
            case RB:
                return AppConfig.insurerProblemsUrl;
            case GF:
                return AppConfig.bankProblemsUrl;
            case YL:
                return AppConfig.mobileProblemsUrl;
            case GL:
                return AppConfig.regionalProblemsUrl;
            case LT:
                return AppConfig.carrierProblemsUrl;
            case YZL:
            default:
                return AppConfig.telecomProblemsUrl;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the FAQ's own history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
