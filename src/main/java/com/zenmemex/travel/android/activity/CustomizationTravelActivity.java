/*
 * Collects the settings for a custom trip search and opens CustomizationSearchActivity with them
 * as intent extras: departure date, a drive/distance range, an optional price tier and tags picked
 * from theme columns. Theme columns and their tags load cache-first. Each loader first renders
 * from JSON stored through CommonDao under aty "diy_activity", then posts to the server,
 * re-renders on success and replaces the stored JSON. Columns must load before tags, because the
 * tag request is built from the column ids. Adapter callbacks and the shared click listener update
 * the selection fields, and the start button reads them.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.CustomizationDistanceAdapter;
import com.zenmemex.travel.android.adapter.CustomizationTagsAdapter;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ChildColumnResponse;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.DistanceVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能定制行程
 */
public class CustomizationTravelActivity extends DetailActivity {

    private TextView destinationText;
    private TextView priceText;
    private TextView setupDateText;
    private EditText personEdit;

    private LinearLayout moreOptionLayout;

    private MyGridView distanceGrid;

    /**
     * Departure date as a "yyyy-MM-dd" string. It is sent unchanged as the "setupDate" extra and
     * is replaced only by a non-empty date picker result.
     */
    private String setupDate;
    private Calendar calendar = Calendar.getInstance();//启程日期

    private TextView economyText;
    private TextView comfortText;
    private TextView upscaleText;
    private TextView luxuryText;

    private String selectedTheme = "";//已选定的档次
    private LinearLayout themeContainer;
    private List<ContentVo> contentList;
    private List<DistanceVo> distanceList;

    private DistanceVo selectedDistance;//已选定的距离

    private CustomizationDistanceAdapter distanceAdapter;
    private List<ContentVo> selectedContents = new ArrayList<>();

    /**
     * At most one of these four tier flags is true at a time, because each tier's click branch
     * clears the other three. The flags track which tier view currently has the highlighted
     * background.
     */
    boolean economySelected = false;
    boolean comfortSelected = false;
    boolean upscaleSelected = false;
    boolean luxurySelected = false;
    private boolean defaultFlag = true;
    private CommonDao commonVoDao;
    /**
     * Theme columns in server order. renderThemes walks this list to decide section order, and
     * loadThemeContents builds its request parameters from it.
     */
    private List<ChildColumnResponse> columns = new ArrayList<>();
    /**
     * Shared and mutated: "aty" is set once in onCreate, while "data_type" is overwritten by each
     * loader before it reads or deletes its cached row.
     */
    Map<String, Object> queryParams = new HashMap<>();//查询主题数据参数
    Map<String, List<ContentVo>> contentsByColumn = new HashMap<>();//各栏目下已选中的标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization_travel);
        // The DAO must exist before initViews, because initViews ends by calling loadThemeColumns,
        // which reads the cache immediately.
        commonVoDao = new CommonDao(context);
        queryParams.put("aty", "diy_activity");
        initViews();
    }

    private void initViews() {
        setTitle("智能定制行程");
        destinationText = (TextView) findViewById(R.id.activity_customization_travel_tv_destination);
        priceText = (TextView) findViewById(R.id.customization_tv_price);
        setupDateText = (TextView) findViewById(R.id.activity_customization_travel_tv_setup_date);
        // The calendar starts at the current time and is moved one day forward, so the default
        // departure is tomorrow. The label shows the formatted date followed by the weekday name
        // of that same calendar.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        setupDate = CommonUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
        setupDateText.setText(setupDate + " " + CommonUtils.getWeekdayName(calendar));
        moreOptionLayout = (LinearLayout) findViewById(R.id.activity_customization_ll_more_option);
        distanceGrid = (MyGridView) findViewById(R.id.activity_customization_travel_gv_distance);
        personEdit = (EditText) findViewById(R.id.activity_customization_travel_et_person);
        economyText = findViewById(R.id.activity_customization_travel_tv_econo);
        economyText.setOnClickListener(clickListener);
        comfortText = findViewById(R.id.activity_customization_travel_tv_cosy);
        comfortText.setOnClickListener(clickListener);
        upscaleText = findViewById(R.id.activity_customization_travel_tv_upscale);
        upscaleText.setOnClickListener(clickListener);
        luxuryText = findViewById(R.id.activity_customization_travel_tv_luxury);
        luxuryText.setOnClickListener(clickListener);
        themeContainer = (LinearLayout) findViewById(R.id.ll_theme);

        // Five fixed ranges. Drive and distance are the values sent on, and the two title fields
        // are also passed to the search screen. The last range's distance "400-" has no upper
        // bound.
        distanceList = new ArrayList<>();
        DistanceVo distanceVo = new DistanceVo();
        distanceVo.setDrive("<1h");
        distanceVo.setDriveTitle("1h");
        distanceVo.setDistance("0-80");
        distanceVo.setDistanceTitle("<80");
        distanceVo.setSelect(true);
        selectedDistance = distanceVo;
        distanceList.add(distanceVo);


        distanceVo = new DistanceVo();
        distanceVo.setDrive("1-2h");
        distanceVo.setDriveTitle("1-2h");
        distanceVo.setDistance("80-160");
        distanceVo.setDistanceTitle("80-160");
        distanceList.add(distanceVo);


        distanceVo = new DistanceVo();
        distanceVo.setDrive("2-3h");
        distanceVo.setDriveTitle("2-3h");
        distanceVo.setDistance("160-240");
        distanceVo.setDistanceTitle("160-240");
        distanceList.add(distanceVo);


        distanceVo = new DistanceVo();
        distanceVo.setDrive("3-5h");
        distanceVo.setDriveTitle("3-5h");
        distanceVo.setDistance("240-400");
        distanceVo.setDistanceTitle("240-400");
        distanceList.add(distanceVo);


        distanceVo = new DistanceVo();
        distanceVo.setDrive(">5h");
        distanceVo.setDriveTitle("5h");
        distanceVo.setDistance("400-");
        distanceVo.setDistanceTitle(">400");
        distanceList.add(distanceVo);
        // Each tap in the grid replaces selectedDistance with the tapped range, so the start
        // button always sends the latest choice.
        distanceAdapter = new CustomizationDistanceAdapter(distanceList, context, false, new CustomizationDistanceAdapter.OnDistanceSelectListener() {
            @Override
            public void onSelect(DistanceVo distanceVo) {
                selectedDistance = distanceVo;
            }
        });
        distanceAdapter.setSelectedPosition(0);
        distanceGrid.setAdapter(distanceAdapter);


        contentList = new ArrayList<>();

        setupDateText.setOnClickListener(clickListener);
        findViewById(R.id.btn_start).setOnClickListener(clickListener);
        // Starts the load chain: columns first, and each column load then triggers a tag load.
        loadThemeColumns();
    }

    /**
     * Cache-first load of the theme columns. On a cache hit with a succeeded result, columns is
     * filled and tags load from the cached columns right away. The network request is sent either
     * way, so a stale cache is always refreshed. On success the columns are replaced, tags are
     * loaded again and the raw response is stored. A failure keeps whatever the cache produced.
     */
    private void loadThemeColumns() {
        queryParams.put("data_type", "theme_column_list");
        List<CommonVo> commonVos = commonVoDao.findByColumns(queryParams);
        if (commonVos != null && commonVos.size() > 0) {
            // Only the first matching row is read, so one stored response per data_type is what
            // this expects.
            String backupStr = commonVos.get(0).getData();
            if (backupStr != null) {
                RestResult<List<ChildColumnResponse>> restResult = JsonHelper.fromJsonType(backupStr,
                        new TypeToken<RestResult<List<ChildColumnResponse>>>() {
                        }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    columns.clear();
                    columns.addAll(restResult.getData());
                    loadThemeContents();
                }
            }
        }
        Request_Params params = new Request_Params(false);
        params.put("parent_id", "5120000");
        ApiClient.post(this, AppConfig.columnChildrenUrl, params, new JsonResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String response) {
                RestResult<List<ChildColumnResponse>> restResult = JsonHelper.fromJsonType(response, new TypeToken<RestResult<List<ChildColumnResponse>>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    columns.clear();
                    columns.addAll(restResult.getData());
                    // queryParams is shared. By the time this callback runs, loadThemeContents may
                    // have set data_type to "theme_content_list". Resetting it here makes the
                    // delete target the column cache row and not the tag cache.
                    queryParams.put("data_type", "theme_column_list");
                    commonVoDao.deleteByColumns(queryParams);
                    // The delete runs before the save, so the next launch's get(0) reads this
                    // fresh response. loadThemeContents is called before the save, using the
                    // columns just received.
                    loadThemeContents();
                    CommonVo vo = new CommonVo();
                    vo.setAty("diy_activity");
                    vo.setData(response);
                    vo.setData_type("theme_column_list");
                    commonVoDao.save(vo);
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                super.onFailure(error, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Same cache-then-network pattern for the tags of every column. The tags come back as a map
     * from column id string to that column's tag list. A cached map is only rendered when it is
     * non-empty, and both paths go through renderThemes, which rebuilds the views.
     */
    private void loadThemeContents() {
        queryParams.put("data_type", "theme_content_list");
        List<CommonVo> commonVos = commonVoDao.findByColumns(queryParams);
        if (commonVos != null && commonVos.size() > 0) {
            String backupStr = commonVos.get(0).getData();
            if (backupStr != null) {
                RestResult<Map<String, List<ContentVo>>> restResult = JsonHelper.fromJsonType(backupStr,
                        new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                        }.getType());
                if (restResult != null && restResult.isSucceed() && restResult.getData() != null && restResult.getData().size() > 0) {
                    renderThemes(restResult.getData());
                }
            }
        }
        // Column ids go out as indexed array parameters. For example, two columns produce
        // "column_id[0]" and "column_id[1]". With no columns the request is still sent, with no
        // ids.
        Request_Params params = new Request_Params(false);
        if (columns != null && columns.size() > 0) {
            for (int i = 0; i < columns.size(); i++) {
                params.put("column_id[" + i + "]", columns.get(i).getColumn_id());
            }
        }
        ApiClient.post(this, AppConfig.contentBatchListUrl, params, new JsonResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String response) {
                RestResult<Map<String, List<ContentVo>>> restResult = JsonHelper.fromJsonType(response, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                }.getType());
                // A null result, a failed result or an empty map leaves the rendered tags and the
                // cached row as they are.
                if (restResult != null) {
                    if (restResult.isFailed()) {
                        return;
                    }
                    if (restResult.getData() != null && restResult.getData().size() > 0) {
                        Map<String, List<ContentVo>> data = restResult.getData();
                        renderThemes(data);
                        // data_type is still "theme_content_list" here. Any path that sets it to
                        // the column type calls this method again before a tag response is
                        // handled, and this method sets it back first.
                        commonVoDao.deleteByColumns(queryParams);
                        CommonVo vo = new CommonVo();
                        vo.setAty("diy_activity");
                        vo.setData(response);
                        vo.setData_type("theme_content_list");
                        commonVoDao.save(vo);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                super.onFailure(error, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Rebuilds every theme section from scratch. Each column, in columns order, gets its tag list
     * by column id. contentsByColumn is reset to an empty list for every column, so a re-render
     * drops earlier tag selections. Columns with no tags in the map get no view but still get an
     * empty entry.
     */
    private void renderThemes(Map<String, List<ContentVo>> contentBatches) {
        themeContainer.removeAllViews();
        for (int i = 0; i < columns.size(); i++) {
            // The map's keys are strings, so the numeric id is converted to look them up. The key
            // is final because the tag listener below captures it.
            final String columnKey = String.valueOf(columns.get(i).getColumn_id());
            List<ContentVo> temp = contentBatches.get(columnKey);
            contentsByColumn.put(columnKey, new ArrayList<ContentVo>());
            if (temp != null && temp.size() > 0) {
                LinearLayout themeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_travel_theme, themeContainer, false);
                TextView tv_title = themeLayout.findViewById(R.id.tv_title);
                MyGridView tagGrid = themeLayout.findViewById(R.id.gv_content);
                tv_title.setText(columns.get(i).getColumn_name());
                // The adapter reports the whole current selection for its column. The callback
                // stores that list under the column key, replacing the previous one.
                tagGrid.setAdapter(new CustomizationTagsAdapter(temp, context, true, new CustomizationTagsAdapter.OnTagsChangeListener() {
                    @Override
                    public void onTagsChanged(List<ContentVo> selectList) {
                        contentsByColumn.remove(columnKey);
                        contentsByColumn.put(columnKey, selectList);
                    }
                }));
                themeContainer.addView(themeLayout);
            }
        }
    }

    /**
     * Returns true whenever a range is held. Otherwise it shows a toast and blocks the search. The
     * preselected first range means this passes unless the distance listener hands back null.
     */
    private boolean validateDistance() {
        if (selectedDistance != null) {
            return true;
        }
        ToastUtils.showToast(context, "请选择距离/车程");
        return false;
    }

    /**
     * One listener serves the date label, the start button and the four tier labels, dispatching
     * on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_customization_travel_tv_setup_date://行程启程日期
                    Intent intent = new Intent(CustomizationTravelActivity.this, OnlySelectDateActivity.class);
                    // Request code 102 must match the check in onActivityResult, or the picked
                    // date is ignored.
                    startActivityForResult(intent, 102);
                    break;
                case R.id.btn_start:
                    if (!validateDistance()) {
                        return;
                    }
                    Intent intent1 = new Intent(CustomizationTravelActivity.this, CustomizationSearchActivity.class);
                    if (selectedDistance != null) {
                        intent1.putExtra("drive", selectedDistance.getDrive());
                        intent1.putExtra("distance", selectedDistance.getDistance());
                        intent1.putExtra("distance_title", selectedDistance.getDistanceTitle());
                        intent1.putExtra("drive_title", selectedDistance.getDriveTitle());
                    }
                    // classify_tags is added only while a tier is selected. After a tier is
                    // deselected, selectedTheme is back to "" and the extra is omitted.
                    if (!"".equals(selectedTheme)) {
                        intent1.putExtra("classify_tags", selectedTheme);
                    }
                    // Selected tag titles from all columns are joined with commas. For example,
                    // "A" in one column and "B" in another give "A,B", but their order follows
                    // HashMap iteration, not column order. Once any section is rendered the map
                    // has entries, so "tags" is sent even when it is "".
                    if (contentsByColumn != null && contentsByColumn.size() > 0) {
                        String tags = "";
                        selectedContents.clear();
                        for (String key : contentsByColumn.keySet()) {
                            selectedContents.addAll(contentsByColumn.get(key));
                        }
                        if (selectedContents != null && selectedContents.size() > 0) {
                            for (int i = 0; i < selectedContents.size(); i++) {
                                ContentVo vo = selectedContents.get(i);
                                if (i == selectedContents.size() - 1) {
                                    tags = tags + vo.getTitle();
                                } else {
                                    tags = tags + vo.getTitle() + ",";
                                }
                            }
                        }
                        intent1.putExtra("tags", tags);
                    }
                    // Always sent, defaulting to tomorrow when no date was picked.
                    intent1.putExtra("setupDate", setupDate);
                    startActivity(intent1);
                    break;
                // Tier toggles are mutually exclusive. Tapping an unselected tier sets
                // selectedTheme to its label, highlights it and greys out whichever other tier was
                // on. Tapping the selected tier clears selectedTheme. The economy and luxury views
                // use circle drawables, while comfort and upscale use plain ones, so each view's
                // grey or orange background must keep its own shape family.
                case R.id.activity_customization_travel_tv_econo:
                    if (!economySelected) {
                        selectedTheme = "经济";
                        economyText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_orange_drawble));
                        economySelected = true;
                        if (comfortSelected) {
                            comfortText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_gray_drawble));
                            comfortSelected = false;
                        }
                        if (upscaleSelected) {
                            upscaleText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_gray_drawble));
                            upscaleSelected = false;
                        }
                        if (luxurySelected) {
                            luxuryText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_gray_drawble_2));
                            luxurySelected = false;
                        }
                    } else {
                        selectedTheme = "";
                        economyText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_gray_drawble));
                        economySelected = false;
                    }
                    break;
                case R.id.activity_customization_travel_tv_cosy:
                    if (!comfortSelected) {
                        selectedTheme = "舒适";
                        comfortText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_orange_drawble));
                        comfortSelected = true;
                        if (economySelected) {
                            economyText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_gray_drawble));
                            economySelected = false;
                        }
                        if (upscaleSelected) {
                            upscaleText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_gray_drawble));
                            upscaleSelected = false;
                        }
                        if (luxurySelected) {
                            luxuryText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_gray_drawble_2));
                            luxurySelected = false;
                        }
                    } else {
                        selectedTheme = "";
                        comfortText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_gray_drawble));
                        comfortSelected = false;
                    }

                    break;
                case R.id.activity_customization_travel_tv_upscale:
                    if (!upscaleSelected) {
                        selectedTheme = "高档";
                        upscaleText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_orange_drawble));
                        upscaleSelected = true;
                        if (economySelected) {
                            economyText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_gray_drawble));
                            economySelected = false;
                        }
                        if (comfortSelected) {
                            comfortText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_gray_drawble));
                            comfortSelected = false;
                        }
                        if (luxurySelected) {
                            luxuryText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_gray_drawble_2));
                            luxurySelected = false;
                        }
                    } else {
                        selectedTheme = "";
                        upscaleText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_gray_drawble));
                        upscaleSelected = false;
                    }
                    break;
                case R.id.activity_customization_travel_tv_luxury:
                    if (!luxurySelected) {
                        selectedTheme = "豪华";
                        luxuryText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_orange_drawble_2));
                        luxurySelected = true;
                        if (economySelected) {
                            economyText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_gray_drawble));
                            economySelected = false;
                        }
                        if (comfortSelected) {
                            comfortText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_gray_drawble));
                            comfortSelected = false;
                        }
                        if (upscaleSelected) {
                            upscaleText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_gray_drawble));
                            upscaleSelected = false;
                        }
                    } else {
                        selectedTheme = "";
                        luxuryText.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bg_circle_gray_drawble_2));
                        luxurySelected = false;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is accepted when it is OK and carries data. Only a non-empty "select_date"
        // replaces the departure date.
        if (requestCode == 102 && (resultCode == RESULT_OK && data != null)) {//选择的启程日期
            String date = data.getStringExtra("select_date");
            if (!TextUtils.isEmpty(date)) {
                setupDate = date;

                // The weekday is taken from the picked date itself. This local calendar shadows
                // the field, so the field keeps the default date and only setupDate and the label
                // change.
                Calendar calendar = CommonUtils.parseCalendar(date);
                String weekdayName = CommonUtils.getWeekdayName(calendar);
                setupDateText.setText(date + " " + weekdayName);
            }
        }
    }
}
