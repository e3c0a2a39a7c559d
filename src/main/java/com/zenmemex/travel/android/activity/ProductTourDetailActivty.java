/*
 * Shows a group-tour product's detail screen as three swipeable pages: a product summary, a
 * rich-text detail and a comment list. On the first resume, PrepareTask reads the product id and
 * the no-cache flag from the launching intent, opens the local cache and builds two cache queries
 * off the UI thread; then, on the UI thread, it builds the views and starts loadProductDetail.
 * loadProductDetail binds a cached copy first when one exists, then posts to the server, rebinds
 * on success and replaces the cached row. bindProduct fills every view and calls loadNearby, which
 * does the same cache-then-network refresh for up to four nearby products. One shared
 * ClickListener handles tabs, booking, dialing, the map, favoriting and sharing.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.adapter.PageChangeListener;
import com.zenmemex.travel.android.adapter.NearbyProductAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.listener.NearbyItemClickListener;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.task.CommonVoUpdateTask;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductDepart;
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
 * 产品详情
 */
public class ProductTourDetailActivty extends ShareDetailActivity {
	/**
	 * Passed with the product id to the comment page so that it loads comments for this kind of
	 * entity.
	 */
	private static final long commentEntityType = StateConst.CommentEntityType.PRODUCT.getValue();
	
	/**
	 * Created in PrepareTask.doInBackground and null before that, so every cache read or write
	 * must run after PrepareTask has finished.
	 */
	private CommonDao cacheDb;
	private ViewPager viewPager;
	private TextView productTab, detailTab, commentTab;
	private View productIndicator, detailIndicator, commentIndicator;

	private Button orderButton, serviceButton, supplierAddressButton, phoneButton;
	private ImageView bannerImage;
	private TextView productName,// 商品名称
					addressText,
					salePriceText,
					coinNumText,
					coinMsgText,
					baseTypeText,
					typeText,
					productNoText;
	private LinearLayout tagsLayout,nearbyLayout;
	private LinearLayout topLayout, coinLayout;// 上部分图片，可用币
	
	private RelativeLayout knowLayout;
	private LinearLayout knowContent; // 购买须知
	private MyTextView knowArrow;
	private MyListView nearbyList;

	private NearbyProductAdapter nearbyAdapter;

	/**
	 * Shared by reference with nearbyAdapter; loadNearby clears and refills this same list and
	 * then notifies the adapter, so the field must never be reassigned to a new list.
	 */
	private List<ProductsResult> nearbyProducts = new ArrayList<ProductsResult>();

	private WebView detailWebView, knowWebView,featureWebView;
	private ScrollView detailScroll;
	private View singleDetailView, detailView,commentView;
	private TextView tipsText;
	
	/**
	 * Read from the "productId" extra, 0 when that extra is absent; used by both cache queries,
	 * the detail request, the favorite toggle and the favor event.
	 */
	private long productId;
	
	private ClickListener clickListener;
	/**
	 * Guards the one-time load; it is set both in onResume and again in PrepareTask.
	 */
	private boolean dataLoaded;
	/**
	 * From the "no_cache" extra; when true, loadProductDetail neither reads nor writes the detail
	 * cache, while loadNearby still uses its own cache.
	 */
	private boolean noCache;
	/**
	 * True only when a cached detail parsed into a non-null product; it decides whether onStart
	 * binds early and whether a host-lookup failure opens the no-network screen.
	 */
	private boolean hasCache;
	/**
	 * Column-to-value maps used to find and delete cached rows: the detail row is matched on aty
	 * and data_id, the nearby row on aty, refrence_id and data_type.
	 */
	private Map<String, Object> detailQuery = new HashMap<String, Object>();
	private Map<String, Object> nearbyQuery = new HashMap<String, Object>();

	
	// 更多
	private LTriangleWindow moreWindow;
	private MyTextView favoriteIcon;
	/**
	 * The currently bound product, from the cache or the network; it stays null until one arrives,
	 * and can become null again when a response carries no data, which is why the click handlers
	 * check it.
	 */
	private ProductGetResult product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; view lookups wait for initViews, which runs after
		// PrepareTask.
		setContentView(R.layout.activity_product_detail_new);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is set here before PrepareTask starts, so only the first resume triggers loading
		// and later resumes keep the bound data.
		if(!dataLoaded) {
			dataLoaded = true;
			new PrepareTask().execute();
		}
	}

	// 集合地
	@SuppressLint("InflateParams")
	private void renderDepartures(List<ProductDepart> departs) {
		// Builds one collapsible row per departure. A null list leaves the departure section in
		// its layout default, while any non-null list, even an empty one, makes the section
		// visible.
		if (departs == null) {
			return;
		}

		singleDetailView.findViewById(R.id.ll_depart).setVisibility(View.VISIBLE);
		LinearLayout gatherLayout = (LinearLayout) singleDetailView.findViewById(R.id.ll_gather);
		// Clearing first matters because bindProduct can run twice (cached, then network) and
		// would otherwise duplicate every row.
		gatherLayout.removeAllViews();
		for (int i = 0; i < departs.size(); i++) {
			final ProductDepart pd = departs.get(i);
			
			// Inflated against the parent for layout params but not attached; the row is added
			// explicitly at the end of the loop.
			View gatherView = LayoutInflater.from(context) //
					.inflate(R.layout.item_gather, gatherLayout,false);
			
			RelativeLayout gatherLayout01 = (RelativeLayout) gatherView.findViewById(R.id.rl_gather);
			final LinearLayout gatherDetailLayout = (LinearLayout) gatherView.findViewById(R.id.ll_gather_detail);
			
			final MyTextView arrows = (MyTextView) gatherView.findViewById(R.id.tv_arrows);
			TextView cityText = (TextView) gatherView.findViewById(R.id.tv_gather_city);
			TextView gatherTime = (TextView) gatherView.findViewById(R.id.tv_gather_time);
			TextView gatherAddr = (TextView) gatherView.findViewById(R.id.tv_gather_address);
			TextView gobackAddr = (TextView) gatherView.findViewById(R.id.tv_goback_site);
			TextView gatherExp = (TextView) gatherView.findViewById(R.id.tv_gather_explain);
			TextView gatherDesc = (TextView) gatherView.findViewById(R.id.tv_gather_desc);

			String departCity = pd.getDepart_city_name(); // 出发地点
			String strGatherTime = pd.getGather_time(); // 集合时间
			String gatherSiteStr = pd.getGather_address(); // 集合地点
			String backSiteStr = pd.getGoback_address(); // 返回地点
			String gatherExplain = pd.getGather_explain(); // 集合说明
			String remarkStr = pd.getRemarks(); // 详细描述
			
			// Each of the six optional fields hides its whole row when null or empty, since
			// TextUtils.isEmpty treats both the same.
			if (TextUtils.isEmpty(departCity)) {
				gatherView.findViewById(R.id.rl_gather_city).setVisibility(View.GONE);
			} else {
				cityText.setText(departCity);
			}
			
			if (TextUtils.isEmpty(strGatherTime)) {
				gatherView.findViewById(R.id.rl_gather_time).setVisibility(View.GONE);
			} else {
				gatherTime.setText(strGatherTime);
			}

			if (TextUtils.isEmpty(gatherSiteStr)) {
				gatherView.findViewById(R.id.rl_gather_address).setVisibility(View.GONE);
			} else {
				gatherAddr.setText(gatherSiteStr);
			}
			
			if (TextUtils.isEmpty(backSiteStr)) {
				gatherView.findViewById(R.id.rl_goback_site).setVisibility(View.GONE);
			} else {
				gobackAddr.setText(backSiteStr);
			}
			
			if (TextUtils.isEmpty(gatherExplain)) {
				gatherView.findViewById(R.id.rl_gather_explain).setVisibility(View.GONE);
			} else {
				gatherExp.setText(gatherExplain);
			}
			
			if (TextUtils.isEmpty(remarkStr)) {
				gatherView.findViewById(R.id.rl_gather_desc).setVisibility(View.GONE);
			} else {
				gatherDesc.setText(remarkStr);
			}

			// Tapping the header flips the detail panel; a collapsed panel shows the up arrow and
			// an expanded one the down arrow, which is the reverse of the purchase-notice toggle.
			gatherLayout01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gatherDetailLayout.getVisibility() == View.VISIBLE) {
						gatherDetailLayout.setVisibility(View.GONE);
						arrows.setText(getResources().getString(
								R.string.ico_arrows_up));
					} else {
						gatherDetailLayout.setVisibility(View.VISIBLE);
						arrows.setText(getResources().getString(
								R.string.ico_arrows_down));
					}
				}
			});
			
			// Only the last row loses its divider; with three departures, the row at i == 2 is the
			// one hidden.
			if (i == departs.size() - 1) {
				gatherView.findViewById(R.id.item_line).setVisibility(View.GONE);
			}
			
			gatherLayout.addView(gatherView);
		}

	}
	
	/**
	 * A single listener dispatches on view id for the tabs, the page buttons and the items inside
	 * the more window, which register this same instance.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Filled only by the branches that launch another screen or the dialer.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_right1: // 更多
				if (product == null) {
					return;
				}
				// The more window is inflated lazily on the first tap and reused; its favorite
				// icon is set from the product only here, and later changes arrive through
				// setFavoriteIcon in the favorite callback.
				if (moreWindow == null) {
					moreWindow = (LTriangleWindow) LayoutInflater.from(context) //
							.inflate(R.layout.lvtrianglewindow, null);
					moreWindow.setRadio(5);
					moreWindow.setPad(10);
					favoriteIcon = (MyTextView) moreWindow.findViewById(R.id.tv_favorites);
					favoriteIcon.setOnClickListener(this);
					moreWindow.findViewById(R.id.tv_share).setOnClickListener(this);

					setFavoriteIcon(product.getIs_favored()==1);
				}
				// Reattached on every tap, so the popup shows below the tapped button each time.
				moreWindow.attachToAnchor(v);
				break;
			case R.id.tv_top_product: // 产品
				// Indexes 0, 1 and 2 match the order in which initViews adds the three pages.
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_top_detail: // 详情
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_top_comment: // 评论
				viewPager.setCurrentItem(2);
				break;
			case R.id.btn_order: // 立即预定
				if (product== null)
				{
					return;
				}
				intent.setClass(context, ProductPTourOrderActivity.class);
				
				// Always books the first SKU; this relies on the product having at least one SKU.
				intent.putExtra("sku_id", product.getSkus().get(0).getId());
				
				startActivity(intent);
				break;
			case R.id.btn_service: // 联系客服
				// ACTION_DIAL opens the dialer with the number filled in; the call is not placed
				// automatically.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:4001234567"));
				CommonUtils.startDial(context, intent);
				break;
			case R.id.btn_supplier_address: // 商家地址
				// Without both coordinates the tap does nothing, because the map screen needs
				// latitude and longitude.
				if (product== null
				||product.getLongitude() == null
				|| product.getLatitude() == null) {
					return;
				}
				intent.setClass(ProductTourDetailActivty.this, LocationActivity.class);
				intent.putExtra("lat", product.getLatitude()); // 纬度
				intent.putExtra("lng", product.getLongitude()); // 经度
				intent.putExtra("address",product.getMerchant_address()); // 地址
				startActivity(intent);

				break;
			case R.id.btn_phone_number: // 商家电话

				// A blank merchant number is ignored, so the dialer never opens empty.
				if (product == null || StringUtils.isBlank(product.getMerchant_mobile())) {
					return;
				}
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+ product.getMerchant_mobile()));
				CommonUtils.startDial(context, intent);
				break;
			case R.id.tv_seckill_login: // 登录
				// Logged-out users go to login with the 105 flag and request code; logged-in users
				// only get a toast.
				if (!ApplicationWeekend.isLogin(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 105);
					startActivityForResult(intent, 105);
				} else {
					ToastUtils.showToast(context, "您已登录！");
				}
				break;
			case R.id.rl_know: // 购买须知
				if (knowContent.getVisibility() == View.GONE) {
					knowContent.setVisibility(View.VISIBLE);
					knowArrow.setText(getResources().getString(
							R.string.ico_arrows_up));
				} else {
					knowContent.setVisibility(View.GONE);
					knowArrow.setText(getResources().getString(
							R.string.ico_arrows_down));
				}
				break;
			case R.id.tv_favorites:// 收藏
				// Logged-out users are sent to login with flag 200; otherwise the current favored
				// state (1 means favored) is passed so FavoriteUtils can invert it.
				if (!ApplicationWeekend.isLogin(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 200);
					startActivity(intent);
				}else {
					FavoriteUtils.toggleFavorite(product.getIs_favored()==1, Long.toString(productId), ProductTourDetailActivty.this.context, new FavoriteUtils.FavoriteListener() {
						@Override
						public void onFavoriteChanged(boolean success, boolean isFavor) {
							// On success the icon and the product's flag are updated and a
							// FavorEvent is posted on the bus so that other listeners can sync.
							if(success) {
								// 全局更新收藏状态
								setFavoriteIcon(isFavor);
								product.setIs_favored(isFavor?1:0);
								BusEvent.FavorEvent event = new BusEvent.FavorEvent();
								event.setAdd(isFavor);
								event.setProductId(productId);
								Bus.getDefault().post(event);
								
								// Hands the changed product and the detail query to
								// CommonVoUpdateTask on a new thread, keeping that database work
								// off the UI thread.
								new Thread(new CommonVoUpdateTask(product, cacheDb, detailQuery)).start();
							}
						}
					});
				}
				
				// Runs on both the login and the toggle paths, closing the popup and restoring the
				// right-button icon.
				if (moreWindow != null) {
					moreWindow.dismissPopup();
				}
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
			case R.id.tv_share:// 分享
				if(product== null) {
					return;
				}
				
				// The share URL is filled from AppConfig.detailUrlFormat with the product's base
				// type and id.
				rightIconRes = R.string.ico_till;
				String detailUrl = String.format(AppConfig.detailUrlFormat, product.getBase_type(), product.getId());
				share(detailUrl,product.getProduct_name(), //
						product.getProduct_feature(),//
						product.getLogo_rsurl());
				
				if (moreWindow != null) {
					moreWindow.dismissPopup();
				}
				break;
			default:
				break;
			}
		}

	}

	@SuppressLint({"ResourceAsColor", "InflateParams" })
	private void initViews() {
		// Must run on the UI thread after PrepareTask, because the comment page is created with
		// productId, which PrepareTask reads.
		clickListener = new ClickListener();
		View topView = replaceTop(R.layout.view_product_top);
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_till));
		setRight1Button(clickListener);
		
		
		productTab = (TextView) topView.findViewById(R.id.tv_top_product);
		detailTab = (TextView) topView.findViewById(R.id.tv_top_detail);
		commentTab = (TextView) topView.findViewById(R.id.tv_top_comment);
		productIndicator = topView.findViewById(R.id.v_top_product);
		detailIndicator = topView.findViewById(R.id.v_top_detail);
		commentIndicator = topView.findViewById(R.id.v_top_comment);
		
		productTab.setOnClickListener(clickListener);
		detailTab.setOnClickListener(clickListener);
		commentTab.setOnClickListener(clickListener);
		
		List<View> indicators = new ArrayList<View>();
		indicators.add(productIndicator);
		indicators.add(detailIndicator);
		indicators.add(commentIndicator);
		
		List<TextView> titleViews = new ArrayList<TextView>();
		titleViews.add(productTab);
		titleViews.add(detailTab);
		titleViews.add(commentTab);
		
		// The three pages are inflated without a parent; PagerViewAdapter places them in the
		// pager.
		singleDetailView = getLayoutInflater().inflate(R.layout.activity_product_single_detail, null);
		detailView = getLayoutInflater().inflate(R.layout.view_product_detail, null);
		commentView = new ProductCommentListView(this);
		((ProductCommentListView)commentView).setEntity(productId,commentEntityType);
		
		// These views live inside the pages, so they are looked up on each page's view rather than
		// the activity.
		detailWebView = (WebView) detailView.findViewById(R.id.wv_product_detail);
		knowWebView = (WebView) singleDetailView.findViewById(R.id.wv_product_know);
		knowLayout = (RelativeLayout) singleDetailView.findViewById(R.id.rl_know);
		knowLayout.setOnClickListener(clickListener);
		knowContent = (LinearLayout) singleDetailView.findViewById(R.id.ll_know);
		knowArrow = (MyTextView) singleDetailView.findViewById(R.id.tv_ico_know);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<View> views = new ArrayList<View>();
		views.add(singleDetailView);
		views.add(detailView);
		views.add(commentView);
		PagerViewAdapter adapter = new PagerViewAdapter(views);
		viewPager.setAdapter(adapter);
		// A limit of 3 keeps all three pages alive, so the web views are not destroyed and
		// reloaded when swiping.
		viewPager.setOffscreenPageLimit(3);
		// The indicator and title lists are in page order so the listener can highlight the
		// matching tab.
		viewPager.setOnPageChangeListener(new PageChangeListener(this, indicators, titleViews));

		addressText = (TextView) singleDetailView.findViewById(R.id.tv_address);
		addressText.setText("集中地");
		orderButton = (Button) singleDetailView.findViewById(R.id.btn_order);
		orderButton.setOnClickListener(clickListener);
		topLayout = (LinearLayout) singleDetailView.findViewById(R.id.layout_product_top);
		// 按16:9比例处理
		bannerImage=(ImageView)topLayout.findViewById(R.id.iv_banner);
		// Only the computed height, sizes[1], is applied to the banner; the width is left to the
		// layout.
		int[] sizes = CommonUtils.computeScaledSize(//
				CommonUtils.screenWidth,CommonUtils.screenWidth,//
				720, 405);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
		layoutParams.height = sizes[1];
		bannerImage.setLayoutParams(layoutParams);
		
		productName = (TextView) singleDetailView.findViewById(R.id.tv_product_name);
		tagsLayout = (LinearLayout) singleDetailView.findViewById(R.id.ll_tags);
		supplierAddressButton = (Button) singleDetailView.findViewById(R.id.btn_supplier_address);
		supplierAddressButton.setOnClickListener(clickListener);
		phoneButton = (Button) singleDetailView.findViewById(R.id.btn_phone_number);
		phoneButton.setOnClickListener(clickListener);

		salePriceText = (TextView) singleDetailView.findViewById(R.id.tv_sale_price);
		baseTypeText = (TextView) singleDetailView.findViewById(R.id.tv_base_type);
		typeText = (TextView) singleDetailView.findViewById(R.id.tv_type);
		coinNumText = (TextView) singleDetailView.findViewById(R.id.tv_bi_num);
		coinMsgText = (TextView) singleDetailView.findViewById(R.id.tv_bi_msg);
		coinLayout = (LinearLayout) singleDetailView.findViewById(R.id.ll_can_use_coin);
		
		
		
		
		// Fixed group-tour label; the sections this product type does not use are hidden.
		baseTypeText.setText("跟团游");
		singleDetailView.findViewById(R.id.ll_jzd_dh).setVisibility(View.GONE);

		singleDetailView.findViewById(R.id.v_line_supplier).setVisibility(View.GONE);

		serviceButton = (Button) singleDetailView.findViewById(R.id.btn_service);
		serviceButton.setOnClickListener(clickListener);
		
		productNoText = (TextView) singleDetailView.findViewById(R.id.tv_product_no);
		// Raises the product number above overlapping siblings in its parent.
		productNoText.bringToFront();
		
		//周边跟团游
		nearbyLayout =(LinearLayout)singleDetailView.findViewById(R.id.ll_near_by);
		// The list and its adapter are set up once; later loads only refill nearbyProducts and
		// notify the adapter.
		nearbyList = (MyListView) singleDetailView.findViewById(R.id.lv_nearby_product);
		nearbyList.setOnItemClickListener(new NearbyItemClickListener());
		nearbyAdapter=new NearbyProductAdapter(this,nearbyProducts,ImageLoader.getInstance(),options,nearbyLayout);
		nearbyList.setAdapter(nearbyAdapter);
		
		detailScroll = (ScrollView)singleDetailView.findViewById(R.id.sv_detail);
		tipsText = (TextView) singleDetailView.findViewById(R.id.tv_product_tips);
		
		// 产品特色
		LinearLayout llFeature=(LinearLayout)singleDetailView.findViewById(R.id.ll_feature);
		//内容
		featureWebView=new WebView(context);
		// Built in code and added with WRAP_CONTENT height so it grows with the feature HTML
		// inside the scroll view.
		featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		featureWebView.setHorizontalScrollBarEnabled(false);
		featureWebView.setVerticalScrollBarEnabled(false);
		llFeature.addView(featureWebView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Shows the cached nearby list at once, then requests page 1 with 4 items near the given
	 * coordinates; if either coordinate is null or empty, only the cached list is shown.
	 */
	private void loadNearby(final String longitude, final String latitude) {
		List<CommonVo> commonVos = cacheDb.findByColumns(nearbyQuery);
		if(commonVos != null && commonVos.size() > 0) {
			String json = commonVos.get(0).getData();
			if(json != null) {
				RestResult<List<ProductsResult>> result = JsonHelper.fromJsonType(json, //
						new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
				
				if(result != null && result.isSucceed()) {
					nearbyProducts.clear();
					List<ProductsResult> productList = result.getData();
					if(productList != null ) {
						nearbyProducts.addAll(productList);
					}
					nearbyAdapter.notifyDataSetChanged();
					// Jumps back to the top, since refilling the list changes the content height
					// of the scroll view.
					detailScroll.smoothScrollTo(0, 0);
				}
			}
		}
		
		if (TextUtils.isEmpty(longitude)
				|| TextUtils.isEmpty(latitude)) {
			return;
		}
		
		// Each call posts a new request, so with a cached detail bindProduct runs twice and two
		// nearby requests go out.
		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "4");//跟团游只显示4条数据
		params.put("longitude", longitude); // 经度
		params.put("latitude", latitude); // 纬度
		ApiClient.post(this, AppConfig.productListUrl, params, new JsonResponseHandler(){
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// The old row is deleted on any successful HTTP response before parsing, so an
				// unsuccessful result leaves no nearby cache behind.
				cacheDb.deleteByColumns(nearbyQuery);
				
				RestResult<List<ProductsResult>> result = JsonHelper.fromJsonType(response, //
						new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
				
				if(result != null && result.isSucceed()) {
					nearbyProducts.clear();
					List<ProductsResult> productList = result.getData();
					if(productList != null ) {
						nearbyProducts.addAll(productList);
					}
					
					// The saved row carries the same aty, refrence_id and data_type values as
					// nearbyQuery, so the next findByColumns call matches it.
					CommonVo commonVo = new CommonVo();
					commonVo.setAty("product_detail_activity");
					commonVo.setData(response);
					commonVo.setRefrence_id(productId);
					commonVo.setData_type("product_near_by");
					cacheDb.save(commonVo);
				}
				
			}

			@Override
			public void onFinish() {
				super.onFinish();
				nearbyAdapter.notifyDataSetChanged();
				detailScroll.smoothScrollTo(0, 0);
			}
			
		});
		
	}
	
	/**
	 * Reads the cached detail unless noCache is set, then always asks the server for fresh data.
	 */
	private void loadProductDetail() {
		hasCache = false;
		if(!noCache) {
			List<CommonVo> commonVos = cacheDb.findByColumns(detailQuery);
			if(commonVos != null && commonVos.size() > 0) {
				CommonVo commonVo = (CommonVo) commonVos.get(0);
				String json = commonVo.getData();
				
				RestResult<ProductGetResult> result = JsonHelper.fromJsonType(json, //
						new TypeToken<RestResult<ProductGetResult>>(){}.getType());
				
				// The assignment inside the condition stores the cached product in the field,
				// which onStart then binds.
				if(result != null && (product=result.getData())!=null) {
					hasCache = true;
				}
			}
		}
		
		Request_Params params = new Request_Params(true);
		params.put("id", productId);
		// The session id is added only when logged in.
		if(ApplicationWeekend.isLogin(this) ){// 已登录时附带会话ID
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		
		Context ctx = context;
		ApiClient.post(ctx, AppConfig.productGetUrl, params, new JsonResponseHandler((Activity)ctx, true){
			@Override
			public void onStart() {
				super.onStart();
				// Binding the cached product here fills the screen before the response arrives; a
				// successful response then rebinds over it.
				if(hasCache) {
					bindProduct(product);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				super.onSuccess(statusCode, headers, response);
				// The cached detail is deleted before parsing, so a failed result also drops the
				// cache and shows the off-shelf state.
				cacheDb.deleteByColumns(detailQuery);
				
				RestResult<ProductGetResult> result = JsonHelper.fromJsonType(response,//
						new TypeToken<RestResult<ProductGetResult>>() {}.getType());
				
				// A null result, a non-success flag or null data all show the off-shelf panel; in
				// the last case the product field is also set to null.
				if (result == null || !result.isSucceed()// 结果不对
						|| (product = result.getData()) == null) {
					showProductOffShelf();
					return;
				}

				bindProduct(product);
				
				// The saved row's aty and data_id match detailQuery, so the next launch finds it.
				if(!noCache) {
					CommonVo commonVo = new CommonVo();
					commonVo.setData_id(productId);
					commonVo.setData(response);
					commonVo.setAty("product_detail_activity");
					cacheDb.save(commonVo);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// 没网且无缓存，显示无网络
				if(error != null && (error.getCause() instanceof UnknownHostException)
						&& !hasCache) {
					Intent intent = new Intent(ProductTourDetailActivty.this.context, NoNetActivity.class);
					intent.putExtra("intent", getIntent());
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Can run twice per load (cached, then network), so every section overwrites or clears its
	 * views instead of appending.
	 */
	private void bindProduct(ProductGetResult product) {
		loadNearby(product.getLongitude(), product.getLatitude());
		((ProductCommentListView)commentView).setEntityId(product.getId());
		// 商品图片
		String url = CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(),720F, 405F);
		
		ImageLoader.getInstance().displayImage(//
				url, //
				bannerImage, //
				options);

		// 商品名称
		productName.setText(product.getProduct_name() == null ? "" : product.getProduct_name());

		// Uses the first SKU and its first detail, so both lists must be non-empty.
		ProductSku sku = product.getSkus().get(0);
		
		SkuDetail skuDetail = sku.getDetails().get(0);
		
		// SKUs that need a reservation get the green background and a pre-sale label; the rest get
		// the default label by passing null.
		if(sku.getIs_need_reserve() == 1) {
			orderButton.setBackgroundResource(R.drawable.btn_login_click_green_drawable);
			// 预订按钮
			CommonUtils.updateBookButton(orderButton, sku.isSalable(), false, "    预售    ");
		}else {
			// 预订按钮
			CommonUtils.updateBookButton(orderButton, sku.isSalable(), false, null);
		}
		
		// 标签
		if(product.getTags() == null) {
			tagsLayout.setVisibility(View.GONE);
		}else {
			tagsLayout.setVisibility(View.VISIBLE);
			tagsLayout.removeAllViews();
			
			// Tags are comma-separated and only the first three are shown, so "a,b,c,d" shows a, b
			// and c; an empty string still yields one empty tag.
			String[] tags = product.getTags().split(",");
			for (int i = 0; i < tags.length; i++) {
				if(i >= 3) {
					break;
				}
				TextView tagView = new TextView(this);
				LinearLayout.LayoutParams params = 
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				tagView.setLayoutParams(params);
				tagView.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
				tagView.setText(tags[i]);
				
				tagsLayout.addView(tagView);
			}
		}
		
		// 商家地址
		supplierAddressButton.setText(product.getMerchant_address() == null ? "" : product.getMerchant_address());
		phoneButton.setText(product.getMerchant_mobile() == null ? "" : product.getMerchant_mobile());
		
		String featureHtml=product.getProduct_feature();
		
		// 产品特色
		featureWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{//
				featureHtml}),
				"text/html", "UTF-8", 
				null);

		// 销售价
		BigDecimal salePrice = sku.getSale_price();
		// A null price hides the currency icon and shows the no-price text instead of a number.
		if(salePrice == null) {
			singleDetailView.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
			salePriceText.setText(getResources().getString(R.string.product_no_price));
		}else {
			singleDetailView.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
			salePriceText.setText(salePrice.toString());
		}
		
		// 出发地
		String departCity = sku.getDepart_city();
		if (departCity != null) {
			// Every "市" becomes "出发", so "北京市" shows as "北京出发"; a null city leaves the view's
			// existing text.
			String tempCity = departCity.replaceAll("市", "出发");
			typeText.setText(tempCity);
		}

		
		// Logged-in VIPs use the VIP limit, other logged-in users the member limit, and logged-out
		// users see the VIP limit.
		int coinLimit = 0;
		if(ApplicationWeekend.isLogin(context)) {
			if(ApplicationWeekend.isVip()) {
				coinLimit = product.getVip_coin_limit();
			}else {
				coinLimit = product.getMem_coin_limit();
			}
		}else {
			coinLimit = product.getVip_coin_limit();
		}
		// 返比价
		if (coinLimit > 0) {
			coinLayout.setVisibility(View.VISIBLE);

			singleDetailView.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			singleDetailView.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
			coinNumText.setText(String.format(
					getResources().getString(R.string.detail_bi_num),
					String.valueOf(coinLimit)));
			coinMsgText.setText(String.format(
					getResources().getString(R.string.detail_bi_msg),
					String.valueOf(coinLimit)));
		} else {
			coinLayout.setVisibility(View.GONE);
			singleDetailView.findViewById(R.id.ll_coin).setVisibility(View.GONE);
		}
		
		// 产品编号
		productNoText.setText("产品编号："+ product.getProduct_no());
		
		// 出发地/集合地
		renderDepartures(product.getDeparts());
		
		// 图文详情
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Null text fields become "" before they are wrapped into an HTML page.
		String productDesc = product.getProduct_desc() == null ? ""	: product.getProduct_desc();
		
			
		// 用声明了UTF-8的html显示
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		detailWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{//
						productDesc}),
				"text/html", "UTF-8", 
				null);

		// 费用说明
		String costExplain = product.getCost_explain() == null ? ""	: product.getCost_explain();

		// 购买须知
		String buyNotice = product.getBuy_know() == null ? "" : product.getBuy_know();

		// 温馨提示
		String warmTip = product.getWarm_prompt() == null ? "" : product.getWarm_prompt();

		// Cost notes, buying notice and warm tips are joined into one page in that order and shown
		// in the collapsible notice section.
		knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		String costExpStr = //
		CommonUtils.buildHtmlPage(new String[]{costExplain, buyNotice, warmTip});
		
		knowWebView.loadDataWithBaseURL(null, costExpStr,"text/html", "UTF-8", null);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 110 with RESULT_OK refreshes the comment page.
		if(requestCode == 110 && resultCode == Activity.RESULT_OK) {
			((ProductCommentListView)commentView).refresh();
		}
	}

	/**
	 * favoriteIcon exists only after the more window has been opened; the only callers are the
	 * window setup and the favorite callback, and both run after that.
	 */
	public void setFavoriteIcon(boolean on) {
		if (on) {
			favoriteIcon.setText(context.getResources().getString(//
					R.string.ico_favorites_sel));
		} else {
			favoriteIcon.setText(context.getResources().getString(//
					R.string.ico_favorites));
		}
	}

	// 商品已下架状态处理
	private void showProductOffShelf() {
		// Hides the main content and the right button and shows the off-shelf panel; the pager and
		// its other pages stay in place.
		setTitle("无产品");
		setRight1Button(false);
		singleDetailView.findViewById(R.id.rl_product_single_detail).setVisibility(View.GONE);
		singleDetailView.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads the intent and opens the cache off the UI thread, then builds the views and starts
	 * loading on the UI thread.
	 */
	class PrepareTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			dataLoaded = true;
			productId = getIntent().getLongExtra("productId", 0L);
			noCache = getIntent().getBooleanExtra("no_cache", false);
			
			// The DAO is constructed in the background so that opening the database does not block
			// the UI thread.
			cacheDb = new CommonDao(context);
			
			// Both query maps are filled here, once, before any cache lookup uses them.
			detailQuery.put("aty", "product_detail_activity");
			detailQuery.put("data_id", productId);
			
			nearbyQuery.put("aty", "product_detail_activity");
			nearbyQuery.put("refrence_id", productId);
			nearbyQuery.put("data_type","product_near_by");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// initViews must come first because loadProductDetail can bind views as soon as its
			// request starts.
			initViews();
			loadProductDetail();
		}
		
	}
	
}
