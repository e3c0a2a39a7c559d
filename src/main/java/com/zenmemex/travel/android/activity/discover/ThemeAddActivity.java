/*
 * Lets the member edit which discover columns they subscribe to. Two lists owned by the activity
 * back the two grids: myThemes, seeded from the intent, and moreThemes, filled from the server. A
 * tap moves an entry from one list to the end of the other, and then both adapters are notified.
 * loadColumns fills moreThemes with server columns that are not already in myThemes. saveThemes
 * posts the ids in myThemes in their current order, and a success ends the activity with
 * RESULT_OK.
 */
package com.zenmemex.travel.android.activity.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.adapter.ThemeAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ChildColumnResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多主题: the member's subscribed columns (extra "theme_list", a list of ChildColumnResponse)
 * above the other discover columns (children of 6200000). A tap moves a column between the two;
 * "保存" saves the subscriptions and returns RESULT_OK.
 */
public class ThemeAddActivity extends DetailActivity implements View.OnClickListener {
    /** 订阅的实体类型: 栏目 */
    private static final int ENTITY_TYPE_COLUMN = 21;

    private List<ChildColumnResponse> myThemes = new ArrayList<ChildColumnResponse>();
    private List<ChildColumnResponse> moreThemes = new ArrayList<ChildColumnResponse>();
    private ThemeAdapter myAdapter;
    private ThemeAdapter moreAdapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_add);
        setTitle("更多主题");

        // Unchecked cast of the serialized extra. When the extra is missing, myThemes starts
        // empty.
        List<ChildColumnResponse> themes = (List<ChildColumnResponse>) getIntent().getSerializableExtra("theme_list");
        if (themes != null) {
            myThemes.addAll(themes);
        }

        GridView myGrid = (GridView) findViewById(R.id.gv_my_theme);
        GridView moreGrid = (GridView) findViewById(R.id.gv_more_theme);
        // The adapters wrap the same list objects that the click handlers and loadColumns change,
        // so a change shows up after notifyDataSetChanged without building new adapters.
        myAdapter = new ThemeAdapter(this, myThemes);
        moreAdapter = new ThemeAdapter(this, moreThemes);
        myGrid.setAdapter(myAdapter);
        moreGrid.setAdapter(moreAdapter);
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // remove(position) returns the removed column, which is appended to the other
                // list. For example, tapping the second item of [A, B, C] leaves [A, C] and adds B
                // to the end of moreThemes.
                moreThemes.add(myThemes.remove(position));
                // Both lists changed, so both grids are notified.
                refreshGrids();
            }
        });
        moreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myThemes.add(moreThemes.remove(position));
                refreshGrids();
            }
        });

        // The setRight1Button overloads show the button, set its label and register this activity
        // as its listener; the green colour is set between them.
        setRight1Button(true);
        setRight1Button("保存");
        setRight1ButtonColor(R.color.green);
        setRight1Button(this);

        // The request is sent only after myThemes has been filled, so isSubscribed can filter the
        // server list against it.
        loadColumns();
    }

    private void refreshGrids() {
        myAdapter.notifyDataSetChanged();
        moreAdapter.notifyDataSetChanged();
    }

    private boolean isSubscribed(ChildColumnResponse column) {
        for (ChildColumnResponse mine : myThemes) {
            // Columns are matched by column id rather than by object, because the intent copies
            // and the server copies are separate instances.
            if (mine.getColumn_id() == column.getColumn_id()) {
                return true;
            }
        }
        return false;
    }

    private void loadColumns() {
        Request_Params params = new Request_Params(false);
        params.put("parent_id", "6200000");
        ApiClient.get(this, AppConfig.columnChildrenUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<ChildColumnResponse>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<ChildColumnResponse>>>() {
                        }.getType());
                if (result != null && result.isSucceed() && result.getData() != null) {
                    // Clearing first means a repeated response replaces the lower grid instead of
                    // adding duplicates to it.
                    moreThemes.clear();
                    for (ChildColumnResponse column : result.getData()) {
                        // Subscribed columns are kept out of the lower grid, so a column never
                        // appears in both grids.
                        if (!isSubscribed(column)) {
                            moreThemes.add(column);
                        }
                    }
                    refreshGrids();
                }
            }
        });
    }

    private void saveThemes() {
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        for (int i = 0; i < myThemes.size(); i++) {
            // Ids are sent as an indexed array in list order. For example, columns 7 and 9 send
            // entity_ids[0]=7 and entity_ids[1]=9, together with entity_type_id=21.
            params.put("entity_ids[" + i + "]", myThemes.get(i).getColumn_id());
        }
        params.put("entity_type_id", ENTITY_TYPE_COLUMN);
        ApiClient.post(this, AppConfig.subscriptionSaveUrl, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<Object> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<Object>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    ToastUtils.showToast(context, "保存成功");
                    // The result is set before finish so the caller receives RESULT_OK and knows
                    // the subscriptions changed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Shows the server's ret_msg when it has one; otherwise, including when the
                    // response could not be parsed, a generic retry message.
                    ToastUtils.showToast(context, result == null || StringUtils.isEmpty(result.getRet_msg())
                            ? "保存失败，请稍后重试" : result.getRet_msg());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "网络异常，请检查网络连接");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right1) {
            // An empty selection is refused here, before any request is sent.
            if (myThemes.isEmpty()) {
                ToastUtils.showToast(context, "请至少选择一个主题");
                return;
            }
            saveThemes();
        }
    }
}
