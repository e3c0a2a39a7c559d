/*
 * Shows one hotel product as three swipeable pages: booking info, an HTML description and the
 * comment list. On the first resume, InitTask reads the product id and the no_cache flag from the
 * intent and fills the CommonDao lookup maps. Its onPostExecute then builds the views and calls
 * loadDetail. Each loader draws any cached CommonDao row first, then posts to the API and, on
 * success, replaces the cached row and redraws. Binding a product also starts the loads for room
 * SKU groups, same-merchant packages and nearby products, and one shared ClickListener handles
 * tabs, map, dialing, expanding sections, favorites and sharing.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.NearbyProductAdapter;
import com.zenmemex.travel.android.adapter.PageChangeListener;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.listener.NearbyItemClickListener;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.task.CommonVoUpdateTask;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited members that are not declared here, such as context, options, rightIconRes,
 * replaceTop, setRight1Button and share.
 */
public class ProductHotelDetailActivty extends ShareDetailActivity {

	/**
	 * Entity type handed to the comment page, so that its list is scoped to products.
	 */
	private static final long commentEntityType = StateConst.CommentEntityType.PRODUCT.getValue();
	private LinearLayout tagsLayout;
	private LinearLayout coinLayout;
	private LinearLayout topLayout;
	private LinearLayout skuGroupLayout;
	private LinearLayout hotelTicketLayout;
	private LinearLayout knowContent;
	private LinearLayout hotelTicketContainer;
	private LinearLayout nearByLayout;

	private Button supplierAddressButton;
	private Button phoneButton;
	private RelativeLayout hotelTicketToggle;
	private RelativeLayout knowToggle;

	private TextView productNoText;
	private TextView tipsText;
	private WebView detailWebView;
	private WebView knowWebView;
	private TextView baseTypeText;
	private TextView typeText;
	private TextView nameText;
	private TextView salePriceText;
	private TextView biNumText;
	private TextView biMsgText;

	private TextView productTab;
	private TextView detailTab;
	private TextView commentTab;

	private View productTabLine;
	private View detailTabLine;
	private View commentTabLine;

	private MyTextView hotelTicketArrow;
	private MyTextView knowArrow;
	private MyTextView favoriteText;

	private LTriangleWindow moreWindow;

	private ImageView bannerImage;
	private CommonDao commonVoDao;
	/**
	 * The most recently bound product, taken from the cache or the network. It stays null until
	 * one arrives, so the click branches that read it check for null first.
	 */
	private ProductGetResult productResult;

	/**
	 * Column-to-value criteria for CommonDao, filled in InitTask. detailQuery matches on data_id;
	 * nearByQuery and ticketQuery match on refrence_id plus data_type, and every query also
	 * matches on aty.
	 */
	private Map<String, Object> detailQuery;
	private Map<String, Object> nearByQuery;
	private Map<String, Object> ticketQuery;

	/**
	 * Set by the first resume, before InitTask starts, so that views are built and data is loaded
	 * on the first resume only, not on every return to the screen.
	 */
	private boolean initialized;
	/**
	 * True when loadDetail found a cached row holding product data. It decides whether onStart
	 * binds early and whether a network failure opens NoNetActivity.
	 */
	private boolean hasCache;
	/**
	 * From the intent extra no_cache. When true, loadDetail neither reads nor saves the cached
	 * detail row; the nearby and package loaders still use their caches.
	 */
	private boolean noCache;

	private ViewPager viewPager;
	private ScrollView scrollView;

	private MyListView nearbyListView;
	private NearbyProductAdapter nearbyAdapter;
	/**
	 * Shared by reference with nearbyAdapter and refilled in place, so notifyDataSetChanged shows
	 * the new items.
	 */
	private List<ProductsResult> productsList;

	private View hotelPage;
	private View detailPage;
	private View commentPage;

	private ClickListener clickListener;
	/**
	 * Read from the intent extra productId and 0 when that extra is absent.
	 */
	private long productId;

	/**
	 * The collections are created here because InitTask and initViews fill the same instances
	 * later rather than replacing them.
	 */
	public ProductHotelDetailActivty() {
		productsList = new ArrayList<ProductsResult>();
		detailQuery = new HashMap<String, Object>();
		nearByQuery = new HashMap<String, Object>();
		ticketQuery = new HashMap<String, Object>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views are looked up in initViews once InitTask has
		// finished.
		setContentView(R.layout.activity_product_detail_new);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps a return to this screen from rebuilding the views and reloading the data.
		if (!initialized) {
			initialized = true;
			new InitTask().execute();
		}
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void initViews() {
		// clickListener must already exist at this point; InitTask.doInBackground creates it
		// before onPostExecute calls this method.
		final View top = replaceTop(R.layout.view_product_top);
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_till));
		setRight1Button(clickListener);
		// 获取上方 tab
		productTab = (TextView) top.findViewById(R.id.tv_top_product);
		detailTab = (TextView) top.findViewById(R.id.tv_top_detail);
		commentTab = (TextView) top.findViewById(R.id.tv_top_comment);
		productTabLine = top.findViewById(R.id.v_top_product);
		detailTabLine = top.findViewById(R.id.v_top_detail);
		commentTabLine = top.findViewById(R.id.v_top_comment);
		productTab.setOnClickListener(clickListener);
		detailTab.setOnClickListener(clickListener);
		commentTab.setOnClickListener(clickListener);

		// Tab underlines and titles are listed in the same order as pageViews below: index 0 is
		// the booking page, 1 the description and 2 the comments.
		final List<View> tabLines = new ArrayList<View>();
		tabLines.add(productTabLine);
		tabLines.add(detailTabLine);
		tabLines.add(commentTabLine);

		final List<TextView> tabTitles = new ArrayList<TextView>();
		tabTitles.add(productTab);
		tabTitles.add(detailTab);
		tabTitles.add(commentTab);

		// 获取不同tab页的view
		hotelPage = getLayoutInflater().inflate(R.layout.activity_product_hotel_detail, null);
		detailPage = getLayoutInflater().inflate(R.layout.view_product_detail, null);
		commentPage = new ProductCommentListView(this);
		((ProductCommentListView) commentPage).setEntity(productId, commentEntityType);

		detailWebView = (WebView) detailPage.findViewById(R.id.wv_product_detail);
		knowWebView = (WebView) hotelPage.findViewById(R.id.wv_product_know);
		knowToggle = (RelativeLayout) hotelPage.findViewById(R.id.rl_know);
		knowToggle.setOnClickListener(clickListener);
		knowContent = (LinearLayout) hotelPage.findViewById(R.id.ll_know);
		knowArrow = (MyTextView) hotelPage.findViewById(R.id.tv_ico_know);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<View> pageViews = new ArrayList<View>();
		pageViews.add(hotelPage);
		pageViews.add(detailPage);
		pageViews.add(commentPage);

		viewPager.setAdapter(new PagerViewAdapter(pageViews));
		// With three pages, a limit of 3 keeps every page alive, so the WebViews and the comment
		// list are not torn down while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new PageChangeListener(this, tabLines, tabTitles));

		topLayout = (LinearLayout) hotelPage.findViewById(R.id.layout_product_top);

		// 初始化基本信息
		bannerImage = (ImageView) topLayout.findViewById(R.id.iv_banner);

		// Only the second element, the height, is used. The 720 by 405 figures match the size
		// requested for the banner URL in bindProduct.
		int[] computeScaledSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 405);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
		layoutParams.height = computeScaledSize[1];
		bannerImage.setLayoutParams(layoutParams);

		nameText = (TextView) hotelPage.findViewById(R.id.tv_product_name);
		tagsLayout = (LinearLayout) hotelPage.findViewById(R.id.ll_tags);
		supplierAddressButton = (Button) hotelPage.findViewById(R.id.btn_supplier_address);
		setRightDrawable(R.string.ico_arrows_right, supplierAddressButton, 16, R.color.icon);
		supplierAddressButton.setOnClickListener(clickListener);

		phoneButton = (Button) hotelPage.findViewById(R.id.btn_phone_number);
		setRightDrawable(R.string.ico_arrows_right, phoneButton, 16, R.color.icon);
		phoneButton.setOnClickListener(clickListener);

		salePriceText = (TextView) hotelPage.findViewById(R.id.tv_sale_price);
		baseTypeText = (TextView) hotelPage.findViewById(R.id.tv_base_type);
		typeText = (TextView) hotelPage.findViewById(R.id.tv_type);
		setLeftDrawable(R.string.ico_location_sel, hotelPage.findViewById(R.id.tv_address), 16, R.color.icon);
		setLeftDrawable(R.string.ico_telephone, hotelPage.findViewById(R.id.mtv_phone), 16, R.color.icon);

		biNumText = (TextView) hotelPage.findViewById(R.id.tv_bi_num);
		biMsgText = (TextView) hotelPage.findViewById(R.id.tv_bi_msg);
		coinLayout = (LinearLayout) hotelPage.findViewById(R.id.ll_can_use_coin);
		// The base type label is a fixed string and is not taken from the product.
		baseTypeText.setText("自助游");
		productNoText = (TextView) topLayout.findViewById(R.id.tv_product_no);

		skuGroupLayout = (LinearLayout) hotelPage.findViewById(R.id.ll_sku_group);
		hotelTicketContainer = (LinearLayout) hotelPage.findViewById(R.id.ll_hotel_ticket);

		hotelTicketToggle = (RelativeLayout) hotelPage.findViewById(R.id.rl_hotel_ticket);
		hotelTicketToggle.setOnClickListener(clickListener);
		hotelTicketArrow = (MyTextView) hotelPage.findViewById(R.id.tv_hotel_ticket_tag);

		// 附近其他商品
		nearByLayout = (LinearLayout) hotelPage.findViewById(R.id.ll_near_by);
		hotelTicketLayout = (LinearLayout) hotelPage.findViewById(R.id.ll_hotel_ticket_layout);
		nearbyListView = (MyListView) hotelPage.findViewById(R.id.lv_nearby_product);
		nearbyListView.setOnItemClickListener(new NearbyItemClickListener());
		// The adapter receives productsList itself and also nearByLayout.
		nearbyAdapter = new NearbyProductAdapter(this, productsList, ImageLoader.getInstance(), options, nearByLayout);
		nearbyListView.setAdapter(nearbyAdapter);

		// ------------scrollview
		scrollView = (ScrollView) hotelPage.findViewById(R.id.sv_detail);
		tipsText = (TextView) hotelPage.findViewById(R.id.tv_product_tips);
	}

	/**
	 * Fills the nearby list from the cached row first, then from the network. The network call is
	 * made only when both coordinates are non-empty; otherwise only the cached list, if any, is
	 * shown.
	 */
	private void loadNearby(String la, String lg) {
		// 先加载缓存，后加载网络
		List<CommonVo> vos = commonVoDao.findByColumns(nearByQuery);
		// Only the first matching cached row is used, and only if it parses as a successful
		// result.
		if (vos != null && vos.size() > 0) {
			String data = vos.get(0).getData();
			if (data != null) {
				RestResult<List<ProductsResult>> productRestResult = JsonHelper.fromJsonType(data,
						new TypeToken<RestResult<List<ProductsResult>>>() {
						}.getType());
				if (productRestResult != null && productRestResult.isSucceed()) {
					productsList.clear();
					List<ProductsResult> tempList = productRestResult.getData();
					if (tempList != null) {
						productsList.addAll(tempList);
					}
					nearbyAdapter.notifyDataSetChanged();
					scrollView.smoothScrollTo(0, 0);
				}
			}
		}

		// With an empty or null coordinate no request is sent, so onFinish never runs and the list
		// keeps whatever the cache gave.
		if (!TextUtils.isEmpty(la) && !TextUtils.isEmpty(lg)) {
			Request_Params requestParams = new Request_Params(true);
			requestParams.put("page_no", "1");
			// Asks for the first page of at most four products.
			requestParams.put("page_size", "4");
			requestParams.put("longitude", la);
			requestParams.put("latitude", lg);
			ApiClient.post(this, AppConfig.productListUrl, requestParams, new JsonResponseHandler() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					// The old row is deleted before the response is checked, so a response that
					// fails to parse or reports failure leaves no cached row for this product.
					commonVoDao.deleteByColumns(nearByQuery);
					RestResult<List<ProductsResult>> productRestResult = JsonHelper.fromJsonType(response,
							new TypeToken<RestResult<List<ProductsResult>>>() {
							}.getType());
					if (productRestResult != null && productRestResult.isSucceed()) {
						productsList.clear();
						List<ProductsResult> tempList = productRestResult.getData();
						if (tempList != null) {
							productsList.addAll(tempList);
						}
						// The saved row carries the same aty, refrence_id and data_type as
						// nearByQuery, so the next loadNearby finds it.
						CommonVo vo = new CommonVo();
						vo.setAty("product_detail_activity");
						vo.setData(response);
						vo.setRefrence_id(productId);
						vo.setData_type("product_near_by");
						commonVoDao.save(vo);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					nearbyAdapter.notifyDataSetChanged();
					scrollView.smoothScrollTo(0, 0);
				}
			});
		}
	}

	@SuppressLint("InflateParams")
	protected void fillSkuGroups(final ProductGetResult result) {

		SparseArray<List<ProductSku>> skuGroups = result.getSkuByGroup();
		// The v_detail view is shown only when there is at least one SKU group.
		if (skuGroups.size() > 0) {
			hotelPage.findViewById(R.id.v_detail).setVisibility(View.VISIBLE);
		} else {
			hotelPage.findViewById(R.id.v_detail).setVisibility(View.GONE);
		}

		skuGroupLayout.removeAllViews();
		// Room image side is a third-and-a-bit of the screen minus a 32 dp margin. For example, a
		// 1080 px screen where 32 dp is 96 px gives 1080 / 3.5 = 308.57, minus 96 = 212.57,
		// truncated to 212 px.
		double a = CommonUtils.screenWidth / 3.5;
		double b = CommonUtils.dpToPx(context, 32);
		final int roomWidth = (int) (a - b);
		for (int i = 0; i < skuGroups.size(); i++) {
			LinearLayout skuGroupContent = (LinearLayout) getLayoutInflater().inflate(R.layout.view_tickets_sku_group, skuGroupLayout, false);
			TextView groupNameText = (TextView) skuGroupContent.findViewById(R.id.tv_group_name);
			final LinearLayout ticketContent = (LinearLayout) skuGroupContent.findViewById(R.id.ll_ticket_product);
			List<ProductSku> skus = skuGroups.valueAt(i);
			RelativeLayout rlTicket = (RelativeLayout) skuGroupContent.findViewById(R.id.rl_ticket);
			rlTicket.setOnClickListener(clickListener);
			final MyTextView arrowText = (MyTextView) skuGroupContent.findViewById(R.id.tv_ticket_tag);
			// This listener replaces the shared clickListener set just above, so taps on a group
			// header only toggle that group.
			rlTicket.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the arrow glyph to decide: down expands the group and shows up, up
					// collapses it and shows down. Any other text leaves visibility unchanged and
					// sets the arrow to an empty string.
					String arrow = "";
					String str = arrowText.getText().toString();
					if (getResources().getString(R.string.ico_arrows_down).equals(str)) {
						arrow = getResources().getString(R.string.ico_arrows_up);
						ticketContent.setVisibility(View.VISIBLE);
					} else if (getResources().getString(R.string.ico_arrows_up).equals(str)) {
						arrow = getResources().getString(R.string.ico_arrows_down);
						ticketContent.setVisibility(View.GONE);
					}
					arrowText.setText(arrow);
				}
			});
			for (int j = 0; j < skus.size(); j++) {
				View content = LayoutInflater.from(context).inflate(R.layout.item_room_type, null);
				ImageView roomLogo = (ImageView) content.findViewById(R.id.iv_logo);
				TextView roomTypeName = (TextView) content.findViewById(R.id.tv_type_name);
				// This local layout shadows the tagsLayout field, so the tags go into the room
				// row, not into the product header.
				LinearLayout tagsLayout = (LinearLayout) content.findViewById(R.id.ll_tags);
				TextView price = (TextView) content.findViewById(R.id.tv_type_price);
				Button button = (Button) content.findViewById(R.id.btn_order);
				roomLogo.setLayoutParams(new LinearLayout.LayoutParams(roomWidth, roomWidth));

				final ProductSku sku = skus.get(j);

				// The group title is taken from the first SKU in the group.
				if (j == 0) {
					groupNameText.setText(sku.getGroup_name());
				}
				String logoUrl = sku.getLogo_rsurl();
				ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(logoUrl), roomLogo, options);
				roomTypeName.setText(sku.getSku_name());
				BigDecimal salePrice = sku.getSale_price();
				// With no sale price, the currency icon is hidden and the no-price string is shown
				// instead of a number.
				if (salePrice != null) {
					price.setText(salePrice.toString());
				} else {
					content.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
					price.setText(getResources().getString(R.string.product_no_price));
				}

				// A single LayoutParams object with a 6 dp right margin is shared by up to three
				// tag views in this row.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, CommonUtils.dpToPx(context, 6), 0);

				// Only the first detail of each SKU supplies the bed, meal and network tags, so
				// the details list must hold at least one SkuDetail.
				SkuDetail skuDetail = (SkuDetail) sku.getDetails().get(0);

				// 床型 餐食 网络
				if (!TextUtils.isEmpty(skuDetail.getBed_type())) {
					TextView tagTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_room_type_tag, null);
					tagTextView.setLayoutParams(layoutParams);
					tagTextView.setText(skuDetail.getBed_type());
					tagsLayout.addView(tagTextView);
				}

				if (!TextUtils.isEmpty(skuDetail.getWith_meal())) {
					TextView tagTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_room_type_tag, null);
					tagTextView.setLayoutParams(layoutParams);
					tagTextView.setText(skuDetail.getWith_meal());
					tagsLayout.addView(tagTextView);
				}

				if (!TextUtils.isEmpty(skuDetail.getNet_type())) {
					TextView tagTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_room_type_tag, null);
					tagTextView.setLayoutParams(layoutParams);
					tagTextView.setText(skuDetail.getNet_type());
					tagsLayout.addView(tagTextView);
				}

				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The order screen opens only when DialogHelper.checkCertified returns
						// true for the product's sales occasion.
						final int occasionId = result.getSales_occasion_id();
						if (!DialogHelper.checkCertified(ProductHotelDetailActivty.this, occasionId)) {
							return;
						}

						Intent intent = new Intent();
						intent.setClass(context, ProductSingleOrderActivty.class);
						intent.putExtra("sku_id", sku.getId());
						intent.putExtra("occasion_id", occasionId);
						// is_hotel is true only when the first detail's base_type is exactly
						// "hotel".
						boolean isHotel = "hotel".equals(((SkuDetail) sku.getDetails().get(0)).getBase_type());
						intent.putExtra("is_hotel", isHotel);
						startActivity(intent);
					}
				});

				// An is_need_reserve value of 1 gives the green background and the 预售 label; any
				// other value keeps the default background with 预订. Both pass the SKU's salable
				// flag.
				int isNeedReserve = sku.getIs_need_reserve();
				if (isNeedReserve == 1) {
					button.setBackgroundResource(R.drawable.btn_login_click_green_drawable);
					CommonUtils.updateBookButton(button, sku.isSalable(), false, "预售");
				} else {
					CommonUtils.updateBookButton(button, sku.isSalable(), false, "预订");
				}

				ticketContent.addView(content);
			}
			skuGroupLayout.addView(skuGroupContent);
		}
	}

	/**
	 * Shows the cached package list for this product, then always requests up to ten products of
	 * base type set from the same merchant and redraws with them. Unlike loadNearby, this request
	 * has no precondition and no onFinish step.
	 */
	private void loadHotelTickets(long merchantId) {
		List<CommonVo> vos = commonVoDao.findByColumns(ticketQuery);
		if (vos != null && vos.size() > 0) {
			String data = vos.get(0).getData();
			if (data != null) {
				RestResult<List<ProductGetResult>> result = JsonHelper.fromJsonType(data, new TypeToken<RestResult<List<ProductGetResult>>>() {
				}.getType());
				if (result != null && result.isSucceed()) {
					fillHotelTickets(result.getData());
				}
			}
		}
		Request_Params requestParams = new Request_Params(false);
		requestParams.put("page_size", "10");
		requestParams.put("merchant_id", String.valueOf(merchantId));
		requestParams.put("base_type", "set");
		ApiClient.post(context, AppConfig.productListUrl, requestParams, new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				super.onSuccess(statusCode, headers, response);
				// The cached row is deleted before the response is checked, so a failed response
				// leaves no row behind.
				commonVoDao.deleteByColumns(ticketQuery);
				RestResult<List<ProductGetResult>> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<List<ProductGetResult>>>() {
				}.getType());
				if (result != null && result.isSucceed()) {
					fillHotelTickets(result.getData());
					// The saved row carries the same fields as ticketQuery, so the next load finds
					// it.
					CommonVo commonVo = new CommonVo();
					commonVo.setAty("product_detail_activity");
					commonVo.setData(response);
					commonVo.setRefrence_id(productId);
					commonVo.setData_type("product_ticket_hotel");
					commonVoDao.save(commonVo);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void fillHotelTickets(List<ProductGetResult> result) {
		if (result != null && result.size() > 0) {
			hotelTicketLayout.setVisibility(View.VISIBLE);
		} else {
			hotelTicketLayout.setVisibility(View.GONE);
		}
		hotelTicketContainer.removeAllViews();
		if (result == null) {
			return;
		}

		for (int i = 0; i < result.size(); i++) {
			View content = LayoutInflater.from(context).inflate(R.layout.item_hotel_and_ticket, null);
			ImageView logo = (ImageView) content.findViewById(R.id.iv_logo);
			TextView name = (TextView) content.findViewById(R.id.tv_name);
			TextView price = (TextView) content.findViewById(R.id.tv_price);
			TextView coin = (TextView) content.findViewById(R.id.tv_coin);
			View priceTag = content.findViewById(R.id.tv_price_tag);
			priceTag.setVisibility(View.VISIBLE);
			final ProductGetResult product = result.get(i);

			ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(product.getBanner_rsurl()), logo, options);
			String pName = product.getProduct_name();
			BigDecimal productPrice = product.getSale_price();
			if (pName == null) {
				pName = "";
			}
			name.setText(pName);

			if (productPrice != null) {
				price.setText(productPrice.toString());
			} else {
				content.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
				price.setText(getResources().getString(R.string.product_no_price));
			}

			// Coin limit rule: a logged-in VIP sees vip_coin_limit, a logged-in non-VIP sees
			// mem_coin_limit, and a guest sees vip_coin_limit. The badge appears only when the
			// chosen value is above zero.
			int coinInt;
			if (ApplicationWeekend.isLogin(context)) {
				if (ApplicationWeekend.isVip()) {
					coinInt = product.getVip_coin_limit();
				} else {
					coinInt = product.getMem_coin_limit();
				}
			} else {
				coinInt = product.getVip_coin_limit();
			}

			if (coinInt > 0) {
				coin.setVisibility(View.VISIBLE);
				coin.setText("优币减" + coinInt);
			} else {
				coin.setVisibility(View.GONE);
			}

			// Tapping a package opens ProductPackageDetailActivty with that package's id as
			// productId.
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ProductPackageDetailActivty.class);
					intent.putExtra("productId", product.getId());
					startActivity(intent);
				}
			});
			hotelTicketContainer.addView(content);
		}
	}

	/**
	 * Binds the cached product early, unless noCache is set, then requests the current product and
	 * rebinds. hasCache is reset on each call, so it reflects only this call's cache lookup.
	 */
	private void loadDetail() {
		hasCache = false;
		if (!noCache) {
			List<CommonVo> vos = commonVoDao.findByColumns(detailQuery);
			if (vos != null && vos.size() > 0) {
				String data = vos.get(0).getData();
				// The cached row is not checked with isSucceed; hasCache becomes true whenever its
				// data field is non-null.
				RestResult<ProductGetResult> result = JsonHelper.fromJsonType(data, new TypeToken<RestResult<ProductGetResult>>() {
				}.getType());
				if (result != null) {
					productResult = result.getData();
					if (productResult != null) {
						hasCache = true;
					}
				}
			}
		}

		final Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(productId));
		// The session id is sent only for a logged-in user.
		if (ApplicationWeekend.isLogin(this)) {
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		ApiClient.post(context, AppConfig.productGetUrl, params, new JsonResponseHandler((Activity) context, true) {
			@Override
			public void onStart() {
				super.onStart();
				// Draws the cached product while the request is still in flight.
				if (hasCache) {
					bindProduct(productResult);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				super.onSuccess(statusCode, headers, response);
				// The old row is removed before parsing, and with noCache no new row is saved, so
				// in that case the product's cached detail is gone after this call.
				commonVoDao.deleteByColumns(detailQuery);
				RestResult<ProductGetResult> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<ProductGetResult>>() {
				}.getType());
				if (result != null && result.isSucceed()) {
					productResult = result.getData();
					if (productResult != null) {
						bindProduct(productResult);
						if (!noCache) {
							CommonVo commonVo = new CommonVo();
							// Saved with data_id set to productId, which is the key detailQuery
							// matches on.
							commonVo.setData_id(productId);
							commonVo.setData(response);
							commonVo.setAty("product_detail_activity");
							commonVoDao.save(commonVo);
						}
					} else {
						// A failed result, or a successful one without data, switches the page to
						// the off-shelf state.
						showOffShelf();
					}
				} else {
					showOffShelf();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Only an UnknownHostException cause with no cached product sends the user to
				// NoNetActivity, passing the original intent along, and closes this screen. With
				// cached data the cached product stays on screen.
				if (error != null && error.getCause() instanceof UnknownHostException && !hasCache) {
					Intent intent = new Intent(context, NoNetActivity.class);
					intent.putExtra("intent", getIntent());
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Can run twice per load, once for the cache and once for the network. Each run rebuilds the
	 * containers it fills and starts the package and nearby loads again.
	 */
	private void bindProduct(final ProductGetResult result) {
		fillSkuGroups(result);
		loadHotelTickets(result.getMerchant_id());
		loadNearby(result.getLongitude(), result.getLatitude());
		((ProductCommentListView) commentPage).setEntityId(result.getId());

		// The banner is requested at the same 720 by 405 size that sizes bannerImage in initViews.
		String logoUrl = CommonUtils.buildScaledImageUrl(result.getBanner_rsurl(), 720, 405);
		//图片地址
		ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(logoUrl), bannerImage, options);
		//产品名称
		nameText.setText(result.getProduct_name() == null ? "" : result.getProduct_name());
		//产品标签
		if (result.getTags() == null) {
			tagsLayout.setVisibility(View.GONE);
		} else {
			tagsLayout.setVisibility(View.VISIBLE);
			tagsLayout.removeAllViews();
			// Tags are comma-separated and at most three are shown; for example, "a,b,c,d" shows
			// a, b and c.
			String[] arrtags = result.getTags().split(",");
			for (int i = 0; i < arrtags.length && i < 3; i++) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so this is a fixed 10 px gap rather than a dp value.
				lp.setMargins(0, 0, 10, 0);
				tv.setLayoutParams(lp);
				tv.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
				tv.setText(arrtags[i]);
				tagsLayout.addView(tv);
			}
		}
		supplierAddressButton.setText(result.getMerchant_address() == null ? "" : result.getMerchant_address());
		phoneButton.setText(result.getMerchant_mobile() == null ? "" : result.getMerchant_mobile());
		//售卖价格
		BigDecimal productPrice = result.getSale_price();
		if (productPrice == null) {
			hotelPage.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
			salePriceText.setText(getResources().getString(R.string.product_no_price));
		} else {
			hotelPage.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
			salePriceText.setText(productPrice.toString());
		}
		//产品类型
		typeText.setText(StateConst.ProductType.value(result.getBase_type()).getName());

		//优币提示
		int coinInt;
		if (ApplicationWeekend.isLogin(context)) {
			if (ApplicationWeekend.isVip()) {
				coinInt = result.getVip_coin_limit();
			} else {
				coinInt = result.getMem_coin_limit();
			}
		} else {
			coinInt = result.getVip_coin_limit();
		}

		// A positive coin limit shows the coin block, hides the seckill block and fills both coin
		// texts with the limit.
		if (coinInt > 0) {
			coinLayout.setVisibility(View.VISIBLE);
			hotelPage.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			hotelPage.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);

			biNumText.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(coinInt)));
			biMsgText.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(coinInt)));
		} else {
			coinLayout.setVisibility(View.GONE);
		}
		//产品编号
		productNoText.setText("产品编号：" + result.getProduct_no());
		// Raises the product number above its siblings in topLayout, such as the banner image.
		productNoText.bringToFront();

		String detail = result.getProduct_desc() == null ? "" : result.getProduct_desc();

		// UTF-8 is set both here and as the encoding passed to loadDataWithBaseURL, so the Chinese
		// text decodes correctly.
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Null description fields were replaced with empty strings above, so buildHtmlPage always
		// receives non-null parts.
		String htmlDetail = CommonUtils.buildHtmlPage(new String[] { detail });
		detailWebView.loadDataWithBaseURL(null, htmlDetail, "text/html", "UTF-8", null);
		//注意事项
		String costExplain = result.getCost_explain() == null ? "" : result.getCost_explain();
		String buy_know = result.getBuy_know() == null ? "" : result.getBuy_know();
		String warm_prompt = result.getWarm_prompt() == null ? "" : result.getWarm_prompt();

		knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Cost explanation, purchase notes and warm prompt are combined into one page in that
		// order.
		String contentKnows = CommonUtils.buildHtmlPage(new String[] { costExplain, buy_know, warm_prompt });
		knowWebView.loadDataWithBaseURL(null, contentKnows, "text/html", "UTF-8", null);
	}

	/**
	 * doInBackground only reads intent extras, creates the DAO and fills the query maps.
	 * onPostExecute runs on the UI thread and must call initViews before loadDetail, since binding
	 * writes into the views that initViews looks up.
	 */
	class InitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			initialized = true;
			clickListener = new ClickListener();
			productId = getIntent().getLongExtra("productId", 0);
			noCache = getIntent().getBooleanExtra("no_cache", false);

			commonVoDao = new CommonDao(context);
			detailQuery.put("aty", "product_detail_activity");
			// productId is boxed to a Long here, as are the refrence_id values below.
			detailQuery.put("data_id", productId);

			nearByQuery.put("aty", "product_detail_activity");
			nearByQuery.put("refrence_id", productId);
			nearByQuery.put("data_type", "product_near_by");

			ticketQuery.put("aty", "product_detail_activity");
			ticketQuery.put("refrence_id", productId);
			ticketQuery.put("data_type", "product_ticket_hotel");
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			initViews();
			loadDetail();
		}
	}

	/**
	 * 点击事件
	 *
	 */
	@SuppressLint("InflateParams")
	class ClickListener implements OnClickListener {
		/**
		 * One instance serves every clickable view on this screen and the popup menu, and
		 * dispatches on the view id.
		 */
		@Override
		public void onClick(View view) {
			// A fresh Intent is created on each tap but used only by the branches that start
			// another screen.
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.tv_top_product:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_top_detail:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_top_comment:
				viewPager.setCurrentItem(2);
				break;
			case R.id.btn_supplier_address:
				// The map screen needs a product with both coordinates, so taps before a product
				// is bound, or on one without coordinates, are ignored.
				if (productResult == null || productResult.getLongitude() == null || productResult.getLatitude() == null) {
					return;
				}
				intent.setClass(context, LocationActivity.class);
				intent.putExtra("lat", productResult.getLatitude());
				intent.putExtra("lng", productResult.getLongitude());
				intent.putExtra("address", productResult.getMerchant_address());
				startActivity(intent);
				break;
			case R.id.btn_phone_number:
				if (productResult == null || StringUtils.isEmpty(productResult.getMerchant_mobile())) {
					return;
				}
				// ACTION_DIAL with a tel: URI opens the dialer with the merchant number filled in;
				// the call is not placed automatically.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + productResult.getMerchant_mobile()));
				CommonUtils.startDial(context, intent);
				break;
			// This toggle reads the arrow glyph, whereas the rl_know toggle below checks the
			// content's visibility.
			case R.id.rl_hotel_ticket:
				String arrow = "";
				String str = hotelTicketArrow.getText().toString();
				if (getResources().getString(R.string.ico_arrows_down).equals(str)) {
					arrow = getResources().getString(R.string.ico_arrows_up);
					hotelTicketContainer.setVisibility(View.VISIBLE);
				} else if (getResources().getString(R.string.ico_arrows_up).equals(str)) {
					arrow = getResources().getString(R.string.ico_arrows_down);
					hotelTicketContainer.setVisibility(View.GONE);
				}
				hotelTicketArrow.setText(arrow);
				break;
			case R.id.rl_know:
				if (knowContent.getVisibility() == View.GONE) {
					knowContent.setVisibility(View.VISIBLE);
					knowArrow.setText(getResources().getString(R.string.ico_arrows_up));
				} else {
					knowContent.setVisibility(View.GONE);
					knowArrow.setText(getResources().getString(R.string.ico_arrows_down));
				}
				break;
			case R.id.btn_right1:
				if (productResult == null) {
					return;
				}
				// The popup is inflated only once. Its favorite icon is set from is_favored when
				// it is created, and setFavorite keeps it in sync after that.
				if (moreWindow == null) {
					moreWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.lvtrianglewindow, null);
					moreWindow.setRadio(5);
					favoriteText = (MyTextView) moreWindow.findViewById(R.id.tv_favorites);
					favoriteText.setOnClickListener(this);
					moreWindow.findViewById(R.id.tv_share).setOnClickListener(this);
					setFavorite(productResult.getIs_favored() == 1);
				}
				moreWindow.attachToAnchor(view);
				break;
			case R.id.tv_favorites:
				// No null check on productResult is needed here, because this item lives in the
				// popup, which is only created after productResult is non-null.
				if (!ApplicationWeekend.isLogin(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 200);
					startActivity(intent);
				} else {
					FavoriteUtils.toggleFavorite(productResult.getIs_favored() == 1, Long.toString(productId), context,
							new FavoriteUtils.FavoriteListener() {
								@Override
								public void onFavoriteChanged(boolean success, boolean is_add) {
									if (success) {
										setFavorite(is_add);
										// After a successful toggle, the in-memory product is
										// updated, a FavorEvent is posted on the bus, and the
										// cached detail row is rewritten on a background thread
										// using detailQuery.
										productResult.setIs_favored(is_add ? 1 : 0);
										BusEvent.FavorEvent favEvent = new BusEvent.FavorEvent();
										favEvent.setAdd(is_add);
										favEvent.setProductId(productId);
										Bus.getDefault().post(favEvent);
										new Thread(new CommonVoUpdateTask(productResult, commonVoDao, detailQuery)).start();
									}
								}
							});
				}
				if (moreWindow != null) {
					moreWindow.dismissPopup();
				}
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
			case R.id.tv_share:
				if (productResult == null) {
					return;
				}
				// rightIconRes is set before share is called.
				rightIconRes = R.string.ico_till;
				// The share link is built from AppConfig.detailUrlFormat with the product's base
				// type and id.
				share(String.format(AppConfig.detailUrlFormat, productResult.getBase_type(), productResult.getId()),
						productResult.getProduct_name(), productResult.getProduct_feature(), productResult.getLogo_rsurl());
				if (moreWindow != null) {
					moreWindow.dismissPopup();
				}
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
				// 秒杀登陆
			case R.id.tv_seckill_login:
				// A guest is sent to LoginActivity with request code 105; a logged-in user only
				// gets a toast.
				if (!ApplicationWeekend.isLogin(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 105);
					startActivityForResult(intent, 105);
				} else {
					ToastUtils.showToast(context, "您已登录！");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 110 with RESULT_OK refreshes the comment page.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			((ProductCommentListView) commentPage).refresh();
		}
	}

	/**
	 * Requires favoriteText, which exists only after the popup has been created in the btn_right1
	 * branch.
	 */
	public void setFavorite(boolean is_favortie) {
		if (is_favortie) {
			favoriteText.setText(context.getResources().getString(R.string.ico_favorites_sel));
		} else {
			favoriteText.setText(context.getResources().getString(R.string.ico_favorites));
		}
	}

	/**
	 * Used when the server reports no product. It retitles the screen, hides the menu button and
	 * the scroll content, and shows the off-shelf notice.
	 */
	private void showOffShelf() {
		setTitle("无产品");
		setRight1Button(false);
		scrollView.setVisibility(View.GONE);
		hotelPage.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}
}
