/*
 * Starts the payment for an order described by the launching intent, then shows whether it
 * succeeded. initViews picks one path: a failure reported before payment ("UtilsPay"), an order
 * with no price ("NoPayPrice"), or a PaymentHelper call when payChannel or channel is set. Results
 * arrive through PayCallback result codes, a "pay_result" extra in onActivityResult, or a CCB
 * return event on the Bus. The activity registers on the Bus on create and unregisters on destroy.
 * Each result ends in onPaySuccess or showPayFailure, except the pending code, which only shows a
 * toast. When pay_from is "wap", those two methods post a PayEvent and close the screen instead of
 * updating it.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.pay.PaymentHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;

public class PaySuccessActivity extends DetailActivity{
	private Button btnLook,btnGoOn;
	private Btn_Click btnClick;
	private String payChannel,channel,orderId,from;
	private ImageView payIcon;
	private MyTextView payFlagView;//√||×图标
	private TextView payTextView;//支付结果文字
	/**
	 * Both default to 0 when the extras are absent; onPaySuccess and the buttons treat 0 as "no
	 * id".
	 */
	private long tradeId,activityGroupOrderId;//订单编号
	private boolean isDiy;
	private boolean isChanglu;
	private LinearLayout topLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		// Registration is needed for the @BusReceiver method to get CCB return events; onDestroy
		// undoes it.
		Bus.getDefault().register(this);
		initViews();
	}

	private void initViews(){
		setTitle("交易详情");
		activityGroupOrderId = getIntent().getLongExtra("activity_group_order_id",0);
		btnClick = new Btn_Click();
		btnLook = (Button) findViewById(R.id.btn_look);
		btnGoOn = (Button) findViewById(R.id.btn_go_on);
		payIcon = (ImageView) findViewById(R.id.iv_pay);
		payFlagView = (MyTextView) findViewById(R.id.mtv_pay_flag);
		payTextView = (TextView) findViewById(R.id.tv_pay_text);
		btnLook.setOnClickListener(btnClick);
		btnGoOn.setOnClickListener(btnClick);
		Intent intent = getIntent();
		payChannel = intent.getStringExtra("payChannel");//选择的支付方式
		channel = intent.getStringExtra("channel");
		from = intent.getStringExtra("from");
		tradeId = getIntent().getLongExtra("trade_id", 0);
		this.isDiy = getIntent().getBooleanExtra("is_diy", false);
		this.isChanglu = getIntent().getBooleanExtra("is_changlu", false);
		this.topLayout = (LinearLayout) findViewById(R.id.ll_top);
		// The from extra takes priority over payChannel; the first two branches return before any
		// payment is started.
		if(from!=null&&from.equals("UtilsPay")){
			showPayFailure("（获取流水号失败）");
			btnGoOn.setVisibility(View.VISIBLE);
			btnLook.setVisibility(View.VISIBLE);
			ToastUtils.showToast(context,intent.getStringExtra("failMsg").toString());
			return;
		}else if(from!=null&&from.equals("NoPayPrice")){
			onPaySuccess();
			payIcon.setImageResource(R.drawable.img_lingqu);
			return;
		}else if (payChannel!=null&&!payChannel.equals("")) {
			// The trade id becomes the order id sent to PaymentHelper, e.g. 123 becomes "123".
			orderId = String.valueOf(tradeId);
			PaymentHelper helper = new PaymentHelper(this);
			helper.setPayCallback(new PaySuccessResultCallback());
			helper.startPay(payChannel, orderId, isDiy);
		} else if (channel != null && !channel.equals("")) {
			// In this branch the order id comes from the oid extra instead of trade_id, but the
			// same startPay call is used.
			orderId = intent.getStringExtra("oid");
			PaymentHelper helper = new PaymentHelper(this);
			helper.setPayCallback(new PaySuccessResultCallback());
			helper.startPay(payChannel, orderId, isDiy);
		}
	}

	@BusReceiver
	public void onCcbPayReturnEvent(BusEvent.CcbPayReturnEvent event){
		if(!TextUtils.isEmpty(event.getParam())){
			onPaySuccess();
		} else {
			showPayFailure("");
		}
	}

	/**
	 * Maps result codes shown in its toasts: "9000" is success, "8000" is pending, "6001" is user
	 * cancel, and any other non-empty code is a failure. A null or empty code is ignored.
	 */
	class PaySuccessResultCallback implements PaymentHelper.PayCallback{

		@Override
		public void onPayResult(String channel) {
			if(channel == null || channel.equals("")){
				return;
			}
			if(TextUtils.equals(channel, "9000")){
				ToastUtils.showToast(context, "支付成功");
				onPaySuccess();
				// This path always logs the Alipay success event, whichever channel was used.
				MobclickAgent.onEvent(context, "PAY_SUCCESS_ALIPAY");
			}else if(TextUtils.equals(channel, "8000")){
				ToastUtils.showToast(context, "支付结果确认中");
			}else{
				MobclickAgent.onEvent(context, "PAY_FAIL");
				ToastUtils.showToast(context, "支付失败");
				if(TextUtils.equals(channel, "6001")){
					showPayFailure("（用户取消）");
				}else{
					showPayFailure("");
				}
				if(TextUtils.equals(channel, "4000")){
				}
			}
		}
	}

	/**
	 * Always broadcasts a trade state change to state 5, labelled as paid, before choosing between
	 * the wap and screen paths.
	 */
	public void onPaySuccess(){
		BusEvent.TradeStateChangeEvent payEvent = new BusEvent.TradeStateChangeEvent();
		payEvent.setTradeId(tradeId);
		payEvent.setState(5);
		payEvent.setStateLabel("已付款");
		Bus.getDefault().post(payEvent);
		if ("wap".equals(getIntent().getStringExtra("pay_from"))) {
			BusEvent.PayEvent newOrderEvent = new BusEvent.PayEvent();
			newOrderEvent.setMsg("success");
			newOrderEvent.setTradeId(tradeId);
			newOrderEvent.setIsSuccess(1);
			Bus.getDefault().post(newOrderEvent);
			finish();
		} else {
			// A positive group order id also opens the package tour detail screen on top of this
			// result screen.
			if (0 < activityGroupOrderId) {
				Intent intent = new Intent(this, PackageTourDetailActivity.class);
				intent.putExtra("id", String.valueOf(activityGroupOrderId));
				startActivity(intent);
			}
			if (ApplicationWeekend.getMemberInfo().getIs_certified().intValue() == 0) {
				findViewById(R.id.ll_no_real_name).setVisibility(View.VISIBLE);
				SpannableString spanableInfo = new SpannableString("立即验证");
				// The span covers indexes 0 to 4, which is exactly the four characters of the link
				// text.
				spanableInfo.setSpan(new SpanClickRealName(), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				TextView used = (TextView)findViewById(R.id.tv_real_name);
				used.setText("认证后可以享受更多特权优惠,");
				used.append(spanableInfo);
				// LinkMovementMethod is what makes the ClickableSpan respond to taps.
				used.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// The buttons appear only when a channel was chosen here and the trade id is positive;
			// isChanglu below shows them anyway.
			if(payChannel!=null&&!payChannel.equals("")&&tradeId>0){
				btnGoOn.setVisibility(View.VISIBLE);
				btnLook.setVisibility(View.VISIBLE);//查看订单详情按钮
			}else{
				btnGoOn.setVisibility(View.GONE);
				btnLook.setVisibility(View.GONE);
			}
			if (isChanglu) {
				btnGoOn.setVisibility(View.VISIBLE);
				btnLook.setVisibility(View.VISIBLE);//查看订单详情按钮
			}
			payIcon.setImageResource(R.drawable.chenggong);//√图标
			payFlagView.setText(getResources().getString(R.string.ico_successful));//√
			payTextView.setText("购买成功");
		}
	}

	public void showPayFailure(String failReason){
		if ("wap".equals(getIntent().getStringExtra("pay_from"))) {
			BusEvent.PayEvent newOrderEvent = new BusEvent.PayEvent();
			newOrderEvent.setMsg("failure");
			newOrderEvent.setTradeId(tradeId);
			newOrderEvent.setIsSuccess(0);
			Bus.getDefault().post(newOrderEvent);
			finish();
		} else {
			if(payChannel!=null&&!payChannel.equals("")&&tradeId>0){
				btnGoOn.setVisibility(View.VISIBLE);
				btnLook.setVisibility(View.VISIBLE);//查看订单详情按钮
			}else{
				btnGoOn.setVisibility(View.GONE);
				btnLook.setVisibility(View.GONE);
			}
			payIcon.setImageResource(R.drawable.zhifushibai);//×图标
			payFlagView.setText(getResources().getString(R.string.ico_shibai));//×
			// The reason is appended directly, e.g. "支付失败（用户取消）"; an empty reason leaves just
			// "支付失败".
			payTextView.setText("支付失败"+failReason);
			payTextView.setTextColor(Color.BLACK);
			btnGoOn.setText("继续购买");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String msg = "";
		if(data != null){
			// The result is read from the pay_result extra and matched case-insensitively against
			// success, fail and cancel; any other value changes nothing.
			msg = data.getExtras() == null ? null : data.getExtras().getString("pay_result");
			if(msg != null && !msg.equals("")){
				@SuppressWarnings("unused")
				Intent intent = new Intent();
				if (msg.equalsIgnoreCase("success")) {
					onPaySuccess();
					MobclickAgent.onEvent(context, "PAY_SUCCESS_UNIONPAY");
				} else if (msg.equalsIgnoreCase("fail")) {
					showPayFailure("");
					MobclickAgent.onEvent(context, "PAY_FAIL");
				} else if (msg.equalsIgnoreCase("cancel")) {
					showPayFailure("（用户取消）");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class Btn_Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The go-on button returns to the main screen. The look button opens the order detail
			// for tradeId, or the member order list when the order is DIY.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_go_on:
				intent.setClass(context, MainV6Activity.class);
				break;
			case R.id.btn_look:
				if (!isDiy) {
					intent.setClass(context,OrderDetailsNewActivity.class);
					intent.putExtra("id", String.valueOf(tradeId));
				} else {
					intent.setClass(context, MemberOrderNewActivity.class);
				}
				break;

			default:
				break;
			}
			startActivity(intent);
			// The result screen closes after either navigation.
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.getDefault().unregister(this);
	}

	private class SpanClickRealName extends ClickableSpan {

		public SpanClickRealName() {
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(PaySuccessActivity.this, MemberRealnameVerifyActivity.class);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.red));
			// setFlags replaces all of the paint's flags with just the underline flag.
			ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
	}
}
