/*
 * Runs a product search screen. Searches come from typed keywords, a hot-key grid, saved history,
 * filter results from FilterActivity, or tags passed in the launch intent. loadSearchResults
 * builds the request for one of three search types and posts it, then fills the pull-to-refresh
 * product list one page of ten at a time. The shared fields pageNo, hasMoreData and loading
 * control paging. Searches typed by the user are also saved as history rows, keyed by the member's
 * phone and the tag "product". When a first page comes back empty, the screen switches to an empty
 * layout with a recommended product list loaded separately.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.NearbyProductAdapter;
import com.zenmemex.travel.android.adapter.ProductAdapter;
import com.zenmemex.travel.android.common.FunctionEditText;
import com.zenmemex.travel.android.common.LineGridView;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.HistorySearchMode;
import com.zenmemex.travel.android.vo.HotKey;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends DetailActivity {


    /**
     * Filter values copied from the filter result intent; each is -1 when its extra is missing.
     */
    private int tourDays;
    private int priceRange;
    private int destScope;

    /**
     * Filter strings from the same intent, used only when searchType is 2; destination,
     * currentCity and baseType are sent only when non-empty.
     */
    private String destination;
    private String currentCity;
    private String baseType;
    private String keyword;
    private String tags;
    private String tagSearch;

    /**
     * History rows for this screen, filtered by phone and content1 "product" in every query here.
     */
    private BaseDao<HistorySearchMode, Integer> historyDao;
    private ArrayList<String> hotKeyWords;
    private HotKeyAdapter hotKeyAdapter;
    /**
     * Also the list held by historyAdapter, so clearing this list empties the adapter too.
     */
    private List<HistorySearchMode> historyList;
    private HistoryAdapter historyAdapter;

    private PullToRefreshListView productListView;
    private ProductAdapter productAdapter;
    /**
     * Accumulates every loaded page; cleared when a new search starts or when page 1 returns.
     */
    private List<ProductsResult> products = new ArrayList<ProductsResult>();

    private FunctionEditText searchEditText;
    private MyTextView backView, filterView;
    private LineGridView hotKeyGridView;
    private MyListView historyListView, recommendListView;

    private LinearLayout clearHistoryLayout, emptyLayout, searchLayout;

    private LastItemListener lastItemListener = null;
    private InputMethodManager inputMethodManager;

    private ClickListener clickListener;

    /**
     * Next page to request, starting at 1; incremented after each successful response and reset to
     * 1 by each new search.
     */
    private int pageNo = 1;
    private int orderBy;
    /**
     * hasMoreData is true while the last page was full (10 items); loading is true from request
     * start until onFinish. Both gate LastItemListener.
     */
    private boolean hasMoreData;
    private boolean loading;
    /**
     * 1 = keyword search, 2 = filter search, 3 = tag search from the main screen; reused when the
     * next page loads.
     */
    private int searchType = 1;
    /**
     * Stays empty when no member or mobile number is available, so history is then stored under
     * the empty phone.
     */
    private String phone = "";

    /**
     * Raised by typed non-numeric searches and lowered in finishRequest, which also clears
     * products before the new page is appended.
     */
    private int pendingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);


        // The DAO and click listener must exist before initViews, which attaches them to views.
        historyDao = new BaseDao<HistorySearchMode, Integer>(context, HistorySearchMode.class);
        clickListener = new ClickListener();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static progress bar only if it still points at this screen's view, so a
        // screen that has since replaced it keeps its own.
        if (AppConfig.progressBar == findViewById(R.id.numberbar_search)) {
            AppConfig.progressBar = null;
        }
        if (productAdapter != null){
            productAdapter.unregisterBus();
        }
    }

    private void initViews() {

        // clearHistoryLayout is looked up before loadHistory, which sets its visibility, and
        // loadHistory runs before historyAdapter is built, because the adapter keeps the list that
        // loadHistory assigns.
        setTop(false);

        // AppConfig.progressBar is a static field. This screen replaces whatever view it held before.
        AppConfig.progressBar = (NumberProgressBar) findViewById(R.id.numberbar_search);
        if (AppConfig.progressBar != null) {
            AppConfig.progressBar.setOnProgressBarListener(new ProgressListener());
            AppConfig.progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        }

        clearHistoryLayout = (LinearLayout) findViewById(R.id.ll_clearSearch);
        clearHistoryLayout.setOnClickListener(clickListener);

        emptyLayout = (LinearLayout) findViewById(R.id.rl_wss);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);

        searchEditText = (FunctionEditText) findViewById(R.id.fet_search);
        searchEditText.setFunc(new FunctionListener());
        hotKeyGridView = (com.zenmemex.travel.android.common.LineGridView) findViewById(R.id.gv_search);
        hotKeyWords = new ArrayList<String>();
        hotKeyAdapter = new HotKeyAdapter(hotKeyWords);
        hotKeyGridView.setAdapter(hotKeyAdapter);

        loadHistory();

        historyListView = (MyListView) findViewById(R.id.lv_history);
        historyAdapter = new HistoryAdapter(historyList);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(historyItemClickListener);
        historyAdapter.notifyDataSetChanged();


        // With the do_content extra, hot keys are loaded and main_tags is put into the search box
        // with the cursor at its end. No search starts from this branch.
        if (getIntent().getBooleanExtra("do_content", false)) {
            loadHotKeys();
            String str = getIntent().getStringExtra("main_tags");
            if (!TextUtils.isEmpty(str)) {
                searchEditText.setText(str);
                searchEditText.setSelection(str.length());
            }
        }
        backView = (MyTextView) findViewById(R.id.mtv_back);
        backView.setOnClickListener(clickListener);
        filterView = (MyTextView) findViewById(R.id.mtv_filter);
        filterView.setOnClickListener(clickListener);

        productListView = (PullToRefreshListView) findViewById(R.id.prl_product);
        productAdapter = new ProductAdapter(this, products, ImageLoader.getInstance(), options);
        productListView.setAdapter(productAdapter);
        // Only pulling from the end is enabled, and together with the last-item listener it drives
        // loading the next page. The list stays hidden until a search returns products.
        productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        productListView.setOnItemClickListener(new ProductItemClickListener());
        productListView.setOnRefreshListener(new OnPullRefreshListener());
        productListView.setPullToRefreshOverScrollEnabled(false);
        productListView.setEmptyView(null);
        productListView.setVisibility(View.GONE);
        lastItemListener = new LastItemListener();
        productListView.setOnLastItemVisibleListener(lastItemListener);
        Intent intent = getIntent();
        // Coming back from FilterActivity runs a filter search from the extras. Otherwise,
        // non-empty main_tags with from equal to "main" runs a tag search (type 3) at page 1.
        String flagStr = intent.getStringExtra("trunFlag");
        if(flagStr!=null && flagStr.equals(FilterActivity.class.getSimpleName())){
            loadIntentParams(intent);
        }else{
            tags = intent.getStringExtra("main_tags");
            if (!StringUtils.isEmpty(tags) && "main".equals(intent.getStringExtra("from"))) {
                pageNo = 1;
                searchType = 3;
                loadSearchResults("", searchType);
            }
        }

        recommendListView = (MyListView) findViewById(R.id.lv_recommend);
        recommendListView.setOnItemClickListener(new ProductItemClickListener());

    }

    /**
     * Copies every filter extra into fields, shows the keyword (or empty text when null), and
     * restarts at page 1 with a filter search. Both the launch path and onActivityResult call
     * this.
     */
    private void loadIntentParams(Intent intent) {
        tags = intent.getStringExtra("tags");
        destScope = intent.getIntExtra("dest_scope", -1);
        currentCity = intent.getStringExtra("current_city");
        destination = intent.getStringExtra("destination");
        orderBy = intent.getIntExtra("orderby", -1);
        tourDays = intent.getIntExtra("tour_days", -1);
        baseType = intent.getStringExtra("base_type");
        priceRange = intent.getIntExtra("range_price", -1);
        tagSearch = intent.getStringExtra("tagSearch");
        keyword = intent.getStringExtra("keyword");
        searchEditText.setText(keyword == null ? "" : keyword);
        pageNo = 1;
        searchType = 2;
        loadSearchResults("", searchType);
    }

    private void loadHistory() {

        // A null member or a null mobile keeps phone as the empty string.
        if (ApplicationWeekend.getMemberInfo() != null && ApplicationWeekend.getMemberInfo().getMobile() != null) {
            phone = ApplicationWeekend.getMemberInfo().getMobile();
        }
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("phone", phone);
        conditions.put("content1", "product");
        // Reads up to five matching rows from offset 0, ordered on saveDate. An empty or null
        // result becomes a new empty list and hides the clear-history row.
        historyList = historyDao.findFromOffsetWithLimitByColumns(conditions, 0L, 5L, "saveDate", false);

        if (historyList == null || historyList.size() == 0) {
            historyList = new ArrayList<HistorySearchMode>();

            clearHistoryLayout.setVisibility(View.GONE);
        } else {
            clearHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the hot-key grid twice: first at once from the JSON cached by CommonDao, then from the
     * network response, which is also saved as a new cached row. A missing cache, null JSON or a
     * failed result leaves the grid as it was.
     */
    private void loadHotKeys() {

        CommonDao dao = new CommonDao(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("aty", "search_activity");
        params.put("data_type", "search_hotkeys");
        List<CommonVo> commons = dao.findByColumns(params);
        if (commons != null && commons.size() > 0) {
            String json = commons.get(0).getData();
            if (json != null) {
                RestResult<HotKey> restResult = JsonHelper.fromJsonType(json, new TypeToken<RestResult<HotKey>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    // Only the first cached row is read; a null word list leaves the current words
                    // in place.
                    List<String> list = restResult.getData().getHost_words();
                    if (list != null) {
                        hotKeyWords.clear();
                        hotKeyWords.addAll(list);
                        hotKeyAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // The network request runs whether or not the cache was used, so fresh words replace
        // cached ones when the call succeeds.
        Request_Params requestParams = new Request_Params(false);
        ApiClient.post(context, AppConfig.searchHotkeysUrl, requestParams, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<HotKey> restResult = JsonHelper.fromJsonType(content, new TypeToken<RestResult<HotKey>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    List<String> list = restResult.getData().getHost_words();
                    if (list != null) {
                        hotKeyWords.clear();
                        hotKeyWords.addAll(list);
                        hotKeyAdapter.notifyDataSetChanged();
                        CommonVo vo = new CommonVo();
                        vo.setAty("search_activity");
                        vo.setData(content);
                        vo.setData_type("search_hotkeys");
                        dao.save(vo);
                    }
                }
            }
        });
    }

    /**
     * Builds a request for page pageNo with page size 10. Type 1 sends interest as the keyword.
     * Type 2 ignores interest and sends only the filter fields that are set. Type 3 sends tags and
     * shows them in the search box. Any other type sends only paging and session data.
     */
    private void loadSearchResults(String interest, int i) {//1输入关键字搜索2筛选搜索
        Request_Params requestParams = new Request_Params(false);
        String sessID = ApplicationWeekend.getSessionId(context);
        // The session id is added only when non-empty.
        if (!TextUtils.isEmpty(sessID)) {
            requestParams.put("zenmemex_sessid", sessID);
        }
        requestParams.put("page_no", String.valueOf(pageNo));
        requestParams.put("page_size", String.valueOf(10));
        if (i == 1) {
            requestParams.put("keyword", interest);
        } else if (i == 2) {
            if (!StringUtils.isEmpty(currentCity)) {
                requestParams.put("current_city", currentCity);
            }
            if (!StringUtils.isEmpty(destination) && !"".equals(destination)) {
                requestParams.put("destination", destination);
            }

            // For tour_days, orderby and range_price, both -1 (missing) and 0 mean unset, so
            // nothing is sent.
            if (tourDays != -1 && tourDays != 0) {
                requestParams.put("tour_days", "" + tourDays);
            }
            if (!StringUtils.isEmpty(baseType)) {
                requestParams.put("base_type", baseType);
            }
            if (!StringUtils.isEmpty(tags)) {
                requestParams.put("tags", tags);
            }
            if (orderBy != -1 && orderBy != 0) {
                requestParams.put("orderby", String.valueOf(orderBy));
            }
            // Maps the price choice to a range. For example, priceRange 2 sends min_price 200 and
            // max_price 300. Values other than 1 to 3 send no price bounds.
            if (priceRange != -1 && priceRange != 0) {
                if (priceRange == 1) {
                    requestParams.put("min_price", 0);
                    requestParams.put("max_price", 200);
                } else if (priceRange == 2) {
                    requestParams.put("min_price", 200);
                    requestParams.put("max_price", 300);
                } else if (priceRange == 3) {
                    requestParams.put("min_price", 300);
                    requestParams.put("max_price", 500);
                }

            }
            // dest_scope is skipped only for -1, so 0 is still sent.
            if (destScope != -1) {
                requestParams.put("dest_scope", String.valueOf(destScope));
            }
            // tagSearch is added after tags whenever it is non-null, even when empty.
            if (tagSearch != null) {
                requestParams.put("tags", tagSearch);
            }
            if (!TextUtils.isEmpty(keyword)) {
                requestParams.put("keyword", keyword);
            }
        } else if (i == 3) {
            // tags must be non-null here, because setSelection reads its length. The launch path
            // only picks type 3 after checking that tags is non-empty.
            requestParams.put("tags", tags);
            searchEditText.setText(tags);
            searchEditText.setSelection(tags.length());
        }
        // Marked as loading before the call, so LastItemListener will not start a second request
        // for the same page.
        hasMoreData = true;
        loading = true;

        // The handler gets true only for the first page, so later pages load with a different
        // handler setting.
        ApiClient.post(context, AppConfig.productSearchUrl, requestParams, new JsonResponseHandler((Activity) context, (pageNo == 1 ? true : false)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String content) {
                super.onSuccess(statusCode, headers, content);
                // A null body, unparsable JSON or a failed result returns before products, pageNo
                // or finishRequest change. A failed result also shows the server message.
                if (content == null) {
                    return;
                }
                RestResult<SearchResultVo> restResult = JsonHelper.fromJsonType(content, new TypeToken<RestResult<SearchResultVo>>() {
                }.getType());
                if (restResult == null) {
                    return;
                }
                if (restResult.isFailed()) {
                    ToastUtils.showToast(SearchActivity.this.context, restResult.getRet_msg());
                    return;
                }
                // A first page replaces earlier results instead of adding to them.
                if (pageNo == 1) {
                    products.clear();
                }
                List<ProductsResult> productsList1 = restResult.getData().getProducts();
                // Fewer than ten items means the last page. For example, 7 items set hasMoreData
                // false, so scrolling to the end loads nothing more.
                hasMoreData = productsList1.size() < 10 ? false : true;
                // The empty layout and recommendations appear only when this page and all earlier
                // pages are empty. Both sizes are read before this page is added.
                if (productsList1.size() == 0 && products.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    productListView.setVisibility(View.GONE);
                    loadRecommend();
                } else {
                    productListView.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                }
                // finishRequest may clear products, so it runs before this page is appended. The
                // page number advances only after a successful parse.
                finishRequest();
                pageNo++;
                products.addAll(productsList1);
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
                finishRequest();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // loading is reset here whether the call succeeded or failed, which lets the
                // last-item listener load again.
                loading = false;
            }

            // Uses up one pending count, if any, by clearing products. It then ends the
            // pull-to-refresh state and hides the keyboard while the input method is active.
            private void finishRequest() {
                if (pendingCount > 0) {
                    pendingCount--;
                    products.clear();
                }
                productListView.onRefreshComplete();
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Loads up to ten products for the city saved in preferences, or none when that preference is
     * empty. It then installs a fresh adapter on the recommend list; a failed or unparsable result
     * leaves that list as it was.
     */
    private void loadRecommend() {
        Request_Params requestParams = new Request_Params(false);
        requestParams.put("page_size", String.valueOf(10));
        String curCity = (String) PreferenceUtils.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(curCity)) {
            requestParams.put("current_city", curCity);
        }
        ApiClient.post(this, AppConfig.productListUrl, requestParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<List<ProductsResult>> restResult = JsonHelper.fromJsonType(content, new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType());
                if (restResult == null || restResult.isFailed()) {
                    return;
                }
                List<ProductsResult> produts = restResult.getData();
                recommendListView.setAdapter(new NearbyProductAdapter(SearchActivity.this, produts, ImageLoader.getInstance(), BaseActivity.options, null));
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed on both key down and key up. The search runs only on key down with a
        // non-empty box, so one press starts one search.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN && searchEditText.getText().length() > 0) {
                saveAndSearch();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts the search for the box text and then records it in history. An existing row with the
     * same text gets its saveDate refreshed (every match, if there are duplicates); otherwise a
     * new row is saved with phone and content1 "product".
     */
    private void saveAndSearch() {
        String word = searchEditText.getText().toString();
        // Counted here for words that start a request, but not on hot-key or history clicks,
        // which go straight to doSearch.
        if (!StringUtils.isNumeric(word)) {
            pendingCount += 1;
        }
        doSearch(word);
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("phone", phone);
        conditions.put("content1", "product");
        // Loads all history rows for this phone, not only the five shown, so a word outside the
        // visible five is still matched instead of added twice.
        List<HistorySearchMode> list = historyDao.findByColumns(conditions);
        boolean exsit = false;
        for (int i = 0; i < list.size(); i++) {
            if (word.equals(list.get(i).getSearchStr())) {
                exsit = true;
                HistorySearchMode mode = list.get(i);
                mode.setSaveDate(new Date());
                historyDao.update(mode);
            }
        }
        if (!exsit) {
            HistorySearchMode mode = new HistorySearchMode();
            mode.setSearchStr(word);
            mode.setSaveDate(new Date());
            mode.setPhone(phone);
            mode.setContent1("product");
            historyDao.save(mode);
        }
    }

    /**
     * Loads the next page when the last row is visible. It reuses the current box text and
     * searchType, and only acts while more data exists and no request is running.
     */
    public class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            if (hasMoreData && !loading) {
                loadSearchResults(searchEditText.getText().toString(), searchType);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used when opening FilterActivity. Only an OK result reruns the
        // search with the returned filters.
        if (resultCode == RESULT_OK && requestCode == 101) {
            loadIntentParams(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class FunctionListener implements FunctionEditText.OnFuncListener {

        @Override
        public void onFunc() {
            // The edit text's function action behaves like pressing Enter, searching and saving to
            // history.
            saveAndSearch();
        }

    }

    /**
     * Shows saved search strings, using a view holder so recycled rows skip the lookup. It reads
     * the list it was given directly, so changes to historyList show after notifyDataSetChanged.
     */
    class HistoryAdapter extends BaseAdapter {
        private List<HistorySearchMode> items;

        public HistoryAdapter(List<HistorySearchMode> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View layout, ViewGroup parent) {
            HistoryViewHolder holder = null;
            if (layout == null) {
                holder = new HistoryViewHolder();
                layout = LayoutInflater.from(context).inflate(R.layout.view_history_serach, null);
                holder.textView = (TextView) layout.findViewById(R.id.tv_historyStr);
                layout.setTag(holder);
            } else {
                holder = (HistoryViewHolder) layout.getTag();
            }
            HistorySearchMode model = items.get(position);
            holder.textView.setText(model.getSearchStr());
            return layout;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (items.size() == 0) {
                findViewById(R.id.tv_history_text).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tv_history_text).setVisibility(View.VISIBLE);
            }
        }


        class HistoryViewHolder {
            TextView textView;
        }
    }

    /**
     * Shows each hot word as a white single-line button. A new button is created on every call,
     * and clicking it searches that word right away without saving it to history.
     */
    class HotKeyAdapter extends BaseAdapter {
        private List<String> words;

        public HotKeyAdapter(List<String> words) {
            this.words = words;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View layout, ViewGroup parent) {
            Button button = new Button(context);
            button.setSingleLine(true);
            final String word = words.get(position);
            // A null word shows as empty text, but clicking it still passes null to doSearch.
            button.setText(word == null ? "" : word);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doSearch(word);
                }

            });
            button.setTextColor(context.getResources().getColor(R.color.portion_text));
            button.setTextSize(14f);
            button.setBackgroundColor(Color.WHITE);
            return button;
        }

    }


    /**
     * Starts a new search from page 1. It clears the shown products and sets type 1, then puts the
     * word in the box. A non-numeric word is searched by keyword. An all-numeric word opens the
     * customization screen with the word parsed as a long id, and no search request is sent.
     */
    private void doSearch(String word) {
        pageNo = 1;
        products.clear();
        productAdapter.notifyDataSetChanged();
        searchType = 1;
        searchEditText.setText(word);
        searchEditText.setSelection(word.length());
        if (!StringUtils.isNumeric(word)) {
            loadSearchResults(word, searchType);
        }else {
            // a numeric search opens the customization with that id
            Intent intent = new Intent(this, CustomizationEditActivity.class);
            intent.putExtra("id", Long.valueOf(word));
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }

    /**
     * Refreshes the clicked entry's saveDate and stores it, so the entry ranks as recent the next
     * time history loads, then searches its text.
     */
    AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HistorySearchMode mode = historyList.get(position);
            mode.setSaveDate(new Date());
            final String word = mode.getSearchStr();
            historyDao.update(mode);
            doSearch(word);
        }

    };

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Back closes the screen. Clear deletes every history row for this phone and
            // "product", shows a success or failure message depending on whether any row was
            // deleted, and empties the shown list. Filter opens FilterActivity with the current
            // text.
            switch (v.getId()) {
                case R.id.mtv_back:
                    finish();
                    break;
                case R.id.ll_clearSearch:

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("phone", phone);
                    map.put("content1", "product");
                    int cmp = historyDao.deleteByColumns(map);
                    ToastUtils.showToast(context, cmp > 0 ? "清除成功" : "清除失败,数据异常");
                    historyList.clear();
                    historyAdapter.notifyDataSetChanged();
                    clearHistoryLayout.setVisibility(View.GONE);
                    break;
                case R.id.mtv_filter:
                    Intent intent = new Intent(SearchActivity.this,FilterActivity.class);
                    intent.putExtra("keyword", searchEditText.getText().toString());
                    intent.putExtra("isHalf",true);
                    // The result comes back through onActivityResult with the same request code,
                    // 101.
                    startActivityForResult(intent,101);
                    break;
            }
        }
    }

    /**
     * Reads the product from the clicked list's own adapter rather than from products, so the same
     * listener serves both the result list and the recommend list.
     */
    class ProductItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductsResult product = (ProductsResult) parent.getAdapter().getItem(position);
            CommonUtils.openProductDetail(context, product);

        }
    }
}
