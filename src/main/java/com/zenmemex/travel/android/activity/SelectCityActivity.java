/*
 * Shows a fixed list of eight provinces, marks the stored current choice, and hands the tapped
 * entry back to the caller as a result. onCreate builds the views and reads the saved name and the
 * "from" extra, then loadProvinces fills the list that the adapter shares. A tap saves the choice
 * as the current city unless the caller is FilterActivity, then returns the title under "cityName"
 * and closes the screen.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageLoaderBaseAdapter;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择
 *
 */
public class SelectCityActivity extends BaseActivity {

    private ListView listView;
    private TextView currentCityView;
    /**
     * The adapter holds this same list instance, so filling it and calling notifyDataSetChanged
     * refreshes the ListView without building a new adapter.
     */
    private List<ContentVo> cityList = new ArrayList<>();
    private CityAdapter cityAdapter;
    /**
     * Null when the "from" extra is absent; the click handler treats that like any caller other
     * than FilterActivity.
     */
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitle("选择省份");

        listView = (ListView) findViewById(R.id.lv_citys);
        currentCityView = (TextView) findViewById(R.id.tv_current_city);
        setLeftDrawable(R.string.ico_location, findViewById(R.id.mtv_city), 16, R.color.icon);
        setRightDrawable(R.string.ico_ok, currentCityView, 16, R.color.green);

        // The name the click handler saved last time; when it is empty, the view keeps its layout
        // text.
        String currentCityName = (String) PreferenceUtils.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(currentCityName)) {
            currentCityView.setText(currentCityName);
        }
        // The adapter must be set before loadProvinces runs, because that method calls
        // notifyDataSetChanged on it.
        cityAdapter = new CityAdapter(cityList);
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(new CityItemClickListener());
        fromSource = getIntent().getStringExtra("from");

        loadProvinces();
    }

    /**
     * 加载省份信息
     */
    private void loadProvinces() {
        List<ContentVo> data = new ArrayList<>();
        // Clearing first means a repeated call replaces the entries instead of appending a second
        // copy.
        cityList.clear();

        ContentVo city1 = new ContentVo();
        city1.setTitle("广东");

        ContentVo city2 = new ContentVo();
        city2.setTitle("湖南");

        ContentVo city3 = new ContentVo();
        city3.setTitle("广西");

        ContentVo city4 = new ContentVo();
        city4.setTitle("福建");

        ContentVo city5 = new ContentVo();
        city5.setTitle("江西");

        ContentVo city6 = new ContentVo();
        city6.setTitle("湖北");

        ContentVo city7 = new ContentVo();
        city7.setTitle("浙江");

        ContentVo city8 = new ContentVo();
        city8.setTitle("河南");

        cityList.add(city1);
        cityList.add(city2);
        cityList.add(city3);
        cityList.add(city4);
        cityList.add(city5);
        cityList.add(city6);
        cityList.add(city7);
        cityList.add(city8);

        cityAdapter.notifyDataSetChanged();
    }

    /**
     * 城市列表点击事件监听器
     */
    class CityItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes cityList directly because the adapter is backed by that same list
            // and no header rows are added.
            String cityName = cityList.get(position).getTitle();
            // A missing "from" extra or any caller other than FilterActivity overwrites the saved
            // current city; a pick made for the filter screen is only returned and leaves the
            // stored choice unchanged.
            if (fromSource == null || !fromSource.equals(FilterActivity.class.getSimpleName())) {
                PreferenceUtils.putStringPreferences(SelectCityActivity.this, new String[]{"city_name", cityList.get(position).getTitle()});
            }

            // The intent only carries the result: setResult delivers it to the activity that
            // started this one and does not open MainV6Activity.
            Intent intent = new Intent(SelectCityActivity.this, MainV6Activity.class);
            intent.putExtra("cityName", cityName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 省份适配器
     *
     */
    class CityAdapter extends ImageLoaderBaseAdapter {
        private List<ContentVo> cities;

        public CityAdapter(List<ContentVo> cities) {
            super();
            this.cities = cities;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, since entries have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder cityViewHolder;

            // A recycled row already carries its holder as the view tag, so findViewById runs only
            // when a new row is inflated.
            if (convertView == null) {
                cityViewHolder = new CityViewHolder();
                convertView = LayoutInflater.from(SelectCityActivity.this).inflate(R.layout.item_city, null);
                cityViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_city_name);
                convertView.setTag(cityViewHolder);
            } else {
                cityViewHolder = (CityViewHolder) convertView.getTag();
            }
            cityViewHolder.nameView.setText(cities.get(position).getTitle());
            return convertView;
        }

        /**
         * 优化
         *
         */
        class CityViewHolder {
            TextView nameView;
        }
    }
}
