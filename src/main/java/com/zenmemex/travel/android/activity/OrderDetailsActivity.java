/*
 * Loads one trade by id for the logged-in session and renders it as a summary header followed by
 * one expandable card per order inside it. onCreate reads the trade id from the launching intent
 * and sends the detail request with the session id. The static showTradeDetail fills the header
 * and then picks a card layout from each order's base type: tour with travellers, set/journey, or
 * ticket/hotel with an e-voucher section. Nested click listeners drive the cancel and pay buttons
 * and fold or unfold each card using the shared arrow drawables. Leaving through the title bar's
 * left button or the back key goes through finishWithResult, which reports a cancellation back to
 * the order list screen.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.db.LocalDatabase;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.RequestParams;
import com.zenmemex.travel.android.utils.DateUtil;
import com.zenmemex.travel.android.utils.StateConst$HotelTicketState;
import com.zenmemex.travel.android.utils.StateConst$TradeState;
import com.zenmemex.travel.android.utils.StringUtil;
import com.zenmemex.travel.android.utils.ToastUtil;
import com.zenmemex.travel.android.vo.OrderResultVo;
import com.zenmemex.travel.android.vo.OrderResultVo$BillResult;
import com.zenmemex.travel.android.vo.OrderResultVo$HotelResult;
import com.zenmemex.travel.android.vo.OrderResultVo$TouristerResult;
import com.zenmemex.travel.android.vo.PlaceTradeResult;
import com.zenmemex.travel.android.vo.TradeResultParam;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The instance fields below are shared with the static methods and the static nested listeners,
 * which reach them through an explicit activity reference.
 */
public class OrderDetailsActivity extends DetailActivity {

	final static String className = OrderDetailsActivity.class.getName();

	/**
	 * Read by the cancel and pay branches of OnClickListenerButton for the trade id, name, count
	 * and prices, so it must hold the loaded trade before either button is clicked.
	 */
	TradeResultParam tradeResult;
	TextView stateText;
	TextView priceText;
	TextView orderTimeText;
	TextView tradeNoText;
	TextView countText;
	/**
	 * Kept as the raw intent string; finishWithResult parses it with Long.parseLong, so it has to
	 * be a decimal long when a cancellation is reported.
	 */
	private String tradeId;
	/**
	 * The right arrow marks a folded section and the down arrow an unfolded one; every toggle
	 * listener swaps between these two instances.
	 */
	Drawable drawableCollapsed;
	Drawable drawableExpanded;
	LinearLayout orderContainer;

	Drawable titleDrawable;
	Drawable unusedDrawable;
	/**
	 * Holds the detail-request parameters first, and the cancel branch replaces it with a fresh
	 * set for the state-update call.
	 */
	RequestParams requestParams;
	/**
	 * Date-only pattern used for hotel check-in and check-out, bill validity ranges and the ticket
	 * card's valid-until text.
	 */
	SimpleDateFormat dateFormat;
	Button cancelButton;
	Button payButton;

	private String fromPage; // 来自什么界面
	private String sessionId;

	/**
	 * Hidden in onCreate and shown only by showTradeDetail, so the cancel and pay buttons appear
	 * only after trade data has arrived.
	 */
	LinearLayout buttonLayout;

	/**
	 * Created in onCreate and used by showTradeDetail to inflate the per-order cards and the
	 * traveller rows.
	 */
	LayoutInflater inflater = null;
	LocalDatabase localDatabase;
	/**
	 * Looked up only when the cancel button is clicked, so showCancelResult relies on a cancel
	 * click having happened before it runs.
	 */
	TextView cancelResultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);

		// Without a session nothing else in onCreate runs: no views are bound, no drawables are
		// loaded and no request is sent, so the screen stays empty.
		sessionId = ApplicationWeekend.getSessionId(this);
		if (sessionId == null) {
			ToastUtil.show(context, "请先登录!");
		} else {

			// The title bar's left button takes the same exit path as the back key, so a
			// cancellation is reported either way.
			setLeftButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult();
				}
			});

			Intent intent = getIntent();
			// The "from" extra names the caller; finishWithResult returns a result only when it
			// equals "MemberOrderActivity".
			fromPage = intent.getStringExtra("from");
			tradeId = intent.getStringExtra("trade_id");
			titleDrawable = getResources().getDrawable(R.drawable.order_info);
			setTitle("订单详情");

			stateText = (TextView) findViewById(R.id.status_value);
			countText = (TextView) findViewById(R.id.count_value);
			priceText = (TextView) findViewById(R.id.price_value);
			orderTimeText = (TextView) findViewById(R.id.ordertime_value);
			tradeNoText = (TextView) findViewById(R.id.tradeno_value);
			orderContainer = (LinearLayout) findViewById(R.id.order_container);
			buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
			// Kept hidden until the trade detail is rendered so the buttons cannot be used before
			// tradeResult exists.
			buttonLayout.setVisibility(View.GONE);
			drawableCollapsed = getResources().getDrawable(
					R.drawable.arrow_to_right_gey);
			drawableExpanded = getResources().getDrawable(
					R.drawable.arrow_to_down_grey);
			// setCompoundDrawables draws a drawable at its own bounds, so without these bounds the
			// arrows would have zero size and not appear.
			drawableCollapsed.setBounds(0, 0,
					drawableCollapsed.getMinimumWidth(),
					drawableCollapsed.getMinimumHeight());
			drawableExpanded.setBounds(0, 0,
					drawableExpanded.getMinimumWidth(),
					drawableExpanded.getMinimumHeight());

			dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			inflater = LayoutInflater.from(this);
			// The session id and trade id are the only inputs to the detail request.
			requestParams = new RequestParams();
			requestParams.put("zenmemex_sessid", sessionId);
			requestParams.put("trade_id", tradeId);

			// The response is handled by TradeDetailHandler, which receives both this activity and
			// its context cast to Activity.
			ApiClient
					.request(OrderDetailsActivity.this,
							"https://open.api.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.trade.get",
							requestParams, new TradeDetailHandler(OrderDetailsActivity.this, (Activity) OrderDetailsActivity.this.context));
		}
	}

	// 订单已被取消, 返回时通知上一界面
	static void markCancelled(OrderDetailsActivity activity) {
		// The flag is read by finishWithResult, which then hands the trade id back to the caller.
		activity.tradeCancelled = true;
	}

	// 显示取消订单的结果
	static void showCancelResult(OrderDetailsActivity activity, boolean success, Drawable drawable) {
		// On failure the result text is not changed; only the cancel button label is restored from
		// its in-progress text.
		if (success) {
			activity.cancelResultText.setText("取消成功,5秒后跳转");
		} else {
			activity.cancelButton.setText("取消订单");
		}
		// The bounds are set here because setCompoundDrawables needs them for the icon to have a
		// size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		activity.cancelResultText.setCompoundDrawables(drawable, null, null, null);
	}

	// 根据请求结果填充订单详情界面
	static void showTradeDetail(OrderDetailsActivity activity, TradeResultParam param) {
		// One listener instance serves both buttons and tells them apart by view id.
		OnClickListenerButton buttonListener = new OnClickListenerButton(activity);
		activity.buttonLayout.setVisibility(View.VISIBLE);
		activity.cancelButton = (Button) activity.findViewById(R.id.togglebutton_cancel);
		activity.payButton = (Button) activity.findViewById(R.id.togglebutton_pay);
		activity.payButton.setOnClickListener(buttonListener);
		activity.cancelButton.setOnClickListener(buttonListener);
		// order_time is formatted with DateUtil, while the ticket cards further down use the
		// activity's yyyy-MM-dd format.
		activity.orderTimeText.setText(param.getOrder_time() == null ? ""
				: DateUtil.format(param.getOrder_time()));
		// A null trade state leaves the status text unset and also keeps both buttons visible,
		// because the hiding condition below requires a non-null state.
		if (param.getState() != null) {
			activity.stateText.setText(StateConst$TradeState.valueOf(param.getState().intValue()).getName());
		}
		BigDecimal totalPrice = param.getTotal_price();
		activity.priceText.setText(totalPrice == null ? "" : totalPrice.toString());
		activity.tradeNoText.setText(param.getTrade_no() == null ? "" : param.getTrade_no());
		// The count gets a 份 suffix, so an order count of 2 is shown as "2份", and a null count is
		// shown as an empty string.
		activity.countText.setText(param.getOrder_count() == null ? "" : param.getOrder_count() + "份");
		// Stored on the activity because OnClickListenerDetail later passes it on to
		// CostDetailsActivity.
		activity.payPrice = param.getPay_price();
		// 有实付价格时显示实付价格
		if (activity.payPrice == null) {
			activity.priceText.setText(totalPrice == null ? "" : totalPrice.toString());
		} else {
			activity.priceText.setText(activity.payPrice.toString());
		}
		// orders is used without a null check, so the response must carry an order list, even if
		// it is empty.
		List<OrderResultVo> orders = param.getOrders();
		// 只有状态为 -100 或待付款时才显示取消和付款按钮
		if (param.getState() != null && param.getState().intValue() != -100
				&& param.getState().intValue() != StateConst$TradeState.DAIFUKUAN.getValue()) {
			activity.payButton.setVisibility(View.GONE);
			activity.cancelButton.setVisibility(View.GONE);
		}
		// With exactly one order, that card is rendered already unfolded; with two or more, every
		// card starts folded.
		if (orders.size() == 1) {
			activity.singleOrder = true;
		}
		for (int i = 0; i < orders.size(); i++) {
			OrderResultVo order = orders.get(i);
			String baseType = order.getBase_type();
			// Route and travel orders use the tour card, which has a cost-detail link, a tour date
			// and an optional list of travellers.
			if ("route".equals(baseType) || "travel".equals(baseType)) {
				View view = activity.inflater.inflate(R.layout.order_details_ptour_item, null);
				TextView nameText = (TextView) view.findViewById(R.id.ptour_name);
				TextView orderStateText = (TextView) view.findViewById(R.id.status_value);
				TextView orderPriceText = (TextView) view.findViewById(R.id.price_value);
				TextView tourDateText = (TextView) view.findViewById(R.id.tour_date);
				TextView orderNoText = (TextView) view.findViewById(R.id.tradeno_value);
				((TextView) view.findViewById(R.id.dailydetails))
						.setOnClickListener(new OnClickListenerDetail(activity, order));
				LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.ptour_info);
				LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.ptour_detail_layout);
				nameText.setText(order.getOrder_name() == null ? "" : order.getOrder_name());
				if (order.getState() != null) {
					orderStateText.setText(StateConst$HotelTicketState.valueOf(order.getState().intValue())
							.getName());
				}
				orderPriceText.setText(order.getTotal_price() == null ? "" : "" + order.getTotal_price());
				tourDateText.setText(order.getTour_date() == null ? "" : order.getTour_date());
				orderNoText.setText(order.getOrder_no() == null ? "" : order.getOrder_no());
				titleLayout.setOnClickListener(new OnClickListenerPtour(activity, detailLayout, nameText));
				List<OrderResultVo$TouristerResult> travellers = order.getTravellers();
				// The traveller section is shown only when the list is non-null and non-empty;
				// each traveller gets its own foldable row.
				if (travellers != null && travellers.size() != 0) {
					LinearLayout touristLayout = (LinearLayout) view.findViewById(R.id.tourist_layout);
					LinearLayout touristContainer = (LinearLayout) view.findViewById(R.id.tourist_container);
					touristLayout.setVisibility(View.VISIBLE);
					for (int j = 0; j < travellers.size(); j++) {
						OrderResultVo$TouristerResult tourist = travellers.get(j);
						View touristView = activity.inflater.inflate(R.layout.tourist_item, null);
						TextView titleText = (TextView) touristView.findViewById(R.id.tourist_info);
						TextView touristNameText = (TextView) touristView.findViewById(R.id.tourist_name);
						TextView idCardText = (TextView) touristView.findViewById(R.id.id_card_number);
						TextView mobileText = (TextView) touristView.findViewById(R.id.mobile);
						TextView idCardTypeText = (TextView) touristView.findViewById(R.id.id_card_type);
						LinearLayout touristDetailLayout = (LinearLayout) touristView.findViewById(R.id.tourist_layout);
						// Travellers are numbered from one, so the third row in the list is titled
						// "旅客3".
						titleText.setText("旅客" + (j + 1));
						touristNameText.setText(tourist.getName() == null ? "" : tourist.getName());
						// A missing ID number or mobile shows 无, and a missing ID type falls back
						// to the label text 证件类型.
						idCardText.setText(tourist.getId_card_number() == null ? "无" : tourist.getId_card_number());
						mobileText.setText(tourist.getMobile() == null ? "无" : tourist.getMobile());
						idCardTypeText.setText(tourist.getId_card_type_str() == null ? "证件类型"
								: tourist.getId_card_type_str());
						titleText.setOnClickListener(new OnClickListenerByTradeller(activity,
								touristDetailLayout, titleText));
						touristContainer.addView(touristView);
					}
				}
				// Only the first visible state changes here; clicks afterwards are handled by
				// OnClickListenerPtour.
				if (activity.singleOrder) {
					detailLayout.setVisibility(View.VISIBLE);
					nameText.setCompoundDrawables(null, null, activity.drawableExpanded, null);
				}
				activity.orderContainer.addView(view);
			} else if ("set".equals(baseType) || "journey".equals(baseType)) {
				View view = activity.inflater.inflate(R.layout.order_details_set_item, null);
				TextView nameText = (TextView) view.findViewById(R.id.order_name);
				TextView orderStateText = (TextView) view.findViewById(R.id.status_value);
				TextView orderPriceText = (TextView) view.findViewById(R.id.price_value);
				TextView orderTimeText = (TextView) view.findViewById(R.id.ordertime_value);
				TextView orderNoText = (TextView) view.findViewById(R.id.order_no);
				TextView orderCountText = (TextView) view.findViewById(R.id.count_value);
				LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.boat_info);
				LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.boat_detail_layout);
				nameText.setText(order.getOrder_name() == null ? "" : order.getOrder_name());
				if (order.getState() != null) {
					orderStateText.setText(StateConst$HotelTicketState.valueOf(order.getState().intValue())
							.getName());
				}
				orderPriceText.setText(order.getTotal_price() == null ? "" : "" + order.getTotal_price());
				// Set and journey cards show the trade's order time rather than a per-order time,
				// and this call has no null guard, unlike the header.
				orderTimeText.setText(DateUtil.format(param.getOrder_time()));
				orderNoText.setText(order.getOrder_no() == null ? "" : order.getOrder_no());
				orderCountText.setText(order.getOrder_count() == null ? "" : "" + order.getOrder_count());
				titleLayout.setOnClickListener(new OnClickListenerTicket(activity, detailLayout, nameText));
				if (activity.singleOrder) {
					detailLayout.setVisibility(View.VISIBLE);
					nameText.setCompoundDrawables(null, null, activity.drawableExpanded, null);
				}
				activity.orderContainer.addView(view);
			} else {
				// Every base type other than the four above, hotel included, uses the ticket card.
				View view = activity.inflater.inflate(R.layout.order_details_ticket_item, null);
				TextView nameText = (TextView) view.findViewById(R.id.order_name);
				TextView orderCountText = (TextView) view.findViewById(R.id.count_value);
				TextView orderStateText = (TextView) view.findViewById(R.id.order_state);
				TextView validDateText = (TextView) view.findViewById(R.id.valid_date);
				// Only the first hotel entry is displayed, and the hotel block stays hidden when
				// the list is null or empty.
				if ("hotel".equals(baseType)) {
					List<OrderResultVo$HotelResult> hotels = order.getHotels();
					if (hotels != null && hotels.size() != 0) {
						// Check-in and check-out are formatted without null checks, so the hotel
						// entry is expected to carry both dates.
						OrderResultVo$HotelResult hotel = hotels.get(0);
						((LinearLayout) view.findViewById(R.id.hotel_layout)).setVisibility(View.VISIBLE);
						TextView hotelNameText = (TextView) view.findViewById(R.id.hotel_name);
						TextView roomTypeText = (TextView) view.findViewById(R.id.room_type);
						TextView checkInText = (TextView) view.findViewById(R.id.check_in_date);
						TextView checkOutText = (TextView) view.findViewById(R.id.check_out_date);
						TextView nightText = (TextView) view.findViewById(R.id.night_count);
						TextView peopleText = (TextView) view.findViewById(R.id.people_names);
						hotelNameText.setText(hotel.getHotel_name());
						peopleText.setText(hotel.getPeople_names());
						roomTypeText.setText(hotel.getRoom_type_name());
						checkInText.setText(activity.dateFormat.format(hotel.getCheck_in_time()));
						checkOutText.setText(activity.dateFormat.format(hotel.getCheck_out_time()));
						nightText.setText("共  " + hotel.getNight_num() + " 晚");
					}
				}
				if (order.getState() != null) {
					orderStateText.setText(StateConst$HotelTicketState.valueOf(order.getState().intValue())
							.getName());
				}
				LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.order_info_layout);
				RelativeLayout infoLayout = (RelativeLayout) view.findViewById(R.id.infolayout1);
				LinearLayout billInfoLayout = (LinearLayout) view.findViewById(R.id.bill_info_layout);
				LinearLayout validDateLayout = (LinearLayout) view.findViewById(R.id.valid_date_layout);
				TextView smsTipText = (TextView) view.findViewById(R.id.sms_tip);
				ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
				LinearLayout priceInfoLayout = (LinearLayout) view.findViewById(R.id.price_info_layout);
				// The card header folds and unfolds the order info through the infolayout1 branch;
				// that branch does not use the title, bill and tip arguments.
				infoLayout.setOnClickListener(new OnClickListenerSingle(activity, detailLayout,
						arrowImage, null, null, true, null));
				nameText.setText(order.getOrder_name() == null ? "" : order.getOrder_name());
				orderCountText.setText(order.getOrder_count() == null ? "" : "" + order.getOrder_count());
				List<OrderResultVo$BillResult> bills = order.getBills();
				if (bills != null && bills.size() > 0) {
					// Only the first bill sets the valid-until line, and that line stays blank
					// when its end time is null while the layout is still made visible.
					Date endTime = order.getBills().get(0).getEnd_time();
					if (endTime != null) {
						validDateText.setText("（有效日期至：" + activity.dateFormat.format(endTime) + "）");
					}
					validDateLayout.setVisibility(View.VISIBLE);
					priceInfoLayout.setVisibility(View.VISIBLE);
					OrderResultVo$BillResult bill = order.getBills().get(0);
					TextView billNameText = (TextView) view.findViewById(R.id.priceinfo);
					TextView validTimeText = (TextView) view.findViewById(R.id.bill_valid_time);
					TextView billPwdText = (TextView) view.findViewById(R.id.bill_pwd);
					TextView billCountText = (TextView) view.findViewById(R.id.bill_count);
					TextView billNoText = (TextView) view.findViewById(R.id.bill_no);
					TextView billTipText = (TextView) view.findViewById(R.id.bill_tip);
					LinearLayout billDetailLayout = (LinearLayout) view.findViewById(R.id.bill_detail_layout);
					String billNo = bill.getBill_no();
					// The start time is turned into a string only so the emptiness check below can
					// test it; the displayed range is formatted separately.
					String startTime = bill.getStart_time() == null ? null : String.valueOf(bill.getStart_time());
					billCountText.setText(bill.getOrder_product_count() + "张");
					billNameText.setText(bill.getBill_name() == null ? ""
							: "电子券名称：" + bill.getBill_name());
					// 有券号和开始时间时才显示电子券详情
					if (!StringUtil.isEmpty(billNo) && !StringUtil.isEmpty(startTime)) {
						billNoText.setText(billNo);
						// The range reads start, then " 至  ", then end, each formatted as
						// yyyy-MM-dd, and either side is left empty when its date is null.
						String validTime = "";
						if (bill.getStart_time() != null) {
							validTime += activity.dateFormat.format(bill.getStart_time());
						}
						validTime += " 至  ";
						if (bill.getEnd_time() != null) {
							validTime += activity.dateFormat.format(bill.getEnd_time());
						}
						validTimeText.setText(validTime);
						billPwdText.setText(bill.getBill_pwd());
						billNameText.setOnClickListener(new OnClickListenerSingle(activity, null,
								null, billNameText, billDetailLayout, true, billTipText));
						billInfoLayout.setVisibility(View.VISIBLE);
						smsTipText.setVisibility(View.VISIBLE);
						smsTipText.setText("您已预订成功，换票凭证稍后将通过短信发出，请注意查收，如15分钟未收到短信请致电客服热线。");
					} else {
						smsTipText.setVisibility(View.GONE);
						// Without a voucher number and start time, the bill name toggles the tip
						// text instead, and the voucher details stay hidden.
						billNameText.setOnClickListener(new OnClickListenerSingle(activity, null,
								null, billNameText, billDetailLayout, false, billTipText));
					}
				} else {
					validDateLayout.setVisibility(View.GONE);
				}
				// Unlike the other cards, the ticket card shows its fold state with a separate
				// ImageView rather than a compound drawable on the name.
				if (activity.singleOrder) {
					detailLayout.setVisibility(View.VISIBLE);
					arrowImage.setImageResource(R.drawable.arrow_to_down_grey);
				}
				activity.orderContainer.addView(view);
			}
		}
	}

	final void finishWithResult() {
		// Nothing is returned unless the trade was marked cancelled and the caller identified
		// itself, so a plain exit finishes with no result set.
		if (this.tradeCancelled && fromPage != null) {
			if (fromPage.equals("MemberOrderActivity")) {
				Intent i = new Intent(context, MemberOrderActivity.class);
				// The id is sent back as a long under the key "tradeId"; a non-numeric trade_id
				// extra would throw a NumberFormatException here.
				i.putExtra("tradeId", Long.parseLong(tradeId));
				setResult(RESULT_OK, i);
			}
		}
		finish();
	}

	/**
	 * Set by showTradeDetail when the trade has exactly one order, and read there to decide
	 * whether the cards start unfolded.
	 */
	boolean singleOrder = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		// Returning false for every key, back included, means this override never consumes an
		// event and does not call the superclass handler.
		return false;
	}

	boolean tradeCancelled = false;
	BigDecimal payPrice;

	/**
	 * Handles both order buttons: cancel sends a state-update request, and pay hands the trade to
	 * the payment screen.
	 */
	static class OnClickListenerButton implements
			View.OnClickListener {
		final OrderDetailsActivity activity;

		OnClickListenerButton(OrderDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.togglebutton_cancel:
				// Pay is disabled for the duration of the cancel request, so a payment cannot
				// start while the trade is being cancelled.
				activity.payButton.setEnabled(false);
				activity.cancelResultText = (TextView) activity.findViewById(R.id.cancel_result_text);
				Long trade_id = activity.tradeResult.getTrade_id();
				activity.cancelButton.setText("正在取消...");
				// The cancel request carries only the trade id and operate_type "1";
				// CancelTradeHandler receives this listener and the trade id.
				activity.requestParams = new RequestParams();
				activity.requestParams.put("trade_id", Long.toString(trade_id));
				activity.requestParams.put("operate_type", "1");
				ApiClient
						.request(activity.context,
								"http://open.api.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.trade.state.update",
								activity.requestParams, new CancelTradeHandler(
										this, (Activity) activity.context,
										trade_id));
				break;
			case R.id.togglebutton_pay:
				Intent intent = new Intent();
				intent.putExtra("product_name", activity.tradeResult.getTrade_name());
				intent.putExtra("num", activity.tradeResult.getOrder_count());
				// The pay screen gets the pay price when one is present and the total price
				// otherwise, which mirrors how the header price is chosen.
				if (activity.tradeResult.getPay_price() == null) {
					intent.putExtra("total_price",
							activity.tradeResult.getTotal_price()
									.toString());
				} else {
					intent.putExtra("total_price",
							activity.tradeResult.getPay_price()
									.toString());
				}
				// Only the trade id is copied into the PlaceTradeResult passed to the pay screen.
				PlaceTradeResult trade = new PlaceTradeResult();
				trade.setTrade_id(activity.tradeResult.getTrade_id());
				intent.putExtra("trade", trade);
				intent.setClass(activity.context, PayForActivity.class);
				activity.startActivity(intent);
				// This screen is finished immediately, so finishWithResult does not run on this
				// path and no result is returned.
				activity.finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the cost breakdown for one tour order and passes along that order and the trade's pay
	 * price.
	 */
	static class OnClickListenerDetail implements View.OnClickListener {
		final OrderDetailsActivity activity;
		OrderResultVo order;

		public OnClickListenerDetail(OrderDetailsActivity activity, OrderResultVo order) {
			this.activity = activity;
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dailydetails:
				Intent intent = new Intent();
				intent.setClass(activity.context, CostDetailsActivity.class);
				intent.putExtra("order", order);
				// payPrice is read when the link is clicked, so it carries whatever
				// showTradeDetail stored from the response.
				intent.putExtra("payPrice", activity.payPrice.toString());
				activity.startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Folds or unfolds one tour card; each instance holds the detail layout and title of a single
	 * card.
	 */
	static class OnClickListenerPtour implements
			View.OnClickListener {
		final OrderDetailsActivity activity;
		private LinearLayout detailLayout;
		private TextView titleView;

		public OnClickListenerPtour(
				OrderDetailsActivity activity,
				LinearLayout detailLayout, TextView titleView) {
			this.activity = activity;
			this.detailLayout = detailLayout;
			this.titleView = titleView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ptour_info:
				// Visibility is the only fold state kept, so a card that was unfolded for a single
				// order folds on its first click.
				if (detailLayout.getVisibility() == View.VISIBLE) {
					detailLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null,
							activity.drawableCollapsed, null);
				} else {
					detailLayout.setVisibility(View.VISIBLE);
					titleView.setCompoundDrawables(null, null,
							activity.drawableExpanded, null);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Works like the tour toggle but for one traveller row, and it reacts only to clicks on the
	 * tourist_info view.
	 */
	static class OnClickListenerByTradeller implements
			View.OnClickListener {
		final OrderDetailsActivity activity;
		private LinearLayout detailLayout;
		private TextView titleView;

		public OnClickListenerByTradeller(
				OrderDetailsActivity activity,
				LinearLayout detailLayout, TextView titleView) {
			this.activity = activity;
			this.detailLayout = detailLayout;
			this.titleView = titleView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tourist_info:
				if (detailLayout.getVisibility() == View.VISIBLE) {
					detailLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null,
							activity.drawableCollapsed, null);
				} else {
					detailLayout.setVisibility(View.VISIBLE);
					titleView.setCompoundDrawables(null, null,
							activity.drawableExpanded, null);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Fold toggle for set and journey cards, keyed to the boat_info header view.
	 */
	static class OnClickListenerTicket implements
			View.OnClickListener {
		final OrderDetailsActivity activity;
		private LinearLayout detailLayout;
		private TextView titleView;

		public OnClickListenerTicket(
				OrderDetailsActivity activity,
				LinearLayout detailLayout, TextView titleView) {
			this.activity = activity;
			this.detailLayout = detailLayout;
			this.titleView = titleView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.boat_info:
				if (detailLayout.getVisibility() == View.VISIBLE) {
					detailLayout.setVisibility(View.GONE);
					titleView.setCompoundDrawables(null, null,
							activity.drawableCollapsed, null);
				} else {
					detailLayout.setVisibility(View.VISIBLE);
					titleView.setCompoundDrawables(null, null,
							activity.drawableExpanded, null);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Serves two different roles chosen by the clicked view id: folding a ticket card with its
	 * arrow image, or the bill-name toggle.
	 */
	static class OnClickListenerSingle implements View.OnClickListener {
		final OrderDetailsActivity activity;
		private TextView altTextView;
		private ImageView arrowView;
		private LinearLayout billLayout;
		private LinearLayout detailLayout;
		private boolean singleMode;
		private TextView titleView;

		public OnClickListenerSingle(OrderDetailsActivity activity, LinearLayout detailLayout, ImageView arrowView,
				TextView titleView, LinearLayout billLayout, boolean singleMode, TextView altTextView) {
			super();
			// The final value of singleMode is always the constructor argument assigned a few
			// lines below.
			this.singleMode = false;
			this.activity = activity;
			this.detailLayout = detailLayout;
			this.arrowView = arrowView;
			this.titleView = titleView;
			this.billLayout = billLayout;
			this.singleMode = singleMode;
			this.altTextView = altTextView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.infolayout1:
				// The check is against GONE rather than VISIBLE, so a detail layout that is
				// INVISIBLE is hidden again on click.
				if (detailLayout.getVisibility() == View.GONE) {
					detailLayout.setVisibility(View.VISIBLE);
					arrowView.setImageResource(R.drawable.arrow_to_down_grey);
				} else {
					detailLayout.setVisibility(View.GONE);
					arrowView.setImageResource(R.drawable.arrow_to_right_gey);
				}
				break;
			case R.id.priceinfo:
				// In single mode the bill name toggles the voucher detail block, which is only
				// used when a voucher number and start time exist.
				if (singleMode == true) {
					if (billLayout.getVisibility() == View.GONE) {
						billLayout.setVisibility(View.VISIBLE);
						titleView.setCompoundDrawables(null, null, activity.drawableExpanded, null);
					} else {
						billLayout.setVisibility(View.GONE);
						titleView.setCompoundDrawables(null, null, activity.drawableCollapsed, null);
					}
				} else {
					// Otherwise the voucher block is forced hidden on every click, and only the
					// tip text below the bill name is toggled.
					billLayout.setVisibility(View.GONE);
					if (altTextView.getVisibility() == View.GONE) {
						altTextView.setVisibility(View.VISIBLE);
						titleView
								.setCompoundDrawables(null, null, activity.drawableExpanded, null);
					} else {
						altTextView.setVisibility(View.GONE);
						titleView.setCompoundDrawables(null, null, activity.drawableCollapsed, null);
					}
				}
				break;
			default:
				break;
			}
		}

	}
}
