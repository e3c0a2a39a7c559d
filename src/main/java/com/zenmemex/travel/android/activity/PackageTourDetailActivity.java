/*
 * Shows a tour in two parts: loadTour fills the text fields through showTour, and a WebView shows
 * the detail page. The share button reads the same state. viewUrl comes from the extra, or later
 * from the server answer when no extra was given. Sharing refuses until a URL is known, and uses
 * the loaded tour's name and logo when they exist.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.PackageTourResult;

/**
 * 组团详情：extra "id"(组团 id，字符串)，可带 "view_url"(组团详情页地址)。按 id 取回组团的名称、
 * 成团人数、组团价和状态，并在下方显示详情页；右上角“分享”把详情页分享出去。
 */
public class PackageTourDetailActivity extends ShareDetailActivity {
    private String id;
    private String viewUrl;
    /**
     * Null until loadTour succeeds. Sharing before then sends empty name and logo.
     */
    private PackageTourResult tour;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_tour_detail);
        setTitle("组团详情");
        id = getIntent().getStringExtra("id");
        viewUrl = getIntent().getStringExtra("view_url");
        webView = (WebView) findViewById(R.id.wv_tour);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links inside the detail page load in this WebView instead of
        // leaving the app.
        webView.setWebViewClient(new WebViewClient());
        setRight1Button("分享");
        setRight1Button(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(viewUrl)) {
                    ToastUtils.showToast(context, "暂无可分享的内容");
                    return;
                }
                // The tour name serves as both the title and the text of the share.
                String name = tour == null || tour.getProduct_name() == null ? "" : tour.getProduct_name();
                String logo = tour == null || tour.getLogo_rsurl() == null ? "" : tour.getLogo_rsurl();
                share(viewUrl, name, name, logo, id);
            }
        });
        // Without the extra, the page stays blank until showTour supplies the server's view_url.
        if (!TextUtils.isEmpty(viewUrl)) {
            webView.loadUrl(viewUrl);
        }
        loadTour();
    }

    private void loadTour() {
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        params.put("id", id);
        ApiClient.post(this, AppConfig.activityGroupOrderGetUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<PackageTourResult> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<PackageTourResult>>() {
                }.getType());
                // An unreadable answer is dropped silently. A failed answer, or one without data,
                // shows the server's message.
                if (result == null) {
                    return;
                }
                if (result.isFailed() || result.getData() == null) {
                    ToastUtils.showToast(context, result.getRet_msg());
                    return;
                }
                showTour(result.getData());
            }
        });
    }

    private void showTour(PackageTourResult tour) {
        // Stored so the share button can read the name and logo.
        this.tour = tour;
        ((TextView) findViewById(R.id.tv_tour_name)).setText(tour.getProduct_name());
        ((TextView) findViewById(R.id.tv_tour_people)).setText(
                tour.getSetup_group_number() == null ? "" : tour.getSetup_group_number() + "人团");
        ((TextView) findViewById(R.id.tv_tour_price)).setText(
                tour.getGroup_price() == null ? "" : "组团价 ¥" + tour.getGroup_price().toPlainString());
        ((TextView) findViewById(R.id.tv_tour_state)).setText(tour.getState_label());
        // A URL from the extra always wins. The server's URL is used only when none was given, and
        // it also enables sharing.
        if (TextUtils.isEmpty(viewUrl) && !TextUtils.isEmpty(tour.getView_url())) {
            viewUrl = tour.getView_url();
            webView.loadUrl(viewUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy(), as the page is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
