/*
 * Shows a VIP product screen with filter rows for ticket type, sort order, province and city above
 * a paged pull-to-refresh product list. On creation it builds the sort buttons, then fetches
 * provinces and cities in one batch request; binding the provinces either clicks the province
 * passed in the intent or starts the first load. Each filter change writes shared fields (orderBy,
 * destination, occasionIds, baseType, isHalfTicket), resets pageNo to 1 and calls loadProducts,
 * which builds the search request from those fields. Reaching the last row fetches the next page,
 * while hasMore, loading and requestSeq block overlapping loads and drop replies from superseded
 * requests.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductGridAdapter;
import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Vip专享更多产品
 */
public class VipMoreProductActivity extends DetailActivity {

    private RadioGroup vipTypeGroup;
    private RadioButton freeTicketButton;
    private RadioButton halfTicketButton;
    private RadioGroup tagGroup;
    private RadioGroup provinceGroup;
    private RadioGroup cityGroup;
    private MPullToRefreshListView productList;
    /**
     * Backing list handed to the adapter when it is built; loadProducts clears it when pageNo is 1
     * and appends each fetched page.
     */
    private List products = new ArrayList();
    private ProductGridAdapter adapter;//产品列表
    /**
     * Shared by every dynamically added filter button after the first in its row, giving a 16dp
     * left margin so buttons are spaced apart but the row starts flush.
     */
    private RadioGroup.LayoutParams buttonLayoutParams;
    private int padding;
    private List<SortOption> sortOptions = new ArrayList<SortOption>();
    /**
     * Next page to request; filter listeners reset it to 1, and a successful response that carries
     * a list advances it by one.
     */
    private int pageNo;
    private int orderBy;
    /**
     * Cleared once a page returns fewer than 10 items; together with loading it gates
     * LastItemLoader.
     */
    private boolean hasMore;
    private boolean loading;
    /**
     * Incremented on every request; a response only applies results when its captured number still
     * equals this, so a slow reply for an old filter cannot append to the new list.
     */
    private int requestSeq;
    class LastItemLoader implements PullToRefreshBase.OnLastItemVisibleListener{

        @Override
        public void onLastItemVisible() {
            // Skips when the last page was short or a request is still running, so repeated scroll
            // callbacks do not send duplicate page requests.
            if(hasMore && !loading) {
                loadProducts(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_more_product);
        buttonLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
        padding = CommonUtils.dpToPx(this,16.0F);
        buttonLayoutParams.leftMargin = padding;
        // -1 means no partner id was passed, in which case loadCityFilters omits the partner_id
        // parameter.
        partnerId = getIntent().getIntExtra("partner_id",-1);
        province = getIntent().getStringExtra("province");
        // initViews must run first because initSortOptions fills tagGroup and reads
        // freeTicketButton and productList, which are looked up there.
        initViews();
        initSortOptions();
    }

    /**
     * 初始化排序的选项
     */
    private void initSortOptions(){
        // Each id is the orderby value sent to the search; 0 ("不限") means no orderby parameter is
        // sent at all.
        final SortOption sortDefault = new SortOption(0,"不限");
        SortOption sortPriceDesc = new SortOption(1,"价格从低到高");
        SortOption sortHighScore = new SortOption(6,"人气最高");
        SortOption sortLatestOnline = new SortOption(4,"最新上架");
        sortOptions.add(sortDefault);
        sortOptions.add(sortPriceDesc);
        sortOptions.add(sortHighScore);
        sortOptions.add(sortLatestOnline);

        for (int i=0;i<sortOptions.size();i++) {
            final SortOption option = sortOptions.get(i);
            RadioButton childButton = new RadioButton(this);
            tagGroup.addView(childButton);
            childButton.setTag(option);
            // A null bitmap drawable hides the radio circle so the button shows only its text,
            // styled by the color state list set below.
            childButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            childButton.setPadding(padding,padding,padding,padding);
            childButton.setTextSize(16);
            childButton.setText(option.getName());

            if(i>0) {
                childButton.setLayoutParams(buttonLayoutParams);
            }else{
                // The first option is checked before its listener is attached, so this initial
                // selection does not trigger a product load.
                tagGroup.check(childButton.getId());
            }

            childButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        SortOption sortOption = (SortOption) buttonView.getTag();
                        if(sortOption!=null) {
                            Logger.logError("checked: " + sortOption.getName());
                            orderBy = sortOption.getId();
                        }else{
                            orderBy = 0;
                        }
                        pageNo = 1;
                        loadProducts(false);
                    }else{
                        SortOption sortOption = (SortOption) buttonView.getTag();
                        // Only resets orderBy when it still holds this button's id, so the button
                        // losing its check cannot wipe out the value just set by the newly checked
                        // one.
                        if(sortOption==null || orderBy==sortOption.getId()) {
                            orderBy = 0;
                        }
                    }
                }
            });
            childButton.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip_more));
        }

        // The ticket-type argument is fixed here as "1" for free tickets and "2" otherwise.
        adapter = new ProductGridAdapter(this,products,options,freeTicketButton.isChecked()?"1":"2");
        productList.setAdapter(adapter);
        //加载全国的城市列表
        pageNo = 1;
        // Product loading starts only after the province list is bound, so this request drives the
        // first page load.
        loadCityFilters();

    }

    /**
     * 加载筛选的类目
     */
    private void loadCityFilters(){
        Request_Params params = new Request_Params(false);
        params.put("column_id[0]","5210000");//省份
        params.put("column_id[1]","5220000");//城市
        params.put("page_no",1);
        // A page size of 10000 asks for every province and city in one response, so no paging is
        // done for filters.
        params.put("page_size",10000);
        if(partnerId!=-1){
            params.put("partner_id",partnerId);
        }
        ApiClient.post(context, AppConfig.contentBatchListUrl,params,new JsonResponseHandler((Activity)context,true){
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                RestResult<Map<String,List<ContentVo>>> restResult = JsonHelper.fromJsonType(content,new TypeToken<RestResult<Map<String,List<ContentVo>>>>(){}.getType());
                if(restResult!=null && restResult.isSucceed()) {
                    // The response map is keyed by the same column ids sent in the request.
                    provinceList = restResult.getData().get("5210000");
                    cityList = restResult.getData().get("5220000");
                    ContentVo all = new ContentVo();
                    all.setTitle("不限");
                    // A "不限" entry with no province code is put first so bindCities always has a
                    // catch-all city button for the chosen province.
                    cityList.add(0,all);
                    bindProvinces(provinceList);
                }
            }
        });
    }
    /**
     * Set during binding to the button whose title matches the province extra, then clicked to
     * select it.
     */
    private RadioButton selectedProvinceButton;
    /**
     * Province name from the intent without the "省" suffix; for example "浙江" matches the content
     * titled "浙江省".
     */
    private String province;
    private void bindProvinces(List<ContentVo> provinces){
        provinceGroup.removeAllViews();
        ContentVo all = new ContentVo();
        all.setTitle("不限");
        // The "不限" entry has no province code, which the province listener uses to tell it apart
        // from real provinces.
        provinces.add(0,all);
        // Moves the province matching the intent extra to position 1, right after "不限", so it
        // appears first among the real provinces.
        if(province!=null){
            for (int i=0;i<provinces.size();i++){
                ContentVo contentVo = provinces.get(i);
                if(contentVo.getTitle().equals(province+"省")) {
                    provinces.remove(i);
                    provinces.add(1,contentVo);
                }
            }
        }
        for (int i=0;i<provinces.size();i++){
            ContentVo provinceVo = provinces.get(i);
            RadioButton childButton = new RadioButton(this);
            provinceGroup.addView(childButton);
            childButton.setTag(provinceVo);
            childButton.setButtonDrawable(new BitmapDrawable((Bitmap)null));
            childButton.setPadding(padding,padding,padding,padding);
            childButton.setTextSize(16);
            childButton.setText(provinceVo.getTitle());
            if(i>0) {
                childButton.setLayoutParams(buttonLayoutParams);
            }else{
                // As with the sort row, "不限" is checked before any listener exists, so no load
                // fires from this call.
                provinceGroup.check(childButton.getId());
            }
            childButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        ContentVo provinceVo = (ContentVo) buttonView.getTag();
                        // An empty province code marks the "不限" entry: the destination is cleared,
                        // products reload, and the city row is emptied and hidden.
                        if(TextUtils.isEmpty(provinceVo.getProvince_code())){
                            destination = "";
                            pageNo = 1;
                            loadProducts(false);
                            /*
                           点击全省的时候这里清空数据
                             */
                            cityGroup.removeAllViews();
                            cityLine.setVisibility(View.GONE);
                        }else{
                            // Selecting a real province loads nothing here; bindCities checks its
                            // "不限" city, and that city listener performs the load.
                            bindCities(provinceVo);
                        }
                    }
                }
            });
            childButton.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip_more));
            if(province!=null){
                if(provinceVo.getTitle().equals(province+"省")){
                    selectedProvinceButton = childButton;
                }
            }

        }
        // Either branch starts the first product load: performClick checks the matched province,
        // while the fallback loads with a progress dialog.
        if(selectedProvinceButton!=null){
            selectedProvinceButton.performClick();
        }else{
            loadProducts(true);
        }
    }
    /**
     * Both lists are filled by loadCityFilters; cityList starts with the added "不限" entry and
     * holds cities of all provinces, filtered by province code in bindCities.
     */
    private List<ContentVo> cityList;
    private List<ContentVo> provinceList;

    /**
     * 是否是半票
     */
    private boolean isHalfTicket;

    /**
     * 绑定城市
     * @param selected 选中的省份
     */
    private void bindCities(final ContentVo selected){
        cityGroup.removeAllViews();
        cityLine.setVisibility(View.GONE);
        // The loop runs only with a selected province and a loaded cityList, and the city line is
        // shown once the first iteration starts.
        for (int i=0;selected!=null&&cityList!=null&&i<cityList.size();i++){
            if(cityLine.getVisibility()==View.GONE){
                cityLine.setVisibility(View.VISIBLE);
            }
            ContentVo cityVo = cityList.get(i);
            // The "不限" test comes first, so its entry, which has no province code, is never asked
            // for one; the other cities are kept only when their code equals the selected
            // province's.
            if("不限".equals(cityVo.getTitle()) || cityVo.getProvince_code().equals(selected.getProvince_code())) {
                RadioButton cityButton = new RadioButton(this);
                cityGroup.addView(cityButton);
                cityButton.setTag(cityVo);
                cityButton.setButtonDrawable(new BitmapDrawable((Bitmap)null));
                cityButton.setPadding(padding, padding, padding, padding);
                cityButton.setTextSize(16);
                cityButton.setText(cityVo.getTitle());
                // Uses the index in the full cityList, so the first city shown after "不限" still
                // gets the left margin.
                if (i > 0) {
                    cityButton.setLayoutParams(buttonLayoutParams);
                }
                cityButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ContentVo cityVo = (ContentVo) buttonView.getTag();
                            if ("不限".equals(cityVo.getTitle())) {
                                destination = selected.getTitle();
                            } else {
                                destination = cityVo.getTitle();
                            }
                            pageNo = 1;
                            loadProducts(false);
                        }
                    }
                });
                cityButton.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip_more));
                // Unlike the province and sort rows, "不限" is checked after its listener is
                // attached, so this check sets destination to the province title and loads page 1.
                if ("不限".equals(cityVo.getTitle())) {
                    cityGroup.check(cityButton.getId());
                }
            }

        }
    }
    /**
     * Builds the search request from the current filter fields and fetches the page at pageNo,
     * with 10 items per page.
     */
    private void loadProducts(final boolean showDialog){
        // A first-page load drops earlier results at once; the adapter is only notified after the
        // request finishes.
        if(pageNo==1){
            products.clear();
        }
        Request_Params params = new Request_Params(true);
        params.put("page_size",String.valueOf(10));

        // The half-ticket mode sends no base_type, so only occasion_ids "21,22" restrict it.
        if(!isHalfTicket) {
            params.put("base_type", baseType);
        }
        params.put("partner_id",partnerId);
        params.put("occasion_ids",occasionIds);
        String sessionId = ApplicationWeekend.getSessionId(context);
        if(!TextUtils.isEmpty(sessionId)) {
            params.put("zenmemex_sessid",sessionId);
        }
        params.put("page_no",String.valueOf(pageNo));
        if(orderBy!=0){
            params.put("orderby",orderBy);
        }
        if(!TextUtils.isEmpty(destination)) {
            params.put("destination",destination);
        }
        // Marking hasMore and loading before sending keeps LastItemLoader from starting another
        // request until this one finishes.
        hasMore = true;
        loading = true;
        final int seq = ++requestSeq;
        ApiClient.post(context, AppConfig.productSearchUrl,params,new JsonResponseHandler((Activity)context,showDialog){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<SearchResultVo> restResult = JsonHelper.fromJsonType(content,new TypeToken<RestResult<SearchResultVo>>(){}.getType());
                // Replies whose seq is behind requestSeq are ignored, so they neither append
                // products nor advance pageNo.
                if(seq==requestSeq && restResult!=null && restResult.isSucceed()) {
                    List<ProductsResult> list = restResult.getData().getProducts();
                    if(list!=null) {
                        // A full page of 10 means more may exist; for example 7 items sets hasMore
                        // to false, which stops further last-row loads.
                        hasMore = list.size()>=10;
                        products.addAll(list);
                        pageNo++;
                    }
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Only the latest request clears loading, so an older reply finishing cannot
                // unlock paging while a newer request is still pending.
                if(seq==requestSeq) {
                    loading = false;
                }
                // Runs for every finished request, including failed or superseded ones, so the
                // list reflects any clearing done at the start of loadProducts and the refresh
                // indicator is always stopped.
                adapter.setOccasionIds(occasionIds);
                adapter.notifyDataSetChanged();
                productList.onRefreshComplete();
            }
        });

    }
    private int partnerId;
    private View cityLine;
    private void initViews(){
        setTitle("VIP专享");
        View headView = getLayoutInflater().inflate(R.layout.view_vip_procuct_aty_header,null);
        productList = (MPullToRefreshListView) findViewById(R.id.prl_product);
        ((MListView)productList.getRefreshableView()).addHeaderView(headView);
        // Only pulling from the end is enabled; paging is driven by LastItemLoader rather than
        // pull-to-refresh from the top.
        productList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductsResult productsResult = (ProductsResult) parent.getAdapter().getItem(position);
                // Rows whose item resolves to null are ignored instead of opening a detail page.
                if(productsResult!=null){
                    CommonUtils.openProductDetailWithPartner(VipMoreProductActivity.this,productsResult,partnerId);
                }
            }
        });
        productList.setOnLastItemVisibleListener(new LastItemLoader());
        productList.setEmptyView(null);
        productList.setPullToRefreshOverScrollEnabled(false);
        vipTypeGroup = (RadioGroup) findViewById(R.id.rg_vip_type);
        freeTicketButton = (RadioButton) findViewById(R.id.rb_free_ticket);
        halfTicketButton = (RadioButton) findViewById(R.id.rb_half_ticket);
        tagGroup = (RadioGroup) findViewById(R.id.rg_tag);
        provinceGroup = (RadioGroup) findViewById(R.id.rg_province);
        cityGroup = (RadioGroup) findViewById(R.id.rg_city);
        vipProductType = getIntent().getStringExtra("vip_product_type");
        // Sets the starting ticket mode from the intent; with any other value occasionIds and
        // baseType stay null until the user picks a type. The button is checked before the group
        // listener is attached, so this triggers no load.
        if("free_ticket".equals(vipProductType)){
            freeTicketButton.setChecked(true);
            occasionIds = "1";
            baseType = "ticket";
            isHalfTicket = false;
        }else if("half_ticket".equals(vipProductType)){
            halfTicketButton.setChecked(true);
            occasionIds = "21,22";
            baseType = "ticket";
            isHalfTicket = true;
        }

        // Switching ticket type resets paging and reloads with the new occasion ids; it does not
        // change the ticket-type argument given to the adapter at creation.
        vipTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(R.id.rb_free_ticket==checkedId){
                    Logger.logError("免费景区");
                    baseType = "ticket";
                    occasionIds = "1";
                    isHalfTicket = false;
                }else if(R.id.rb_half_ticket==checkedId){
                    Logger.logError("生日有礼");
                    baseType = "ticket";
                    occasionIds = "21,22";
                    isHalfTicket = true;
                }
                pageNo = 1;
                loadProducts(false);
            }
        });

        cityLine = findViewById(R.id.v_city_line);
    }
    private String vipProductType;
    /**
     * Empty or null means no destination filter; holds either a city title or, for the "不限" city,
     * the province title.
     */
    private String destination;//目的地一般是城市
    private String occasionIds;
    private String baseType;
    /**
     * Sort choice stored as each sort button's tag; the id is sent as orderby and the name is the
     * button label.
     */
    class SortOption implements Serializable{
        private int id;
        private String name;

        public SortOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
