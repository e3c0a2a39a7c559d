/*
 * Builds a filter form for searches. The city and destination rows open picker screens for a
 * result. The sort, day and budget grids are single-choice, and the tag grid is multi-choice;
 * adapter callbacks store each choice in a field. Recommended tags and destination data are
 * requested from the server while the views are built, and the destination JSON is kept only as a
 * string for the destination picker. Submit packs every stored choice into an Intent for
 * SearchActivity: in half-screen mode it is returned as this screen's result, otherwise it is
 * started directly. Reset restores the defaults.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.SelectAdapter;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.DeviceInfo;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.SelectItem;
import com.zenmemex.travel.android.vo.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * The inherited members context and setTop are used here but not declared in this class, so they
 * come from DetailActivity.
 */
public class FilterActivity extends DetailActivity {
    private LinearLayout cityLayout;
    private MyTextView cityText;
    private LinearLayout destinationLayout;
    private MyTextView destinationText;

    private Button resetButton, submitButton;

    private MyGridView tagsGrid, sortGrid, wayGrid, dayGrid, budgetGrid;
    private SelectAdapter tagAdapter, sortAdapter, dayAdapter, budgetAdapter;

    /**
     * Starts empty and is replaced by whatever list the tag adapter reports. Submit and reset both
     * call isEmpty on it, so it must never become null.
     */
    List<SelectItem> selectedTags = new ArrayList<>();
    /**
     * Null means nothing is picked in that grid, and submit then leaves out the matching extra.
     */
    private SelectItem sortItem, dayItem, budgetItem;
    /**
     * Seeded from the "city_name" preference and overwritten by a city picker result. Submit sends
     * it as "current_city".
     */
    private String cityName;

    /**
     * Raw JSON from the destination request, passed unchanged to the destination picker. It stays
     * null until that request succeeds.
     */
    private String destinationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initViews();
    }

    private void initViews() {
        setTitle("筛选");

        Intent intent = getIntent();

        cityLayout = (LinearLayout) findViewById(R.id.activity_filter_ll_city);
        destinationLayout = (LinearLayout) findViewById(R.id.activity_filter_ll_destination);

        cityText = (MyTextView) findViewById(R.id.activity_filter_tv_city);
        destinationText = (MyTextView) findViewById(R.id.activity_filter_tv_destination);

        conditionsText = (TextView) findViewById(R.id.filter_conditions);

        cityLayout.setOnClickListener(clickListener);
        destinationLayout.setOnClickListener(clickListener);

        cityName = (String) PreferenceUtils.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(cityName)) {
            cityText.setText(cityName);
        }
        destinationText.setText("不限");

        // The window spans the full width and sits at the bottom. The height is chosen in the
        // branch below, and none of it takes effect until setAttributes is called after the
        // branch.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        isHalf = getIntent().getBooleanExtra("isHalf", false);
        if(isHalf){
            // Integer division runs before the multiply, so a 1000 px screen gives 333 * 2 = 666
            // rather than 667. A 1920 px screen gives 1280.
            lp.height = DeviceInfo.getScreenHeight(this) / 3 * 2;
            // The keyword is read only in half mode. In full mode it stays null, so submit adds no
            // "keyword" extra.
            keyword = getIntent().getStringExtra("keyword");
            if(TextUtils.isEmpty(keyword)){
                conditionsText.setVisibility(View.GONE);
            } else {
                conditionsText.setVisibility(View.VISIBLE);
                conditionsText.setText(getString(R.string.filter_keyword, keyword));
            }
            setTop(false);
        } else {
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            setTop(true);
            // Only the full-screen mode reads "main_tags". In half mode mainTags stays null, so
            // submit sends no "tagSearch".
            mainTags = intent.getStringExtra("main_tags");
            if(!TextUtils.isEmpty(mainTags)){
                conditionsText.setVisibility(View.VISIBLE);
                conditionsText.setText(getString(R.string.filter_conditions, mainTags));
            } else {
                conditionsText.setVisibility(View.GONE);
            }
        }
        getWindow().setAttributes(lp);

        sortGrid = (MyGridView) findViewById(R.id.gv_sort);
        tagsGrid = (MyGridView) findViewById(R.id.gv_tags);
        wayGrid = (MyGridView) findViewById(R.id.gv_way);
        dayGrid = (MyGridView) findViewById(R.id.gv_day);
        budgetGrid = (MyGridView) findViewById(R.id.gv_budget);

        resetButton = (Button) findViewById(R.id.btn_reset);
        submitButton = (Button) findViewById(R.id.btn_submit);

        resetButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);



        // Each option pairs a label with the value sent as "orderby". The values do not follow
        // list order, so changing the list must keep each pair together.
        List<SelectItem> sortList = new ArrayList<>();
        sortList.add(new SelectItem("不限", 0));
        sortList.add(new SelectItem("价格从低到高", 1));
        sortList.add(new SelectItem("人气最高",6));
        sortList.add(new SelectItem("最新上线", 4));
        // The false flag builds a single-choice adapter that reports through onItemSelected. The
        // tag adapter is built with true and reports a list through onItemsSelected.
        sortAdapter = new SelectAdapter(sortList, context, false, new SelectAdapter.SelectListener() {
            @Override
            public void onItemSelected(SelectItem item) {
                sortItem = item;
            }
        });

        // The chosen item's value is sent as "tour_days"; the "不限" entry carries 0.
        List<SelectItem> dayList = new ArrayList<>();
        dayList.add(new SelectItem("不限", 0));
        dayList.add(new SelectItem("1天", 1));
        dayList.add(new SelectItem("2天", 2));
        dayList.add(new SelectItem("3天", 3));
        dayAdapter = new SelectAdapter(dayList, context, false, new SelectAdapter.SelectListener() {
            @Override
            public void onItemSelected(SelectItem item) {
                dayItem = item;
            }
        });

        // The chosen item's value is sent as "range_price", not the label text.
        List<SelectItem> budgetList = new ArrayList<>();
        budgetList.add(new SelectItem("不限", 0));
        budgetList.add(new SelectItem("0-200", 1));
        budgetList.add(new SelectItem("200-300", 2));
        budgetList.add(new SelectItem("300-500", 3));
        budgetAdapter = new SelectAdapter(budgetList, context, false, new SelectAdapter.SelectListener() {
            @Override
            public void onItemSelected(SelectItem item) {
                budgetItem = item;
            }
        });

        dayGrid.setAdapter(dayAdapter);
        sortGrid.setAdapter(sortAdapter);
        budgetGrid.setAdapter(budgetAdapter);

        // Both requests are asynchronous and may finish in either order. Opening the destination
        // picker before the destination reply arrives passes a null destinationData.
        loadTags();
        loadDestinations();
    }

    private void loadDestinations() {
        // Two fixed column ids are requested, with a page size of 10000 so that everything arrives
        // in a single page.
        Request_Params params = new Request_Params(false);
        params.put("column_id[0]", "5210000");
        params.put("column_id[1]", "5220000");
        params.put("page_no", 1);
        params.put("page_size", 10000);
        ApiClient.post(context, AppConfig.contentBatchListUrl, params,
                new JsonResponseHandler((Activity) context, false) {
                    @Override
                    public void onSuccess(int code, String resultJson) {
                        // The JSON is stored before the base handler runs, so the picker can use
                        // it as soon as the request succeeds.
                        destinationData = resultJson;
                        super.onSuccess(code, resultJson);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Asks for tags of type "2" that are flagged as recommended.
     */
    private void loadTags() {
        Request_Params params = new Request_Params(false);
        params.put("tag_type", "2");
        params.put("is_recommend", "1");

        ApiClient.post(this, AppConfig.tagsListUrl, params,
                new JsonResponseHandler((Activity) context, true) {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(int code, String resultJson) {
                        // The body is parsed into a RestResult whose data is a tag list. A null
                        // result or a failed result skips building the grid, but the base
                        // onSuccess still runs.
                        RestResult<List<Tag>> result = JsonHelper.fromJsonType(resultJson, new TypeToken<RestResult<List<Tag>>>() {
                        }.getType());


                        if (result != null && result.isSucceed()) {

                            List<Tag> tags = result.getData();

                            // A missing or empty tag list returns before super.onSuccess, and in
                            // that case no adapter is set on the tag grid.
                            if (tags == null || tags.isEmpty()) {
                                return;
                            }
                            // Each tag becomes a grid item built from its name and id, in server
                            // order.
                            List<SelectItem> tagList = new ArrayList<SelectItem>();
                            for (int i=0; i<tags.size(); i++){
                                Tag tag = tags.get(i);
                                tagList.add(new SelectItem(tag.getTag_name(), tag.getTag_id()));
                            }
                            // The selection callback replaces selectedTags with the adapter's
                            // current list instead of adding to it.
                            tagAdapter = new SelectAdapter(tagList, FilterActivity.this.context, true, new SelectAdapter.SelectListener() {
                                @Override
                                public void onItemsSelected(List<SelectItem> selectItemList) {
                                    selectedTags = selectItemList;
                                }
                            });
                            tagsGrid.setAdapter(tagAdapter);
                        }

                        super.onSuccess(code, resultJson);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
                });
    }

    private TextView conditionsText;
    private String mainTags = null;
    private boolean isHalf;
    private String keyword;

    /**
     * Holds the city most recently returned by the city picker.
     */
    private String selectedCity = ""; //选择器返回的地址

    /**
     * An empty string means no destination was chosen. Submit always sends this value as
     * "destination".
     */
    private String destination = "";

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    Intent intent = new Intent();
                    intent.setClass(FilterActivity.this, SearchActivity.class);

                    // Names are joined with commas, and the last pass trims the trailing comma.
                    // With tags A and B, the string goes "A," then "A,B," and ends as "A,B"; a
                    // single tag X gives "X".
                    if (selectedTags.isEmpty() == false) {
                        String tagsKeyword = "";
                        for (int i=0;i<selectedTags.size();i++) {
                            SelectItem selectItem = selectedTags.get(i);
                            String tag = selectItem.getItem_name();
                            tagsKeyword = tagsKeyword+tag+",";
                            if((selectedTags.size()-1)==i){
                                tagsKeyword = tagsKeyword.substring(0, tagsKeyword.length()-1);
                            }

                        }
                        intent.putExtra("tags", tagsKeyword);
                    }

                    intent.putExtra("current_city",cityName);
                    intent.putExtra("destination",destination);

                    if (sortItem != null) {
                        intent.putExtra("orderby", sortItem.getValue());
                    }

                    if (dayItem != null) {
                        intent.putExtra("tour_days", dayItem.getValue());
                    }

                    if (budgetItem != null) {
                        intent.putExtra("range_price", budgetItem.getValue());
                    }
                    // Sends the simple name of this class under "trunFlag".
                    intent.putExtra("trunFlag",FilterActivity.class.getSimpleName());
                    if(mainTags!=null){
                        intent.putExtra("tagSearch", mainTags);
                    }
                    if(StringUtils.isEmpty(keyword) == false){
                        intent.putExtra("keyword", keyword);
                    }
                    // In half mode the caller receives the Intent through its onActivityResult. In
                    // full-screen mode a new SearchActivity is started. Either way this screen
                    // then finishes.
                    if (isHalf == true) {
                        setResult(RESULT_OK, intent);
                    }else {
                        startActivity(intent);
                    }
                    finish();
                    break;
                case R.id.btn_reset:

                    // Reset reads the preference again, so a city picked from the picker is
                    // discarded. If the preference is empty, the label is cleared.
                    cityName = (String) PreferenceUtils.getPreference(FilterActivity.this, "city_name");
                    if (!StringUtils.isEmpty(cityName)) {
                        cityText.setText(cityName);
                    } else {
                        cityText.setText("");
                    }

                    destination = "";
                    destinationText.setText("不限");

                    // Each grid is cleared only when it has a recorded selection, and the field is
                    // then reset so that submit omits that extra.
                    if (dayItem != null) {
                        dayAdapter.clearSelection();
                        dayItem = null;
                    }

                    if (sortItem != null) {
                        sortAdapter.clearSelection();
                        sortItem = null;
                    }

                    if (!selectedTags.isEmpty()) {
                        tagAdapter.clearSelection();
                        selectedTags.clear();
                    }

                    if (budgetItem != null) {
                        budgetAdapter.clearSelection();
                        budgetItem = null;
                    }

                    break;
                case R.id.activity_filter_ll_city://进入城市选择
                    Intent intent1 = new Intent(FilterActivity.this, SelectCityActivity.class);
                    intent1.putExtra("from",FilterActivity.class.getSimpleName());
                    // Request code 100 is matched in onActivityResult as the city result.
                    startActivityForResult(intent1, 100);
                    break;
                case R.id.activity_filter_ll_destination://进入目的地选择
                    Intent intent2 = new Intent(FilterActivity.this,SelectDestinationActivity.class);
                    // Sends the raw destination JSON unchanged, together with the name of the
                    // calling class.
                    intent2.putExtra("dataDestination",destinationData);
                    intent2.putExtra("from",FilterActivity.class.getSimpleName());
                    // Request code 200 is matched in onActivityResult as the destination result.
                    startActivityForResult(intent2, 200);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, and the current choices stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The city is copied into cityName as well as selectedCity, because submit
                    // sends cityName.
                    selectedCity = data.getStringExtra("cityName");
                    cityText.setText(selectedCity);
                    cityName = selectedCity;
                    break;
                case 200:
                    // The returned destination is both shown and sent on submit.
                    destination = data.getStringExtra("destination");
                    destinationText.setText(destination);
                    break;
            }
        }
    }

}
