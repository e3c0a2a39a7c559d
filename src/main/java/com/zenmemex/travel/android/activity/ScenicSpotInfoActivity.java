/*
 * Shows the detail page of one itinerary item passed as the serialized "travel_item" extra: fee
 * status, level, opening time, duration, description and optional HTML content, plus navigation
 * and service-call actions. onCreate runs initViews before bindData because bindData writes into
 * the views that initViews looks up. bindData hides each row whose field is null and tags the
 * navigation controls with the item. onClick reads that tag back to open LocationActivity at the
 * item's coordinates, or dials the service number.
 */
package com.zenmemex.travel.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

public class ScenicSpotInfoActivity extends DetailActivity implements View.OnClickListener {
    private LinearLayout ticketLayout;
    private LinearLayout levelLayout;
    private LinearLayout openTimeLayout;
    private LinearLayout durationLayout;
    private LinearLayout infoLayout;
    private TextView levelText;
    private TextView openTimeText;
    private TextView durationText;
    private TextView freeText;
    private TextView baseInfoText;
    private View divider;

    private LinearLayout goLayout; // 出发

    private WebView webView;
    private ImageView navigationButton; // 导航按钮
    private MyTextView navigationText; // 导航按钮

    private TravelItinerary.Item item;

    private float zoomLevel = 14;
    private double latitude = 0.00;
    private double longitude = 0.00;
    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_diy_loc_green);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_spot_info);
        // May be null when the extra is missing; then bindData does nothing and the navigation
        // controls get no tag.
        item = (TravelItinerary.Item) getIntent().getSerializableExtra("travel_item");
        initViews();
        bindData();
    }

    private void bindData() {
        // Without an item nothing is bound, so every view keeps its layout default.
        if (item != null) {
            // Fee text: true shows "收费" (charged), while false or null shows "免费" (free).
            if (item.getBool1() != null) {
                if (item.getBool1()) {
                    freeText.setText("收费");
                } else {
                    freeText.setText("免费");
                }
            } else {
                freeText.setText("免费");
            }
            // Each optional field fills its row or hides the whole row when null; an empty string
            // still shows the row, with empty text.
            if (item.getStra3() != null) {
                levelText.setText(item.getStra3());
            } else {
                levelLayout.setVisibility(View.GONE);
            }

            if (item.getStra2() != null) {
                openTimeText.setText(item.getStra2());
            } else {
                openTimeLayout.setVisibility(View.GONE);
            }

            if (item.getStra() != null) {
                durationText.setText(item.getStra());
            } else {
                durationLayout.setVisibility(View.GONE);
            }

            if (item.getRemark() != null) {
                baseInfoText.setText(item.getRemark());
            }

            // Only ticket items keep the divider and the info block; any other theme, including
            // null, hides them.
            if (!"ticket".equals(item.getTheme())) {
                divider.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getContent())) {
                String[] content = new String[] {item.getContent()};
                String html = CommonUtils.buildHtmlPage(content);
                // The WebView is created and inserted into ll_content only once, with 8dp side
                // margins, and is reused if bindData runs again.
                if (webView == null) {
                    webView = new WebView(this);
                    WebSettings s = webView.getSettings();
                    s.setDefaultTextEncodingName("UTF-8");
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = lp.rightMargin = CommonUtils.dpToPx(this, 8);
                    ((LinearLayout) findViewById(R.id.ll_content)).addView(webView, lp);
                }
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            // 导航按钮
            if (!TextUtils.isEmpty(item.getLongitude()) && !TextUtils.isEmpty(item.getLatitude())) {
                // The go row is clickable only when both coordinates are non-empty; otherwise it
                // is hidden.
                goLayout.setOnClickListener(this);
                goLayout.setTag(item);
            } else {
                goLayout.setVisibility(View.GONE);
            }
            // The icon and the text are tagged even without coordinates, so onClick checks the
            // coordinates again before navigating.
            navigationButton.setTag(item);
            navigationText.setTag(item);
        }
    }

    private void initViews() {
        if (item != null) {
            // Falls back to the generic title "详情" (details) when no item was passed.
            setTitle(item.getTitle());
        } else {
            setTitle("详情");
        }

        navigationButton = (ImageView) findViewById(R.id.btn_navigation);
        navigationButton.setOnClickListener(this);
        navigationText = (MyTextView) findViewById(R.id.mtv_navigation);
        navigationText.setOnClickListener(this);

        divider = findViewById(R.id.line_1);
        ticketLayout = (LinearLayout) findViewById(R.id.ll_ticket);
        levelLayout = (LinearLayout) findViewById(R.id.ll_ss_level);
        openTimeLayout = (LinearLayout) findViewById(R.id.ll_open_time);
        durationLayout = (LinearLayout) findViewById(R.id.ll_duration);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        freeText = (TextView) findViewById(R.id.tv_free_or_not);
        levelText = (TextView) findViewById(R.id.tv_ss_level);
        openTimeText = (TextView) findViewById(R.id.tv_open_time);
        durationText = (TextView) findViewById(R.id.tv_duration);
        baseInfoText = (TextView) findViewById(R.id.tv_base_info);

        findViewById(R.id.ll_service).setOnClickListener(this);
        goLayout = (LinearLayout) findViewById(R.id.ll_go);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three navigation controls share one path and read the item from their own tag.
            case R.id.ll_go:
            case R.id.btn_navigation:
            case R.id.mtv_navigation:
                TravelItinerary.Item item = (TravelItinerary.Item) v.getTag();
                // the tag is missing when no item was passed in
                if (item != null && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                    //导航
                    Intent mapIntent = new Intent();
                    mapIntent.setClass(this, LocationActivity.class);
                    // Coordinates are passed as the item's strings, not as parsed numbers,
                    // together with an empty address, the title "导航" (navigation) and no bottom
                    // bar.
                    mapIntent.putExtra("lat", item.getLatitude());
                    mapIntent.putExtra("lng", item.getLongitude());
                    mapIntent.putExtra("address", "");
                    mapIntent.putExtra("title", "导航");
                    mapIntent.putExtra("has_bottom", false);
                    startActivity(mapIntent);
                }
                break;
            case R.id.ll_service:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // Builds a tel: URI from the brand's service phone and hands the dial intent to
                // CommonUtils.startDial.
                Uri data = Uri.parse("tel:".concat(AppBrandHelper.getServicePhone()));
                intent.setData(data);
                CommonUtils.startDial(ScenicSpotInfoActivity.this, intent);
                break;
        }
    }
}
