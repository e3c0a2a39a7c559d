/*
 * Confirmation screen shown after a benefit ticket is booked. At creation it reads "out_buy_link"
 * and loads all URL mappings from UrlMappingDao. "Browse" returns RESULT_OK, so
 * TakeTicketActivity, which waits on request 302, closes too. "Buy" opens the link with the
 * mappings, or, without a link, finishes every activity in AppConfig.activityStack and starts
 * MainV6Activity.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.List;

/**
 * 预约下单-预约成功页面
 *
 */
public class TakeTicketSuccessActivity extends DetailActivity implements View.OnClickListener {

    private String outBuyLink;
    private List<UrlMappingVo> urlMappings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_ticket_success);
        outBuyLink = getIntent().getStringExtra("out_buy_link");
        UrlMappingDao urlMappingDao = new UrlMappingDao(this);
        urlMappings = urlMappingDao.findAll();
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setTitle("领票成功");
        findViewById(R.id.btn_browse).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_browse: { //继续逛逛
                // RESULT_OK makes the booking screen that started this one close as well.
                setResult(RESULT_OK);
                finish();
            } break;
            case R.id.btn_buy: {
                if(outBuyLink != null) {
                    // No result is set here, so the booking screen receives RESULT_CANCELED and
                    // stays open under the opened link.
                    finish();
                    CommonUtils.openUrl(this, outBuyLink, urlMappings);
                } else {
                    // Finishes every tracked activity before starting the main screen, so back
                    // does not return into the booking flow.
                    if (AppConfig.activityStack!=null&&AppConfig.activityStack.size() > 0) {
                        for (Activity activity : AppConfig.activityStack) {
                            activity.finish();
                        }
                    }
                    Intent intent = new Intent(this, MainV6Activity.class);
                    startActivity(intent);
                }
            } break;
        }
    }
}
