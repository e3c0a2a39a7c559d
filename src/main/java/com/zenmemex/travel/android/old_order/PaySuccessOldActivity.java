/*
 * Shows the outcome of a payment on the older order flow and, when the launching intent asks for
 * it, starts that payment itself. initView reads the intent extras and picks one path: show a
 * failure, show a free-order success, or hand a channel and order id to UtilsPayOld. Payment
 * outcomes come back either through the Pay_result callback as status codes or through
 * onActivityResult as a "pay_result" extra. Both routes end in paySuccess or payFail, which
 * rewrite the same image, icon text and message views. Either button opens the next screen and
 * then finishes this one.
 */
package com.zenmemex.travel.android.old_order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.PlaceTradeResult;

/**
 * 交易成功页面
 */
public class PaySuccessOldActivity extends DetailActivity {
	private String channel_;
	private String payChannel_;
	private String from;
	/**
	 * Read from the "trade" extra; the payChannel path and the btn_look click both call
	 * getTrade_id() on it.
	 */
	private PlaceTradeResult trade_;
	private String oid_;

	/**
	 * One listener serves both buttons; the view id selects the target screen.
	 */
	class Btn_Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_go_on: // 继续购买
				intent.setClass(context, MainV6Activity.class);
				break;
			case R.id.btn_look:
				// 查看订单详情
				intent.setClass(context, OrderDetailsActivity.class);
				// Passed as a decimal string, so the details screen reads "trade_id" as a String
				// extra.
				intent.putExtra("trade_id", Long.toString(trade_.getTrade_id()));
				break;
			default:
				break;
			}
			startActivity(intent);
			// Finishing drops this result screen from the back stack, so Back from the opened
			// screen does not return here.
			finish();
		}
	}

	private Button btnLook;
	private Button btnGoOn;
	private ImageView ivPay;
	private MyTextView mtvPayFlag;
	private TextView tvPayText;
	private Btn_Click click_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success_old);
		// The views are looked up in initView before any branch calls paySuccess or payFail, which
		// write to them.
		initView();
	}

	private void initView() {
		setTitle("交易详情");
		click_ = new Btn_Click();
		btnLook = (Button) findViewById(R.id.btn_look);
		btnGoOn = (Button) findViewById(R.id.btn_go_on);
		ivPay = (ImageView) findViewById(R.id.iv_pay);
		mtvPayFlag = (MyTextView) findViewById(R.id.mtv_pay_flag);
		tvPayText = (TextView) findViewById(R.id.tv_pay_text);

		btnLook.setOnClickListener(click_);
		btnGoOn.setOnClickListener(click_);

		Intent intent = getIntent();

		payChannel_ = intent.getStringExtra("payChannel"); // 支付方式
		channel_ = intent.getStringExtra("channel");
		from = intent.getStringExtra("from");
		trade_ = (PlaceTradeResult) intent.getSerializableExtra("trade");
		// "from" is checked first, so any pay channel extras are ignored for these two cases;
		// payChannel wins over channel when both are set.
		if (from != null && from.equals("UtilsPay")) {
			// 尝试获取流水号部分失败没有跳转过来的
			payFail("（获取流水号失败）");
			btnGoOn.setVisibility(View.VISIBLE);
			btnLook.setVisibility(View.VISIBLE);
			ToastUtils.showToast(context, intent.getStringExtra("failMsg").toString());
		} else if (from != null && from.equals("NoPayPrice")) {
			// 无需支付
			paySuccess();
			// Runs after paySuccess on purpose, replacing the success image it just set.
			ivPay.setImageResource(R.drawable.img_lingqu);
		} else if (payChannel_ != null && !payChannel_.equals("")) {
			// The order id comes from the trade object here, but from the "oid" extra on the
			// channel path.
			oid_ = String.valueOf(trade_.getTrade_id());
			UtilsPayOld upasu_ = new UtilsPayOld(this);
			upasu_.setPay_Result_(new Pay_result());
			upasu_.doPay(payChannel_, oid_);
		} else if (channel_ != null && !channel_.equals("")) {
			oid_ = intent.getStringExtra("oid");
			UtilsPayOld upasu_ = new UtilsPayOld(this);
			upasu_.setPay_Result_(new Pay_result());
			upasu_.doPay(channel_, oid_);
		}
	}

	/**
	 * 支付成功
	 */
	public void paySuccess() {
		// Unlike payFail, this leaves the message colour and the btn_go_on label as they were.
		btnGoOn.setVisibility(View.VISIBLE);
		btnLook.setVisibility(View.VISIBLE);
		ivPay.setImageResource(R.drawable.chenggong);
		mtvPayFlag.setText(getResources().getString(R.string.ico_successful));
		tvPayText.setText("购买成功");
	}

	/**
	 * 支付失败
	 */
	public void payFail(String reason) {
		btnGoOn.setVisibility(View.VISIBLE);
		btnLook.setVisibility(View.VISIBLE);
		ivPay.setImageResource(R.drawable.zhifushibai);
		mtvPayFlag.setText(getResources().getString(R.string.ico_shibai));
		// An empty reason yields the bare failure text.
		tvPayText.setText("支付失败" + reason);
		tvPayText.setTextColor(Color.BLACK);
		btnGoOn.setText("继续购买");
	}

	/**
	 * Matching is case-insensitive; any other non-empty value leaves the screen unchanged, and
	 * only success and fail are logged as events.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付需要数据的返回
		if (data != null) {
			// 支付接口返回支付信息
			String msg_ = data.getExtras() == null ? null : data.getExtras().getString("pay_result");
			// 有返回的支付信息,则进行成功或失败的操作
			if (msg_ != null && !msg_.equals("")) {
				new Intent();

				if (msg_.equalsIgnoreCase("success")) {
					// 支付成功
					paySuccess();
					MobclickAgent.onEvent(context, "PAY_SUCCESS_UNIONPAY"); // 银联支付成功
				} else if (msg_.equalsIgnoreCase("fail")) {
					// 支付失败
					payFail("");
					MobclickAgent.onEvent(context, "PAY_FAIL");
				} else if (msg_.equalsIgnoreCase("cancel")) {
					// 用户取消
					payFail("（用户取消）");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 支付结果显示
	 * 
	 */
	class Pay_result implements UtilsPayOld.Pay_Result {

		/**
		 * Null or empty codes are ignored. "9000" counts as success, "8000" only shows a pending
		 * toast, and every other code counts as a failure.
		 */
		@Override
		public void reTurnMsg(String result_) {
			if (result_ == null || result_.equals("")) {
				return;
			}
			if (TextUtils.equals(result_, "9000")) {

				ToastUtils.showToast(context, "支付成功");
				paySuccess();
				MobclickAgent.onEvent(context, "PAY_SUCCESS_ALIPAY"); // 支付宝支付成功
			} else if (TextUtils.equals(result_, "8000")) {
				ToastUtils.showToast(context, "支付结果确认中");
			} else {
				MobclickAgent.onEvent(context, "PAY_FAIL");
				ToastUtils.showToast(context, "支付失败");
				// "6001" shows the cancel reason; any other failing code, such as "4000", gets an
				// empty reason.
				if (TextUtils.equals(result_, "6001")) {
					payFail("（用户取消）");
				} else {
					payFail("");
				}
				if (TextUtils.equals(result_, "4000")) {

				}
			}
		}
	}
}
