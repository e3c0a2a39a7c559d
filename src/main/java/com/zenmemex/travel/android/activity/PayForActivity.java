/*
 * Shows a payment screen for one order and passes the chosen payment channel on to the next
 * screen. The order's name, count, price and allowed channels come either from a server call keyed
 * by the trade id or, when the launching intent says so, from an order-add result carried in the
 * intent. Both paths sort the channels into fixed slots and reveal the matching rows. Four
 * checkboxes act as a single-choice group whose listeners keep the shared payChannel field in
 * step. Confirm requires a non-empty payChannel, logs an analytics event, starts the WeChat entry
 * screen or the success screen, then finishes.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.OrderGetResult;
import com.zenmemex.travel.android.wxapi.WXPayEntryActivity;

@SuppressWarnings("deprecation")
public class PayForActivity extends DetailActivity {
	MyCheckBox weixinCheckBox,zhifubaoCheckBox,yinlianCheckBox,ccbCheckBox;
	private long tradeId;
	/**
	 * Boxed so it stays null until an order result supplies it; submitPay forwards it only when it
	 * is non-null and positive.
	 */
	private Long activityGroupOrderId;
	private TextView productNameView;
	private TextView orderCountView;
	private TextView totalPriceView;
	private int orderCount;
	private Button confirmButton;
	/**
	 * Null until a box is first checked, and "" after the checked box is unchecked; the confirm
	 * handler rejects both.
	 */
	String payChannel;
	private ClickListener clickListener;
	private boolean isDiy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Missing extras default to 0, and that 0 is still sent as the order id by loadOrder and
		// forwarded by submitPay.
		tradeId = getIntent().getLongExtra("trade_id", 0);
		orderCount = getIntent().getIntExtra("order_count", 0);
		clickListener = new ClickListener();
		isDiy = getIntent().getBooleanExtra("is_diy", false);
		// Views must be bound before either branch below, because both write straight into the
		// text views and checkboxes.
		initViews();
		if (!getIntent().getBooleanExtra("no_getOrderResult", false)) {
			loadOrder();
		} else {
			// A null or missing extra leaves the screen as laid out, since showOrderAddResult does
			// nothing on null.
			showOrderAddResult((OrderAddResult) getIntent().getSerializableExtra("addResult"));
		}
	}

	private void loadOrder() {
		Request_Params  params = new Request_Params(true);
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		params.put("id", tradeId);
		ApiClient.post(this, AppConfig.orderGetUrl, params, new JsonResponseHandler((Activity) context, false) {
			@Override
			public void onSuccess(int statusCode, String content) {
				// A null parse or a result that is not marked succeeded returns without touching
				// the views, so the channel rows stay as laid out.
				RestResult rr = JsonHelper.fromJsonType(content, new TypeToken<RestResult<OrderGetResult>>(){}.getType());
				if (rr == null) {
					return;
				}
				if (rr.isSucceed()) {
					OrderGetResult result = (OrderGetResult) rr.getData();
					if (result != null) {
						activityGroupOrderId = result.getActivity_group_order_id();
						productNameView.setText(result.getSku_name()==null?"":result.getSku_name());
						// A count of 3 is shown as "X3"; a null count shows an empty string.
						orderCountView.setText(result.getOrder_count()==null?"":("X"+result.getOrder_count().toString()));
						totalPriceView.setText(result.getPay_price()==null?"":(result.getPay_price().toString()+" 元"));
						String[] pay_channels = result.getPay_channels();
						// Slots are fixed: 0 WeChat, 1 Alipay, 2 UnionPay, 3 CCB. Unknown names
						// are dropped and duplicates land in the same slot. For example, a server
						// list of ["alipay","wechatpay"] becomes [wechatpay, alipay, null, null].
						String[] allPayChannel = new String[4];
						if (pay_channels != null) {
							for (int i = 0; i < pay_channels.length; i++) {
								if ("wechatpay".equals(pay_channels[i])) {
									allPayChannel[0] = pay_channels[i];
								} else if ("alipay".equals(pay_channels[i])) {
									allPayChannel[1] = pay_channels[i];
								} else if ("chinapay".equals(pay_channels[i])) {
									allPayChannel[2] = pay_channels[i];
								} else if ("ccbpay".equals(pay_channels[i])) {
									allPayChannel[3] = pay_channels[i];
								}
							}
						}
						// The slot index is passed as the position, not a count of rows shown so
						// far. For ["alipay"] alone, the Alipay row gets position 1, so it gets a
						// 1dp margin and no box is preselected.
						for (int i = 0; i < allPayChannel.length; i++) {
							if ("alipay".equals(allPayChannel[i])) {
								showPayChannel(R.id.rl_alipay, i);
							} else if ("chinapay".equals(allPayChannel[i])) {
								showPayChannel(R.id.rl_unionpay, i);
							} else if ("wechatpay".equals(allPayChannel[i])) {
								showPayChannel(R.id.rl_wx, i);
							} else if ("ccbpay".equals(allPayChannel[i])) {
								showPayChannel(R.id.rl_ccb, i);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Same channel handling as loadOrder, but the name comes from the trade name and the count
	 * from the intent's order_count.
	 */
	private void showOrderAddResult(OrderAddResult result) {
		if (result != null) {
			activityGroupOrderId = result.getActivity_group_order_id();
			productNameView.setText(result.getTrade_name()==null?"":result.getTrade_name());
			if (0 < orderCount) {
				// Shown without the "X" prefix used by loadOrder, and left unchanged when the
				// count is 0 or missing.
				orderCountView.setText(orderCount+"");
			}
			totalPriceView.setText(result.getPay_price()==null?"":(result.getPay_price().toString()+" 元"));
			String[] pay_channels = result.getPay_channels();
			String[] allPayChannel = new String[4];
			if (pay_channels != null) {
				for (int i = 0; i < pay_channels.length; i++) {
					if ("wechatpay".equals(pay_channels[i])) {
						allPayChannel[0] = pay_channels[i];
					} else if ("alipay".equals(pay_channels[i])) {
						allPayChannel[1] = pay_channels[i];
					} else if ("chinapay".equals(pay_channels[i])) {
						allPayChannel[2] = pay_channels[i];
					} else if ("ccbpay".equals(pay_channels[i])) {
						allPayChannel[3] = pay_channels[i];
					}
				}
			}
			for (int i = 0; i < allPayChannel.length; i++) {
				if ("alipay".equals(allPayChannel[i])) {
					showPayChannel(R.id.rl_alipay, i);
				} else if ("chinapay".equals(allPayChannel[i])) {
					showPayChannel(R.id.rl_unionpay, i);
				} else if ("wechatpay".equals(allPayChannel[i])) {
					showPayChannel(R.id.rl_wx, i);
				} else if ("ccbpay".equals(allPayChannel[i])) {
					showPayChannel(R.id.rl_ccb, i);
				}
			}
		}
	}

	private void initViews() {
		setTitle("支付订单");
		
		confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(clickListener);

		// 基本信息UI初始化
		productNameView = (TextView) this.findViewById(R.id.tv_product_name);
		orderCountView = (TextView) this.findViewById(R.id.tv_num);
		totalPriceView = (TextView) this.findViewById(R.id.tv_total_price);

		this.setRightDrawable(R.string.ico_arrows_right, productNameView, 16, R.color.icon);

		weixinCheckBox=(MyCheckBox) findViewById(R.id.cb_weixin);
		zhifubaoCheckBox=(MyCheckBox) findViewById(R.id.cb_zhifubao);
		yinlianCheckBox=(MyCheckBox) findViewById(R.id.cb_yinlian);
		ccbCheckBox = (MyCheckBox) findViewById(R.id.cb_ccb);
		// The handler is an inner class of each MyCheckBox, so the super call keeps that box's own
		// checked-state behaviour before the group logic runs.
		weixinCheckBox.setOnCheckedChangeListener(weixinCheckBox.new CheckedChangeHandler(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				if(isChecked){
					zhifubaoCheckBox.setChecked(false);
					yinlianCheckBox.setChecked(false);
					ccbCheckBox.setChecked(false);
					// The others are unchecked first because their listeners set payChannel to ""
					// when they flip off; assigning afterwards keeps this box's channel.
					payChannel = AppConfig.wechatpayChannel;
				}else{
					payChannel = "";
				}
			}
		});
		zhifubaoCheckBox.setOnCheckedChangeListener(zhifubaoCheckBox.new CheckedChangeHandler(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				if(isChecked){
					weixinCheckBox.setChecked(false);
					yinlianCheckBox.setChecked(false);
					ccbCheckBox.setChecked(false);
					payChannel = AppConfig.alipayChannel;
				}else{
					payChannel = "";
				}
			}
		});
		yinlianCheckBox.setOnCheckedChangeListener(yinlianCheckBox.new CheckedChangeHandler(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				if(isChecked){
					zhifubaoCheckBox.setChecked(false);
					weixinCheckBox.setChecked(false);
					ccbCheckBox.setChecked(false);
					payChannel = AppConfig.chinapayChannel;
				}else{
					payChannel = "";
				}
			}
		});
		ccbCheckBox.setOnCheckedChangeListener(ccbCheckBox.new CheckedChangeHandler() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				if (isChecked) {
					zhifubaoCheckBox.setChecked(false);
					weixinCheckBox.setChecked(false);
					yinlianCheckBox.setChecked(false);
					payChannel = AppConfig.ccbpayChannel;
				} else {
					payChannel = "";
				}
			}
		});

		// Tapping anywhere on a row checks its box through ClickListener, which in turn runs the
		// box's listener above.
		this.findViewById(R.id.rl_wx).setOnClickListener(clickListener);
		this.findViewById(R.id.rl_alipay).setOnClickListener(clickListener);
		this.findViewById(R.id.rl_unionpay).setOnClickListener(clickListener);
		this.findViewById(R.id.rl_ccb).setOnClickListener(clickListener);
	}

	/**
	 * Reveals one channel row. Position 0 gets no top margin, and its box is checked, which sets
	 * payChannel through the listener. Every other position gets a 1dp gap.
	 */
	private void showPayChannel(int resourceId, int position) {
		RelativeLayout rl = (RelativeLayout) findViewById(resourceId);
		rl.setVisibility(RelativeLayout.VISIBLE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl.getLayoutParams();
		if (0 == position) {
			lp.topMargin = 0;
			if (R.id.rl_alipay == resourceId) {
				zhifubaoCheckBox.setChecked(true);
			} else if (R.id.rl_wx == resourceId) {
				weixinCheckBox.setChecked(true);
			} else if (R.id.rl_unionpay == resourceId) {
				yinlianCheckBox.setChecked(true);
			} else if (R.id.rl_ccb == resourceId) {
				ccbCheckBox.setChecked(true);
			}
		} else {
			lp.topMargin = CommonUtils.dpToPx(this, 1);
		}
		// The layout params are set back so the changed margin takes effect.
		rl.setLayoutParams(lp);
	}

	/**
	 * The analytics event is chosen from payChannel at submit time, before any payment has run.
	 */
	private void submitPay() {
		if(payChannel.equals(AppConfig.wechatpayChannel)){
			MobclickAgent.onEvent(this, "PAY_SUCCESS_WECHATPAY");
	    }else if(payChannel.equals(AppConfig.alipayChannel)){
	    	MobclickAgent.onEvent(this,"PAY_SUCCESS_ALIPAY");
	    }else if(payChannel.equals(AppConfig.chinapayChannel)){
	    	MobclickAgent.onEvent(this,"PAY_SUCCESS_UNIONPAY");
	    } else if(payChannel.equals(AppConfig.ccbpayChannel)){
	    	MobclickAgent.onEvent(this,"PAY_SUCCESS_CCB");
	    }
		Intent intent = new Intent();
		intent.putExtra("payChannel", payChannel);
		intent.putExtra("trade_id", tradeId);
		intent.putExtra("is_diy", isDiy);
		// Only a positive group order id is put in the intent; the receiver reads it with a
		// default of 0.
		if (null != activityGroupOrderId && 0 < activityGroupOrderId) {
			intent.putExtra("activity_group_order_id", activityGroupOrderId.longValue());
		}
		// Every channel other than WeChat goes to PaySuccessActivity, which starts the payment
		// itself from the payChannel extra.
		if(payChannel.equals(AppConfig.wechatpayChannel)){
			intent.setClass(this, WXPayEntryActivity.class);
		}else{
			intent.setClass(this, PaySuccessActivity.class);
		}
		this.startActivity(intent);
		// Finishing here means Back from the next screen does not return to this payment screen.
		this.finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		setResult(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.rl_wx:
					weixinCheckBox.setChecked(true);
					break;
				case R.id.rl_alipay:
					zhifubaoCheckBox.setChecked(true);
					break;
				case R.id.rl_unionpay:
					yinlianCheckBox.setChecked(true);
					break;
				case R.id.rl_ccb:
					ccbCheckBox.setChecked(true);
					break;
				case R.id.btn_confirm:
					// Null means no box was ever checked, and "" means the last checked box was
					// unchecked.
					if(payChannel==null||payChannel.equals("")){
						ToastUtils.showToast(context,"请选择一种支付方式!");
						return;
					}
					submitPay();
					break;
			}
		}
	}

}
