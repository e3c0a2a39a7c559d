/*
 * Builds the discovery screen from two lists: unexpired contents of one column go in the recommend
 * list and expired ones go in the expired list. Each list is first filled from the local ContentVo
 * table, matched on column_id and expire, and then a network request for the same column is sent.
 * FoundRecommendResponseHandler and FoundExpiredResponseHandler take the replies. Both adapters
 * wrap the activity's own lists, so new rows are added to those lists in place and then announced
 * with notifyDataSetChanged. The expired load runs from onCreate only when cached unexpired rows
 * exist.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现
 */
public class FoundActivity extends ChanelActivity{
	private MyListView expiredListView;
	private MyListView recommendListView;
	FoundExpiredAdapter expiredAdapter;
	FoundRecommendAdapter recommendAdapter;
	BaseDao<ContentVo, Long> contentDb;

	List<ContentVo> expiredContents = null;
	List<ContentVo> recommendContents = null;
	List<ContentVo> cachedContents = new ArrayList<ContentVo>();
	List<ContentVo> pendingContents = new ArrayList<ContentVo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_find);		
		// The DAO must exist before the cache lookups below, because both onCreate and
		// loadExpiredContent query through it.
		contentDb = new BaseDao<ContentVo, Long>(context, ContentVo.class);		
		setTitle("发现");
		expiredContents = new ArrayList<ContentVo>();
		recommendContents = new ArrayList<ContentVo>();		
		expiredListView = (MyListView) findViewById(R.id.listview4expired);
		recommendListView = (MyListView) findViewById(R.id.listview4recommend);
		// The adapter keeps the recommendContents list itself, so a later addAll followed by
		// notifyDataSetChanged is enough to show new rows.
		recommendAdapter = new FoundRecommendAdapter(this, context, recommendContents);		
		// A zero-height, GONE TextView is handed to the expired adapter, so this view takes no
		// space on screen.
		TextView emptyText = new TextView(this);
		emptyText.setHeight(0);
		emptyText.setVisibility(View.GONE);
		expiredAdapter = new FoundExpiredAdapter(this, emptyText, expiredContents);
		expiredListView.setAdapter(expiredAdapter);
		expiredListView.setOnItemClickListener(new FoundRecommendItemClickListener(this));
		recommendListView.setOnItemClickListener(new FoundRecommendItemClickListener(this));
		recommendListView.setAdapter(recommendAdapter);		
		// The network request asks for page 1 of 20 unexpired items (has_expired "false") of the
		// column.
		Request_Params params = new Request_Params();
		params.put("page_no", "1");
		params.put("page_size", "20");
		params.put("column_id", "5070000");
		params.put("has_expired", "false");
		// The same map object is later passed to loadExpiredContent, which sets expire to true in
		// it. When a cache hit occurs, the recommend handler therefore receives the map with
		// expire already true.
		final Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("column_id", "5070000");
		queryMap.put("expire", false);
		
		List<ContentVo> cachedContents = contentDb.findByColumns(queryMap);
		boolean cacheFound = false;
		// A null or empty result leaves cacheFound false and skips the expired load. Only the flag
		// is passed on to the handler.
		if (cachedContents != null && cachedContents.size() > 0){
			cacheFound = true;
			this.loadExpiredContent(queryMap);
			recommendContents.addAll(cachedContents);
			recommendAdapter.notifyDataSetChanged();
		}
		// The request is sent whether or not the cache had rows.
		ApiClient.get(context, "http://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.content.list", params, new FoundRecommendResponseHandler(this, cacheFound, queryMap));
	}

	protected final void loadExpiredContent(final Map<String, Object> queryMap){
		// load expired contents from database
		queryMap.put("expire", true);
		List<ContentVo> cachedResult = contentDb.findByColumns(queryMap);
		if (cachedResult != null && cachedResult.size() > 0){
			expiredContents.addAll(cachedResult);
			expiredAdapter.notifyDataSetChanged();
			// The height is refitted after notify, so it matches the rows that were just added.
			CommonUtils.fitListViewHeight(expiredListView);
		}
		// load contents from network
		Request_Params params = new Request_Params();
		params.put("page_no", "1");
		params.put("page_size", "8");
		params.put("column_id", "5070000");
		// The expired request asks for page 1 of 8 items of the same column.
		params.put("has_expired", "true");
		// 开始向手机服务器请求内容
		ApiClient.get(context, "http://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.content.list", params, new FoundExpiredResponseHandler(this, (Activity) context));
	}

}
