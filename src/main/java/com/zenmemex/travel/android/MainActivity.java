/*
 * Builds the home screen: a pull-to-refresh product list whose header holds an auto-playing image
 * banner, a two-column content grid and four category tiles, all scoped to the city name stored in
 * preferences. Each header section and the product list first show rows cached in the local
 * database, then request the same data from the router API and hand the reply to a callback that
 * updates the view. Choosing a new city comes back through onActivityResult with code 102, which
 * calls reload to drop cached products and fetch every section again. The favorites list is passed
 * to the screens this one opens and is edited in place when a result with code 103 reports a
 * favorite change.
 */
package com.zenmemex.travel.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.j256.ormlite.table.TableUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.FilterActivity;
import com.zenmemex.travel.android.activity.GridContentActivity;
import com.zenmemex.travel.android.activity.ProductHotelDetailActivty;
import com.zenmemex.travel.android.activity.ProductPackageDetailActivty;
import com.zenmemex.travel.android.activity.ProductSingleDetailActivty;
import com.zenmemex.travel.android.activity.ProductTourDetailActivty;
import com.zenmemex.travel.android.activity.SearchActivity;
import com.zenmemex.travel.android.activity.SelectCityActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.common.mygallery.AutoPlayHelper;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.db.FavoritesDao;
import com.zenmemex.travel.android.db.ProductsDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.UpdateUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ChanelActivity, whose action-bar helpers (setTitle, setLeftButton, setRight1Button and
 * others), layoutTop, context and options are used throughout.
 */
public class MainActivity extends ChanelActivity {
	
	private LinearLayout gridLayout;
	
	/**
	 * Local store for product rows; loadProducts pages through it by offset, and reload empties
	 * its table when the city changes.
	 */
	ProductsDao productDao;
	/**
	 * Cache of content rows, looked up by column_id and city_name to fill the banner, grid and
	 * category titles before the network answers.
	 */
	BaseDao<ContentVo, Long> contentDao;
	private LinearLayout categoryLayout1;
	private LinearLayout categoryLayout2;
	private LinearLayout categoryLayout3;
	private LinearLayout categoryLayout4;
	BDLocation location;
	private LocationClient locationClient;
	/**
	 * The same list instance is handed to ProductAdapter, so clearing or changing it and then
	 * calling notifyDataSetChanged is what changes the visible rows.
	 */
	List<ProductsResult> productList = new ArrayList<>();
	List<ProductsResult> recommendList = new ArrayList<>();
	/**
	 * Sent as a Serializable extra to every screen opened from here and edited in place by the
	 * code-103 result, so those screens see the current favorites.
	 */
	List<FavoritesVo> favorites = new ArrayList<FavoritesVo>();
	Page<ProductsResult> productPage;
	/**
	 * Next page to read from the local cache; it starts at 1 and loadProducts advances it only
	 * when cached rows were found.
	 */
	int pageNo;
	/**
	 * Rows per page for both the local offset query and the server page_size parameter.
	 */
	private final int pageSize = 10;
	
	MPullToRefreshListView productListView;
	ProductAdapter productAdapter;
	NetworkImageIndicatorView indicatorView;
	AutoPlayHelper bannerController;
	private ClickListener clickListener;
	
	TextView title1;
	TextView title2;
	TextView title3;
	TextView title4;
	/**
	 * A code-103 result is acted on only when its "position" extra equals this value.
	 */
	int selectedPosition = -1;
	boolean favoritesLoaded = false;
	
	FavoritesDao favoritesDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		// A stored city name, when present, replaces the left button text so the user sees which
		// city the content belongs to.
		final String cityName = (String) PreferenceUtils.getPreference(this, "city_name");
		if(!StringUtils.isEmpty(cityName)){
			setLeftButton(cityName);
		}

		((ApplicationWeekend)getApplication()).setLocationCallback(new BDListener(this));
		// Location updates reach BDListener through the application object; this client is started
		// in onResume and stopped in onDestroy.
		locationClient = ((ApplicationWeekend)getApplication()).locationClient;
		
		productDao = new ProductsDao(context);
		contentDao = new BaseDao<ContentVo, Long>(context, ContentVo.class);
		favoritesDao = new FavoritesDao(context);
		// One listener serves the action-bar buttons and the four category tiles and tells them
		// apart by view id.
		clickListener = new ClickListener(this);
		setTitle("假日出行", R.color.textUnableColor);
		setLeftButtonForR(R.drawable.d_arrow);
		setLeftButton(clickListener);
		setRight1Button(true);
		setRight1Button(R.drawable.actionbar_image_icon_nor);
		setRight1Button(clickListener);
		setRight2Button(true);
		setRight2Button(R.drawable.actionbar_search_icon_nor);
		setRight2Button(clickListener);
		
		// The header is inflated without a parent because it is attached to the list below, not to
		// the activity layout.
		final View listHeader = LayoutInflater.from(context).inflate(R.layout.header_page, null);
		gridLayout = (LinearLayout) listHeader.findViewById(R.id.gridLayout);
		categoryLayout1 = (LinearLayout) listHeader.findViewById(R.id.layout_category_0);
		categoryLayout2 = (LinearLayout) listHeader.findViewById(R.id.layout_category_1);
		categoryLayout3 = (LinearLayout) listHeader.findViewById(R.id.layout_category_2);
		categoryLayout4 = (LinearLayout) listHeader.findViewById(R.id.layout_category_3);
		categoryLayout1.setOnClickListener(clickListener);
		categoryLayout2.setOnClickListener(clickListener);
		categoryLayout3.setOnClickListener(clickListener);
		categoryLayout4.setOnClickListener(clickListener);
		title1 = (TextView) listHeader.findViewById(R.id.title1);
		title2 = (TextView) listHeader.findViewById(R.id.title2);
		title3 = (TextView) listHeader.findViewById(R.id.title3);
		title4 = (TextView) listHeader.findViewById(R.id.title4);
		productListView = (MPullToRefreshListView) findViewById(R.id.ap_list);
		((MListView) productListView.getRefreshableView()).addHeaderView(listHeader);
		// The header is added before setAdapter, which older ListView versions require for header
		// views to appear.
		productAdapter = new ProductAdapter(this, productList);
		productListView.setAdapter(productAdapter);
		// BOTH enables pull-down and pull-up gestures on the list; RefreshListener handles them.
		productListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		productListView.setOnItemClickListener(new ItemClickListener(this));
		productListView.setOnRefreshListener(new RefreshListener(this));
		productListView.setPullToRefreshOverScrollEnabled(false);
		productListView.setEmptyView(null);
		// The scroll listener gets the layout from getLayoutBztj and the header's divider layout,
		// which it is given to toggle while scrolling.
		productListView.setOnScrollListener(new ScrollListener(this, getLayoutBztj(), (LinearLayout) listHeader.findViewById(R.id.layout_divider)));	
		productListView.setPullToRefreshOverScrollEnabled(false);

		// Banner clicks are not handled here: onAdvertClick is overridden with an empty body.
		indicatorView = new NetworkImageIndicatorView(this) {
			@Override
			public void onAdvertClick(AdvertResult content) {
			}
		};
		// Fixed height of 304 density-independent units scaled to pixels; with density 2.0 the
		// banner is 608 pixels tall.
		indicatorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (CommonUtils.density * 304)));
		LinearLayout indicatorLayout = (LinearLayout) listHeader.findViewById(R.id.layout_indicator);
		indicatorLayout.removeAllViews();
		indicatorLayout.addView(indicatorView);
		indicatorView.setImageLoader(ImageLoader.getInstance(), options);
		// The helper drives automatic paging of the banner; it is started again whenever cached
		// banner content arrives and in onResume.
		bannerController = new AutoPlayHelper(indicatorView);
		bannerController.setAutoPlay(true);
		bannerController.start();
		
		// Update check, then the three header sections and the first product page; pageNo must be
		// 1 before loadProducts because it derives the cache offset from it.
		UpdateUtils.checkUpdate(this, false);
		loadFavorites();
		loadSecondaryContent();
		loadBannerContent();
		loadIndicatorContent();
		pageNo = 1;
		loadProducts();
	}
	
	/**
	 * Runs only for a logged-in user: cached favorites with the current uId are added to the
	 * shared list at once, then a server request for the favorites list is sent with the session
	 * id.
	 */
	final void loadFavorites() {
		if (ApplicationWeekend.isLogin(context)) {
			List<FavoritesVo> temp = favoritesDao.findByColumn("uId", BaseVo.getuId());
			if (temp != null && temp.size() > 0) {
				favorites.addAll(temp);
			}
			// The request asks for page 1 with page_size 1 and type_id 1; FavoritesCallback
			// receives the same params object.
			Request_Params params = new Request_Params();
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
			params.put("page_no", "1");
			params.put("page_size", "1");
			params.put("type_id", "1");
			ApiClient.get(this, "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.favorites.list", params, new FavoritesCallback(this, this, params));
		}
	}
	
	/**
	 * Fills the two-column grid from column 5040200: cached rows for this city are drawn
	 * immediately, otherwise the included banner block is hidden until BannerCallback gets server
	 * data.
	 */
	final void loadBannerContent() {
		final View includeBanner = findViewById(R.id.include_banner);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("column_id", Long.parseLong("5040200"));
		final String cityName = (String) PreferenceUtils.getPreference(this, "city_name");
		map.put("city_name", cityName);
		// The cache query always includes city_name, even when no city has been chosen and the
		// value is null.
		List<ContentVo> temp = contentDao.findByColumns(map);
		if (temp != null && temp.size() > 0) {
			showGridContent(temp);
		} else {
			includeBanner.setVisibility(View.GONE);
		}
		// Up to 6 items are requested; city_name is sent only when a city is stored, unlike the
		// cache query above.
		Request_Params params = new Request_Params();
		params.put("column_id", "5040200");
		params.put("page_size", String.valueOf(6));
		if (!StringUtils.isEmpty(cityName)) {
			params.put("city_name", cityName);
		}
		ApiClient.get(this, "http://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.content.list", params, new BannerCallback(this, this, includeBanner, cityName));
	}
	
	/**
	 * Loads up to four items of column 5040400, whose titles label the category tiles; cached
	 * titles show first, then SecondaryCallback handles the reply.
	 */
	final void loadSecondaryContent() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("column_id", Long.parseLong("5040400"));
		final String cityName = (String) PreferenceUtils.getPreference(this, "city_name");
		map.put("city_name", cityName);
		List<ContentVo> temp = contentDao.findByColumns(map);
		if (temp != null && temp.size() > 0) {
			showTitles(temp);
		}
		Request_Params params = new Request_Params();
		params.put("column_id", "5040400");
		params.put("page_size", String.valueOf(4));
		if (!StringUtils.isEmpty(cityName)) {
			params.put("city_name", cityName);
		}
		ApiClient.get(this, "http://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.content.list", params, new SecondaryCallback(this, this, cityName));
	}
	
	/**
	 * Copies at most the first four titles into title1 to title4 in order; with three items title4
	 * keeps its earlier text. ClickListener later sends these texts as the "tags" extra.
	 */
	final void showTitles(List<ContentVo> temp) {
		for (int i = 0; i < temp.size() && i < 4; i++) {
			ContentVo content = temp.get(i);
			String title = content.getTitle();
			if (i == 0) {
				title1.setText(title);
			} else if (i == 1) {
				title2.setText(title);
			} else if (i == 2) {
				title3.setText(title);
			} else {
				title4.setText(title);
			}
		}
	}
	
	/**
	 * Lays the items out two per row; for 5 items the loop runs with i = 0, 2 and 4 and the last
	 * row fills only its left half.
	 */
	@SuppressLint("InflateParams") 
	final void showGridContent(List<ContentVo> temp) {
		@SuppressWarnings("deprecation")
		DisplayImageOptions options_ = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_banner_pic)
				.showImageOnFail(R.drawable.default_banner_pic)
				.build();
		// Clearing first keeps repeated calls (cache, then server, then reload) from stacking
		// duplicate rows.
		gridLayout.removeAllViews();
		for (int i = 0; i < temp.size(); i += 2) {
			View rowView = LayoutInflater.from(context).inflate(R.layout.layout_main_top_grid, null);
			RelativeLayout layout1 = (RelativeLayout) rowView.findViewById(R.id.layout_left_content);
			TextView title1 = (TextView) rowView.findViewById(R.id.title);
			TextView content1 = (TextView) rowView.findViewById(R.id.content);
			ImageView iconView1 = (ImageView) rowView.findViewById(R.id.icon);
			final ContentVo tempVo = temp.get(i);
			title1.setText(tempVo.getTitle());
			content1.setText(tempVo.getContent() == null ? "" : tempVo.getContent());
			ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(tempVo.getPic_rsurl()), iconView1, options_);
			layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = tempVo.getUrl();
					if (url.startsWith("http://js.api/")) {
						Uri eventUri = Uri.parse(url);
						if (eventUri == null) {
							return;
						}
				        String methodName = eventUri.getPath();
				        // Only the "/product" path is acted on; its product_id and base_type query
				        // values choose the detail screen, and other paths do nothing.
				        if (methodName.equalsIgnoreCase("/product")) {
				        	List<String> params = eventUri.getQueryParameters("product_id");
				        	int productId = Integer.parseInt(params.get(0));
				        	params = eventUri.getQueryParameters("base_type");
				        	String baseType = params.get(0);
				        	Intent intent = new Intent();
				        	// route opens the tour detail; set, journey and travel open the
				        	// package detail; hotel opens the hotel detail; sticket and every
				        	// other type open the single-product detail.
				        	if ("route".equals(baseType)) {
								intent.setClass(context, ProductTourDetailActivty.class);
							} else if ("set".equals(baseType)) {
								intent.setClass(context, ProductPackageDetailActivty.class);
							} else if ("journey".equals(baseType)) {
								intent.setClass(context, ProductPackageDetailActivty.class);
							} else if ("travel".equals(baseType)) {
								intent.setClass(context, ProductPackageDetailActivty.class);
							} else if ("hotel".equals(baseType)) {
								intent.setClass(context, ProductHotelDetailActivty.class);
							} else if ("sticket".equals(baseType)) {
								intent.setClass(context, ProductSingleDetailActivty.class);
				        	} else {
								intent.setClass(context, ProductSingleDetailActivty.class);
							}
				        	// The id is parsed as an int and widened to long because the detail
				        	// screens read "productId" as a long extra.
				        	intent.putExtra("productId", (long) productId);
				        	context.startActivity(intent);
				        }
					} else if(url.indexOf("searchResult?") != -1){
						// The text after the first "?" is split on "&" and then "=", so
						// "keyword=beach&sort" yields keyword "beach" and sort "", and values are
						// trimmed.
						String keywordParam = url.substring(url.indexOf("?") + 1);//截取？右边的参数字符串
						String keywordArray[] = keywordParam.split("&");
						Map<String,String> keywordParams = new HashMap<String,String>();
						for (int i = 0; i < keywordArray.length; i++) {
							String keywordTemp[] = keywordArray[i].split("=");
							keywordParams.put(keywordTemp[0], keywordTemp.length > 1 ? keywordTemp[1].trim() : "");//过滤一下空格
						}
						// A missing keyword becomes an empty string, so the search screen still
						// opens.
						String keyword = keywordParams.containsKey("keyword") ? keywordParams.get("keyword") : "";
						Intent intent = new Intent();
						intent.setClass(context, GridContentActivity.class);
						intent.putExtra("favorites",(Serializable) favorites);
						intent.putExtra("from", "main");
						try {
							// The keyword is URL-decoded as UTF-8 before it is sent; if the
							// encoding is refused, the stack trace is printed and the intent still
							// opens without the keyword extra.
							intent.putExtra("keyword", URLDecoder.decode(new String(keyword.getBytes(), "UTF-8"), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						intent.putExtra("param", "keyword");
						startActivity(intent);
					}else {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
			});
			// The right half is filled only when a second item exists for this row; its click
			// handling is the same as the left half, applied to tempVo2.
			if (temp.size() > i + 1) {
				final RelativeLayout layout2 = (RelativeLayout) rowView.findViewById(R.id.layout_right_content);
				layout2.setVisibility(View.VISIBLE);
				//设置竖线可以见
				View line = rowView.findViewById(R.id.line);
				// The vertical line between the two halves is made visible only together with the
				// right half.
				line.setVisibility(View.VISIBLE);
				TextView title2 = (TextView) rowView.findViewById(R.id.title_right);
				TextView content2 = (TextView) rowView.findViewById(R.id.content2);
				ImageView iconView2 = (ImageView) rowView.findViewById(R.id.icon2);
				final ContentVo tempVo2 = temp.get(i + 1);
				title2.setText(tempVo2.getTitle());
				content2.setText(tempVo2.getContent() == null ? "" : tempVo2.getContent());
				ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(tempVo2.getPic_rsurl()), iconView2, options_);
				layout2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = tempVo2.getUrl();
						if (url.startsWith("http://js.api/")) {
							Uri eventUri = Uri.parse(url);
							if (eventUri == null) {
								return;
							}
					        String methodName = eventUri.getPath();
					        if (methodName.equalsIgnoreCase("/product")) {
					        	List<String> params = eventUri.getQueryParameters("product_id");
					        	int productId = Integer.parseInt(params.get(0));
					        	params = eventUri.getQueryParameters("base_type");
					        	String baseType = params.get(0);
					        	Intent intent = new Intent();
					        	if ("route".equals(baseType)) {
									intent.setClass(context, ProductTourDetailActivty.class);
								} else if ("set".equals(baseType)) {
									intent.setClass(context, ProductPackageDetailActivty.class);
								} else if ("journey".equals(baseType)) {
									intent.setClass(context, ProductPackageDetailActivty.class);
								} else if ("travel".equals(baseType)) {
									intent.setClass(context, ProductPackageDetailActivty.class);
								} else if ("hotel".equals(baseType)) {
									intent.setClass(context, ProductHotelDetailActivty.class);
								} else if ("sticket".equals(baseType)) {
									intent.setClass(context, ProductSingleDetailActivty.class);
								} else {
									intent.setClass(context, ProductSingleDetailActivty.class);
								}
								intent.putExtra("productId", (long) productId);
								context.startActivity(intent);
					        }
						} else if(url.indexOf("searchResult?") != -1){
							String keywordParam = url.substring(url.indexOf("?") + 1);//截取？右边的参数字符串
							String keywordArray[] = keywordParam.split("&");
							Map<String,String> keywordParams = new HashMap<String,String>();
							for (int i = 0; i < keywordArray.length; i++) {
								String keywordTemp[] = keywordArray[i].split("=");
								keywordParams.put(keywordTemp[0], keywordTemp.length > 1 ? keywordTemp[1].trim() : "");//过滤一下空格
							}
							String keyword = keywordParams.containsKey("keyword") ? keywordParams.get("keyword") : "";
							Intent intent = new Intent();
							intent.setClass(context, GridContentActivity.class);
							intent.putExtra("favorites",(Serializable) favorites);
							intent.putExtra("from", "main");
							try {
								intent.putExtra("keyword", URLDecoder.decode(new String(keyword.getBytes(), "UTF-8"), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							intent.putExtra("param", "keyword");
							startActivity(intent);
						}else {
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}
					}
				});
			}
			gridLayout.addView(rowView);
		}
	}
	
	/**
	 * Fills the image banner from column 5040100 for the current city; unlike the grid, no
	 * page_size is sent, so the server decides how many items come back.
	 */
	final void loadIndicatorContent() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("column_id", Long.parseLong("5040100"));
		final String cityName = (String) PreferenceUtils.getPreference(this, "city_name");
		map.put("city_name", cityName);
		List<ContentVo> temp = contentDao.findByColumns(map);
		if (temp != null && temp.size() > 0) {
			// Cached items are drawn through the callback's static showContents, and autoplay is
			// restarted so the new pages cycle.
			IndicatorCallback.showContents(this, temp);
			bannerController.start();
		}
		Request_Params params = new Request_Params();
		params.put("column_id", "5040100");
		if (!StringUtils.isEmpty(cityName)) {
			params.put("city_name", cityName);
		}
		ApiClient.get(this, "http://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.content.list", params, new IndicatorCallback(this, this, cityName));
	}
	
	/**
	 * Reads a page of cached products, then asks the server for the matching page; needQueryServer
	 * tells ProductListCallback whether cached rows were already shown.
	 */
	final void loadProducts() {
		boolean needQueryServer = true;
		Map<String, Object> map = new HashMap<String, Object>();
		List<ProductsResult> temp;
		if (map.size() == 0) {
			// With pageNo 3 the offset is (3 - 1) * 10 = 20 and the limit 10; the long literal
			// keeps the multiplication in long arithmetic.
			temp = productDao.findFromOffsetByLimit((pageNo - 1L) * pageSize, pageSize);
		} else {
			temp = productDao.findFromOffsetWithLimitByColumns(map, (pageNo - 1L) * pageSize, pageSize);
		}
		if (temp != null && temp.size() > 0){
			needQueryServer = false;
			// Cached rows are appended after 200 ms by AppendProductsTask rather than at once, and
			// pageNo moves on to the next cached page.
			productListView.postDelayed(new AppendProductsTask(this, temp), 200);
			pageNo++;
		}
		Request_Params params = new Request_Params();
		// When cache rows were shown, pageNo has already been advanced, so pageNo - 1 requests the
		// same page from the server: cache page 1 shown, pageNo becomes 2, server page_no is 1.
		if (!needQueryServer){//需要显示列表，先加载本地数据，再去加载服务器数据
			//不需要第一页和最后一页重复，用上一个页码加载服务器数据
			params.put("page_no", String.valueOf(pageNo - 1));
		} else {
			params.put("page_no", String.valueOf(pageNo));
		}
		
		params.put("page_size", String.valueOf(pageSize));
		// Fixed app_id, partner_id and is_recommend values go with every product request;
		// region_name is added only when a city is stored.
		params.put("app_id", "2");
		params.put("partner_id", "100");
		params.put("is_recommend", "1");
		String cityName = (String) PreferenceUtils.getPreference(this, "city_name");
		if (!StringUtils.isEmpty(cityName)) {
			params.put("region_name", cityName);
		}
		ApiClient.post(this, "http://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.product.list", params, new ProductListCallback(this, needQueryServer));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Location updates resume each time the screen returns to the foreground, and the banner
		// resumes autoplay.
		if (locationClient != null) {
			locationClient.start();
		}
		bannerController.start();
	}
	
	/**
	 * Rebuilds everything for a changed city: hides the scroll-driven layout and overlay, restores
	 * the action-bar look, and reloads the three header sections.
	 */
	final void reload() {
		getLayoutBztj().setVisibility(View.GONE);
		layoutTop.findViewById(R.id.tv_overlay).setVisibility(View.GONE);
		applyTheme();
		loadSecondaryContent();
		loadBannerContent();
		loadIndicatorContent();
		BaseDao dao = productDao;
		try {
			// The product table must be emptied before loadProducts runs, or page 1 would be read
			// from rows cached for the previous city; a SQL failure is only printed.
			TableUtils.clearTable(dao.helper.getConnectionSource(), ProductsResult.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Clearing the shared list and notifying the adapter empties the visible rows before the
		// first new page arrives.
		productList.clear();
		productAdapter.notifyDataSetChanged();
		recommendList.clear();
		pageNo = 1;
		loadProducts();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored; only RESULT_OK is handled.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) { 
				// Code 102 comes from the city picker opened by the left button; the returned name
				// becomes the left button text before everything reloads.
				case 102: {
					final String cityName = data.getStringExtra("cityName");
					setLeftButton(cityName);
					reload();
				} 
				break;
				case 103: {
					// A result whose position does not match selectedPosition is dropped, as is
					// one where no position was returned (-1) while selectedPosition is set.
					int selected = data.getIntExtra("position", -1);
					if (selected != selectedPosition){
						break;
					}
					// List positions are taken to be 2 ahead of productList indexes, so position 5
					// maps to productList index 3.
					selected = selected - 2;
					if (productList == null || productList.size() <= 0) {
						break;
					}
					ProductsResult vo = productList.get(selected);
					if (vo == null){
						break;
					}
					// When isAdd is false the first favorite whose object_id matches the product
					// id (compared as int) is removed and the product's favorite count drops by
					// one; otherwise a favorite holding only that id is added and the count rises
					// by one.
					if (!data.getBooleanExtra("isAdd", false)){
						for (int i = 0; i < favorites.size(); i++) {
							if (favorites.get(i).getObject_id().intValue() == vo.getProduct_id().intValue()) {
								favorites.remove(favorites.get(i));
								break;
							}
						}
						vo.setFavorites(vo.getFavorites() - 1);
					} else {
						FavoritesVo vo2 = new FavoritesVo();
						vo2.setObject_id(vo.getProduct_id());
						favorites.add(vo2);
						vo.setFavorites(vo.getFavorites() + 1);
					}
					if (productAdapter != null) {
						productAdapter.notifyDataSetChanged();
					}
				}
				break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Restores the action-bar background, text colors and the three button icons; reload calls it
	 * after a city change.
	 */
	@SuppressLint("ResourceAsColor") final void applyTheme() {
		layoutTop.setBackgroundResource(R.drawable.bar);
		setTitleColor(R.color.textUnableColor);
		setLeftButtonColor(R.color.textUnableColor);
		setLeftButtonForR(R.drawable.d_arrow);
		setRight1Button(R.drawable.actionbar_image_icon_nor);
		setRight2Button(R.drawable.actionbar_search_icon_nor);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates started in onResume once the activity is destroyed.
        if (locationClient != null) {
            locationClient.stop();
        }
    }
	

	/**
	 * Static nested class that reaches the activity only through the reference it is given,
	 * reading its favorites and title views at click time.
	 */
	static class ClickListener
		implements View.OnClickListener
	{
		final MainActivity activity;

		ClickListener(MainActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent();
			switch (view.getId())
			{
			// Any id not listed returns without starting a screen.
			default:
				return;
			// The four category tiles differ only in which title view supplies the "tags" extra;
			// each sends do_content false and from "main".
			case R.id.layout_category_0:
				intent.setClass(this.activity.context, GridContentActivity.class);
				intent.putExtra("favorites", (Serializable) this.activity.favorites);
				intent.putExtra("tags", this.activity.title1.getText().toString());
				intent.putExtra("from", "main");
				intent.putExtra("do_content", false);
				this.activity.startActivity(intent);
				return;
			case R.id.layout_category_1:
				intent.setClass(this.activity.context, GridContentActivity.class);
				intent.putExtra("favorites", (Serializable) this.activity.favorites);
				intent.putExtra("tags", this.activity.title2.getText().toString());
				intent.putExtra("from", "main");
				intent.putExtra("do_content", false);
				this.activity.startActivity(intent);
				return;
			case R.id.layout_category_2:
				intent.setClass(this.activity.context, GridContentActivity.class);
				intent.putExtra("favorites", (Serializable) this.activity.favorites);
				intent.putExtra("tags", this.activity.title3.getText().toString());
				intent.putExtra("from", "main");
				intent.putExtra("do_content", false);
				this.activity.startActivity(intent);
				return;
			case R.id.layout_category_3:
				intent.setClass(this.activity.context, GridContentActivity.class);
				intent.putExtra("favorites", (Serializable) this.activity.favorites);
				intent.putExtra("tags", this.activity.title4.getText().toString());
				intent.putExtra("from", "main");
				intent.putExtra("do_content", false);
				this.activity.startActivity(intent);
				return;
			// The city picker is started for result code 102 so onActivityResult can apply the
			// chosen city.
			case R.id.btn_left:
				intent.setClass(this.activity.context, SelectCityActivity.class);
				this.activity.startActivityForResult(intent, 102);
				return;
			case R.id.btn_right1:
				intent.setClass(this.activity.context, FilterActivity.class);
				intent.putExtra("favorites", (Serializable) this.activity.favorites);
				this.activity.startActivity(intent);
				return;
			// The btn_right2 case has no body and leaves the switch, so it reaches the search
			// launch below, which sends do_content true along with the favorites.
			case R.id.btn_right2:
			}
			intent.setClass(this.activity.context, SearchActivity.class);
			intent.putExtra("favorites", (Serializable) this.activity.favorites);
			intent.putExtra("do_content", true);
			this.activity.startActivity(intent);
			return;
		}
	}
}
