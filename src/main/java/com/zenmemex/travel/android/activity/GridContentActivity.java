/*
 * Shows a product search result list, filtered by criteria read once from intent extras. Products
 * are fetched from the product search URL in pages of 10 and appended to the products list, which
 * ProductAdapter also holds. Three fields coordinate paging. loadProducts sets loading, and
 * handleResult advances pageNo and sets hasMore. LoadMoreListener asks for the next page only when
 * more pages are expected and no request is in flight. Refreshing resets pageNo to 1, so the next
 * successful page replaces the rows instead of adding to them. The two right buttons open the
 * filter and search screens and pass along the current tags.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class GridContentActivity extends DetailActivity implements
		View.OnClickListener {

	/**
	 * This is the next page to request. It starts at 1 and goes up by one after each successfully
	 * parsed response.
	 */
	private int pageNo = 1;
	private PullToRefreshListView listView;
	private RelativeLayout emptyLayout;
	private ProductAdapter adapter;
	private List<ProductsResult> products = new ArrayList<ProductsResult>();
	/**
	 * This is true when the last page held 10 or more items. It is also reset to true whenever a
	 * request starts.
	 */
	private boolean hasMore;
	/**
	 * While this is true, LoadMoreListener ignores the last-item signal, so only one request is in
	 * flight at a time.
	 */
	private boolean loading;

	private LoadMoreListener loadMoreListener;

	private String keyword;
	/**
	 * initView overwrites this default with the extra, which may be null. TextUtils.isEmpty treats
	 * null and "" alike wherever the field is read.
	 */
	private String tags = "";
	private String longitude;
	private String latitude;
	private String baseType;
	private String merchantId;// 商户id
	private String occasionId;
	private String orderBy;
	private String destScope;
	private String currentCity;
	private String destination;
	private String tourDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridcontent);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is created in initView, so this check only matters if creation stopped
		// before that point.
		if (adapter != null) {
			adapter.unregisterBus();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {

		Intent intent = getIntent();

		keyword = getIntent().getStringExtra("keyword");
		if (StringUtils.isEmpty(keyword)) {
			keyword = "";
		}
		tags = intent.getStringExtra("tags");
		// The title takes the keyword if it is non-empty, otherwise tags if non-empty, otherwise
		// "搜索". For example, keyword "" and tags "beach" give the title "beach".
		setTitle(TextUtils.isEmpty(keyword) ? (TextUtils.isEmpty(tags) ? "搜索"
				: tags) : keyword);
		baseType = getIntent().getStringExtra("base_type");
		merchantId = getIntent().getStringExtra("merchant_id");
		currentCity = getIntent().getStringExtra("current_city");
		occasionId = getIntent().getStringExtra("occasion_id");
		orderBy = getIntent().getStringExtra("orderby");
		destScope = getIntent().getStringExtra("dest_scope");
		destination = getIntent().getStringExtra("destination");
		tourDays = getIntent().getStringExtra("tour_days");
		longitude = getIntent().getStringExtra("longitude");
		latitude = getIntent().getStringExtra("latitude");

		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_screening));
		setRight1Button(this);
		setRight2Button(true);
		setRight2Button(getResources().getString(R.string.ico_search));
		setRight2Button(this);

		emptyLayout = (RelativeLayout) findViewById(R.id.rl_wss);

		listView = (PullToRefreshListView) findViewById(R.id.prl_product);
		adapter = new ProductAdapter(this, products, ImageLoader.getInstance(),
				options);
		listView.setAdapter(adapter);
		// With the mode set to DISABLED, the pull gesture is off. Further pages arrive through the
		// last-item listener instead.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new ItemClickListener());

		listView.setOnRefreshListener(new RefreshListener());
		listView.setPullToRefreshOverScrollEnabled(false);

		loadMoreListener = new LoadMoreListener();
		listView.setOnLastItemVisibleListener(loadMoreListener);
		// The empty state is handled by switching emptyLayout and the list in handleResult, not by
		// the list's own empty view.
		listView.setEmptyView(null);

		loadProducts();
	}

	private void loadProducts() {
		Request_Params params = new Request_Params(false);
		params.put("page_no", String.valueOf(pageNo));
		// The page size of 10 must match the 10 in handleResult's hasMore test.
		params.put("page_size", String.valueOf(10));
		// Only non-empty criteria are sent, so a missing extra leaves its parameter out of the
		// request.
		if (!TextUtils.isEmpty(this.keyword)) {
			params.put("keyword", this.keyword);
		}
		if (!TextUtils.isEmpty(this.tags)) {
			params.put("tags", this.tags);
		}
		if (!TextUtils.isEmpty(this.baseType)) {
			params.put("base_type", this.baseType);
		}
		if (!TextUtils.isEmpty(this.merchantId)) {
			params.put("merchant_id", this.merchantId);
		}
		if (!TextUtils.isEmpty(this.occasionId)) {
			params.put("occasion_id", this.occasionId);
		}
		if (!TextUtils.isEmpty(this.orderBy)) {
			params.put("orderby", this.orderBy);
		}
		if (!TextUtils.isEmpty(this.destScope)) {
			params.put("dest_scope", this.destScope);
		}
		if (!TextUtils.isEmpty(this.currentCity)) {
			params.put("current_city", this.currentCity);
		}
		if (!TextUtils.isEmpty(this.destination)) {
			params.put("destination", this.destination);
		}
		if (!TextUtils.isEmpty(this.tourDays)) {
			params.put("tour_days", this.tourDays);
		}
		if (!TextUtils.isEmpty(longitude)) {
			params.put("longitude", longitude);
		}
		if (!TextUtils.isEmpty(latitude)) {
			params.put("latitude", latitude);
		}
		// loading goes up before the request is posted. This keeps a fast scroll to the bottom
		// from starting a second request for the same page.
		hasMore = true;
		loading = true;
		ApiClient.post(context, AppConfig.productSearchUrl,
				params, new JsonResponseHandler((Activity) context,pageNo==1?true:false) {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						// loading is cleared before the null check, so an empty body still allows
						// a later attempt.
						loading = false;
						if (responseString == null) {
							return;
						}
						handleResult(responseString);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// pageNo is left unchanged on failure, so the next last-item signal
						// retries the same page.
						loading = false;
						listView.onRefreshComplete();
					}
				});
	}

	/**
	 * Parses the body into a RestResult. If parsing gives null, or the result reports failure, the
	 * method returns before clearing rows, advancing pageNo or calling onRefreshComplete. A failed
	 * result shows its ret_msg as a toast.
	 */
	private void handleResult(String result) {
		RestResult<SearchResultVo> restResult = (RestResult<SearchResultVo>) JsonHelper
				.fromJsonType(result,
						new TypeToken<RestResult<SearchResultVo>>() {
						}.getType());
		if (restResult == null) {
			return;
		}
		if (restResult.isFailed()) {
			ToastUtils.showToast(context, restResult.getRet_msg());
			return;
		}
		// Rows are cleared only after a successful parse, so a failed refresh keeps the old rows
		// on screen.
		if (pageNo == 1) {
			products.clear();
		}

		List<ProductsResult> list = restResult.getData().getProducts();
		// A page of 10 items sets hasMore to true, and a page of 7 sets it to false. If the last
		// page holds exactly 10, one more request follows. It returns 0 items, which on a page
		// after the first falls into the else branch and adds nothing.
		hasMore = list.size() >= 10;
		// Only an empty first page swaps in the empty layout. An empty later page leaves the list
		// visible.
		if (pageNo == 1 && list.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			products.addAll(list);
			adapter.notifyDataSetChanged();
		}
		// pageNo is advanced even for an empty page.
		pageNo++;
		listView.onRefreshComplete();
	}

	class RefreshListener extends OnPullRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to page 1 makes handleResult clear the old rows before adding the new
			// ones.
			pageNo = 1;
			loadProducts();
		}

	}

	class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			if (hasMore && !loading) {
				loadProducts();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The right1 button opens the filter screen. Any other view wired to this listener, here
		// the right2 button, opens the search screen with do_content set to true.
		if (v.getId() == R.id.btn_right1) {
			intent.setClass(context, FilterActivity.class);
			intent.putExtra("main_tags", tags);
			startActivity(intent);
		} else {
			intent.setClass(context, SearchActivity.class);
			intent.putExtra("do_content", true);
			intent.putExtra("main_tags", tags);
			startActivity(intent);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is read through the adapter the list view reports rather than from
			// products, so the position is resolved by the adapter the list actually holds.
			ProductsResult product = (ProductsResult) parent.getAdapter()
					.getItem(position);
			CommonUtils.openProductDetail(context, product);
		}

	}
}
