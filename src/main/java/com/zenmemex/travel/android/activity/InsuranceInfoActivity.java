/*
 * Shows the insurance screen: it sets the order_insurance layout and the title, with no other
 * logic.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;

import com.zenmemex.travel.android.R;

/**
 * 保险查看
 */
public class InsuranceInfoActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_insurance);
		setTitle("保障");
	}

}
