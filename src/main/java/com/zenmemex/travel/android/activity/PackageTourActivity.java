package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PackageTourAdapter;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.PackageTourResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的组团: the group tours the member has started or joined. Each row shares the tour or opens
 * its detail (PackageTourAdapter); this screen is a ShareDetailActivity because the adapter's
 * share button goes through it.
 */
public class PackageTourActivity extends ShareDetailActivity {
    private static final int PAGE_SIZE = 20;

    private List<PackageTourResult> tours = new ArrayList<PackageTourResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_tour);
        setTitle("我的组团");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无组团");
        PackageTourAdapter adapter = new PackageTourAdapter(this, tours);
        listView.setAdapter(adapter);
        PagedListLoader<PackageTourResult> loader = new PagedListLoader<PackageTourResult>(this, listView, emptyView,
                tours, adapter, AppConfig.activityGroupOrderListUrl,
                new TypeToken<RestResult<List<PackageTourResult>>>() {
                }.getType(), PAGE_SIZE, "获取组团列表失败，请稍后重试");
        loader.loadMoreAtEnd();
        loader.load(1);
    }
}
