/*
 * Shows a paged list of VIP activities from the activity list endpoint, where each tap opens that
 * entry's index URL in a web view. initViews builds the list around one shared activities list
 * that the adapter reads, then calls loadActivities(false) for page 1. Each pull-up at the end of
 * the scroll view calls loadActivities(true) through LoadMoreListener. pageNo is shared between
 * the request and its response handler: it is moved ahead before sending and rolled back on
 * failure or an empty page, so the next pull asks for the same page again.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.adapter.VipActivityAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshScrollView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.ActivityResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VipActivityActivity extends DetailActivity {
	private PullToRefreshScrollView refreshLayout;
	private MyListView activityList;
	private List<ActivityResult> activities;
	private VipActivityAdapter adapter;
	/**
	 * 1-based page index. It moves ahead before a load-more request and steps back when that page
	 * fails or comes back empty.
	 */
	private int pageNo = 1;
	/**
	 * Sent as page_size on every request; a short page is still appended, and only an empty one
	 * counts as the end of the list.
	 */
	private int pageSize = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_activity);
		initViews();
	}
	
	private void initViews() {
		setTitle("VIP会员活动");
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.prl_content);
		// Only pulling from the end is enabled, so page 1 is loaded only by the direct call at the
		// end of initViews.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshLayout.setOnRefreshListener(new LoadMoreListener());
		activityList = (MyListView) findViewById(R.id.lv_activity);
		activities = new ArrayList<ActivityResult>();
		// The adapter holds this same list object, so the response handler must clear and fill it
		// in place and then call notifyDataSetChanged rather than replace it.
		adapter = new VipActivityAdapter(this, activities);
		activityList.setAdapter(adapter);
		activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityResult activity = (ActivityResult) parent.getAdapter().getItem(position);
				Intent intent = new Intent(VipActivityActivity.this, WebViewActivity.class);
				intent.putExtra("url", activity.getIndex_url());
				startActivity(intent);
			}
		});

		loadActivities(false);
	}
	
	private void loadActivities(boolean loadMore) {
		// A refresh resets to page 1, which also makes the response handler replace the list
		// instead of appending to it.
		if(loadMore) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		Request_Params params = new Request_Params(true);
		String sid = (String) PreferenceUtils.getPreference(context, "zenmemex_sessid");
		params.put("zenmemex_sessid", sid);
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);
		params.put("partner_id", 100);
		ApiClient.post(context, AppConfig.activityListUrl,
				params,
				new JsonResponseHandler((Activity)context, pageNo == 1) {

					@Override
					public void onSuccess(int statusCode, String content) {
						Type resultType = new TypeToken<RestResult<List<ActivityResult>>>() {}.getType();
						RestResult<List<ActivityResult>> result = JsonHelper.fromJsonType(content, resultType);
						if (result != null && result.isSucceed()) {
							List<ActivityResult> list = result.getData();
							// pageNo is read when the response arrives. Example: a pull moves
							// pageNo from 1 to 2; if page 2 comes back empty it drops to 1, so the
							// next pull requests page 2 again.
							if (pageNo == 1) {
								activities.clear();
								activities.addAll(list);
							} else {
								if (list.size() < 1) {
									// no further page: step back to the last loaded one
									pageNo--;
									return;
								} else {
									activities.addAll(list);
								}
							}
							adapter.notifyDataSetChanged();
						} else if (pageNo > 1) {
							pageNo--;
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (pageNo > 1) {
							pageNo--;
						}
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs whatever the outcome, so the pull indicator is always released and
						// the user can pull again.
						refreshLayout.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Only the pull-up callback does anything, matching the PULL_FROM_END mode set in initViews.
	 */
	class LoadMoreListener extends OnPullRefreshListener<ScrollView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			loadActivities(true);
		}
	}
	
}
