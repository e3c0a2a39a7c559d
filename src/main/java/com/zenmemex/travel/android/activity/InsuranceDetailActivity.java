/*
 * Shows one insurance item from the "insurance" Parcelable extra: its name, formatted sale price
 * and HTML description. onCreate binds the views first, then showInsurance fills them. If the
 * extra is missing, the screen shows only its title.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.product.Insurance;

/**
 * 保险详情
 */
public class InsuranceDetailActivity extends DetailActivity {

    private TextView nameText, priceText;
    private WebView descWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_detail);
        initViews();

        //显示保险详情
        Insurance insurance = (Insurance) getIntent().getParcelableExtra("insurance");
        showInsurance(insurance);
    }

    private void showInsurance(Insurance insurance) {
        if (insurance == null) {
            return;
        }
        nameText.setText(insurance.getName() == null ? "" : insurance.getName());
        // A null sale price shows empty text. Otherwise the price's toString result is passed to
        // CommonUtils.formatDecimal.
        priceText.setText(insurance.getSale_price() == null ? "" : CommonUtils.formatDecimal(insurance.getSale_price().toString()));
        // The description is wrapped by CommonUtils.buildHtmlPage and loaded as text/html in UTF-8
        // with a null base URL.
        descWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{insurance.getDescs()}), new StringBuilder().append("text").append('/').append("html").toString(), "UTF-8", null);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        setTitle("保险详情");
        nameText = (TextView) findViewById(R.id.tv_name);
        priceText = (TextView) findViewById(R.id.tv_price);
        descWebView = (WebView) findViewById(R.id.wv_content);
    }
}
