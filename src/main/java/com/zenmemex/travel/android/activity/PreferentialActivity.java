/*
 * Lists suppliers page by page in a list that loads more when pulled from the bottom.
 * loadSuppliers reads the next page from the local BaseDao, appends any rows, then posts a network
 * request for that page or the next one. The activity also registers a location callback on the
 * application and starts and stops the shared location client with its lifecycle. pageNo and
 * supplierList are the state that loadSuppliers advances.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferentialActivity extends DetailActivity {
	PullToRefreshListView listView;
	SupplierListAdapter supplierAdapter;
	BDLocation location;
	private LocationClient locationClient;
	List<ZjkSupplierVo> supplierList = null;
	List<ZjkSupplierVo> loadedSuppliers = new ArrayList<ZjkSupplierVo>();
	BaseDao<ZjkSupplierVo, Long> supplierDb;
	/**
	 * Next local page, 1-based. It is advanced only after a local read returns rows.
	 */
	int pageNo = 1;
	/**
	 * 每页显示数量
	 */
	private static int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_main);
		supplierDb = new BaseDao<ZjkSupplierVo, Long>(context, ZjkSupplierVo.class);
		setTitle("优惠景区");
		setRight1Button(true);
		setRight1Button(R.drawable.bb_to_btn_more_class_normal);
		setRight1Button(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PreferentialActivity.this,
						SearchScenicActivity.class);
				startActivity(intent);
			}
		});
		// 获取定位
		((ApplicationWeekend) getApplication())
				.setLocationCallback(new SupplierLocationCallback(this));
		locationClient = ((ApplicationWeekend) getApplication()).locationClient;

		supplierList = new ArrayList<ZjkSupplierVo>();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		supplierAdapter = new SupplierListAdapter(this, supplierList);
		listView.setAdapter(supplierAdapter);
		// Only pulling at the end of the list triggers the refresh listener.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnItemClickListener(new SupplierItemClickListener(this));
		listView.setOnRefreshListener(new SupplierRefreshListener(this));

		loadSuppliers();
	}

	/**
	 * 加载数据
	 */
	final void loadSuppliers() {
		List<ZjkSupplierVo> supList = null;
		Map<String, Object> query = new HashMap<String, Object>();
		boolean flag = false;
		// ****************************从本地获取数据********************************//
		if (query.size() == 0) {
			// Example: pageNo 1 reads offset 0 limit 10, and pageNo 3 reads offset 20 limit 10.
			supList = supplierDb.findFromOffsetByLimit((pageNo - 1) * pageSize, pageSize);
		} else {
			supList = supplierDb
					.findFromOffsetWithLimitByColumns(query, (pageNo - 1) * pageSize, pageSize);
		}
		if (supList != null && supList.size() > 0) {
			supplierList.addAll(supList);
			supplierAdapter.notifyDataSetChanged();
			// Ends the pull indicator once local rows are shown.
			listView.onRefreshComplete();
			pageNo += 1;
		} else {
			flag = true;
		}
		// 构建查询参数
		Request_Params params = new Request_Params();
		// 页码。标识当前页码
		if(!flag){
			params.put("page_no", String.valueOf(pageNo-1));
		}else{
			params.put("page_no", String.valueOf(pageNo));
		}
		// 每页记录数。标识每页几条数据
		params.put("page_size", String.valueOf(pageSize));
		params.put("type_id", "5000");
		// A static global that points at this screen while the request runs.
		AppConfig.currentActivity = this;
		ApiClient
				.post(this,
						"http://api.travel.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.supplier.list",
						params,
						new SupplierListCallback(this, (Activity) context, flag));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationClient != null) {
			// Location updates start on every resume and are stopped only in onDestroy.
			locationClient.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
		}
		((ApplicationWeekend) getApplication()).setLocationCallback(null);
	}

}
