/*
 * Shows the VIP benefit screen as three tabs, each a page holding a WebView, under a custom
 * icon-and-title strip that marks the current tab with a triangle. onCreate first loads the local
 * URL mapping rules, then builds tabs and pages, then requests all three content columns in one
 * call. From the reply, the first item of each column is wrapped into an HTML page and loaded into
 * the WebView at the same index. Each WebView has its own TabWebViewClient, which uses the mapping
 * rules to turn js.api links and mapped URLs into in-app actions. The client also opens other http
 * links in WebViewActivity and replaces failed loads with a bundled error page.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.web.BaseWebViewClient;
import com.zenmemex.travel.android.web.WebViewMy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.TriangularPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * 会员权益介绍页面
 */
public class VipDescV6Activity extends DetailActivity implements View.OnClickListener {
    private MagicIndicator magicIndicator;
    private int indicatorPadding;
    private ViewPager viewPager;

    /**
     * One WebView per tab, in the same order as tabs and columnIds.
     */
    private WebViewMy freeSpotWebView, halfChimelongWebView, questionWebView;

    private List<UrlMappingVo> urlMappings;//url 映射配置信息
    private List<UrlMappingVo> regexUrlMappings;//正则匹配的url 映射配置信息
    private UrlMappingDao urlMappingDao;

    /**
     * Content column ids requested together; the column at index i fills the WebView of tab i.
     */
    private String[] columnIds = {"5911000", "5912000", "5913000"};
    /**
     * Partner id from the "channel" extra, or -1 when the extra is absent, in which case no
     * partner_id is sent.
     */
    private int channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_desc_v6);

        urlMappingDao = new UrlMappingDao(this);
        // Read before any WebView is set up, since every TabWebViewClient resolves links against
        // this list.
        urlMappings = urlMappingDao.findAll();
        regexUrlMappings = urlMappingDao.findByColumn("match", "regx");
        channelId = getIntent().getIntExtra("channel", -1);
        initTabsAndPages();
        // loadContent must run after initTabsAndPages because its reply writes into the WebViews
        // created there.
        loadContent();
    }

    /**
     * Tab descriptors read by TabNavigatorAdapter; their order must match the order of the pages
     * added below.
     */
    List<TabItem> tabs = new ArrayList<TabItem>();

    private void initTabsAndPages() {
        setTitle("VIP权益介绍");

        TabItem tabItem1 = new TabItem(R.drawable.ico_vip_free_0, R.drawable.ico_vip_free_1, "免费景区");
        TabItem tabItem2 = new TabItem(R.drawable.ico_vip_birthday_0, R.drawable.ico_vip_birthday_1, "生日有礼");
        TabItem tabItem3 = new TabItem(R.drawable.ico_vip_wenti_0, R.drawable.ico_vip_wenti_1, "常见问题");
        tabs.add(tabItem1);
        tabs.add(tabItem2);
        tabs.add(tabItem3);

        List<View> pages = new ArrayList<>();

        // Pages are inflated without being attached to a parent; their order in the pages list is
        // the tab order.
        View taskWeekendView1 = getLayoutInflater().inflate(R.layout.view_free_spot_1, viewPager, false);
        freeSpotWebView = (WebViewMy) taskWeekendView1.findViewById(R.id.wv_content);
        // Each WebView gets its own client instance, because the client loads the error page into,
        // and resets lastUrl on, the WebView it holds.
        freeSpotWebView.setWebViewClient(new TabWebViewClient(freeSpotWebView));
        pages.add(taskWeekendView1);

        View taskWeekendView2 = getLayoutInflater().inflate(R.layout.view_half_chimelong_1, viewPager, false);
        halfChimelongWebView = (WebViewMy) taskWeekendView2.findViewById(R.id.wv_content);
        halfChimelongWebView.setWebViewClient(new TabWebViewClient(halfChimelongWebView));
        pages.add(taskWeekendView2);

        View taskWeekendView3 = getLayoutInflater().inflate(R.layout.view_vip_desc_question_1, viewPager, false);
        questionWebView = (WebViewMy) taskWeekendView3.findViewById(R.id.wv_content);
        questionWebView.setWebViewClient(new TabWebViewClient(questionWebView));
        pages.add(taskWeekendView3);

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        // indicatorPadding is reused in getIndicator as the base unit for the triangle size.
        indicatorPadding = CommonUtils.dpToPx(this, 8);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) magicIndicator.getLayoutParams();
        // Height is the padding plus 14sp converted to pixels plus a quarter of the screen width,
        // the same quarter each title view gets as its width. With 16 px padding, 28 px of text
        // and a 1080 px screen this gives 16 + 28 + 270 = 314 px.
        params.height = indicatorPadding + CommonUtils.spToPx(this, 14) + CommonUtils.screenWidth / 4;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        magicIndicator.setLayoutParams(params);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerViewAdapter(pages));

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new TabNavigatorAdapter());
        magicIndicator.setNavigator(commonNavigator);
        // Existing page listeners are removed before ViewPagerHelper.bind adds the indicator's
        // own, so page changes drive only the indicator.
        viewPager.clearOnPageChangeListeners();
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void loadContent() {
        // Column ids go as indexed parameters, column_id[0] through column_id[2].
        Request_Params params = new Request_Params(false);
        for (int i = 0; i < columnIds.length; i++) {
            params.put("column_id[" + i + "]", columnIds[i]);
        }
        if (channelId != -1) {
            params.put("partner_id", channelId);
        }

        ApiClient.get(this, AppConfig.contentBatchListUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int code, String content) {
                Type listType = new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                }.getType();
                RestResult<Map<String, List<ContentVo>>> result = JsonHelper.fromJsonType(content, listType);

                // A null parse, a failed result or an empty map ends silently and leaves all three
                // WebViews blank.
                if (result == null) return;
                if (result.isFailed()) return;
                Map<String, List<ContentVo>> datas;
                if (result.getData() == null || result.getData().size() == 0) {
                    return;
                }
                datas = result.getData();
                // Only the first ContentVo of each column is shown. A missing or empty column
                // leaves its WebView as it was while the other columns still load.
                if (datas.get(columnIds[0]) != null && datas.get(columnIds[0]).size() > 0) {
                    // Loaded with a null base URL, so the page is rendered purely from the string
                    // built by CommonUtils.buildHtmlPage.
                    freeSpotWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(datas.get(columnIds[0]).get(0).getContent()), "text/html", "UTF-8", null);
                }
                if (datas.get(columnIds[1]) != null && datas.get(columnIds[1]).size() > 0) {
                    halfChimelongWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(datas.get(columnIds[1]).get(0).getContent()), "text/html", "UTF-8", null);
                }
                if (datas.get(columnIds[2]) != null && datas.get(columnIds[2]).size() > 0) {
                    questionWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(datas.get(columnIds[2]).get(0).getContent()), "text/html", "UTF-8", null);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Drawable ids for the two icon states, plus the tab label.
     */
    class TabItem {
        private int selectedIcon;
        private int normalIcon;
        private String title;

        public TabItem(int selectedIcon, int normalIcon, String title) {
            this.selectedIcon = selectedIcon;
            this.normalIcon = normalIcon;
            this.title = title;
        }

        public int getNormalIcon() {
            return normalIcon;
        }

        public String getTitle() {
            return title;
        }

        public int getSelectedIcon() {
            return selectedIcon;
        }
    }

    class TabNavigatorAdapter extends CommonNavigatorAdapter {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int position) {
            // One title view per tab: the inflated layout is made a quarter of the screen wide and
            // starts with the normal icon.
            CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(VipDescV6Activity.this);

            View tabView = getLayoutInflater().inflate(R.layout.view_title_vip_desc, commonPagerTitleView, false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabView.getLayoutParams();
            params.width = CommonUtils.screenWidth / 4;
            commonPagerTitleView.setContentView(tabView, params);
            final ImageView icon = (ImageView) commonPagerTitleView.findViewById(R.id.iv_logo);
            final TextView title = (TextView) commonPagerTitleView.findViewById(R.id.tv_type);

            final TabItem tab = tabs.get(position);
            icon.setImageResource(tab.getNormalIcon());
            title.setText(tab.getTitle());

            commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                // Selection switches to black text and the selected icon; deselection restores the
                // content text colour and the normal icon.
                @Override
                public void onSelected(int index, int totalCount) {
                    title.setTextColor(getResources().getColor(R.color.black));
                    icon.setImageResource(tab.getSelectedIcon());
                }

                @Override
                public void onDeselected(int index, int totalCount) {
                    title.setTextColor(getResources().getColor(R.color.content_text_color));
                    icon.setImageResource(tab.getNormalIcon());
                }

                @Override
                public void onLeave(int pos, int totalCount, float percent, boolean leftToRight) {
                }

                @Override
                public void onEnter(int pos, int totalCount, float percent, boolean leftToRight) {
                }
            });

            commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the page without the smooth-scroll animation.
                    viewPager.setCurrentItem(position, false);
                }
            });

            return commonPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            TriangularPagerIndicator indicator = new TriangularPagerIndicator(VipDescV6Activity.this);
            indicator.setLineColor(getResources().getColor(R.color.white));
            // The triangle is sized from indicatorPadding: with 16 px padding it is 48 px wide and
            // 24 px high, and the height product is truncated to int.
            indicator.setTriangleWidth(indicatorPadding * 3);
            indicator.setTriangleHeight((int) (indicatorPadding * 1.5));
            return indicator;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * WebViewClient
     */
    class TabWebViewClient extends BaseWebViewClient {
        private String pendingUrl = "";
        private WebViewMy webView;
        /**
         * Zero-byte text/javascript response, returned whenever a request should load nothing.
         */
        private WebResourceResponse emptyResponse;

        public TabWebViewClient(WebViewMy webView) {
            this.webView = webView;

            InputStream emptyImputStream = new ByteArrayInputStream(new byte[0]);
            emptyResponse = new WebResourceResponse("text/javascript", "utf-8", emptyImputStream);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //网络出错,加载错误页面
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            //使用自己的错误页面
            WebViewMy.errorUrl = failingUrl;
            // WebViewMy.errorUrl is static, so it is shared by all instances and each failure
            // overwrites it before the bundled error page loads.
            String url = "file:///android_asset/neterror/error.html";
            webView.loadUrl(url);
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // Only requests to the js.api host under these three schemes are intercepted.
                // resolveUrlAction returns emptyResponse when no rule matches, so normal loading
                // resumes only when handleUrlAction returns null.
                if (url.startsWith("http://js.api/") || url.startsWith("zenmemex://js.api/") || url.startsWith("https://js.api/")) {
                    WebResourceResponse response = resolveUrlAction(view, url, urlMappings);
                    if (response == null)
                        return super.shouldInterceptRequest(view, url);
                    else
                        return response;
                }
                return super.shouldInterceptRequest(view, url);
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception while resolving yields the empty response instead of propagating
                // out of the WebView callback.
                return emptyResponse;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // js.api links and URLs matching a mapping rule run as in-app actions; other http or
            // https links open in WebViewActivity; any other link is dropped.
            if (url.startsWith("http://js.api/") || url.startsWith("zenmemex://js.api/") || url.startsWith("https://js.api/")) {
                resolveUrlAction(view, url, urlMappings);
            } else {
                UrlMappingVo mappingVo = UrlMappingVo.getUrlAction(urlMappings, url);
                if (mappingVo != null) {
                    resolveUrlAction(view, url, urlMappings);
                } else if (url.startsWith("http")) {
                    //普通url，在新页面打开
                    Intent intent = new Intent(VipDescV6Activity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
            // Always true, so the WebView never navigates itself to a clicked link.
            return true;
        }

        /**
         * The parameter shadows the field of the same name, and both callers pass that field. The
         * action runs against this client's own webView rather than the view argument.
         */
        private WebResourceResponse resolveUrlAction(WebView view, String url, List<UrlMappingVo> urlMappings) {
            UrlMappingVo vo = UrlMappingVo.getUrlAction(urlMappings, url);
            if (vo != null) {
                return CommonUtils.handleUrlAction(VipDescV6Activity.this, webView, emptyResponse, url, vo, urlMappings);
            }
            // No matching rule, so load nothing.
            return emptyResponse;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url.equals(webView.lastUrl)) {//最后一次处理url与加载完毕的url相同则重置lastUrl
                webView.lastUrl = "";
            }
        }
    }
}
