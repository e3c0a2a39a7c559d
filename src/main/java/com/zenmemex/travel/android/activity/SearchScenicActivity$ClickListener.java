package com.zenmemex.travel.android.activity;

import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件类
 * 
 */
class SearchScenicActivity$ClickListener implements View.OnClickListener {
	final SearchScenicActivity activity;

	SearchScenicActivity$ClickListener(SearchScenicActivity searchScenicActivity) {
		activity = searchScenicActivity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			activity.finish();// 关闭这个activity，回到调用者那里去
			break;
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
