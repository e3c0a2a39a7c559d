package com.zenmemex.travel.android.activity;

import android.os.Bundle;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.JustifyTextView;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.utils.Constants;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 公司介绍
 * 
 */
public class IntroductionActivity extends BaseActivity {

	private JustifyTextView introView;
	/**
	 * Read once when the activity is constructed, from the brand helper.
	 */
	private String introText = AppBrandHelper.getIntroText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);

		// The title depends on the build's package name: the ZENMEMEX_YZL package shows a platform
		// introduction, and every other package shows a company introduction.
		if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(Constants.appPackageName)) {
			setTitle("平台简介");
		} else {
			setTitle("公司简介");
		}

		introView = (JustifyTextView) findViewById(R.id.tv_introuduction);
		introView.setText(introText);
	}
}
