/*
 * Lets the signed-in member pick a home city from a scrollable list, narrow it with a search box,
 * and save the choice to the server. Each edit of the search box cancels any unfinished
 * CitySearchTask and starts a new one. That task matches the query off the UI thread and then
 * swaps the list view's adapter between the full and the filtered list. A tap reads the city from
 * whichever list is shown and posts it to the member-update endpoint. On a successful reply the
 * city is written into both the in-memory member info and the first locally stored member row, and
 * the screen finishes with result code 200.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.CityListAdapter;
import com.zenmemex.travel.android.common.Scroller.ContactListViewImpl;
import com.zenmemex.travel.android.common.Scroller.ScrollableItem;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CityDataUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CityItem;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UpdateCityActivity extends DetailActivity implements TextWatcher {

    private ContactListViewImpl cityListView;
    private MemberInfoMode memberInfo;
    /**
     * Full city list as loaded by CityDataUtils; each search reassigns it to whatever
     * refreshCities and releaseCities return.
     */
    List<ScrollableItem> cityList;
    /**
     * Matches from the latest completed search; it is replaced wholesale by each task's own
     * results list, never appended to.
     */
    List<ScrollableItem> filteredCities;
    private EditText searchInput;
    private String searchQuery;
    /**
     * Starts as the member's current city and is overwritten by each tap before the update request
     * is sent, so the request always carries the newest choice.
     */
    private String selectedCity = "";
    private Object searchLock = new Object();
    /**
     * Set only in CitySearchTask.onPostExecute; it tells the click handler which list the visible
     * positions index into.
     */
    boolean inSearchMode = false;

    private CitySearchTask searchTask = null;
    /**
     * Created lazily on the first update reply, together with cachedMember, and reused for later
     * replies.
     */
    private BaseDao<MemberInfoMode, Integer> memberDao = null;
    private MemberInfoMode cachedMember = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_update_city);

        initViews();
    }

    private void initViews() {
        setTitle("选择城市");
        memberInfo = ApplicationWeekend.getMemberInfo();
        // The current city is passed to every adapter this class builds, both here and in
        // updateSearchList.
        selectedCity = memberInfo.getCity();
        filteredCities = new ArrayList<ScrollableItem>();
        cityList = CityDataUtils.loadCities();

        CityListAdapter adapter = new CityListAdapter(context,
                R.layout.city_item, cityList, selectedCity);

        searchInput = (EditText) findViewById(R.id.input_search_query);
        searchInput.addTextChangedListener(this);

        cityListView = (ContactListViewImpl) findViewById(R.id.listview);
        cityListView.setFastScrollEnabled(true);
        cityListView.setAdapter(adapter);

        cityListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView parent, View view,
                                            int position, long id) {

                        // Positions refer to the adapter currently shown, which holds
                        // filteredCities in search mode; reading cityList there would select the
                        // wrong city.
                        List<ScrollableItem> list = inSearchMode ? filteredCities
                                : cityList;
                        selectedCity = list.get(position).getDisplayInfo();
                        requestUpdateCity();
                    }

                });

    }

    /**
     * The session id and the chosen city go as form fields; the handler parses the reply before
     * the base handler's own success step runs.
     */
    protected void requestUpdateCity() {
        Request_Params params = new Request_Params(false);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("city", selectedCity);
        ApiClient.post(context, AppConfig.memberUpdateUrl, params, new JsonResponseHandler(
                (Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, String response) {
                handleUpdateResult(response);
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
            }
        });

    }

    /**
     * 解析修改城市结果,如果修改成功则更新本地数据库值
     */
    private void handleUpdateResult(String responseString) {
        // First call only: take the first member row from the local database, or a fresh
        // MemberInfoMode when the table is empty, so there is always an object to update.
        if (memberDao == null) {
            memberDao = new BaseDao<MemberInfoMode, Integer>(this,
                    MemberInfoMode.class);
            List<MemberInfoMode> members = memberDao.findAll();
            cachedMember = (members == null || members.isEmpty()) ? null : members.get(0);
            if (cachedMember == null) {
                cachedMember = new MemberInfoMode();
            }
        }

        Type type = new TypeToken<RestResult<MemberInfoMode>>() {
        }.getType();
        RestResult<MemberInfoMode> memberResult = JsonHelper.fromJsonType(
                responseString, type);
        // On success the in-memory member and the stored row are both updated, result code 200
        // goes back to the caller and the screen closes; on failure the server's message is shown
        // and the screen stays open.
        if (memberResult.isSucceed()) {
            ToastUtils.showToast(context, "修改成功");
            memberInfo.setCity(selectedCity);
            cachedMember.setCity(selectedCity);
            memberDao.update(cachedMember);
            Intent intent = new Intent();
            intent.setClass(context, MemberDetailsActivity.class);
            setResult(200, intent);
            finish();
        } else {
            // 修改失败
            ToastUtils.showToast(context, memberResult.getRet_msg());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // call filtering function when the input for search query changed
        searchQuery = searchInput.getText().toString().trim().toUpperCase();
        // The query is trimmed and upper-cased, e.g. "  shang " becomes "SHANG". An unfinished
        // task is cancelled so its stale matches cannot reach the list, since a cancelled
        // AsyncTask skips onPostExecute.
        if (searchTask != null
                && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                searchTask.cancel(true);
            } catch (Exception e) {
                Logger.logInfo("Fail to cancel running search task");
            }

        }
        // A new task is needed for each edit because an AsyncTask instance can be executed only
        // once.
        searchTask = new CitySearchTask();
        searchTask.execute(searchQuery);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Background Async Task that filters the local city list by the search query
     */
    private class CitySearchTask extends AsyncTask<String, String, String> {

        /**
         * Per-task match list; onPostExecute hands it to filteredCities, so two tasks never share
         * a list.
         */
        private List<ScrollableItem> results = new ArrayList<ScrollableItem>();
        private boolean searchMode = false;

        @Override
        protected String doInBackground(String... strings) {
            // Always returns null; the matches are kept in results until onPostExecute hands
            // them to filteredCities.
            return search(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so after setup the fields read by the click handler change
            // only here, never while a click is being handled.
            filteredCities = results;
            inSearchMode = searchMode;
            updateSearchList(s);
        }

        protected String search(String... params) {
            // cityList is swapped for what refreshCities returns before matching and for what
            // releaseCities returns afterwards.
            cityList = CityDataUtils.refreshCities(cityList);
            String query = params[0];
            // An empty query leaves results empty and turns search mode off, so the full list is
            // shown again.
            searchMode = (query.length() > 0);

            if (searchMode) {
                // Every item must be a CityItem or the cast throws. The full name is upper-cased
                // before the substring test, so "SHANG" finds "Shanghai" at index 0; the nickname
                // is tested as stored, without upper-casing.
                for (ScrollableItem cityItemBase : cityList) {
                    CityItem cityItem = (CityItem) cityItemBase;
                    boolean isFilterRequired = false;
                    isFilterRequired |= cityItem.getFullName().toUpperCase()
                            .indexOf(query) > -1;
                    isFilterRequired |= cityItem.getNickName().indexOf(query) > -1;

                    if (isFilterRequired) {
                        results.add(cityItemBase);
                    }

                }
            }

            cityList = CityDataUtils.releaseCities(cityList);
            return null;
        }

        protected void updateSearchList(String s) {
            // Rebuilds the adapter instead of filtering in place and passes the same mode to both
            // the adapter and the list view; the lock keeps two rebuilds from interleaving.
            synchronized (searchLock) {
                if (inSearchMode) {
                    CityListAdapter adapter = new CityListAdapter(context,
                            R.layout.city_item, filteredCities, selectedCity);
                    adapter.setSearchMode(true);
                    cityListView.setInSearchMode(true);
                    cityListView.setAdapter(adapter);
                } else {
                    CityListAdapter adapter = new CityListAdapter(context,
                            R.layout.city_item, cityList, selectedCity);
                    adapter.setSearchMode(false);
                    cityListView.setInSearchMode(false);
                    cityListView.setAdapter(adapter);
                }
            }

        }
    }

}
