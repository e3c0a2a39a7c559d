/*
 * Searches suppliers by keyword page by page and keeps a search history for each phone number.
 * onCreate wires the location callback and the shared progress bar, loads up to five history
 * entries for the member's mobile, and sets up a hidden result list. search posts a request for
 * pageNo unless resultPage reports no next page, in which case SearchEndRunnable runs on the UI
 * thread instead. startNewSearch resets the paging state first. ClickListener handles going back
 * and clearing the history.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.FunctionEditText;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.HistorySearchMode;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明 景区搜索
 * 
 */
public class SearchScenicActivity extends DetailActivity {
	PullToRefreshListView resultListView;// 搜索结果列表
	SupplierListAdapter resultAdapter;
	LinearLayout historyLayout, searchBarLayout;
	RelativeLayout rootLayout;
	List<HistorySearchMode> historyItems;
	HistoryListAdapter historyAdapter;
	FunctionEditText searchEdit;
	/**
	 * Null until a page has been loaded. search uses it to decide whether to request more.
	 */
	Page<ZjkSupplierVo> resultPage;
	/**
	 * Backing list of resultAdapter. It is cleared in place so the adapter keeps the same list.
	 */
	List<ZjkSupplierVo> resultSuppliers = new ArrayList<ZjkSupplierVo>();
	/**
	 * 当前页码
	 */
	int pageNo = 1;
	/**
	 * 返回按钮
	 */
	private ImageButton backButton;

	/**
	 * 历史记录列表
	 */
	private MyListView historyListView;
	/**
	 * 输入法管理器
	 */
	InputMethodManager inputMethodManager;
	/**
	 * 手机号码
	 */
	String phone = "";
	private ClickListener clickHandler;
	/**
	 * 百度当前定位
	 */
	BDLocation location;
	/**
	 * 定位客户端
	 */
	private LocationClient locationClient;
	int resultCount = 0;
	/**
	 * 历史操作
	 */
	BaseDao<HistorySearchMode, Integer> historyDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_scenic);

		// 获取定位
		((ApplicationWeekend) getApplication())
				.setLocationCallback(new SearchLocationCallback(this));
		locationClient = ((ApplicationWeekend) getApplication()).locationClient;

		historyDao = new BaseDao<HistorySearchMode, Integer>(context,
				HistorySearchMode.class);

		clickHandler = new ClickListener(this);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		setTop(false);

		// 加载控件
		AppConfig.progressBar = (NumberProgressBar) findViewById(R.id.numberbar);
		// findViewById returns null when the layout has no numberbar.
		if (AppConfig.progressBar != null) {
			AppConfig.progressBar.setOnProgressBarListener(new ProgressListener());
			AppConfig.progressBar
					.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
		}
		historyLayout = (LinearLayout) findViewById(R.id.layout_search_history);
		historyLayout.setOnClickListener(clickHandler);
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		searchBarLayout = (LinearLayout) findViewById(R.id.search_bar);
		searchEdit = (FunctionEditText) findViewById(R.id.edit_key);
		searchEdit.setFunc(new SearchTextFuncListener(this));

		if (ApplicationWeekend.getMemberInfo() != null
				&& ApplicationWeekend.getMemberInfo().getMobile() != null) {
			phone = ApplicationWeekend.getMemberInfo().getMobile();
		}
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("phone", phone);
		// Reads at most five rows for this phone, ordered by saveDate with the false flag.
		historyItems = historyDao.findFromOffsetWithLimitByColumns(query, 0L, 5L, "saveDate", false);
		if (historyItems != null && historyItems.size() != 0) {
			historyLayout.setVisibility(View.VISIBLE);
		} else {
			// 初始化
			historyItems = new ArrayList<HistorySearchMode>();
			historyLayout.setVisibility(View.GONE);
		}
		
		historyListView = (MyListView) findViewById(R.id.history_list_view);
		historyAdapter = new HistoryListAdapter(this, historyItems);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(itemClickListener);
		// 获取设置搜索词
		if (getIntent().getBooleanExtra("do_content", false)) {
			searchEdit.setText(getIntent().getStringExtra("main_tags"));
		}
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickHandler);

		resultListView = (PullToRefreshListView) findViewById(R.id.list_result);
		resultAdapter = new SupplierListAdapter(this, resultSuppliers);
		resultListView.setAdapter(resultAdapter);
		resultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		resultListView.setOnItemClickListener(new SupplierItemClickListener(this));
		resultListView.setOnRefreshListener(new SearchRefreshListener(this));
		// The list stays hidden, with no empty view, until results are shown.
		resultListView.setPullToRefreshOverScrollEnabled(false);
		resultListView.setEmptyView(null);
		resultListView.setVisibility(View.GONE);
	}

	/**
	 * 历史搜索记录项点击监听事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new SearchHistoryItemClickListener(
			this);

	@Override
	protected void onResume() {
		super.onResume();
		if (locationClient != null) {
			locationClient.start();
		}
	}

	final void search(String keyword) {
		// A null resultPage means a first search, which always sends a request.
		if (resultPage == null || resultPage.isHasNext()) {
			// 构建查询参数
			Request_Params params = new Request_Params();
			params.put("app_id", "YOUR_APP_ID");// 应用ID
			params.put("partner_id", "100");// 合作商的ID
			// 页码。标识当前页码
			params.put("page_no", String.valueOf(pageNo));
			// 每页记录数。标识每页几条数据
			params.put("page_size", String.valueOf(10));
			params.put("keyword", keyword);
			params.put("type_id", "5000");

			ApiClient.post(context,
					"http://api.travel.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.supplier.list",
					params,
					new SearchResultCallback(this, (Activity) context));
		} else {
			// 最后一页了，再也没有新数据了
			((Activity) context).runOnUiThread(new SearchEndRunnable(this));
		}
	}

	/**
	 * 清空旧结果后按新关键词搜索
	 */
	void startNewSearch(String keyword) {
		// Resetting resultPage to null lets search pass its hasNext check, starting again from
		// page 1 with an empty list.
		pageNo = 1;
		resultPage = null;
		resultSuppliers.clear();
		searchEdit.setText(keyword);
		search(keyword);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
		}
		((ApplicationWeekend) getApplication()).setLocationCallback(null);
		// Clears the global only if it is still this screen's bar, since another screen may have
		// replaced it.
		if (AppConfig.progressBar != null
				&& AppConfig.progressBar == findViewById(R.id.numberbar)) {
			AppConfig.progressBar = null;
		}
	}

	/**
	 * 事件类
	 * 
	 */
	static class ClickListener implements View.OnClickListener {
		/**
		 * Holds the activity so the handler can reach its fields and finish it.
		 */
		final SearchScenicActivity activity;

		ClickListener(SearchScenicActivity searchScenicActivity) {
			activity = searchScenicActivity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				activity.finish();// 关闭这个activity，回到调用者那里去
				break;
			// Deletes every history row for the current phone. The toast reports success only when
			// at least one row was deleted, but the list is cleared and hidden either way.
			case R.id.layout_search_history:// 清空按钮
				Map<String, Object> queryParams = new HashMap<String, Object>();
				queryParams.put("phone", activity.phone);
				int count = activity.historyDao.deleteByColumns(queryParams);
				ToastUtils.showToast(activity.context, count > 0 ? "清除成功"
						: "清除失败,数据异常");
				activity.historyItems.clear();
				activity.historyAdapter.notifyDataSetChanged();
				activity.historyLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
