/*
 * Runs one order's payment through Alipay, UnionPay or WeChat Pay. doPay stores the order id and
 * channel, then a worker thread asks the server for a pay serial and either calls the Alipay SDK
 * or posts a coded message to mHandler_. The handler, built in the constructor, does the UI-side
 * work: it opens the result screen on failure, passes the parsed Alipay result to the Pay_Result
 * callback, launches UnionPay or sends the WeChat request. Call setPay_Result_ before an Alipay
 * payment can finish.
 */
package com.zenmemex.travel.android.old_order;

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
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.pay.AlipayResult;
import com.zenmemex.travel.android.pay.PayResultMode;
import com.zenmemex.travel.android.pay.WeChatConfig;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.PlaceTradeResult;
import com.zenmemex.travel.android.net.ApiClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsPayOld {

	/**
	 * Must be a decimal long such as "1024": the failure path parses it with Long.parseLong and
	 * would throw NumberFormatException otherwise.
	 */
	String oid_ = "";
	String channel_ = "";
	private ProgressDialog mLoadingDialog_ = null;
	Handler mHandler_ = null;
	public Activity activity_;
	
	public final static int PAY_FAIL = -1;
	public final static int PAY_ZHIFUBAO = 1;
	public final static int PAY_UPMP_NOAPK = 2;// 银联快捷支付
	public final static int PAY_UPMP_APK = 3;// 银联快捷支付
	public final static int PAY_WEIXIN = 4;// 微信
	
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	
	private void showProDialog(){
	}
	
	@SuppressLint("HandlerLeak")
	private void init(){

		// Handler() binds to the current thread's Looper, so the constructor must run on a thread
		// that has one, normally the main thread; every case then runs there, where dialogs and
		// activities can be started.
		mHandler_ = new Handler() {
			public void handleMessage(Message msg) {
				if (mLoadingDialog_ != null && mLoadingDialog_.isShowing()) {
					mLoadingDialog_.dismiss();
				}

				switch (msg.what) {
				case PAY_FAIL:
					final String failMsg = String.valueOf(msg.obj);

					// Waits 2000 ms, opens the result screen with the failure text and the trade
					// id as a long, then finishes this activity.
					mHandler_.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(activity_,
									PaySuccessActivity.class);
							intent.putExtra("from", "UtilsPay");
							PlaceTradeResult result = new PlaceTradeResult();
							result.setTrade_id(Long.parseLong(oid_));
							intent.putExtra("trade_id", result.getTrade_id().longValue());
							intent.putExtra("failMsg", failMsg);
							activity_.startActivity(intent);
							activity_.finish();
						}
					}, 2000L);

					MobclickAgent.onEvent(activity_, "PAY_FAIL");
					break;

				case PAY_ZHIFUBAO:
					AlipayResult mAlipay = new AlipayResult((String) msg.obj);
					mAlipay.parse();
					String result = mAlipay.getResult();
					// Throws NullPointerException if setPay_Result_ was never called.
					payResult_.reTurnMsg(result);
					MobclickAgent.onEvent(activity_, "PAY_ZHIFUBAO");
					break;
				case PAY_UPMP_NOAPK:
					String noapkPayNum = (String) msg.obj;
					upmpNoapk(noapkPayNum);
					MobclickAgent.onEvent(activity_, "PAY_UPMP_NOAPK");
					break;
				case PAY_UPMP_APK:
					String apkPayNum = (String) msg.obj;
					upmpApk(apkPayNum);
					MobclickAgent.onEvent(activity_, "PAY_UPMP_APK");
					break;
				case PAY_WEIXIN:
					String payData = (String) msg.obj;
					// Only a string containing both braces is taken as WeChat's JSON parameters;
					// anything else skips the request but still logs the event.
					if (payData.contains("{") && payData.contains("}")) {
						payWeiXin(payData);
					}
					MobclickAgent.onEvent(activity_, "PAY_WEIXIN");
					break;
				}
			}
		};
	}
	
	public UtilsPayOld(Activity activity){
		activity_ = activity;
		init();
	}
	
	/**
	 * Returns at once; the server and Alipay calls block, so they run on a new thread. A second
	 * call before the first ends overwrites oid_ and channel_, which that thread reads.
	 */
	public void doPay(final String channel, final String oid) { 
		
		oid_ = oid;
		channel_ = channel;
	
		Runnable r = new Runnable() {
			@Override
			public void run() {
 
				String order_sn = getOrderNum();
				// Empty means the request, the parsing or the server failed; the failure is
				// reported through mHandler_ so the result screen opens on the handler's thread.
				if (order_sn == null || order_sn.equals("")) {
					Message msg = new Message();
					msg.what = PAY_FAIL;
					msg.obj = "支付失败，获取流水号失败！";
					mHandler_.sendMessage(msg);
					return;
				}
				// A channel matching none of the three AppConfig values sends no message, so
				// nothing further happens.
				if (channel_.equalsIgnoreCase(AppConfig.alipayChannel)) {
					payZhiFuBao(order_sn);
				} else if (channel_.equalsIgnoreCase(AppConfig.chinapayChannel)) {
					payUpmp(order_sn);
				} else if (channel_.equalsIgnoreCase(AppConfig.wechatpayChannel)) {
					Message msg = new Message();
					msg.what = PAY_WEIXIN;
					msg.obj = order_sn;
					mHandler_.sendMessage(msg);
				}
			}
		};
		Thread thread = new Thread(r);
		thread.start();	  
	}

	/**
	 * Returns the data field of the server's PayResultMode reply, or "" when the response is
	 * empty, parses to null or anything throws. For a WeChat order 42 the URL is the base plus
	 * "circle.trade.pay&pid=1&oid=42&channel=" followed by the channel and
	 * "&sid=1&service=WECHATPAY_APP&version=V3".
	 */
	private String getOrderNum() {
		
		String pay_order_num = "";
		String url = AppConfig.apiBaseUrl + "circle.trade.pay";
		try {
			StringBuffer buffer = new StringBuffer();
			if (url != null && !url.equals("")) {
				buffer.append(url.trim());
				if (!url.endsWith("&"))
					buffer.append("&");
				buffer.append("pid=");
				buffer.append("1");
				buffer.append("&oid=");
				buffer.append(oid_);
				buffer.append("&channel=");
				buffer.append(channel_); 
				if(channel_.equalsIgnoreCase(AppConfig.wechatpayChannel)){
					buffer.append("&sid=");
					buffer.append("1");
					buffer.append("&service="); 
					buffer.append("WECHATPAY_APP");
					buffer.append("&version=");
					buffer.append("V3");
				}else if(channel_.equalsIgnoreCase(AppConfig.chinapayChannel)){
					buffer.append("&sid=");
					buffer.append("1");
					buffer.append("&service="); 
					buffer.append("junion_pay");
				}
				
				String json = getJson(buffer.toString());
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
	 * Runs on doPay's worker thread because PayTask.pay blocks until the Alipay flow returns; the
	 * raw result goes to mHandler_ for parsing.
	 */
	public void payZhiFuBao(String payInfo) {
		PayTask alipay = new PayTask(activity_);
		String result = alipay.pay(payInfo);
		Message msg = new Message();
		msg.what = PAY_ZHIFUBAO;
		msg.obj = result;
		mHandler_.sendMessage(msg);
	}

	/**
	 * The \\A delimiter matches only at the start of input, so next() returns the whole stream as
	 * one token; an empty stream yields "".
	 */
	private String readInStream(InputStream in) {
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
 
	/**
	 * Fills a PayReq from six fields of the server JSON plus the configured app id and sends it; a
	 * missing field throws JSONException, which is printed, and nothing is sent.
	 */
	private PayReq payWeiXin(String param) {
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
			
			IWXAPI api = WXAPIFactory.createWXAPI(activity_, WeChatConfig.appId);
			activity_.getIntent();
			api.registerApp(WeChatConfig.appId);
			api.sendReq(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}
	
	/**
	 * Fetches with the default GET method; returns "" for an empty URL or any exception and
	 * disconnects whenever a connection was opened.
	 */
	private String getJson(String urlString) {
		HttpURLConnection urlConnection = null;
		String resultData = "";
		try {
			if (urlString != null && !urlString.equals("")) {

				URL url = new URL(ApiClient.resolveUrl(urlString));
				urlConnection = (HttpURLConnection) url.openConnection();
				resultData = readInStream(new BufferedInputStream(urlConnection.getInputStream()));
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
	public void payUpmp(String payPMP) {
		if (payPMP == null || payPMP.equals(""))
			return;
		// Posting moves the UnionPay launch from the worker thread onto the handler's thread.
		Message msg = mHandler_.obtainMessage();
		msg.what = PAY_UPMP_NOAPK;
		msg.obj = payPMP;
		mHandler_.sendMessage(msg);
	}

	// apk无法安装
	private void upmpNoapk(String upmpPayNum) {
		String node = activity_.getString(R.string.upmp_node);
		UPPayAssistEx.startPayByJAR(activity_, PayActivity.class, null, null,
				upmpPayNum, node); 
	}
 
	// apk可以安装
	private void upmpApk(String upmpPayNum) {
		String node = activity_.getString(R.string.upmp_node);
		int result = UPPayAssistEx.startPay(activity_, null, null, upmpPayNum,
				node);
		// Only then does the user get the install prompt.
		if (result == PLUGIN_NEED_UPGRADE || result == PLUGIN_NOT_INSTALLED) {// 需要重新安装控件
			// The negative button carries the confirm label and starts the plugin install; the
			// positive button carries the cancel label and only closes the dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity_);
			dialog.setTitle("提示");
			dialog.setMessage("完成购买需要安装银联支付控件，是否安装？");
			dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(activity_);   
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
		}
	}
	  
	public interface Pay_Result {
		public void reTurnMsg(String res);
	}

	private Pay_Result payResult_;
	public Pay_Result getPay_Result_() {
		return payResult_;
	}

	public void setPay_Result_(Pay_Result pay_Result) {
		payResult_ = pay_Result;
	}
}
