/*
 * Lists products returned by a product search and loads them page by page as the user reaches the
 * end of the list. The search tag comes from the "tags" intent extra. Pull gestures are disabled,
 * so new pages are fetched only by LoadMoreListener. loadProducts ignores calls made while a
 * request is in flight, and the response handler advances pageNo and updates hasMore. The loading
 * flag is cleared when the request finishes.
 */
package com.zenmemex.travel.android.activity.driving;

import android.os.Bundle;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.adapter.DrivingProductAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ZenmemexDrivingActivity extends DetailActivity {

	private PullToRefreshListView listView;
	private DrivingProductAdapter adapter;
	
	private boolean hasMore;
	private List<ProductsResult> products = new ArrayList<ProductsResult>();
	private int pageNo = 1, pageSize = 10;
	/**
	 * This holds the "tags" intent extra. When it is null or empty, the request carries no tags
	 * parameter.
	 */
	private String tags;
	private boolean loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zenmemex_driving);
		tags = getIntent().getStringExtra("tags");
		initViews();
	}
	
	private void initViews() {
		setTitle("优游自驾游");
		listView = (PullToRefreshListView) findViewById(R.id.prl);
		// With pull modes disabled, the only path to a new request after the first is the
		// last-item callback.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnLastItemVisibleListener(new LoadMoreListener());
		adapter = new DrivingProductAdapter(context, products);
		listView.setAdapter(adapter);
		loadProducts();
	}
	
	private void loadProducts() {
		// Because the guard sits inside loadProducts, every caller is kept from starting a second
		// concurrent request, not just the listener.
		if(loading) {
			return;
		}
		loading = true;
		Request_Params params = new Request_Params(false);
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);
		if(!StringUtils.isEmpty(tags)) {
			params.put("tags", tags);
		}
		
		ApiClient.post(context, AppConfig.productSearchUrl, params,
				new JsonResponseHandler(this, pageNo == 1) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				if(content == null) {
					return;
				}
				
				Type type = new TypeToken<RestResult<SearchResultVo>>() {}.getType();
				RestResult result = JsonHelper.fromJsonType(
						content, type);
				if (result == null) {
					return;
				}
				if (result.isFailed()) {
					ToastUtils.showToast(ZenmemexDrivingActivity.this.context, result.getRet_msg());
					return;
				}
				SearchResultVo vo = (SearchResultVo)result.getData();
				// Page 1 replaces whatever is already in the list, and later pages are appended to
				// it.
				if(pageNo == 1) {
					products.clear();
				}
				
				List<ProductsResult> searched = vo.getProducts();
				// With pageSize 10, a page of 10 keeps hasMore true and a page of 3 ends paging.
				// An exact multiple of 10 costs one extra request that returns an empty page.
				hasMore = searched.size() < pageSize ? false : true;
				pageNo++;
				products.addAll(searched);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loading = false;
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}
	
	public class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// hasMore starts false, so reaching the end while the first page is still loading
			// takes the else branch instead of requesting again.
			if(hasMore) {
				loadProducts();
			} else {
				// nothing more to load: just end the refresh state
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// The refresh-complete call is posted to the main looper, so it runs after
						// the current listener callback returns instead of inside it.
						listView.onRefreshComplete();
					}
				});
			}
		}
	}
}
