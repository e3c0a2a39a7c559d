/*
 * Shows one trade (an order holding one or more sub-orders) fetched from the server by trade id,
 * and lets the user pay for it or cancel it. onCreate sets the layout, then iniParams reads the
 * session id and intent extras, binds the views and calls getOrderDetails, which posts to
 * circle.trade.get. On success, setViewData fills the trade header and the product card, then
 * appends one inflated card per sub-order, choosing the card by base_type. Pay, cancel and
 * expand/collapse clicks go to the inner listener classes. Fields such as trades, payPrice,
 * isFirst and isCanel are set while loading or cancelling and read later by listeners and doFinsh.
 */
package com.zenmemex.travel.android.old_order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.CostDetailsActivity;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.MemberOrderActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.OrderGetResult;
import com.zenmemex.travel.android.vo.PlaceTradeResult;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情视图控制
 * 
 */
public class OrderDetailsActivity extends DetailActivity {

	/**
	 * Maps server trade state codes to display labels. Lookup goes by the numeric code through
	 * valueOf(int) and getMap, not by constant name, and several codes share a label, such as -1,
	 * -2 and -3, which all read as cancelled.
	 */
	public enum TradeState{
		// 等待处理
		DAICHULI(5,"待处理"),
		DAIFUKUAN(0,"待付款"),
		DAIQUEREN(1,"已付款，待确认"),
		DAISHIYONG(2,"已付款，待使用"),
		JIAOYIWANGCHENG(6,"交易完成"),
		YONGHUQUXIAO(-1,"已取消"),
		KEFUQUXIAO(-2,"已取消"),
		XITONGQUXIAO(-3,"已取消"),
		YIDONGJIE(-6,"退款中，已冻结"),

		SHENQINGTUIKUAN(-4,"退款中，已冻结"),

		QUERENTUIKUAN(-5,"已退款"),

		YIGUOQI(-8,"已过期"),

		YIWANCHENG(-100, "已完成");  

		private final int value;
		private final String name;

		TradeState(int value,String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}
		public String getName() {
			return name;
		}
		/**
		 * Scans every constant for a matching code. An unknown code, for example 7, falls through
		 * to YIWANCHENG (-100), so this never returns null. It overloads the generated
		 * valueOf(String) by parameter type.
		 */
		public static TradeState valueOf(int value) {
			for(TradeState state : TradeState.values()) {
				if(value == state.getValue())
					return state;
			}
			return YIWANCHENG;
		}
		/**
		 * Builds a new map on each call. The 13 codes are all distinct, so the map gets one entry
		 * per constant and no label overwrites another.
		 */
		public static Map<Integer,String> getMap(){
			Map<Integer,String> map = new HashMap<Integer, String>();
			for(TradeState state : TradeState.values()) {
				map.put(state.getValue(), state.getName());
			}
			return map;
		}
	}
	private TextView tvLink;
	private LayoutInflater inflater = null;//布局填充服务  
	private LinearLayout llTags;

	/**
	 * Replaced by a new instance before each request, first by the trade fetch and then by the
	 * cancel call.
	 */
	private Request_Params params;
	private String zenmemexSessid;
	/**
	 * Distinct base_type values in first-seen order across all sub-orders, filled in setViewData
	 * and used to pick the contact heading.
	 */
	private List<String> listBaseType = new ArrayList<String>();
	/**
	 * Set to true only when the trade has exactly one sub-order, which makes every card open
	 * already expanded.
	 */
	private boolean isFirst = false;
	/**
	 * Set only after the server confirms a cancel. doFinsh reads it to decide whether to return a
	 * result.
	 */
	private boolean isCanel = false;

	//布局控件声明
	private TextView tvStateStr;
	private TextView tvOrderCount;
	private TextView tvTotalPrice;
	private TextView tvOrderTime;
	private TextView tvTradeNo;
	private LinearLayout llOrders;
	private ImageView ivTradeLogo;
	private TextView tvTradeName;
	private LinearLayout llProductInfo;
	private TextView tvDateOfTravel;
	private TextView tvLinkManName;
	private TextView tvLinkManMobile;
	private LinearLayout llBottom;
	private TextView tvBuyerMessage;
	private String tradeId;
	private String from;
	/**
	 * The trade-level actual pay price. When it is null the total price is shown instead, and
	 * costsOf copies it into the cost details as is.
	 */
	private BigDecimal payPrice;
	/**
	 * Null until the fetch succeeds. The listeners that read it are attached only in setViewData,
	 * so their clicks always find it set.
	 */
	private TradeResultParam trades;
	private Button btnCancelOrder;
	private Button btnPay;
	private SimpleDateFormat sdf;
	private TradeOldDaoImpl tradeDao;
	/**
	 * Looked up only in cancelOrder, so setMsgImg, which writes to it, must run after a cancel has
	 * started.
	 */
	private TextView tvMsg;
	private TradeResultParam.ProductInfo productInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		iniParams();
	}

	/*
	 * 参数初始化
	 */
	private void iniParams() {
		zenmemexSessid = ApplicationWeekend.getSessionId(this);
		// Without a session the method returns before it wires the back button, reads the extras
		// or fetches anything, so only the bare layout and the toast appear.
		if(zenmemexSessid==null) {
			ToastUtils.showToast(context, "请先登录!");
			return;
		}
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinsh();
			}  
		});
		// from is compared in doFinsh against "MemberOrderActivity". trade_id is sent to the
		// server as a string and parsed as a long in doFinsh.
		from = getIntent().getStringExtra("from");
		tradeId = getIntent().getStringExtra("trade_id");
		iniView();
		getOrderDetails();
	}
	/*
	 * 初始化界面
	 */
	@SuppressLint("ResourceAsColor")
	private void iniView() {
		setTitle("订单详情");
		tvStateStr = (TextView) findViewById(R.id.tv_member_state_str);
		tvOrderCount = (TextView) findViewById(R.id.tv_order_count);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
		tvTradeNo = (TextView) findViewById(R.id.tv_trade_no);
		llOrders = (LinearLayout) findViewById(R.id.ll_orders);

		ivTradeLogo = (ImageView) findViewById(R.id.iv_trade_logo);
		tvTradeName = (TextView) findViewById(R.id.tv_trade_name);
		llTags = (LinearLayout) findViewById(R.id.ll_tags);
		llProductInfo = (LinearLayout) findViewById(R.id.ll_product_info);
		tvDateOfTravel = (TextView) findViewById(R.id.tv_date_of_travel);
		tvLink = (TextView) findViewById(R.id.tv_link);
		tvLinkManName = (TextView) findViewById(R.id.tv_link_man_name);
		tvLinkManMobile = (TextView) findViewById(R.id.link_man_mobile);
		tvBuyerMessage = (TextView) findViewById(R.id.tv_buyer_message);

		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// The pay and cancel bar stays hidden until setViewData runs, so neither button can be
		// pressed before trades is filled.
		llBottom.setVisibility(View.GONE);

		sdf = new SimpleDateFormat("yyyy-MM-dd");
		inflater = LayoutInflater.from(this);
		setRight1Button(true);
		//右侧客服电话按钮
		setRight1Button(getResources().getString(R.string.ico_service2));
		setRight1ButtonColor(R.color.green);
		setRight1Button(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the service number filled in and places
				// no call, so no call permission is needed.
				Intent phoneIntent =   new Intent("android.intent.action.DIAL");   
				phoneIntent.setData(Uri.parse("tel:".concat(AppConfig.servicePhone)));   
				startActivity(phoneIntent);

			}
		});
	}

	/**
	 * 获取订单信息的数据
	 */

	private void getOrderDetails(){
		params = new Request_Params(true);
		params.remove("version");
		params.put("zenmemex_sessid",zenmemexSessid);
		params.put("trade_id", tradeId);
		// The handler parses the body into RestResult<TradeResultParam>. A network failure is
		// handled in onFailure; a server-side failure comes through onSuccess with isFailed()
		// true.
		ApiClient.post(this, AppConfig.apiBaseUrl + "circle.trade.get", params, new JsonResponseHandler((Activity) context, true) {

			@Override
			public void onSuccess(int statusCode, String result) {
				RestResult<TradeResultParam> rs = JsonHelper.fromJsonType(result, new TypeToken<RestResult<TradeResultParam>>(){}.getType());
				// A failed result is only logged, and the screen keeps its empty header with the
				// bottom bar hidden.
				if(rs.isFailed()) {
					Logger.logInfo("获取订单详情信息失败!");
					return;
				}

				trades = rs.getData();
				// A trade with a null or empty order list is never rendered, which lets
				// setViewData call orders.size() without a null check.
				if(trades.getOrders() == null || trades.getOrders().size() <= 0) {
					return;
				}
				setViewData(trades);
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// Only a failure caused by UnknownHostException, meaning the host could not be
				// resolved, leaves for NoNetActivity. It passes this screen's launching intent as
				// the "intent" extra and finishes. Any other failure gets only the base handler's
				// behaviour.
				if(arg0 != null && arg0.getCause() instanceof UnknownHostException){
					Intent intent = new Intent(context,NoNetActivity.class);
					intent.putExtra("intent", getIntent());
					startActivity(intent);
					finish();
				}
			}

		});

	}
	/**
	 * 切换取消和失败的背景图片
	 * @param isSucceed
	 */
	private void setMsgImg(boolean isSucceed) {	
		// On success this sets the message text itself. On failure it only restores the cancel
		// button label, and the caller writes the failure text afterwards. In both cases the icon
		// is drawn left of tvMsg in green.
		int ico = 0;
		if (isSucceed) {
			tvMsg.setText("取消成功,5秒后跳转");
			ico = R.string.ico_successful;
		}else{
			btnCancelOrder.setText("取消订单");
			ico = R.string.ico_shibai;
		}
		setLeftDrawable(ico, tvMsg, 16, R.color.green);
	}

	/**
	 * 填充界面数据
	 * @param trades 订单对象
	 */
	@SuppressLint("UseValueOf")
	private void setViewData(TradeResultParam trades) {
		//监听按钮
		OnClickListenerButton buttonListener = new OnClickListenerButton();
		// One listener instance serves the pay button, the cancel button and the product-info row,
		// dispatching on the clicked view's id.
		llBottom.setVisibility(View.VISIBLE);
		btnCancelOrder = (Button) findViewById(R.id.btn_cancel_order);
		btnPay = (Button) findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(buttonListener);
		btnCancelOrder.setOnClickListener(buttonListener);
		tvOrderTime.setText(trades.getOrder_time()==null?"":CommonUtils.formatDateTime(trades.getOrder_time()));
		tvStateStr.setText(trades.getState_str());

		BigDecimal total_price = trades.getTotal_price();
		tvTotalPrice.setText(total_price==null?"":total_price.toString());//总计支付
		tvTradeNo.setText(trades.getTrade_no()==null?"":trades.getTrade_no());
		tvOrderCount.setText(trades.getOrder_count()==null?"":trades.getOrder_count()+"份");
		tvBuyerMessage.setText(trades.getBuyer_message()==null?"暂无留言":trades.getBuyer_message());

		// The pay price overrides the total written at the line above. For example, a total of 200
		// with a pay price of 180 shows 180; a null pay price leaves 200, and both null show an
		// empty string.
		payPrice = trades.getPay_price();//实际支付
		if(payPrice==null){
			tvTotalPrice.setText(total_price==null?"":total_price.toString());
		}else{
			tvTotalPrice.setText(payPrice.toString());
		}

		//显示产品信息
		showProduct(trades,buttonListener);
		// 读取订单（包括子产品）
		List<OrderResultVo> orders = trades.getOrders();
		//只有待付款和已完成的订单显示付款和取消按钮，其它状态隐藏
		if(trades.getState()!=null&&trades.getState()!=-100&&trades.getState()!=TradeState.DAIFUKUAN.getValue()){
			// The buttons stay visible only when the state is null, -100 or 0 (DAIFUKUAN). For
			// example, state 1 (paid, awaiting confirmation) hides both.
			btnPay.setVisibility(View.GONE);
			btnCancelOrder.setVisibility(View.GONE);
		} 
		//判断订单个数，判断是否默认打开下载信息的布局   只有一个订单的时候默认为true
		if(orders.size() == 1) {
			// This must be set before the loop below, because the card builders read isFirst while
			// they build each card.
			isFirst = true;
		}

		//判断订单类型，根据订单类型填充不同的布局
		for(int i = 0; i < orders.size(); i++) {
			OrderResultVo vo = orders.get(i);
			String base_type = vo.getBase_type();
			if (!listBaseType.contains(base_type)) {
				listBaseType.add(base_type);
			}
			if("route".equals(base_type) || "travel".equals(base_type)) { //线路类和自由行
				showTourProduct(total_price, orders, vo);
			} else if("set".equals(base_type) || "journey".equals(base_type)){
				//不单独显示
			}else{          //其它类型
				showSingleProduct(vo,base_type);
			}
		}
		//判断集合中是否含有两种以上的类型，进行联系人信息的选择
		if (listBaseType.size() == 1) {
			// The heading depends on the distinct types. A lone ticket type gives pick-up details,
			// a lone hotel type gives check-in details, any other lone type keeps the layout's own
			// text, and two or more types give the generic contact heading.
			if (listBaseType.contains("ticket") || listBaseType.contains("ticket")) {
				tvLink.setText("取票人信息");
			}else if(listBaseType.contains("hotel")) {
				tvLink.setText("入住人信息");
			}
		}else {
			tvLink.setText("联系人信息");		}
		//设置联系人的信息
		tvLinkManName.setText(trades.getLink_man_name());
		tvLinkManMobile.setText(trades.getLink_man_mobile());
	}

	/**
	 * 单个产品的详情布局填充(线路类和自由行除外)
	 * @param vo 订单对象
	 * @param base_type 订单产品的类型
	 */
	private void showSingleProduct(OrderResultVo vo, String base_type) {
		// Builds a collapsible card for one non-tour sub-order. All setup runs on the detached
		// inflated view, which is added to llOrders only at the end.
		final View orderSingle = inflater.inflate(R.layout.activity_order_single_details, null);
		//设置产品（酒店、景区、交通等...name）
		TextView tvOrderName = (TextView) orderSingle.findViewById(R.id.tv_order_name);  
		//产品（酒店、景区、交通等...）个数
		TextView tvOrderCount = (TextView) orderSingle.findViewById(R.id.tv_order_count);
		//订单状态
		TextView tvStateStr = (TextView) orderSingle.findViewById(R.id.tv_state_str);
		//电子券日期
		TextView tvEndTime =(TextView) orderSingle.findViewById(R.id.tv_end_time);
		//电子券编号布局
		LinearLayout llBillNo =(LinearLayout) orderSingle.findViewById(R.id.ll_bill_no);
		/////////////酒店显示//////////////
		setLeftDrawable(R.string.ico_building, orderSingle.findViewById(R.id.mtv_building), 16, R.color.icon);

		//判断是否是酒店类目
		if("hotel".equals(base_type)) {
			// Only the first hotel entry is shown. Check-in and check-out pass straight to sdf, so
			// they come out as yyyy-MM-dd, and the night count reads as "共 N 晚".
			List<OrderResultVo.HotelResult> hotelResults = vo.getHotels();
			if(hotelResults == null || hotelResults.size() == 0) {
				//有酒店信息却没有房间则不显示
			} else {
				OrderResultVo.HotelResult hotelResult = hotelResults.get(0);
				LinearLayout llHotels = (LinearLayout) orderSingle.findViewById(R.id.ll_hotels);
				llHotels.setVisibility(View.VISIBLE);
				TextView tvHotelName = (TextView) orderSingle.findViewById(R.id.tv_hotel_name);
				TextView tvRoomTypeName = (TextView) orderSingle.findViewById(R.id.tv_room_type_name);
				TextView tvCheckInTime = (TextView) orderSingle.findViewById(R.id.tv_check_in_time);
				TextView tvCheckOutTime = (TextView) orderSingle.findViewById(R.id.tv_check_out_time);
				TextView tvNightNum = (TextView) orderSingle.findViewById(R.id.tv_night_num);
				TextView tvPeopleNames = (TextView) orderSingle.findViewById(R.id.tv_people_names);
				tvHotelName.setText(hotelResult.getHotel_name());
				tvPeopleNames.setText(hotelResult.getPeople_names());
				tvRoomTypeName.setText(hotelResult.getRoom_type_name());
				tvCheckInTime.setText(sdf.format(hotelResult.getCheck_in_time()));
				tvCheckOutTime.setText(sdf.format(hotelResult.getCheck_out_time()));
				tvNightNum.setText("共  " + hotelResult.getNight_num() + " 晚");
			}
		}
		if(vo.getState() != null) {
			// Sub-order state labels come from StateConst.HotelTicketState, not from TradeState,
			// because a sub-order's codes are looked up separately from the trade's.
			int state = new Long(vo.getState()).intValue();
			tvStateStr.setText(StateConst.HotelTicketState.valueOf(state).getName());
		}

		//可收缩的订单详情布局
		LinearLayout llGoneSingle = (LinearLayout) orderSingle.findViewById(R.id.ll_gone_single);
		//动态创建布局单击事件
		RelativeLayout llShowOrderSingle = (RelativeLayout) orderSingle.findViewById(R.id.ll_show_order_single);
		//电子券提示布局
		LinearLayout llBillTip = (LinearLayout) orderSingle.findViewById(R.id.ll_bill_tip);
		LinearLayout llNoBills = (LinearLayout) orderSingle.findViewById(R.id.ll_no_bills);

		//电子券提示文字
		TextView tvBillName = (TextView) orderSingle.findViewById(R.id.tv_bill);

		//电子券布局的箭头
		MyTextView mtvArrows = (MyTextView) orderSingle.findViewById(R.id.mtv_arrows);
		//电子券布局
		LinearLayout llBills = (LinearLayout) orderSingle.findViewById(R.id.ll_bills);
		//制定单个订单循环监听
		llShowOrderSingle.setOnClickListener(new OnClickListenerSingle(llGoneSingle,mtvArrows,null,null,true,null));
		//设置产品（酒店、景区、交通等...name）
		tvOrderName.setText(vo.getOrder_name() == null ? "" : vo.getOrder_name());
		//产品（酒店、景区、交通等...）个数
		tvOrderCount.setText(vo.getOrder_count() == null ? "" : vo.getOrder_count() + "");

		//订单里存在电子券,解析电子券集合
		List<OrderResultVo.BillResult> bills = vo.getBills();
		// Only the first bill is shown. Its end time gives the "valid until" note, and the whole
		// bill area is hidden when the list is null or empty.
		if (bills != null && bills.size() > 0) {
			//设置电子券的日期
			Date endTime = vo.getBills().get(0).getEnd_time();

			if(endTime != null){
				tvEndTime.setText("（有效日期至：" + sdf.format(endTime)+"）");
			}
			llNoBills.setVisibility(View.VISIBLE);
			llBills.setVisibility(View.VISIBLE);
			//取第一张电子券
			OrderResultVo.BillResult billResult = vo.getBills().get(0);
			//电子券的信息布局
			TextView tvValidTime ;
			TextView tvBillPwd;
			TextView tvOrderProductCount;
			TextView tvBillNo;
			TextView tvFlag;
			tvFlag = (TextView) orderSingle.findViewById(R.id.tv_flag);
			//电子券名称
			TextView tvCouponName = (TextView) orderSingle.findViewById(R.id.tv_bill_name);
			//电子券的名称布局
			RelativeLayout rllBillName = (RelativeLayout) orderSingle.findViewById(R.id.rl_bill_name);
			//电子券布局的箭头
			MyTextView mtvBillName = (MyTextView) orderSingle.findViewById(R.id.mtv_bill_name);
			LinearLayout llBillsData = (LinearLayout) orderSingle.findViewById(R.id.ll_bills_data);
			tvValidTime = (TextView) orderSingle.findViewById(R.id.tv_valid_time);
			tvBillNo = (TextView) orderSingle.findViewById(R.id.tv_bill_no);
			String billNo = billResult.getBill_no();
			// The start time is turned into a string here only for the emptiness test below. The
			// displayed date is formatted separately with sdf.
			String startTime = billResult.getStart_time() == null ? "" : String.valueOf(billResult.getStart_time());
			tvBillPwd = (TextView) orderSingle.findViewById(R.id.tv_bill_pwd);
			//设置单个电子券中的产品个数
			tvOrderProductCount = (TextView) orderSingle.findViewById(R.id.tv_order_product_count);

			tvOrderProductCount.setText(billResult.getOrder_product_count()+"张");

			tvCouponName.setText(billResult.getBill_name() == null ? "" :"电子券名称：" +  billResult.getBill_name());
			//判断是否展示为空
			if(StringUtils.isEmpty(billNo) || StringUtils.isEmpty(startTime)) {
				// When there is no bill number or no start time, the header listener is built with
				// flag false, so clicking it toggles tvFlag instead of the bill data. Otherwise
				// flag is true and the click toggles the bill details.
				tvBillName.setVisibility(View.GONE);
				//设置动态布局单击事件
				rllBillName.setOnClickListener(new OnClickListenerSingle(null,null,mtvBillName,llBillsData,false,tvFlag));

			} else {
				tvBillNo.setText(billNo);
				// Builds "start 至 end", leaving either side blank when its date is null. For
				// example, a missing end date gives "2020-01-01 至  ".
				String dateTime = "";
				if(billResult.getStart_time()!= null){
					dateTime += sdf.format(billResult.getStart_time());
				}
				dateTime += " 至  ";
				if(billResult.getEnd_time()!= null){
					dateTime += sdf.format(billResult.getEnd_time());
				}
				tvValidTime.setText(dateTime);
				tvBillPwd.setText(billResult.getBill_pwd());
				//设置动态布局单击事件
				rllBillName.setOnClickListener(new OnClickListenerSingle(null,null,mtvBillName,llBillsData,true,tvFlag));
				//下载信息的布局显示
				llBillTip.setVisibility(View.VISIBLE);
				tvBillName.setVisibility(View.VISIBLE);
				tvBillName.setText("您已预订成功，换票凭证稍后将通过短信发出，请注意查收，如15分钟未收到短信请致电客服热线。");
				llBillNo.setVisibility(View.GONE);
			}
		} else {
			//不存在电子券
			llNoBills.setVisibility(View.GONE);
		}

		//判断是否默认打开下载信息的布局，默认打开
		if(isFirst) {
			// Expanded cards show the down arrow, the same direction OnClickListenerSingle sets
			// when it opens the card.
			llGoneSingle.setVisibility(View.VISIBLE);
			mtvArrows.setText(getResources().getString(R.string.ico_arrows_down));
		}
		llOrders.addView(orderSingle);
	}

	/**
	 * 线路布局的填充（线路类、自由行类）
	 * @param total_price 总金额
	 * @param orders 订单对象
	 * @param vo 产品对象
	 */
	private void showTourProduct(BigDecimal total_price, List<OrderResultVo> orders, OrderResultVo vo) {
		//动态创建布局
		final View ptour = inflater.inflate(R.layout.activity_order_ptour_detail, null);		

		//订单状态
		TextView tvStateStr ;
		//总计付款
		TextView tvTotalPrice ;
		//产品信息详情
		TextView tvDetail ;
		// With exactly one sub-order, the tour details go into the activity's own tour header, and
		// both the trade header and the card's copy of that header are hidden. With several
		// sub-orders, each card uses its own fields and shows its sub-order name.
		if(orders.size() == 1) {
			//只有一个订单的情况下
			View llTradeInfo = findViewById(R.id.ll_trade_info);
			View llTourOrderInfo = findViewById(R.id.ll_tour_order_info);

			llTradeInfo.setVisibility(View.GONE);
			llTourOrderInfo.setVisibility(View.VISIBLE);
			View llTourOrderInfo2 = ptour.findViewById(R.id.ll_tour_order_info);
			llTourOrderInfo2.setVisibility(View.GONE);

			tvStateStr = (TextView) findViewById(R.id.tv_tour_member_state_str);
			tvTotalPrice = (TextView) findViewById(R.id.tv_tour_total_price);
			tvDetail = (TextView) findViewById(R.id.tv_detail);


		}else {
			//多个订单的情况下（则将订单信息的订单号和订单名称显示）
			tvStateStr = (TextView) ptour.findViewById(R.id.tv_member_state_str);

			tvTotalPrice = (TextView) ptour.findViewById(R.id.tv_total_price);
			tvDetail = (TextView) ptour.findViewById(R.id.tv_detail);
			TextView tvTradeName = (TextView) ptour.findViewById(R.id.tv_trade_name);
			tvTradeName.setText(vo.getOrder_name() == null ? "" : vo.getOrder_name());

		}

		TextView tvTourDate = (TextView) ptour.findViewById(R.id.tv_tour_date);
		TextView tvTradeNo = (TextView) ptour.findViewById(R.id.tv_trade_no);

		setRightDrawable(R.string.ico_arrows_right, tvDetail, 12, R.color.icon);
		setLeftDrawable(R.string.ico_passenger, ptour.findViewById(R.id.mtv_passenger), 16, R.color.icon);
		MyTextView mtvTradeName = (MyTextView) ptour.findViewById(R.id.mtv_trade_name);
		//成本详情
		tvDetail.setOnClickListener(new OnClickListenerDetail(vo));
		//获取详情底部
		RelativeLayout rlOrderPtour = (RelativeLayout) ptour.findViewById(R.id.rl_order_ptour);
		LinearLayout llShowPtour = (LinearLayout) ptour.findViewById(R.id.ll_show_ptour);
		//判断订单的状态
		if(vo.getState() != null) {
			int state = new Long(vo.getState()).intValue();
			tvStateStr.setText(StateConst.HotelTicketState.valueOf(state).getName());
		}


		// This uses the same rule as setViewData: the pay price is preferred, then the total
		// price, then an empty string.
		if(payPrice==null){
			tvTotalPrice.setText(total_price==null?"":total_price.toString());
		}else{
			tvTotalPrice.setText(payPrice.toString());
		}

		tvTourDate.setText(vo.getTour_date() == null ?  "" : vo.getTour_date());
		//显示出游时间
		tvDateOfTravel.setVisibility(View.VISIBLE);
		// This writes to a single activity-level view, so when several tour sub-orders exist, the
		// last one processed decides the travel date shown.
		tvDateOfTravel.setText(vo.getTour_date()==null?"" :"出游时间："+vo.getTour_date());

		tvTradeNo.setText(vo.getOrder_no() == null ? "" : vo.getOrder_no());

		//去执行根据不同类目收缩布局的监听事件
		rlOrderPtour.setOnClickListener(new OnClickListenerPtour(llShowPtour, mtvTradeName));
		//出游人
		List<OrderResultVo.TouristerResult> travellers = vo.getTravellers();
		if(travellers == null || travellers.size() == 0) {
			//没有出游人信息不显示
		} else {
			LinearLayout llTravellers = (LinearLayout) ptour.findViewById(R.id.ll_travellers);
			LinearLayout llTravellerDetails = (LinearLayout) ptour.findViewById(R.id.ll_traveller_details);
			llTravellers.setVisibility(View.VISIBLE);
			// Adds one row per traveller, labelled 旅客1, 旅客2 and so on from j+1. A missing ID
			// number or mobile shows 无, and a missing ID type shows a placeholder label.
			for (int j = 0; j < travellers.size(); j++) {
				OrderResultVo.TouristerResult touristerResult = travellers.get(j);

				View travller = inflater.inflate(R.layout.item_order_travellers, null);
				//设置出游人（如：出游人1）
				TextView id = (TextView) travller.findViewById(R.id.tv_id);
				//出游人收缩图标（向下箭头）
				MyTextView mtvId = (MyTextView) travller.findViewById(R.id.mtv_id);
				//出游人收缩图标布局（点击收缩事件）
				LinearLayout llId = (LinearLayout) travller.findViewById(R.id.ll_id);
				//出游人姓名
				TextView name = (TextView) travller.findViewById(R.id.tv_name);
				//出游人证件号
				TextView cardNumber = (TextView) travller.findViewById(R.id.tv_card_number);
				//出游人联系电话
				TextView mobile = (TextView) travller.findViewById(R.id.tv_mobile);
				//出游人证件类型
				TextView idCardTypeStr = (TextView) travller.findViewById(R.id.tv_id_card_type_str);
				//出游人详情布局
				LinearLayout llTradellers = (LinearLayout) travller.findViewById(R.id.ll_travellers);

				id.setText("旅客" + (j + 1));
				name.setText(touristerResult.getName() == null ? "" : touristerResult.getName());
				cardNumber.setText(touristerResult.getId_card_number() == null ? "无" : touristerResult.getId_card_number());
				mobile.setText(touristerResult.getMobile() == null ? "无" : touristerResult.getMobile());
				idCardTypeStr.setText(touristerResult.getId_card_type_str() == null ? "证件类型" : touristerResult.getId_card_type_str());
				//出游人动态事件监听
				llId.setOnClickListener(new OnClickListenerByTradeller(llTradellers, mtvId));
				llTravellerDetails.addView(travller);
			}
		}

		//判断是否默认展开线路信息布局
		if(isFirst) {
			// An open tour card shows the down arrow, matching what OnClickListenerPtour sets when
			// it opens one.
			llShowPtour.setVisibility(View.VISIBLE);
			mtvTradeName.setText(getResources().getString(R.string.ico_arrows_down));
		}
		llOrders.addView(ptour);
	}
	/**
	 * 产品信息布局的填充
	 * @param trades 订单对象
	 * @param buttonListener 按钮监听事件
	 */
	private void showProduct(TradeResultParam trades, OnClickListenerButton buttonListener) {
		// Fills the top product card. When product info is null the row is hidden and no click
		// listener is attached. Without a logo URL a placeholder drawable is shown; otherwise the
		// URL gets an http prefix and is loaded through Universal Image Loader.
		productInfo = trades.getProduct_info();
		if(productInfo != null) {
			llProductInfo.setOnClickListener(buttonListener);
			String logoUrl = productInfo.getLogo_rsurl();
			if(StringUtils.isEmpty(logoUrl)){
				ivTradeLogo.setImageResource(R.drawable.none_img);
			}else{
				// 图片地址加上前缀
				logoUrl = CommonUtils.withHttpPrefix(logoUrl);
				ImageLoader.getInstance().displayImage(logoUrl, ivTradeLogo,options);
			}
			tvTradeName.setText(trades.getTrade_name());

			// Tags are shown only for a non-empty base type other than route, and at most three
			// are shown. For example, "a,b,c,d" shows a, b and c. A null tag string hides the row;
			// a route product leaves the row as the layout sets it.
			if(!TextUtils.isEmpty(productInfo.getBase_type()) && !"route".equals(productInfo.getBase_type())) {
				String tagsStr = productInfo.getTags();
				if(tagsStr == null) {
					llTags.setVisibility(View.GONE);
				} else {
					llTags.setVisibility(View.VISIBLE);
					llTags.removeAllViews();
					String[] tags = tagsStr.split(",");
					LinearLayout.LayoutParams params;
					for(int i = 0; i < tags.length; i++) {
						if(i == 3) { //最多显示3个标签
							break;
						}
						TextView tag = new TextView(this);
						params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 10, 0);
						tag.setLayoutParams(params);
						tag.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
						tag.setText(tags[i]);
						llTags.addView(tag);
					}
				}
			}
		} else {
			llProductInfo.setVisibility(View.GONE);
		}
	}
	/**
	 * 监听事件
	 *
	 */
	class OnClickListenerButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. Ids not listed, such as the product-info row,
			// fall to the default case and do nothing.
			int id = v.getId();
			switch (id) {
			case R.id.btn_cancel_order:
				cancelOrder();
				break;
			case R.id.btn_pay:
				//获取订单详情信息
				Intent intent = new Intent();
				// The payment screen gets the name, count and a price string (pay price, else
				// total, else empty). It also gets a PlaceTradeResult carrying only the trade id.
				// This screen finishes so that going back does not return to it.
				intent.putExtra("product_name", trades.getTrade_name());
				intent.putExtra("num", trades.getOrder_count());

				if (trades.getPay_price() == null) {
					intent.putExtra("total_price", trades.getTotal_price() == null ? "" : trades.getTotal_price().toString());
				} else {
					intent.putExtra("total_price", trades.getPay_price().toString());
				}

				PlaceTradeResult result = new PlaceTradeResult();
				result.setTrade_id(trades.getTrade_id());
				intent.putExtra("trade", result);
				intent.setClass(context, PayForOldActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
		/**
		 * 取消订单
		 */
		private void cancelOrder() {
			// Pay is disabled while the cancel request runs and is re-enabled in both failure
			// paths. tradeId is captured as final so the callback can use it.
			btnPay.setEnabled(false);
			tvMsg = (TextView) findViewById(R.id.tv_msg);
			final Long tradeId = trades.getTrade_id();
			btnCancelOrder.setText("正在取消...");
			params = new Request_Params();
			params.remove("version");
			params.put("zenmemex_sessid",zenmemexSessid);
			params.put("trade_id",Long.toString(tradeId));
			params.put("operate_type","1");
			ApiClient.post(context, AppConfig.apiBaseUrl + "circle.trade.state.update", params,new JsonResponseHandler((Activity) context,true) {
				@Override
				public void onSuccess(String result) {
					final RestResult<?> rs = JsonHelper.fromJsonType(result, new TypeToken<RestResult<?>>(){}.getType());
					// The message view is made visible for both outcomes. Success and failure
					// differ only in the text, icon and button states set below.
					tvMsg.setVisibility(View.VISIBLE);
					if(rs.isSucceed()) {
						setMsgImg(true);
						//更新本地数据库的订单改变为 取消订单
						tradeDao = new TradeOldDaoImpl(context);
						Map<String,Object> objTradeMap = new HashMap<String, Object>();
						objTradeMap.put("trade_id", tradeId);
						// Every local record with this trade_id is set to -1 (YONGHUQUXIAO) with
						// the matching label and written back, so the list shows it as cancelled
						// without a new fetch.
						List<TradeOldResult> traded = tradeDao.findByColumn("trade_id", tradeId);
						// Every local record whose trade_id matches is set to -1 (YONGHUQUXIAO)
						// with the cancelled label and written back, so the list shows the change
						// without fetching again.
						for (int i = 0; i < traded.size(); i++) {
							traded.get(i).setState(-1);
							traded.get(i).setMember_state_str("已取消");
							tradeDao.update(traded.get(i));
						}
						// Set before the delayed finish so that doFinsh returns the result. A back
						// press during the five-second wait also goes through doFinsh and returns
						// it.
						isCanel = true;
						//延迟5秒返回上一级
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(context,rs.getRet_msg());
								doFinsh();
							}
						}, 5000);
					} else {
						// A server refusal restores pay and the cancel label and shows the
						// server's message after the failure prefix. isCanel stays false.
						btnPay.setEnabled(true);
						tvMsg.setText("取消失败:" + rs.getRet_msg());
						btnCancelOrder.setText("取消订单");
					}
					super.onSuccess(result);
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					// Unlike the fetch handler, this does not call super. It re-enables pay and
					// shows the network failure text under the failure icon.
					btnPay.setEnabled(true);
					setMsgImg(false);
					tvMsg.setText("取消失败，网络异常!");
				}
			});
		}
	}
	/**
	 * 监听事件
	 *
	 */
	class OnClickListenerSingle implements View.OnClickListener {

		/**
		 * One class serves two roles, chosen by the clicked id. For the card header it toggles
		 * llGoneSingle; for the bill header it uses the bill views. Each caller passes null for
		 * the views of the role it does not use, so each instance must be attached only to the
		 * matching view.
		 */
		private LinearLayout llGoneSingle;
		private MyTextView mtv_Arrows;
		private MyTextView mtv_bill_name;
		private LinearLayout ll_bills_data;
		private boolean flag = false;
		private TextView tv_flag;
		public OnClickListenerSingle(LinearLayout llGoneSingle, MyTextView mtv_Arrows,MyTextView mtv_bill_name,LinearLayout ll_bills_data,boolean flag, TextView tv_flag) {
			this.llGoneSingle = llGoneSingle;
			this.mtv_Arrows = mtv_Arrows;
			this.mtv_bill_name = mtv_bill_name;
			this.ll_bills_data = ll_bills_data;
			this.flag = flag;
			this.tv_flag = tv_flag;

		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ll_show_order_single:
				if(llGoneSingle.getVisibility() == View.GONE) {
					llGoneSingle.setVisibility(View.VISIBLE);
					mtv_Arrows.setText(getResources().getString(R.string.ico_arrows_down));
				} else {
					llGoneSingle.setVisibility(View.GONE);
					mtv_Arrows.setText(getResources().getString(R.string.ico_arrows_up));
				}
				break;
			case R.id.rl_bill_name:

				// With flag true the bill data toggles, showing a down arrow when open. With flag
				// false the data is forced hidden and only tvFlag toggles, and its arrow runs the
				// other way: up when shown.
				if(flag){
					if(ll_bills_data.getVisibility()==View.GONE){
						ll_bills_data.setVisibility(View.VISIBLE);
						mtv_bill_name.setText(getResources().getString(R.string.ico_arrows_down));
					}else{
						ll_bills_data.setVisibility(View.GONE);
						mtv_bill_name.setText(getResources().getString(R.string.ico_arrows_up));
					}
				}else{

					ll_bills_data.setVisibility(View.GONE);

					if(tv_flag.getVisibility()==View.GONE){
						tv_flag.setVisibility(View.VISIBLE);
						mtv_bill_name.setText(getResources().getString(R.string.ico_arrows_up));
					}else{
						tv_flag.setVisibility(View.GONE);
						mtv_bill_name.setText(getResources().getString(R.string.ico_arrows_down));
					}
				}

				break;
			default:
				break;
			}
		}

	}
	/**
	 * 监听事件(出游人)
	 *
	 */
	class OnClickListenerByTradeller implements View.OnClickListener {

		private LinearLayout llTradellers;
		private MyTextView mtv_id;

		public OnClickListenerByTradeller(LinearLayout llTradellers, MyTextView mtv_id) {
			this.llTradellers = llTradellers;
			this.mtv_id = mtv_id;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.ll_id:
				// Traveller details use the opposite arrow convention from the cards: up when open
				// and down when closed.
				if(llTradellers.getVisibility() == View.VISIBLE) {
					llTradellers.setVisibility(View.GONE);
					mtv_id.setText(getResources().getString(R.string.ico_arrows_down));
				} else {
					llTradellers.setVisibility(View.VISIBLE);
					mtv_id.setText(getResources().getString(R.string.ico_arrows_up));
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 监听事件(线路收缩)
	 *
	 */
	class OnClickListenerPtour implements View.OnClickListener {

		private LinearLayout llShowPtour;
		private MyTextView mtv_trade_name;

		public OnClickListenerPtour(LinearLayout llShowPtour, MyTextView mtv_trade_name) {
			this.llShowPtour = llShowPtour;
			this.mtv_trade_name = mtv_trade_name;
		}
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.rl_order_ptour:
				// Opening the tour card shows the down arrow and closing it shows the up arrow.
				if(llShowPtour.getVisibility() == View.VISIBLE) {
					llShowPtour.setVisibility(View.GONE);
					mtv_trade_name.setText(getResources().getString(R.string.ico_arrows_up));
				} else {
					llShowPtour.setVisibility(View.VISIBLE);
					mtv_trade_name.setText(getResources().getString(R.string.ico_arrows_down));
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 监听事件(详情)
	 *
	 */
	class OnClickListenerDetail implements View.OnClickListener {
		OrderResultVo order;
		public OnClickListenerDetail(OrderResultVo order) {
			this.order = order;
		}
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.tv_detail:
				Intent intent = new Intent();
				intent.setClass(context, CostDetailsActivity.class);
				// The cost screen reads an OrderGetResult: the trade-level pay price, not a
				// per-order figure, with this order's costs.
				intent.putExtra("orderResult", costsOf(order));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 费用明细页(CostDetailsActivity)读的费用: 实付、优惠, 订单的成人、儿童、保险、升级项费用
	 */
	private OrderGetResult costsOf(OrderResultVo order) {
		// Rows are added in this order: adult, child, insurances, then upgrade items. Adult and
		// child rows take the sub-order's name, while insurance and upgrade rows use their own
		// names.
		OrderGetResult result = new OrderGetResult();
		result.setPay_price(payPrice);
		result.setDiscount_price(new BigDecimal(order.getDiscount_price()));
		List<OrderGetResult.CostDetail> costs = result.getCosts();
		addCost(costs, order.getOrder_name(), "成人", order.getAdult_count(), order.getAdult_price());
		addCost(costs, order.getOrder_name(), "儿童", order.getChild_count(), order.getChild_price());
		if (order.getInsurances() != null) {
			for (OrderResultVo.InsuranceResult insurance : order.getInsurances()) {
				// The insurance unit price is the total fee divided by the people count, to two
				// places, rounded half up. For example, a fee of 100.00 for 3 people gives 33.33.
				// A null or zero count passes a null price, and addCost drops that row anyway.
				Integer count = insurance.getPeople_count();
				addCost(costs, insurance.getInsurance_name(), "保险", count, count == null || count == 0 ? null
						: insurance.getTotal_fee().divide(new BigDecimal(count), 2, BigDecimal.ROUND_HALF_UP));
			}
		}
		if (order.getUpgradeItems() != null) {
			for (OrderResultVo.UpgradeItems item : order.getUpgradeItems()) {
				// Upgrade items use their adult price as the unit price and their order count as
				// the quantity.
				addCost(costs, item.getItem_name(), "升级项", item.getOrder_count(), item.getAdult_price());
			}
		}
		return result;
	}

	/**
	 * A row is added only for a positive-or-negative non-zero count; null and 0 are skipped. For
	 * example, a child count of 0 adds no child row.
	 */
	private static void addCost(List<OrderGetResult.CostDetail> costs, String name, String label, Integer count, BigDecimal price) {
		if (count == null || count == 0) {
			return;
		}
		OrderGetResult.CostDetail cost = new OrderGetResult.CostDetail();
		cost.setCost_name(name);
		cost.setCost_type_label(label);
		cost.setCost_count(count);
		cost.setCost_price(price);
		costs.add(cost);
	}
	/**
	 * 具体的完成事件
	 */
	private void doFinsh() {
		// A result is returned only after a confirmed cancel and only when from is
		// "MemberOrderActivity". It carries the trade id as a long "tradeId" extra with RESULT_OK,
		// so the trade_id extra must be numeric on this path. In every other case the screen just
		// finishes.
		if(isCanel) {
			 if (from!=null && from.equals("MemberOrderActivity")) {
				Intent intent = new Intent(context,MemberOrderActivity.class);
				intent.putExtra("tradeId", Long.parseLong(tradeId));
				setResult(RESULT_OK, intent);
			}
		}
		finish();
	}
	/**
	 * 这个方法监听按住返回键的时候要做的事
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through doFinsh. Returning false for every key without calling super skips the
		// default key handling, so finishing happens only by way of doFinsh.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			doFinsh();
		}
		return false;
	}
}
