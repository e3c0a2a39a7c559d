/*
 * Shows one product's detail screen as three swipeable pages: purchase info, an HTML description
 * and a comment list, chosen by tab labels or by swiping. On first resume a background task reads
 * the product id and cache flag from the launching intent and builds the cache query keys. Back on
 * the UI thread it builds the views and starts loading. Loading shows any cached product JSON when
 * the request starts, then rebinds from the server response and rewrites the cache. A response
 * without product data switches to the off-shelf panel. Binding also loads up to four nearby
 * products and fills the SKU groups, and one shared click listener handles tabs, the popup menu,
 * suppliers and ordering.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单行程产品详情
 */
public class ProductSimpleDetailActivity extends ShareDetailActivity {
	/**
	 * Entity type passed to the comment page together with the product id so it loads comments for
	 * this product.
	 */
	private static final long COMMENT_ENTITY_TYPE = StateConst.CommentEntityType.PRODUCT.getValue();
	// 产品信息
	private ProductGetResult product;
	/**
	 * Read from the "productId" intent extra in LoadTask and defaults to 0 when the extra is
	 * missing; it keys both cache queries and the request.
	 */
	private long productId;
	/**
	 * Set in loadProductDetail only when cached JSON parsed to a non-null product; it decides
	 * whether onStart binds early and whether an unknown-host failure leaves the screen.
	 */
	private boolean hasCache;
	/**
	 * From the "no_cache" extra; when true the cached product is neither read nor saved, though a
	 * successful response still deletes matching rows.
	 */
	private boolean noCache;

	// 全部视图控件
	private View knowPage, detailPage, commentPage;
	private LinearLayout topLayout;
	private ViewPager pager;
	private View topProductLine, topDetailLine, topCommentLine;
	private TextView topProductText, topDetailText, topCommentText;
	/**
	 * Set in onResume so the load task runs once per activity instance, not again on every return
	 * to the foreground.
	 */
	private boolean loaded;
	// 产品基本信息
	private ImageView bannerImage;
	private TextView nameText;
	private LinearLayout tagsLayout;
	private RelativeLayout supplierLayout;
	private LinearLayout featureLayout;
	private WebView featureWebView;
	private WebView knowWebView;
	private WebView detailWebView;

	private TextView priceText;
	private TextView baseTypeText;
	private TextView productNoText;
	private MyListView nearbyListView;
	private NearbyProductAdapter nearbyAdapter;
	// 购买须知
	private MyTextView knowIcon;
	private MyTextView featureIcon;
	private LinearLayout knowLayout;
	private RelativeLayout knowItemLayout;
	private LinearLayout skuGroupLayout;

	// 收藏弹出窗
	private LTriangleWindow moreWindow;
	private MyTextView favoriteIcon;
	private ClickListener clickListener;
	private CommonDao commonDao;

	private LinearLayout nearbyLayout;
	private ScrollView scrollView;
	private TextView tipsText;
	/**
	 * Suppliers keyed by merchant id, rebuilt by fillSkuGroups and passed whole to the supplier
	 * screen; the first SKU detail seen for a merchant wins.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long, SkuDetail> suppliers = new HashMap<Long, SkuDetail>();
	// 附近
	private List<ProductsResult> nearbyProducts = new ArrayList<ProductsResult>();
	// 缓存参数
	private Map<String, Object> cacheQueryParams = new HashMap<String, Object>();
	/**
	 * Key columns for the cached nearby list: activity tag, this product id as reference and the
	 * nearby data type; filled in LoadTask before any load.
	 */
	private Map<String, Object> nearbyQueryParams = new HashMap<String, Object>();

	@SuppressLint("UseSparseArrays")
	private Map<String, Integer> tabIndexes = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class is set up before the layout is set, and views are looked up later in
		// initViews once LoadTask finishes.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail_new);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set here on the UI thread before execute, so a second onResume before the
		// task ends cannot start another load.
		if (!loaded) {
			loaded = true;
			new LoadTask().execute();
		}
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void initViews() {
		// Replaces the top bar with the three tab labels; clickListener must already exist here,
		// which LoadTask guarantees by creating it before this runs.
		View tv = replaceTop(R.layout.view_product_top);
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_till));
		setRight1Button(clickListener);
		topProductText = (TextView) tv.findViewById(R.id.tv_top_product);
		topDetailText = (TextView) tv.findViewById(R.id.tv_top_detail);
		topCommentText = (TextView) tv.findViewById(R.id.tv_top_comment);
		topProductLine = tv.findViewById(R.id.v_top_product);
		topDetailLine = tv.findViewById(R.id.v_top_detail);
		topCommentLine = tv.findViewById(R.id.v_top_comment);
		topProductText.setOnClickListener(clickListener);
		topDetailText.setOnClickListener(clickListener);
		topCommentText.setOnClickListener(clickListener);

		// The underline views and labels are kept in the same order as the pages so
		// PageChangeListener can highlight entry i for page i.
		List<View> viewLines = new ArrayList<View>();
		viewLines.add(topProductLine);
		viewLines.add(topDetailLine);
		viewLines.add(topCommentLine);
		List<TextView> textViews = new ArrayList<TextView>();
		textViews.add(topProductText);
		textViews.add(topDetailText);
		textViews.add(topCommentText);
		// 初始化
		knowPage = getLayoutInflater().inflate(R.layout.activity_product_simple_detail, null);
		detailPage = getLayoutInflater().inflate(R.layout.view_product_detail, null);
		// The comment page first gets the intent's product id; bindProduct later resets its id
		// from the loaded product.
		commentPage = new ProductCommentListView(this);
		((ProductCommentListView) commentPage).setEntity(productId, COMMENT_ENTITY_TYPE);
		// 产品详情
		detailWebView = (WebView) detailPage.findViewById(R.id.wv_product_detail);
		// 购买须知
		knowWebView = (WebView) knowPage.findViewById(R.id.wv_product_know);
		knowItemLayout = (RelativeLayout) knowPage.findViewById(R.id.rl_know);
		knowItemLayout.setOnClickListener(clickListener);

		knowLayout = (LinearLayout) knowPage.findViewById(R.id.ll_know);
		knowIcon = (MyTextView) knowPage.findViewById(R.id.tv_ico_know);

		pager = (ViewPager) findViewById(R.id.viewpager);
		// Page order 0, 1, 2 must match the indexes used by the tab clicks in ClickListener.
		List<View> views = new ArrayList<View>();
		views.add(knowPage);
		views.add(detailPage);
		views.add(commentPage);
		pager.setAdapter(new PagerViewAdapter(views));
		// A limit of 3 with only three pages keeps every page alive, so WebView content and the
		// comment list survive swiping.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new PageChangeListener(this, viewLines, textViews));

		topLayout = (LinearLayout) knowPage.findViewById(R.id.layout_product_top);
		bannerImage = (ImageView) topLayout.findViewById(R.id.iv_banner);
		// Only the second entry of the result is used, as the banner height; the 720 by 405 pair
		// is the same size bindProduct asks for in the banner URL.
		int[] ints = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 405);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
		params.height = ints[1];
		bannerImage.setLayoutParams(params);
		nameText = (TextView) knowPage.findViewById(R.id.tv_product_name);
		tagsLayout = (LinearLayout) knowPage.findViewById(R.id.ll_tags);
		priceText = (TextView) knowPage.findViewById(R.id.tv_sale_price);

		baseTypeText = (TextView) knowPage.findViewById(R.id.tv_base_type);
		skuGroupLayout = (LinearLayout) knowPage.findViewById(R.id.ll_sku_group);

		MyTextView tv2 = (MyTextView) knowPage.findViewById(R.id.tv_ico_flag);
		tv2.setText(getResources().getString(R.string.ico_ticket));
		knowPage.findViewById(R.id.ll2).setVisibility(View.GONE);

		baseTypeText.setText("推荐");

		productNoText = (TextView) topLayout.findViewById(R.id.tv_product_no);
		productNoText.bringToFront();

		supplierLayout = (RelativeLayout) knowPage.findViewById(R.id.rl_supplier_info);
		supplierLayout.setOnClickListener(clickListener);

		featureLayout = (LinearLayout) knowPage.findViewById(R.id.ll_feature);
		featureIcon = (MyTextView) knowPage.findViewById(R.id.tv_feature_ico);
		featureIcon.setText(getResources().getString(R.string.ico_zan) + " 悦行推荐");
		// This WebView is created in code rather than found in the layout, and is added full width
		// with wrapping height so its HTML decides its size.
		featureWebView = new WebView(context);
		featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		featureWebView.setHorizontalScrollBarEnabled(false);
		featureWebView.setVerticalScrollBarEnabled(false);
		featureLayout.addView(featureWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		nearbyLayout = (LinearLayout) knowPage.findViewById(R.id.ll_near_by);
		nearbyListView = (MyListView) knowPage.findViewById(R.id.lv_nearby_product);
		nearbyListView.setOnItemClickListener(new NearbyItemClickListener());
		// The adapter holds the nearbyProducts list itself, so loadNearby changes that list in
		// place and only notifies the adapter.
		nearbyAdapter = new NearbyProductAdapter(this, nearbyProducts, ImageLoader.getInstance(), options,
				nearbyLayout);
		nearbyListView.setAdapter(nearbyAdapter);

		scrollView = (ScrollView) knowPage.findViewById(R.id.sv_detail);
		tipsText = (TextView) knowPage.findViewById(R.id.tv_product_tips);
	}

	@SuppressLint("InflateParams")
	private void fillSkuGroups(ProductGetResult product) {
		skuGroupLayout.removeAllViews();
		suppliers.clear();
		// Groups are walked by index with valueAt, so rows follow the array's key order rather
		// than any group id.
		SparseArray<List<ProductSku>> packageCnts = product.getSkuByGroup();
		for (int i = 0; i < packageCnts.size(); i++) {
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.view_package_sku_group, skuGroupLayout, false);
			TextView groupNameText = (TextView) layout.findViewById(R.id.tv_group_name);
			LinearLayout linAll = (LinearLayout) layout.findViewById(R.id.ll_item_package);

			List<ProductSku> pkInstList = packageCnts.valueAt(i);
			for (int j = 0; j < pkInstList.size(); j++) {
				ProductSku productSku = pkInstList.get(j);
				if (j == 0)
					groupNameText.setText(productSku.getGroup_name());
				SkuDetail skuDetail = null;
				if (productSku.getDetails() != null && productSku.getDetails().size() > 0) {
					skuDetail = productSku.getDetails().get(0);
				}
				// This priceText is a local for the row and hides the field of the same name; the
				// product-level price after the loop goes to the field.
				View view = LayoutInflater.from(context).inflate(R.layout.item_simple_view, null);
				TextView priceText = (TextView) view.findViewById(R.id.tv_package_sale_price);
				TextView packageNo = (TextView) view.findViewById(R.id.tv_package_no);
				TextView skuNameText = (TextView) view.findViewById(R.id.tv_name);
				Button orderBtn = (Button) view.findViewById(R.id.btn_item_order);
				// 预定
				if (productSku.getIs_need_reserve() == 1) {
					orderBtn.setBackgroundResource(R.drawable.btn_login_click_green_drawable);
					CommonUtils.updateBookButton(orderBtn, productSku.isSalable(), false, "    预售    ");
				} else {
					CommonUtils.updateBookButton(orderBtn, productSku.isSalable(), false, null);
				}
				// The SKU is stored as the tag so the shared listener can tell which row's button
				// was pressed.
				orderBtn.setTag(productSku);
				orderBtn.setOnClickListener(clickListener);
				if (skuDetail != null
						&& !suppliers.containsKey(Long.valueOf(skuDetail.getMerchant_id()))) {
					suppliers.put(Long.valueOf(skuDetail.getMerchant_id()), skuDetail);
				}
				// Rows are labelled by position: j = 0 gives "产品A", j = 1 gives "产品B".
				packageNo.setText("产品" + ((char) (65 + j)));
				BigDecimal salePrice = productSku.getSale_price();
				// With no sale price the currency icon is hidden and the no-price text is shown
				// instead of a number.
				if (salePrice == null) {
					view.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
					priceText.setText(getResources().getString(R.string.product_no_price));
				} else {
					view.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
					priceText.setText(salePrice.toString());
				}
				skuNameText.setText(productSku.getSku_name() == null ? "" : productSku.getSku_name());
				linAll.addView(view, j);
			}
			skuGroupLayout.addView(layout);
		}
		// The headline price on the info page comes from the product, not from any SKU.
		BigDecimal salePrice = product.getSale_price();
		if (salePrice == null) {
			knowPage.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
			priceText.setText(getResources().getString(R.string.product_no_price));
		} else {
			knowPage.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
			priceText.setText(salePrice.toString());
		}
	}

	/**
	 * Shows the cached nearby list at once, then refreshes it from the server if the product has
	 * coordinates.
	 */
	private void loadNearby(String lng, String lat) {
		// 加载缓存
		List<CommonVo> list = commonDao.findByColumns(nearbyQueryParams);
		if (list != null && list.size() > 0) {
			String data = list.get(0).getData();
			if (data != null) {
				RestResult<List<ProductsResult>> result = JsonHelper.fromJsonType(data,
						new TypeToken<RestResult<List<ProductsResult>>>() {
						}.getType());
				if (result != null && result.isSucceed()) {
					nearbyProducts.clear();
					List<ProductsResult> list1 = result.getData();
					if (list1 != null) {
						nearbyProducts.addAll(list1);
					}
					nearbyAdapter.notifyDataSetChanged();
					scrollView.smoothScrollTo(0, 0);
				}
			}
		}
		// Without both coordinates only the cached list, if any, is shown and no request is sent.
		if (TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat)) {
			return;
		}
		// 加载远程数据
		Request_Params params = new Request_Params(true);
		// Requests the first page of four products near the product's own coordinates.
		params.put("page_no", "1");
		params.put("page_size", "4");
		params.put("longitude", lng);
		params.put("latitude", lat);
		ApiClient.post(this, AppConfig.productListUrl, params, new JsonResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				// Old rows are deleted before the response is parsed, so a response that fails to
				// parse or reports failure leaves no cached nearby list.
				commonDao.deleteByColumns(nearbyQueryParams);
				RestResult<List<ProductsResult>> result = JsonHelper.fromJsonType(arg0,
						new TypeToken<RestResult<List<ProductsResult>>>() {
						}.getType());
				if (result != null && result.isSucceed()) {
					nearbyProducts.clear();
					List<ProductsResult> list = result.getData();
					if (list != null) {
						nearbyProducts.addAll(list);
					}
					// The raw response text is stored, not the parsed list, so the cache path
					// above can parse it the same way.
					CommonVo commonVo = new CommonVo();
					commonVo.setAty("product_detail_activity");
					commonVo.setData(arg0);
					commonVo.setRefrence_id(productId);
					commonVo.setData_type("product_near_by");
					commonDao.save(commonVo);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the list is redrawn and scrolled to the top
				// either way.
				nearbyAdapter.notifyDataSetChanged();
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the comment list is reloaded.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			((ProductCommentListView) commentPage).refresh();
		}
	}

	/**
	 * The cached product is read synchronously before the request; it is bound in onStart so the
	 * screen fills before the network answers.
	 */
	private void loadProductDetail() {
		hasCache = false;
		if (!noCache) {
			List<CommonVo> list = commonDao.findByColumns(cacheQueryParams);
			if (list != null && list.size() > 0) {
				String jsonStr = list.get(0).getData();
				RestResult<ProductGetResult> result = JsonHelper.fromJsonType(jsonStr,
						new TypeToken<RestResult<ProductGetResult>>() {
						}.getType());
				if (result != null) {
					product = result.getData();
					if (product != null) {
						hasCache = true;
					}
				}
			}
		}
		// 拼装请求Url参数
		Request_Params params = new Request_Params(true);
		// The session id is added only for a logged-in user.
		params.put("id", String.valueOf(productId));
		// 用户登录有信息
		if (ApplicationWeekend.isLogin(this)) {
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		ApiClient.post(context, AppConfig.productGetUrl, params, new JsonResponseHandler(
				(Activity) context, true) {
			@Override
			public void onStart() {
				super.onStart();
				// Binds the cached copy when the request starts; onSuccess may bind again with
				// fresh data.
				if (hasCache) {
					bindProduct(product);
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				super.onSuccess(arg0, arg1, arg2);
				// Cache rows for this product are cleared on any successful HTTP response, even
				// when noCache is set or the body holds no product.
				commonDao.deleteByColumns(cacheQueryParams);
				RestResult<ProductGetResult> result = JsonHelper.fromJsonType(arg2,
						new TypeToken<RestResult<ProductGetResult>>() {
						}.getType());
				// The assignment keeps the fresh product in the shared field used by the click
				// handlers; a failed or empty result shows the off-shelf panel instead.
				if (result != null && result.isSucceed() && (product = result.getData()) != null) {
					bindProduct(product);
					if (!noCache) {
						// 缓存产品信息
						CommonVo commonVo = new CommonVo();
						commonVo.setData_id(productId);
						commonVo.setData(arg2);
						commonVo.setAty("product_detail_activity");
						commonDao.save(commonVo);
					}
				} else {
					showOffShelf();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				// Only an unknown-host cause is handled; with no cached product the no-network
				// screen opens with the original intent and this activity closes.
				if (arg0 != null && arg0.getCause() instanceof UnknownHostException) {
					if (!hasCache) {
						Intent data = new Intent(context, NoNetActivity.class);
						data.putExtra("intent", getIntent());
						startActivity(data);
						finish();
					}
				}
			}

		});
	}

	/**
	 * Called from onStart with the cached product and again from onSuccess, so every step resets
	 * what it sets and does not add to it.
	 */
	private void bindProduct(ProductGetResult product) {
		// 加载附近
		loadNearby(product.getLongitude(), product.getLatitude());
		((ProductCommentListView) commentPage).setEntityId(product.getId());
		// 设置banner
		String bannerUrl = CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(), 720.0F, 405.0F);
		// The image is requested at the 720 by 405 size, matching the banner height set in
		// initViews.
		ImageLoader.getInstance().displayImage(bannerUrl, bannerImage, options);
		// 标题
		nameText.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
		// 标签
		if (product.getTags() == null) {
			tagsLayout.setVisibility(View.GONE);
		} else {
			tagsLayout.setVisibility(View.VISIBLE);
			tagsLayout.removeAllViews();
			String[] tags = product.getTags().split(",");
			// At most three tags are shown: "a,b,c,d" gives a, b and c, each with a 10 px right
			// margin.
			for (int i = 0; i < tags.length && i < 3; i++) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 10, 0);
				tv.setLayoutParams(lp);
				tv.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
				tv.setText(tags[i]);
				tagsLayout.addView(tv);
			}
		}
		// 编码
		productNoText.setText("产品编号：" + product.getProduct_no());
		// 可抵
		TextView biNumText = (TextView) knowPage.findViewById(R.id.tv_bi_num);
		TextView biMsgText = (TextView) knowPage.findViewById(R.id.tv_bi_msg);
		LinearLayout canUseLayout = (LinearLayout) knowPage.findViewById(R.id.ll_can_use_coin);
		// Logged-in users get the VIP or member limit by status; a guest sees the VIP limit. With
		// VIP 50 and member 20, a guest and a VIP see 50, a member 20.
		int coinLimit = 0;
		if (ApplicationWeekend.isLogin(context)) {
			if (ApplicationWeekend.isVip()) {
				coinLimit = product.getVip_coin_limit();
			} else {
				coinLimit = product.getMem_coin_limit();
			}
		} else {
			coinLimit = product.getVip_coin_limit();
		}
		// A positive limit shows the coin row with the limit put into both format strings; the
		// seckill row stays hidden in both branches.
		if (coinLimit > 0) {
			canUseLayout.setVisibility(View.VISIBLE);
			knowPage.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			knowPage.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
			biNumText.setText(String.format(getResources().getString(R.string.detail_bi_num),
					String.valueOf(coinLimit)));
			biMsgText.setText(String.format(getResources().getString(R.string.detail_bi_msg),
					String.valueOf(coinLimit)));
		} else {
			canUseLayout.setVisibility(View.GONE);
			knowPage.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			knowPage.findViewById(R.id.ll_coin).setVisibility(View.GONE);
		}
		String feature = product.getProduct_feature();
		// Despite its name this holds the HTML page built from the feature text and is loaded as
		// text/html.
		String base64 = CommonUtils.buildHtmlPage(new String[] { feature });
		featureWebView.loadDataWithBaseURL(null, base64, "text/html", "UTF-8", null);
		// 各分组信息
		fillSkuGroups(product);
		// 产品详情
		String desc = (product.getProduct_desc() == null) ? "" : product.getProduct_desc();
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		detailWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[] { desc }), "text/html", "UTF-8",
				null);
		// 购买须知
		String costExplain = (product.getCost_explain() == null) ? "" : product.getCost_explain();
		String buyKnow = (product.getBuy_know() == null) ? "" : product.getBuy_know();
		String warmPrompt = (product.getWarm_prompt() == null) ? "" : product.getWarm_prompt();
		knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The three notice sections go into one page in this order, and each null section becomes
		// an empty string.
		knowWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[] { costExplain, buyKnow, warmPrompt }),
				"text/html", "UTF-8", null);
	}

	/**
	 * favoriteIcon exists only after the popup is first built in ClickListener, so this must not
	 * run before that.
	 */
	public void setFavoriteIcon(boolean isFavorite) {
		if (isFavorite) {
			favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
		} else {
			favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
		}
	}

	/**
	 * Hides the main scroll area and the popup button and shows the off-shelf panel on the info
	 * page.
	 */
	private void showOffShelf() {
		setTitle("无产品");
		setRight1Button(false);
		scrollView.setVisibility(View.GONE);
		knowPage.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}

	class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and only reads intent extras and fills fields; all view work
			// waits for onPostExecute.
			loaded = true;
			// 初始化参数
			productId = getIntent().getLongExtra("productId", 0);
			noCache = getIntent().getBooleanExtra("no_cache", false);
			clickListener = new ClickListener();
			commonDao = new CommonDao(context);
			// Must match the columns set when the product is saved in loadProductDetail: activity
			// tag and data_id.
			cacheQueryParams.put("aty", "product_detail_activity");
			cacheQueryParams.put("data_id", productId);
			nearbyQueryParams.put("aty", "product_detail_activity");
			nearbyQueryParams.put("refrence_id", productId);
			nearbyQueryParams.put("data_type", "product_near_by");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Views must exist before loading, because the cached product is bound from the
			// request's onStart.
			initViews();
			loadProductDetail();
		}
	}

	/**
	 * 点击事件
	 */
	class ClickListener implements View.OnClickListener {
		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_top_product:
				// Indexes 0 to 2 follow the page order set in initViews.
				pager.setCurrentItem(0);
				break;
			case R.id.tv_top_detail:
				pager.setCurrentItem(1);
				break;
			case R.id.tv_top_comment:
				pager.setCurrentItem(2);
				break;
			case R.id.rl_know:
				// Toggles the notice section and flips the arrow icon to match its new state.
				if (knowLayout.getVisibility() == View.GONE) {
					knowLayout.setVisibility(View.VISIBLE);
					knowIcon.setText(getResources().getString(R.string.ico_arrows_up));
				} else {
					knowLayout.setVisibility(View.GONE);
					knowIcon.setText(getResources().getString(R.string.ico_arrows_down));
				}
				break;
			case R.id.btn_right1:
				// Ignored until a product is loaded, since the popup's favorite state is read from
				// it.
				if (product == null) {
					return;
				}
				// The popup is built once and reused; its favorite icon starts from the product's
				// state and is kept current by setFavoriteIcon.
				if (moreWindow == null) {
					moreWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(
							R.layout.lvtrianglewindow, null);
					moreWindow.setRadio(5);
					moreWindow.setPad(10);
					favoriteIcon = (MyTextView) moreWindow.findViewById(R.id.tv_favorites);
					favoriteIcon.setOnClickListener(this);
					moreWindow.findViewById(R.id.tv_share).setOnClickListener(this);
					setFavoriteIcon(product.getIs_favored() == 1);
				}
				moreWindow.attachToAnchor(v);
				break;
			case R.id.tv_favorites:
				// A guest is sent to login with flag 200; otherwise the current state is toggled
				// and a success updates the icon, the product, listeners on the bus and the cached
				// JSON on a background thread.
				if (!ApplicationWeekend.isLogin(context)) {
					Intent data = new Intent();
					data.setClass(context, LoginActivity.class);
					data.putExtra("trunFlag", 200);
					startActivity(data);
				} else {
					FavoriteUtils.toggleFavorite(product.getIs_favored() == 1,
							Long.toString(productId), context, new FavoriteUtils.FavoriteListener() {
								@Override
								public void onFavoriteChanged(boolean success, boolean isFavored) {
									if (success) {
										setFavoriteIcon(isFavored);
										product.setIs_favored(isFavored ? 1 : 0);
										// 发送全局变更事件
										BusEvent.FavorEvent favorEvent = new BusEvent.FavorEvent();
										favorEvent.setAdd(isFavored);
										favorEvent.setProductId(productId);
										Bus.getDefault().post(favorEvent);
										new Thread(new CommonVoUpdateTask(product, commonDao,
												cacheQueryParams)).start();
									}
								}
							});
				}
				// Runs after either branch, so the popup closes and the top-right icon resets even
				// while a toggle is still pending.
				if (moreWindow != null) {
					moreWindow.dismissPopup();
				}
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
			case R.id.tv_share:
				if (product == null) {
					return;
				}
				// The share URL is formatted from the product's base type and id, with its name,
				// feature text and logo as content.
				rightIconRes = R.string.ico_till;
				share(String.format(AppConfig.detailUrlFormat, product.getBase_type(),
						product.getId()), product.getProduct_name(), product.getProduct_feature(),
						product.getLogo_rsurl());
				if (moreWindow != null) {
					moreWindow.dismissPopup();
				}
				break;
			case R.id.rl_supplier_info:
				Intent supplierIntent = new Intent();
				supplierIntent.setClass(ProductSimpleDetailActivity.this,
						SupplierInfoActivity.class);
				// Passes the whole supplier map built by fillSkuGroups; it is cast to Serializable
				// as a HashMap.
				supplierIntent.putExtra("all_supplier", (Serializable) suppliers);
				startActivity(supplierIntent);
				break;
			case R.id.btn_item_order:
				// The tag set in fillSkuGroups identifies the SKU; "hotel" as base type tells the
				// order screen to use hotel mode.
				ProductSku productSku = (ProductSku) v.getTag();
				if (productSku == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(ProductSimpleDetailActivity.this, ProductSingleOrderActivty.class);
				intent.putExtra("sku_id", productSku.getId());
				intent.putExtra("is_hotel", "hotel".equals(product.getBase_type()));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
