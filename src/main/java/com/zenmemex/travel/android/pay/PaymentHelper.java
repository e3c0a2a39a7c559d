/*
 * Runs one trade's payment through Alipay, UnionPay, WeChat Pay or a web payment page. startPay
 * stores the trade id and channel and starts a worker thread that POSTs to the order-pay URL for
 * pay data, then either calls the Alipay SDK directly or posts a coded message to the handler. The
 * handler, created in the constructor on the constructing thread's Looper, does the UI-side work
 * for each code, from -1 for failure to 5 for the web page. tradeId and channel are shared by the
 * worker thread and the delayed failure runnable, and setPayCallback must be called before an
 * Alipay result arrives.
 */
package com.zenmemex.travel.android.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.utils.DeviceInfo;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.net.ApiClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHelper {

	/**
	 * Must be a decimal long; the failure screen parses it with Long.parseLong, which throws
	 * NumberFormatException on anything else.
	 */
	String tradeId = "";
	String channel = "";
	private ProgressDialog loadingDialog = null;
	Handler handler = null;
	public Activity activity;
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				switch (msg.what) {
				// arg1 carries the isDiy flag as 1 or 0 from startPay; after 2000 ms it is
				// forwarded as "is_diy" with the failure text and trade id, and this activity
				// finishes.
				case -1:
					final String failMsg = String.valueOf(msg.obj);
					final boolean isDiy = msg.arg1 == 1;

					handler.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(activity,
									PaySuccessActivity.class);
							intent.putExtra("from", "UtilsPay");
							intent.putExtra("trade_id", Long.parseLong(tradeId));
							intent.putExtra("failMsg", failMsg);
							intent.putExtra("is_diy",isDiy);
							activity.startActivity(intent);
							activity.finish();
						}
					}, 2000L);

					MobclickAgent.onEvent(activity, "PAY_FAIL");
					break;

				case 1:
					AlipayResult mAlipay = new AlipayResult((String) msg.obj);
					mAlipay.parse();
					String result = mAlipay.getResult();
					// Throws NullPointerException if setPayCallback was never called.
					payCallback.onPayResult(result);
					MobclickAgent.onEvent(activity, "PAY_ZHIFUBAO");
					break;
				case 2:
					String jarPayNum = (String) msg.obj;
					payUpmpJar(jarPayNum);
					MobclickAgent.onEvent(activity, "PAY_UPMP_NOAPK");
					break;
				case 3:
					String apkPayNum = (String) msg.obj;
					payUpmpApk(apkPayNum);
					MobclickAgent.onEvent(activity, "PAY_UPMP_APK");
					break;
				case 4:
					String payData = (String) msg.obj;
					if (payData.contains("{") && payData.contains("}")) {
						payWeixin(payData);
					}
					MobclickAgent.onEvent(activity, "PAY_WEIXIN");
					break;
				// The pay data returned by the server is used here as the URL of a web payment
				// page.
				case 5:
					String payUrl = (String) msg.obj;
					openWebPage(payUrl);
					MobclickAgent.onEvent(activity, "PAY_CCB");
					break;
				}
			}

			
		};
	}
	
	/**
	 * Opens the pay URL in WebViewActivity, then finishes the current activity only when the
	 * package named below has no launch intent, that is, when it is not installed; when it is
	 * installed the current activity stays in the back stack.
	 */
	private void openWebPage(String payUrl){
		
		Intent intent = new Intent(activity,WebViewActivity.class);
		intent.putExtra("url", payUrl);
		activity.startActivity(intent);
		
		Intent mPack = activity.getPackageManager().getLaunchIntentForPackage("com.chinamworld.main");
		if (mPack == null) {
			activity.finish();
		}
		
	}
	
	public PaymentHelper(Activity act){
		activity = act;
		initHandler();
	}
	
	/**
	 * isDiy reaches both the request, where it adds sid=0, and a failure message through arg1.
	 * Returns at once; a second call before the thread ends overwrites tradeId and channel.
	 */
	public void startPay(final String channel, final String tradeId,
			final boolean isDiy) {

		this.tradeId = tradeId;
		this.channel = channel;

		Runnable r = new Runnable() {
			@Override
			public void run() {

				String order_sn = fetchPayData(isDiy);
				if (order_sn == null || order_sn.equals("")) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "支付失败，获取流水号失败！";
					if (isDiy) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 0;
					}
					handler.sendMessage(msg);
					return;
				}
				
                // The field is named through PaymentHelper.this because the parameter channel
                // shadows it; both hold the same value here, and a channel matching none of the
                // four sends no message.
                if (PaymentHelper.this.channel.equalsIgnoreCase(AppConfig.alipayChannel)) {
					payAlipay(order_sn);
				} 
				else if (PaymentHelper.this.channel.equalsIgnoreCase(AppConfig.chinapayChannel)) {
					payUnionpay(order_sn);
				} 
				else if (PaymentHelper.this.channel.equalsIgnoreCase(AppConfig.wechatpayChannel)) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = order_sn;
					handler.sendMessage(msg);
				} 
				else if (PaymentHelper.this.channel.equalsIgnoreCase(AppConfig.ccbpayChannel)) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = order_sn;
					handler.sendMessage(msg);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Returns the data field of the server's PayResultMode reply, or "" for an empty URL, an empty
	 * response, a null parse or any exception. For a guest UnionPay trade 42 the query continues
	 * "&app_id=2&partner_id=" plus the channel code twice, then "&pid=5&version=5&oid=42&channel="
	 * plus the channel and "&service=JUNION_PAY&pay_version=V3".
	 */
	private String fetchPayData(boolean isDiy) {

		String pay_order_num = "";
		String url = AppConfig.orderPayUrl;
		try {

			StringBuffer buffer = new StringBuffer();

			if (url != null && !url.equals("")) {
				buffer.append(url.trim());
				if (!url.endsWith("&"))
					buffer.append("&");

				buffer.append("app_id=");
				buffer.append("2");

				// A logged-in member's partner id is sent; otherwise the app's channel code.
				buffer.append("&partner_id=");
				if (ApplicationWeekend.isLogin(activity))
					buffer.append(ApplicationWeekend.getMemberInfo().getPartner_id());
				else
					buffer.append(AppConfig.channelCode);

				buffer.append("&partner_id=");
				if (ApplicationWeekend.isLogin(activity))
					buffer.append(ApplicationWeekend.getMemberInfo().getPartner_id());
				else
					buffer.append(AppConfig.channelCode);

				buffer.append("&pid=");
				buffer.append("5");
				buffer.append("&version=");
				buffer.append("5");
				if (isDiy) {
					buffer.append("&sid=");
					buffer.append("0");
				}

				buffer.append("&oid=");
				buffer.append(tradeId);
				buffer.append("&channel=");
				buffer.append(channel);

				if (channel.equalsIgnoreCase(AppConfig.wechatpayChannel)) {
					buffer.append("&service=");
					buffer.append("WECHATPAY_APP");

				} else if (channel.equalsIgnoreCase(AppConfig.chinapayChannel)) {
					buffer.append("&service=");
					buffer.append("JUNION_PAY");
					buffer.append("&pay_version=");
					buffer.append("V3");
				}

				String json = postRequest(buffer.toString());
				if (json != null && !json.equals("")) {
					PayResultMode payResult = JsonHelper.fromJson(json,
							PayResultMode.class);
					if (payResult != null) {
						pay_order_num = payResult.getData();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pay_order_num;
	}

	/**
	 * Runs on startPay's worker thread because PayTask.pay blocks until the Alipay flow returns;
	 * the raw result is posted for parsing on the handler's thread.
	 */
	public void payAlipay(String payInfo) {
		PayTask alipay = new PayTask(activity);
		String result = alipay.pay(payInfo);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * The \\A delimiter matches only at the start of input, so next() returns the whole stream; an
	 * empty stream yields "".
	 */
	private String readStream(InputStream in) {
		Scanner s = new Scanner(in).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Builds a PayReq from six fields of the server JSON plus the configured app id and sends it;
	 * a missing field throws JSONException, which is printed, and nothing is sent.
	 */
	private PayReq payWeixin(String param) {

		Logger.logError("weixin pay: " + param);
		PayReq request = new PayReq();
		try {
			JSONObject json = new JSONObject(param);
			request.appId = WeChatConfig.appId;
			request.partnerId = json.getString("partnerid");
			request.prepayId = json.getString("prepayid");
			request.nonceStr = json.getString("noncestr");
			request.timeStamp = json.getString("timestamp");
			request.packageValue = json.getString("package");
			request.sign = json.getString("sign");

			IWXAPI api = WXAPIFactory.createWXAPI(activity, WeChatConfig.appId);
			activity.getIntent();
			api.registerApp(WeChatConfig.appId);
			api.sendReq(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Sends a POST whose parameters all travel in the query string, with no body written, and a
	 * custom User-Agent; returns "" for an empty URL or any exception and disconnects whenever a
	 * connection was opened.
	 */
	private String postRequest(String urlString) {
		HttpURLConnection urlConnection = null;
		String resultData = "";
		try {
			if (urlString != null && !urlString.equals("")) {

				URL url = new URL(ApiClient.resolveUrl(urlString));
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");

				StringBuilder userInfo = new StringBuilder();
				// Produces a User-Agent such as "ZenmeMex/57 (Linux, Android 9; <cpu>; zh) ", ending
				// with a space.
				userInfo.append("ZenmeMex/").append(DeviceInfo.getVersionCode(ApplicationWeekend.getInstance()).toString());
				userInfo.append(" (").append("Linux, Android " + DeviceInfo.getOsVersion() + "; " + DeviceInfo.getCpuInfo() + "; " + ApplicationWeekend.getInstance().getResources().getConfiguration().locale.getLanguage());
				userInfo.append(") ");
				urlConnection.setRequestProperty("User-agent",userInfo.toString());
				resultData = readStream(new BufferedInputStream(urlConnection
						.getInputStream()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return resultData;

	}

	// 金融支付
	public void payUnionpay(String payPMP) {
		if (payPMP == null || payPMP.equals(""))
			return;
		// Posting moves the UnionPay launch from the worker thread onto the handler's thread.
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = payPMP;
		handler.sendMessage(msg);
	}

	// 银联支付－－apk无法安装
	private void payUpmpJar(String upmpPayNum) {
		String node = activity.getString(R.string.upmp_node);
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
				upmpPayNum, node);
	}

	// apk安装
	private void payUpmpApk(String upmpPayNum) {
		String node = activity.getString(R.string.upmp_node);
		int result = UPPayAssistEx.startPay(activity, null, null, upmpPayNum,
				node);
		// Results 2 and -1 open the install prompt; any other result leaves the started UnionPay
		// flow alone. The negative button with the confirm label installs, the positive one with
		// the cancel label only closes.
		if (result == 2 || result == -1) {// 需要重新安装控件
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("提示");
			dialog.setMessage("完成购买需要安装银联支付控件，是否安装？");
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(activity);
							dialog.dismiss();
						}
					});
			dialog.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
		}
	}

	public interface PayCallback {
		public void onPayResult(String res);
	}

	private PayCallback payCallback;

	public void setPayCallback(PayCallback callback) {
		payCallback = callback;
	}
}
