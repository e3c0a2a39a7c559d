/*
 * Shows product search results, filtered by a fixed tag, in a pull-to-refresh list with a header
 * view. Results arrive one page at a time. The first page is requested from initViews, and later
 * pages are requested when the last list item becomes visible. The listener and the response
 * handler share pageNo, hasMore and loading. Together these fields let only one request run at a
 * time, and stop further requests once a short page has been returned.
 */
package com.zenmemex.travel.android.activity.driving;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.adapter.DrivingProductAdapter;
import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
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

public class DrivingActivityActivity extends ShareDetailActivity implements View.OnClickListener {

	private MPullToRefreshListView listView;
	private DrivingProductAdapter adapter;
	
	/**
	 * The last-item listener uses these two flags as its gate. hasMore becomes true only after a
	 * full page has arrived, and loading is true from the moment a request starts until it
	 * finishes.
	 */
	private boolean hasMore, loading;
	private List<ProductsResult> products = new ArrayList<ProductsResult>();
	/**
	 * pageNo is the next page to request. It is advanced only inside a successful response, so a
	 * failed or rejected request asks for the same page again next time.
	 */
	private int pageNo = 1, pageSize = 10;
	/**
	 * This tag is sent with every search request because nothing reassigns it.
	 */
	private String tags = "自驾游";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_activity);
		initViews();
	}
	
	private void initViews() {
		setTitle("自驾线路");
		View headerView = getLayoutInflater().inflate(R.layout.view_driving_activity_top, null);
		
		listView = (MPullToRefreshListView) findViewById(R.id.prl);
		MListView mListView = (MListView)listView.getRefreshableView();
		// The header is added before setAdapter is called, because older Android list views throw
		// if a header is added after the adapter.
		mListView.addHeaderView(headerView);
		adapter = new DrivingProductAdapter(context, products);
		listView.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if(hasMore && !loading) {
					loadProducts();
				}
			}
		});
		// This loads the first page. Until it returns, hasMore stays false, so scrolling cannot
		// start a second request.
		loadProducts();
	}
	
	private void loadProducts() {
		// This flag is cleared in onFinish, which the async HTTP handler runs after either success
		// or failure.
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
					ToastUtils.showToast(DrivingActivityActivity.this.context, result.getRet_msg());
					return;
				}
				SearchResultVo vo = (SearchResultVo)result.getData();
				// A first-page response replaces the list instead of appending to it.
				if(pageNo == 1) {
					products.clear();
				}
				
				List<ProductsResult> searched = vo.getProducts();
				// A full page means more may follow. For example, with pageSize 10, a page of 10
				// sets hasMore to true and a page of 7 sets it to false. If exactly 10 products
				// exist, one extra request returns an empty page and then stops paging.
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

	@Override
	public void onClick(View v) {
	}

}
