/*
 * Confirmation screen shown after a booking, with two buttons. The buy button either opens a
 * third-party purchase link, passing the stored URL mappings, or closes every activity in the
 * shared stack and starts the main screen. The browse button returns RESULT_OK with option_type 2
 * to the caller and closes this screen.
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

public class BookingSuccessActivity extends DetailActivity implements
		View.OnClickListener {

	private String outBuyLink;
	/**
	 * All URL mappings are read once in onCreate and handed to CommonUtils.openUrl when the buy
	 * button is pressed.
	 */
	private List<UrlMappingVo> urlMappings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_success);
		outBuyLink = getIntent().getStringExtra("out_buy_link");
		urlMappings = new UrlMappingDao(this).findAll();
		initViews();
	}
	
	private void initViews() {
		setTitle("预约免费景区");
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.btn_browse).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			if(outBuyLink != null) {
				//第三方购买链接
				finish();
				CommonUtils.openUrl(this, outBuyLink, urlMappings);
			} else {
				//没有购买链接
				if(AppConfig.activityStack != null && AppConfig.activityStack.size() > 0) {
					for(Activity activity: AppConfig.activityStack) {
						activity.finish();
					}
				}
				startActivity(new Intent(this, MainV6Activity.class));
			}
			break;
		case R.id.btn_browse:
			Intent data=new Intent();
			// The calling activity receives option_type 2 in onActivityResult together with
			// RESULT_OK.
			data.putExtra("option_type", 2);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
