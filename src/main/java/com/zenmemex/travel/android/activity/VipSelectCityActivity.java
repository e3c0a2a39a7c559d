/*
 * Fetches the city entries of content column 5900000 in one request of up to 10000 items, keeps
 * those with a non-empty title, and shows them with the current city in green. The loader, the
 * adapter and the click listener share the cities list, so a tap at position n reads the same
 * entry the adapter drew there. A tap posts the city's title on the default bus and closes the
 * screen. The empty text is set on each reply, so an empty list says whether there are no cities
 * or the request failed.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市 (VIP 景区): the VIP cities (content column 5900000, the list the VIP screens show),
 * the one in the extra "selectedCity" highlighted. A tap posts BusEvent.SecnicEvent with the
 * city name and closes the screen.
 */
public class VipSelectCityActivity extends DetailActivity {
    private List<ContentVo> cities = new ArrayList<ContentVo>();
    private CityAdapter adapter;
    private TextView emptyView;
    private String selectedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_select_city);
        setTitle("选择城市");
        // May be null; then no row is green, because name.equals(null) is false.
        selectedCity = getIntent().getStringExtra("selectedCity");

        ListView listView = (ListView) findViewById(R.id.lv_city);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusEvent.SecnicEvent event = new BusEvent.SecnicEvent();
                // Reads the title from the shared list, so it is the same non-empty name the row
                // displays.
                event.setCityName(cities.get(position).getTitle());
                Bus.getDefault().post(event);
                finish();
            }
        });
        loadCities();
    }

    private void loadCities() {
        Request_Params params = new Request_Params(true);
        params.put("column_id", "5900000");
        params.put("page_no", 1);
        // A page size of 10000 fetches up to 10000 cities in one request; further entries would
        // not be listed.
        params.put("page_size", 10000);
        ApiClient.post(context, AppConfig.contentListUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<ContentVo>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<ContentVo>>>() {
                        }.getType());
                // Cleared before the result is checked, so a failed reply also empties any earlier
                // list.
                cities.clear();
                if (result != null && result.isSucceed() && result.getData() != null) {
                    for (ContentVo city : result.getData()) {
                        // Entries without a title are dropped, so every listed city has a non-null
                        // title, which bind relies on for name.equals.
                        if (city != null && !StringUtils.isEmpty(city.getTitle())) {
                            cities.add(city);
                        }
                    }
                    // This text is visible only when a successful reply held no usable city.
                    emptyView.setText("暂无城市");
                } else {
                    emptyView.setText(result == null || StringUtils.isEmpty(result.getRet_msg())
                            ? "获取城市失败" : result.getRet_msg());
                }
                adapter.notifyDataSetChanged();
                // The empty view is shown or hidden after the adapter refresh, based on the final
                // list.
                emptyView.setVisibility(cities.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                emptyView.setText("网络异常，请检查网络连接");
                // A network failure leaves the list unchanged; the message appears only if the
                // list is empty.
                emptyView.setVisibility(cities.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * An inner class so bind can read selectedCity and the activity's own cities list.
     */
    class CityAdapter extends RowAdapter<ContentVo> {

        CityAdapter() {
            // Passes the activity's cities list itself, so clearing and refilling it plus
            // notifyDataSetChanged updates the rows.
            super(VipSelectCityActivity.this, cities, R.layout.item_city);
        }

        @Override
        protected void bind(View row, ContentVo city, int position) {
            TextView nameView = (TextView) row.findViewById(R.id.tv_city_name);
            String name = city.getTitle();
            nameView.setText(name);
            // 当前选中的城市用绿色
            nameView.setTextColor(getResources().getColor(
                    name.equals(selectedCity) ? R.color.green : R.color.scrm_text));
        }
    }
}
