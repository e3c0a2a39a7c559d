/*
 * Shows a member's orders in a ViewPager with four tabs, one for each order state in useStates.
 * onCreate builds the paging parameters from the stored session id and creates one empty list per
 * tab. It then calls loadTrades, which fills each tab from the first local page of TradeDao and
 * posts one network request per tab. loadMoreTrades pages only the current tab: local rows first,
 * then a request for the same or the next page. onActivityResult relabels a cancelled order in
 * every tab. useStates, stateNames, tradeLists and pageNos share the same tab index.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.TradeListAdapter;
import com.zenmemex.travel.android.adapter.TradeOrderAdapter;
import com.zenmemex.travel.android.db.TradeDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.MemberTradeParam;
import com.zenmemex.travel.android.vo.TradeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明 会员订单
 * 
 */
public class MemberOrderActivity extends DetailActivity {
	TradeDao tradeDb;
	ViewPager viewPager;
	RadioGroup tabGroup;
	/**
	 * One list per tab, indexed like useStates. The capacity of 4 is only a sizing hint; the lists
	 * themselves are added in onCreate.
	 */
	List<List<TradeResult>> tradeLists = new ArrayList<List<TradeResult>>(4);
	List<String> tabTitles = new ArrayList<String>();
	/**
	 * State sent for each tab position, with tab 0 sending an empty state. The order must stay in
	 * step with stateNames and getUseState.
	 */
	String[] useStates = new String[] { "", "0", "1", "3" };
	TradeOrderAdapter tradeAdapter = null;
	String[] stateNames = new String[] { "订单", "待付款订单", "未使用订单", "退款单" };
	MemberTradeParam tradeParam = null;
	/**
	 * Next local page to read for each tab, starting at 1. It is advanced only when a local read
	 * returns rows.
	 */
	int[] pageNos = new int[] { 1, 1, 1, 1 };
	List<List<TradeResult>> extraTradeLists = new ArrayList<List<TradeResult>>(
			4);
	private String sessId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_order);
		tradeDb = new TradeDao(context);
		// The cast assumes the preference was stored as a String.
		sessId = (String) PreferenceUtils.getPreference(this, "zenmemex_sessid");
		tradeParam = new MemberTradeParam();
		tradeParam.setZenmemex_sessid(sessId);
		// page_no stays 1. loadTrades reads the first page of every tab with it, while later pages
		// are tracked in pageNos.
		tradeParam.setPage_no(1);
		tradeParam.setPage_size(10);
		setTitle("我的订单");
		tabGroup = (RadioGroup) findViewById(R.id.radio_group);
		tabGroup.setOnCheckedChangeListener(new MemberOrderCheckListener(this));

		// The lists must exist before loadTrades runs, because it calls tradeLists.get(i).
		for (int i = 0; i < useStates.length; i++) {
			List<TradeResult> tradeList = new ArrayList<TradeResult>();
			tradeLists.add(tradeList);
			extraTradeLists.add(new ArrayList<TradeResult>());
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps every tab page alive while switching tabs, so the page for any tab stays created.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new MemberOrderPageListener(this));
		// RadioGroup.check fires the checked-change listener registered just above.
		tabGroup.check(R.id.radio0);
		loadTrades();
	}

	/**
	 * 加载数据
	 */
	private void loadTrades() {

		// Reused for each tab and cleared at the start of each pass, so no state filter carries
		// over.
		Map<String, Object> queryParams = new HashMap<String, Object>();
		boolean f = false;
		// True for a tab whose first local read came back null or empty. Each tab's response
		// listener receives its own value.
		boolean[] hasNoData = new boolean[4];
		for (int i = 0; i < useStates.length; i++) {
			queryParams.clear();
			queryParams.put("use_state", useStates[i]);
			queryParams.put("uId", BaseVo.getuId());
			// With page_no 1 and page_size 10, this reads offset (1-1)*10 = 0 with a limit of 10.
			List<TradeResult> tradeList = tradeDb.findFromOffsetWithLimitByColumns(queryParams,
					(tradeParam.getPage_no() - 1) * tradeParam.getPage_size(), tradeParam.getPage_size());
			if (tradeList != null && tradeList.size() > 0) {
				tradeLists.get(i).addAll(tradeList);
				// 每个TAB读取过的页数，刷新时+1
				pageNos[i] = pageNos[i] + 1;
			} else {
				// f is never reset, but hasNoData[i] is written only in this branch, so tabs that
				// had local rows keep false.
				f = true;
				hasNoData[i] = f;
			}
		}
		// The adapter is built after the local rows are in tradeLists, so the first display
		// already shows them.
		tradeAdapter = new TradeOrderAdapter(this, tradeLists,
				new MemberOrderLoadListener(this), stateNames,
				new MemberOrderItemListener(this));
		viewPager.setAdapter(tradeAdapter);
		viewPager.setCurrentItem(0);
		// Every tab requests page_no from tradeParam (1), whether or not local rows were found.
		for (int i = 0; i < useStates.length; i++) {
			Request_Params params = new Request_Params();
			params.put("zenmemex_sessid", tradeParam.getZenmemex_sessid());
			params.put("page_no", "" + tradeParam.getPage_no());
			params.put("page_size", "" + tradeParam.getPage_size());
			params.put("state", useStates[i]);
			// Inserts an empty title at position i, one for each tab.
			tabTitles.add(i, "");
			ApiClient
					.post(this,
							"https://api.travel.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.trade.list",
							params,
							new MemberOrderResponseListener(this, i,
									hasNoData[i]));
		}
	}

	/**
	 * 页签位置对应的订单状态
	 */
	static String getUseState(int position) {
		String useState = "";
		if (position == 0) {
			useState = "";
		} else if (position == 1) {
			useState = "0";
		} else if (position == 2) {
			useState = "1";
		} else if (position == 3) {
			useState = "3";
		}
		return useState;
	}

	/**
	 * 加载当前页签的下一页
	 */
	void loadMoreTrades() {
		// currentItem indexes both useStates and pageNos, so it must be in 0..3.
		int currentItem = viewPager.getCurrentItem();
		Map<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put("use_state", useStates[currentItem]);
		queryParams.put("uId", BaseVo.getuId());
		// Example: pageNos[1] = 2 with page size 10 reads offset 10, limit 10.
		List<TradeResult> tradeList = tradeDb.findFromOffsetWithLimitByColumns(queryParams,
				(pageNos[currentItem] - 1) * tradeParam.getPage_size(), tradeParam.getPage_size());
		boolean noLocalData;
		// The rows are appended by a runnable queued on the tab's list view, so the append runs on
		// the UI thread after this method returns.
		if (tradeList != null && tradeList.size() > 0) {
			((PullToRefreshListView) tradeAdapter.getListViews().get(currentItem))
					.postDelayed(new MemberOrderAppendRunnable(this,
							currentItem, tradeList), 0L);
			pageNos[currentItem]++;
			noLocalData = false;
		} else {
			noLocalData = true;
		}
		Request_Params params = new Request_Params();
		params.put("zenmemex_sessid", tradeParam.getZenmemex_sessid());
		// After a local hit pageNos has already been incremented. Example: pageNos = 2 with local
		// rows reads page 2, becomes 3, and requests page 2. With no local rows it requests page
		// 2.
		if (!noLocalData) {
			params.put("page_no", String.valueOf(pageNos[currentItem] - 1));
		} else {
			params.put("page_no", String.valueOf(pageNos[currentItem]));
		}
		params.put("page_size", "" + tradeParam.getPage_size());
		params.put("zenmemex_sessid", tradeParam.getZenmemex_sessid());
		params.put("state", useStates[currentItem]);
		ApiClient
				.post(this,
						"https://api.travel.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.trade.list",
						params,
						new MemberOrderMoreResponseListener(this, noLocalData,
								currentItem));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 100 is handled. The tradeId extra defaults to -1 when
		// it is absent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				Long cancelId = data.getLongExtra("tradeId", -1L);
				// Every tab is scanned because the same order can sit in several tabs. The break
				// leaves only the inner loop, so each tab updates at most its first match.
				for (int j = 0; j < tradeLists.size(); j++) {
					List<TradeResult> tradeList = tradeLists.get(j);
					for (int i = 0; i < tradeList.size(); i++) {
						if (tradeList.get(i).getTrade_id().longValue() == cancelId
								.longValue()) {
							TradeResult trade = tradeLists.get(j).get(i);
							// State -1 with the label 已取消 marks the order cancelled. The remove
							// and add at index i keep it in the same position.
							trade.setState(-1);
							trade.setState_label("已取消");
							tradeLists.get(j).remove(i);
							tradeLists.get(j).add(i, trade);
							// The cast assumes each list adapter is a TradeListAdapter.
							TradeListAdapter listAdapter = (TradeListAdapter) tradeAdapter
									.getListAdapters().get(j);
							listAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			}
		}
	}
}
