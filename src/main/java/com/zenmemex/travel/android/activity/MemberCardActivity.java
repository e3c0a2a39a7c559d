/*
 * Shows the member card screen on the order-list layout: two tabs are relabelled and two are
 * hidden. onCreate branches on the stored session id. Without a session it shows a login prompt.
 * For user type "1" it shows a join prompt. Otherwise it requests the e-card, which builds
 * requestParams. loadOrders reuses those params, so it relies on that branch having run.
 * canRequest allows one order request at a time. It is cleared when a request is sent and set
 * again through resetCanRequest; hasMore is cleared through clearHasMore.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.PosResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡
 */
public class MemberCardActivity extends DetailActivity{
	static final String TAG = MemberCardActivity.class.getName();
	
	private RadioGroup orderTypeGroup;
	private RadioButton ecardRadio;
	private RadioButton recordRadio;
	ImageView headerImage;
	PullToRefreshListView orderListView;
	List<PosResult> orders = new ArrayList<PosResult>();
	Page<PosResult> orderPage;
	MemberCardPosAdapter orderAdapter;
	/**
	 * Paging starts at page 1.
	 */
	int pageNo = 1;
	private String sessionId;

	private LinearLayout loginLayout;
	private Button loginButton;
	private LinearLayout joinLayout;
	private Button joinButton;
	private Request_Params requestParams = null;
	TextView emptyHint;
	/**
	 * While false, loadOrders sends nothing.
	 */
	boolean canRequest = true;
	/**
	 * It starts true and is changed only through clearHasMore.
	 */
	boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		setTitle("我的会员卡");
		// One listener instance serves both the login button and the join button.
		OnClickListener onClickListener = new OnClickListener(this);
		MemberCardCheckedChangeListener checkListener = new MemberCardCheckedChangeListener(this);
		orderTypeGroup = (RadioGroup) findViewById(R.id.types);
		orderTypeGroup.setOnCheckedChangeListener(checkListener);
		ecardRadio = (RadioButton) findViewById(R.id.order_new);
		ecardRadio.setText("旅行会员卡");
		recordRadio = (RadioButton)	findViewById(R.id.order_consumption);
		recordRadio.setText("会员卡记录");
		findViewById(R.id.order_appraise).setVisibility(View.GONE);
		findViewById(R.id.order_manage).setVisibility(View.GONE);
		headerImage = (ImageView) findViewById(R.id.header_image);
		orderListView = (PullToRefreshListView) findViewById(R.id.orders);		
		// The tab is checked after the checked-change listener is attached, so the listener sees
		// the initial selection.
		orderTypeGroup.check(R.id.order_new);
		// The session id is read from preferences under "zenmemex_sessid". An empty or missing
		// value leads to the login prompt.
		sessionId = (String) PreferenceUtils.getPreference(this, "zenmemex_sessid");
		if(StringUtils.isEmpty(sessionId)){
			loginLayout = (LinearLayout) findViewById(R.id.login_layout);
			loginButton = (Button) findViewById(R.id.login);
			loginLayout.setVisibility(View.VISIBLE);
			loginButton.setOnClickListener(onClickListener);
		}else{
			// Member info and its user type must be non-null here, because equals is called on the
			// user type.
			if (ApplicationWeekend.getMemberInfo().getUser_type().equals("1")){
				joinLayout = (LinearLayout) findViewById(R.id.join_layout);
				joinLayout.setVisibility(View.VISIBLE);
				joinButton = (Button) findViewById(R.id.join_button);
				joinButton.setOnClickListener(onClickListener);
			}else{
				requestParams = new Request_Params();
				requestParams.put("zenmemex_sessid", sessionId);
				ApiClient.get(context, "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.member.ecard", requestParams, new MemberCardEcardResponseHandler(this, (Activity) context));
			}
		}
	}

	/**
	 * Static helpers let the response handlers reopen the request gate.
	 */
	static void resetCanRequest(MemberCardActivity activity){
		activity.canRequest = true;
	}

	static void clearHasMore(MemberCardActivity activity){
		activity.hasMore = false;
	}
	
	/**
	 * canRequest is cleared before the request, so a second call made while one is in flight does
	 * nothing until resetCanRequest runs.
	 */
	public final void loadOrders(){
		if (canRequest){
			canRequest = false;
			// This adds zenmemex_uid to the params already holding zenmemex_sessid, so each order
			// request carries both.
			requestParams.put("zenmemex_uid", ApplicationWeekend.getMemberInfo().getZenmemex_uid());
			ApiClient.get(context, "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.pos.order.list", requestParams, new MemberCardPosOrderResponseHandler(this, (Activity) context));
		}
	}

	/**
	 * This listener shares the simple name OnClickListener with View.OnClickListener. It starts
	 * JoinVipActivity or LoginActivity depending on the clicked id and ignores other ids.
	 */
	static class OnClickListener implements View.OnClickListener{
		final MemberCardActivity activity;

		OnClickListener(MemberCardActivity orderlist){
			super();
			activity = orderlist;
		}

		@Override
		public void onClick(View view){
			Intent i;
			switch(view.getId()){
			case R.id.join_button:
				Intent intent = new Intent(activity, JoinVipActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.login:
				i = new Intent(activity, LoginActivity.class);
				activity.startActivity(i);
				break;
			}
		}
	}
}
