/*
 * Shows a product detail screen built from three swipeable pages (info, rich-text detail,
 * comments) plus a popup menu for favoriting and sharing. onResume starts LoadDataTask once. Its
 * background step reads the intent extras and prepares the cache DAO and its lookup columns, and
 * its UI-thread step runs initViews and then loadProduct. loadProduct shows a cached JSON response
 * for the product id when the request starts, then replaces it with the server response and
 * rewrites the cache. ClickListener is shared by the tabs, buttons and popup items, and most of
 * its actions need product to be non-null.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.task.CommonVoUpdateTask;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品详情
 */
public class ProductCardDetailActivity extends ShareDetailActivity {
	/**
	 * Set on the first onResume so that later resumes do not start another load.
	 */
	private boolean loaded;
	/**
	 * Created inside LoadDataTask, before initViews registers it on the views, so initViews must
	 * not run before that task.
	 */
	private ClickListener clickListener;
	private ImageView bannerView;
	private LinearLayout topLayout;
	private TextView productNoView;
	private MyTextView flagView, favoritesView;
	/**
	 * Built lazily on the first right-button click and reused afterwards, so its favorite icon is
	 * set only once and later changes come from the favorite callback.
	 */
	private LTriangleWindow popupWindow;
	private TextView productNameView;

	private Button orderButton, serviceButton;
	private WebView knowWebView;
	private TextView biNumView, biMsgView;
	private TextView salePriceView, baseTypeView;
	private WebView detailWebView;
	private ViewPager pager;
	private WebView featureWebView;

	private TextView productTab, detailTab, commentTab;
	private View productTabIndicator, detailTabIndicator, commentTabIndicator;

	/**
	 * The last product bound, from either the cache or the server; it stays null until one of them
	 * yields data, and the click handlers check it.
	 */
	private ProductGetResult product;
	/**
	 * True only when the cached row parsed to a non-null product. It decides whether onStart binds
	 * early and whether an unknown-host failure leaves for NoNetActivity.
	 */
	private boolean cached;
	private LinearLayout coinLayout;
	private LinearLayout tagsLayout;

	/**
	 * Passed to the comment list together with the product id so that comments are loaded for this
	 * entity kind.
	 */
	private static final long productEntityType = StateConst.CommentEntityType.PRODUCT.getValue();// 评论类型为产品

	/**
	 * Read from the "productId" extra, and 0 when the extra is absent.
	 */
	private long productId;
	/**
	 * From the "no_cache" extra. When true, the cache is neither read nor saved, but a successful
	 * response still deletes the stored row.
	 */
	private boolean noCache;

	private CommonDao cacheDb;
	/**
	 * Column filter (aty, data_id) shared by the cache lookup, the delete on success and
	 * CommonVoUpdateTask after a favorite change.
	 */
	private Map<String, Object> cacheParams = new HashMap<String, Object>();
	private View infoPage, detailPage, commentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail_new);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			loaded = true;
			new LoadDataTask().execute();
		}
	}

	private void initViews() {
		// 设置自定义标题
		View customTitle = replaceTop(R.layout.view_product_top);
		// The right title button shows the ico_till icon and opens the favorite/share popup
		// through clickListener.
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_till));
		setRight1Button(clickListener);

		productTab = (TextView) customTitle.findViewById(R.id.tv_top_product);
		detailTab = (TextView) customTitle.findViewById(R.id.tv_top_detail);
		commentTab = (TextView) customTitle.findViewById(R.id.tv_top_comment);
		productTabIndicator = customTitle.findViewById(R.id.v_top_product);
		detailTabIndicator = customTitle.findViewById(R.id.v_top_detail);
		commentTabIndicator = customTitle.findViewById(R.id.v_top_comment);
		productTab.setOnClickListener(clickListener);
		detailTab.setOnClickListener(clickListener);
		commentTab.setOnClickListener(clickListener);

		List<View> indicators = new ArrayList<View>();
		indicators.add(productTabIndicator);
		indicators.add(detailTabIndicator);
		indicators.add(commentTabIndicator);
		List<TextView> tabs = new ArrayList<TextView>();
		tabs.add(productTab);
		tabs.add(detailTab);
		tabs.add(commentTab);

		LayoutInflater inflater = getLayoutInflater();
		infoPage = inflater.inflate(R.layout.activity_product_card_detail, null);
		detailPage = inflater.inflate(R.layout.view_product_detail, null);
		// Created with the intent's productId; bindProduct later resets the entity id from the
		// server's product id.
		commentPage = new ProductCommentListView(this);
		((ProductCommentListView) commentPage).setEntity(productId, productEntityType);
		detailWebView = (WebView) detailPage.findViewById(R.id.wv_product_detail);

		pager = (ViewPager) findViewById(R.id.viewpager);
		List<View> pages = new ArrayList<View>();
		pages.add(infoPage);
		pages.add(detailPage);
		pages.add(commentPage);

		pager.setAdapter(new PagerViewAdapter(pages));
		// A limit of 3 keeps all three pages alive, so views bound once by bindProduct are not
		// destroyed while swiping.
		pager.setOffscreenPageLimit(3);
		// The indicator and tab lists are in page order, matching the indices 0, 1 and 2 that the
		// tab clicks pass to setCurrentItem.
		pager.setOnPageChangeListener(new PageChangeListener(this, indicators, tabs));

		orderButton = (Button) infoPage.findViewById(R.id.btn_order);
		orderButton.setOnClickListener(clickListener);

		// 标题图片
		topLayout = (LinearLayout) infoPage.findViewById(R.id.layout_product_top);
		bannerView = (ImageView) topLayout.findViewById(R.id.iv_banner);
		RelativeLayout.LayoutParams layoutParams = null;
		int[] trueSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 405); // 按照商品banner图片的比例重新计算布局高度
		layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		layoutParams.height = trueSize[1];
		bannerView.setLayoutParams(layoutParams);

		// 标题下
		productNameView = (TextView) infoPage.findViewById(R.id.tv_product_name);
		tagsLayout = (LinearLayout) infoPage.findViewById(R.id.ll_tags);
		salePriceView = (TextView) infoPage.findViewById(R.id.tv_sale_price);
		biNumView = (TextView) infoPage.findViewById(R.id.tv_bi_num);
		biMsgView = (TextView) infoPage.findViewById(R.id.tv_bi_msg);
		coinLayout = (LinearLayout) infoPage.findViewById(R.id.ll_can_use_coin);
		serviceButton = (Button) infoPage.findViewById(R.id.btn_service);
		serviceButton.setOnClickListener(clickListener);

		knowWebView = (WebView) infoPage.findViewById(R.id.tv_know);
		topLayout.findViewById(R.id.ll2).setVisibility(View.GONE);
		flagView = (MyTextView) topLayout.findViewById(R.id.tv_ico_flag);
		baseTypeView = (TextView) infoPage.findViewById(R.id.tv_base_type);
		// 产品编号
		productNoView = (TextView) topLayout.findViewById(R.id.tv_product_no);
		productNoView.bringToFront();

		// 产品特色
		LinearLayout featureLayout = (LinearLayout) infoPage.findViewById(R.id.ll_feature);
		// The feature WebView is created in code and added with wrap-content height. UTF-8 is set
		// so that the HTML given to loadDataWithBaseURL renders non-ASCII text.
		featureWebView = new WebView(context);
		featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		featureWebView.setHorizontalScrollBarEnabled(false);
		featureWebView.setVerticalScrollBarEnabled(false);
		featureLayout.addView(featureWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void loadProduct() {
		// Reset on each load so that a stale flag from an earlier load cannot trigger early
		// binding.
		cached = false;
		if (!noCache) {
			// Only the first matching row is used.
			List<CommonVo> cachedResult = cacheDb.findByColumns(cacheParams);
			if (cachedResult != null && cachedResult.size() > 0) {
				CommonVo commonVo = cachedResult.get(0);
				RestResult<ProductGetResult> cachedRestResult = JsonHelper.fromJsonType(commonVo.getData(),
						new TypeToken<RestResult<ProductGetResult>>() {
						}.getType());
				// product is assigned in the condition, so a parsed result with no data leaves
				// product null and cached false.
				if (cachedRestResult != null && (product = cachedRestResult.getData()) != null) {
					cached = true;
				}
			}
		}

		Request_Params params = new Request_Params(true);
		// 查询详情
		params.put("id", String.valueOf(productId));
		// 登录了才传入参数
		if (ApplicationWeekend.isLogin(this)) {
			// The session id is sent only for logged-in users, so the server can report per-user
			// fields such as is_favored.
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		ApiClient.post(context, AppConfig.productGetUrl, params,
				new JsonResponseHandler((Activity) context, true) {
					@Override
					public void onStart() {
						super.onStart();
						// Binding the cached product when the request starts fills the screen
						// before the network answers. The server result then rebinds over it.
						if (cached) {
							bindProduct(product);
						}
					}

					@Override
					public void onSuccess(int statusCode, String responseString) {
						super.onSuccess(statusCode, responseString);
						// The stored row is removed on every successful HTTP response, before
						// parsing, so a response that fails to parse leaves no cache.
						cacheDb.deleteByColumns(cacheParams);
						RestResult<ProductGetResult> restResult = JsonHelper.fromJsonType(responseString,
								new TypeToken<RestResult<ProductGetResult>>() {
								}.getType());
						// If restResult is null or unsuccessful, product keeps its cached value.
						// If data is null, product becomes null. Both cases show the off-shelf
						// view.
						if (restResult != null && restResult.isSucceed() && (product = restResult.getData()) != null) {
							bindProduct(product);
							if (!noCache) {
								CommonVo vo = new CommonVo();
								vo.setData_id(productId);
								vo.setData(responseString);
								// This value must equal the "aty" entry in cacheParams, or later
								// lookups will not find the row.
								vo.setAty("product_detail_activity");
								cacheDb.save(vo);
							}
						} else {
							showProductOffShelf();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// 无法访问网络且没有缓存时，进入无网络界面
						if (error != null && error.getCause() instanceof UnknownHostException && !cached) {
							Intent intent = new Intent(ProductCardDetailActivity.this.context, NoNetActivity.class);
							intent.putExtra("intent", getIntent());
							startActivity(intent);
							finish();
						}
					}
				});
	}

	private void bindProduct(ProductGetResult productDetailVo) {
		// Requires at least one SKU, and only the first is used for the price, just as ordering
		// uses only the first SKU id.
		ProductSku sku = (ProductSku) productDetailVo.getSkus().get(0);
		// 预定按钮
		CommonUtils.updateBookButton(orderButton, true, false, null);
		// 评论
		((ProductCommentListView) commentPage).setEntityId(productDetailVo.getId());

		// Banner
		String imageUrl = CommonUtils.buildScaledImageUrl(productDetailVo.getBanner_rsurl(), 720f, 405f);
		ImageLoader.getInstance().displayImage(imageUrl, bannerView, options);
		// 名称
		productNameView.setText(productDetailVo.getProduct_name() == null ? "" : productDetailVo.getProduct_name());
		// 标签
		if (productDetailVo.getTags() == null) {
			tagsLayout.setVisibility(View.GONE);
		} else {
			tagsLayout.setVisibility(View.VISIBLE);
			tagsLayout.removeAllViews();
			String[] tags = productDetailVo.getTags().split(",");
			// At most three tags are shown; for example "a,b,c,d" yields labels a, b and c.
			for (int i = 0; i < tags.length && i < 3; i++) {
				TextView label = new TextView(ProductCardDetailActivity.this);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setMargins(0, 0, 10, 0);
				label.setLayoutParams(ll);
				label.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
				label.setText(tags[i]);
				tagsLayout.addView(label);
			}
		}
		// 销售价
		BigDecimal salePrice = sku.getSale_price();
		// With no sale price, the price icon is hidden and a fixed no-price string replaces the
		// number.
		if (salePrice == null) {
			infoPage.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
			salePriceView.setText(getResources().getString(R.string.product_no_price));
		} else {
			infoPage.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
			salePriceView.setText(salePrice.toString());
		}

		// 可使用的币
		int usedCoinLimit = 0;
		// Logged-out users see the VIP limit. For example, with vip 100 and member 50, a
		// logged-out user or a VIP sees 100 and a logged-in non-VIP sees 50.
		if (ApplicationWeekend.isLogin(context)) { // 登录了
			if (ApplicationWeekend.isVip()) {// vip会员
				usedCoinLimit = productDetailVo.getVip_coin_limit();
			} else {
				usedCoinLimit = productDetailVo.getMem_coin_limit();
			}
		} else {
			usedCoinLimit = productDetailVo.getVip_coin_limit();// 未登录时按vip会员
		}

		// A limit of 0 hides the whole coin section; otherwise both strings are formatted with the
		// same limit.
		if (usedCoinLimit == 0) {
			coinLayout.setVisibility(View.GONE);
		} else {
			coinLayout.setVisibility(View.VISIBLE);
			biNumView.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(usedCoinLimit)));
			biMsgView.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(usedCoinLimit)));
		}

		// Base types other than "card" and "coupon" leave the flag icon and type label as the
		// layout set them.
		if ("card".equals(productDetailVo.getBase_type())) {
			flagView.setText(getResources().getString(R.string.ico_vip2));
			baseTypeView.setText("VIP卡");
		} else if ("coupon".equals(productDetailVo.getBase_type())) {
			flagView.setText(getResources().getString(R.string.ico_ticket));
			baseTypeView.setText("代金券");
		}
		// 产品编号
		this.productNoView.setText("产品编号：" + productDetailVo.getProduct_no());
		// 产品特色
		String feature = productDetailVo.getProduct_feature();
		// Each array element becomes one section of the generated HTML page; the feature text is
		// passed as-is.
		featureWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[] { feature }), "text/html", "UTF-8", null);
		knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		String costExplain = productDetailVo.getCost_explain() == null ? "" : productDetailVo.getCost_explain();
		String buyKnow = productDetailVo.getBuy_know() == null ? "" : productDetailVo.getBuy_know();
		String warmPrompt = productDetailVo.getWarm_prompt() == null ? "" : productDetailVo.getWarm_prompt();
		// The cost explanation, purchase notes and warm prompt are combined into one page in that
		// order, with null replaced by an empty string.
		knowWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[] { costExplain, buyKnow, warmPrompt }), "text/html", "UTF-8", null);
		String description = productDetailVo.getProduct_desc() == null ? "" : productDetailVo.getProduct_desc();
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		detailWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[] { description }), "text/html", "UTF-8", null);
	}

	/**
	 * Hides the product details, shows the off-shelf placeholder and hides the right button so the
	 * favorite/share menu cannot be opened.
	 */
	private void showProductOffShelf() {
		setTitle("无产品");
		setRight1Button(false);
		infoPage.findViewById(R.id.rl_product_single_detail).setVisibility(View.GONE);
		infoPage.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 110 is a comment written from the comment list: reload it.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			((ProductCommentListView) commentPage).refresh();
		}
	}

	/**
	 * Runs once from onResume. The background step only reads extras and prepares the cache DAO
	 * and its filter, and all view work happens in onPostExecute.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loaded = true;
			clickListener = new ClickListener();
			productId = getIntent().getLongExtra("productId", 0);
			noCache = getIntent().getBooleanExtra("no_cache", false);

			cacheDb = new CommonDao(context);
			// The keys match the columns saved in onSuccess (aty and data_id), so find, delete and
			// update all target this product's row.
			cacheParams.put("aty", "product_detail_activity");
			cacheParams.put("data_id", productId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// initViews must come first because loadProduct's callbacks bind data into the views
			// it creates.
			initViews();
			loadProduct();
		}
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_order:
				// The order button works only after a product has been bound, from the cache or
				// the server.
				if (product == null) {
					ToastUtils.showToast(context, "未获取到产品详情");
					return;
				}
				intent.setClass(context, ProductCardOrderActivity.class);
				// Orders are placed for the first SKU only.
				intent.putExtra("sku_id", ((ProductSku) product.getSkus().get(0)).getId());
				startActivity(intent);
				break;
			case R.id.btn_right1:
				// The popup is built only once a product exists. The favorite icon reflects
				// is_favored at creation time and is later updated by the toggle callback.
				if (popupWindow == null) {
					if (product == null) {
						return;
					}
					popupWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.lvtrianglewindow, null);
					popupWindow.setRadio(5);
					popupWindow.setPad(10);
					// 收藏按钮
					favoritesView = (MyTextView) popupWindow.findViewById(R.id.tv_favorites);
					favoritesView.setOnClickListener(this);
					popupWindow.findViewById(R.id.tv_share).setOnClickListener(this);
					// 根据收藏状态设置图标
					favoritesView.setText((product.getIs_favored() == 1 ? context.getResources().getString(R.string.ico_favorites_sel) : context
							.getResources().getString(R.string.ico_favorites)));
				}
				popupWindow.attachToAnchor(v);
				break;
			case R.id.btn_service:// 联系客服
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:4000000000"));
				// CommonUtils.startDial is handed the dial intent to start it.
				CommonUtils.startDial(context, intent);
				break;
			case R.id.tv_favorites: // 收藏
				// Logged-out users are sent to LoginActivity with trunFlag 200 instead of
				// toggling; the popup is dismissed in either case.
				if (!ApplicationWeekend.isLogin(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 200);
					startActivity(intent);
				} else {
					// Toggles from the current is_favored state. On success it updates the icon
					// and product, posts a FavorEvent on the default bus and rewrites the cached
					// row on a new thread so that the cache matches.
					FavoriteUtils.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId), context, new FavoriteUtils.FavoriteListener() {
						@Override
						public void onFavoriteChanged(boolean success, boolean favorite) {
							if (success) {
								favoritesView.setText((favorite ? context.getResources().getString(R.string.ico_favorites_sel) : context.getResources()
										.getString(R.string.ico_favorites)));
								product.setIs_favored(favorite ? 1 : 0);
								BusEvent.FavorEvent fe = new BusEvent.FavorEvent();
								fe.setAdd(favorite);
								fe.setProductId(productId);
								Bus.getDefault().post(fe);
								new Thread(new CommonVoUpdateTask(product, cacheDb, cacheParams)).start();
							}
						}
					});
				}
				if (popupWindow != null) {
					popupWindow.dismissPopup();
				}
				// Restores the right button's ico_till icon after the popup closes.
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
			case R.id.tv_share: // 分享
				if (product == null) {
					return;
				}
				// Sets the inherited icon resource to ico_till before sharing.
				rightIconRes = R.string.ico_till;
				// The share link is built from detailUrlFormat with the base type and id, and the
				// product name, feature and logo are passed as the share content.
				share(String.format(AppConfig.detailUrlFormat, product.getBase_type(), product.getId()), product.getProduct_name(),
						product.getProduct_feature(), product.getLogo_rsurl());
				if (popupWindow != null) {
					popupWindow.dismissPopup();
				}
				break;
			// Tab clicks select pages 0, 1 and 2, matching the order of the pages list built in
			// initViews.
			case R.id.tv_top_product:
				pager.setCurrentItem(0);
				break;
			case R.id.tv_top_detail:
				pager.setCurrentItem(1);
				break;
			case R.id.tv_top_comment:
				pager.setCurrentItem(2);
				break;
			}
		}
	}
}
