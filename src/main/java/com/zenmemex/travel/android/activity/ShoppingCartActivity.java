/*
 * Builds a shopping cart from an itinerary list passed in the launching Intent. It saves that
 * itinerary to the server, asks the server to price the selected rows, and submits those rows as
 * an order. initCartData turns each salable Item into a ShoppingMode row, merging repeats of one
 * SKU and placing hotel rows before the others. initViews binds the rows to an adapter, and the
 * adapter's Handler messages drive removal, selection, quantity and date changes. Those changes
 * call refreshTotal, which overwrites the total text and per-row prices from the server reply. The
 * date pickers report back through onActivityResult, which depends on selectedIndex having been
 * set when the picker was opened.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ShoppingCartAdapter;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.TradePriceResult;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Handles clicks on the back button, the settle button and the select-all box, and receives the
 * adapter's row messages through MessageCallback.
 */
public class ShoppingCartActivity extends DetailActivity implements View.OnClickListener {


    /**
     * 产品列表
     **/
    private ListView listView;
    /**
     * 全选/全反选
     **/
    private MyCheckBox selectAllBox;
    /**
     * 商品总价
     **/
    private TextView totalPriceView;
    /**
     * 商品总件数
     **/
    private int totalCount;
    /**
     * Built over cartItems itself, so notifyDataSetChanged after any change to that list or its
     * rows redraws the list.
     */
    private ShoppingCartAdapter adapter;
    /**
     * Rows in display order, hotel rows first. Adapter messages refer to rows by their index in
     * this list.
     */
    private List<ShoppingMode> cartItems = new ArrayList<>();
    /**
     * Raw itinerary entries from the Intent, mixing Travel markers and Items. Only Item entries
     * become cart rows, while saveCart uses both kinds.
     */
    private List<Object> travelData;
    /**
     * Defaults to 0 when the extra is missing, and saveCart sends it as "id" only when save is
     * false.
     */
    private long travelId;
    /**
     * Optional extras; saveCart adds each one to the save request only when it is non-null.
     */
    private String distance, tags, setupDate;
    /**
     * When true, saveCart leaves the "id" parameter out of the save request.
     */
    private boolean save;
    private String title;
    private Calendar calendar = Calendar.getInstance();
    private double amount = 0;
    /**
     * Last successful price reply. It stays null until the first reply arrives and is not cleared
     * when the selection becomes empty. submitOrder reads its promotions.
     */
    private TradePriceResult tradePrice;
    /** 当前修改的产品排序**/
    private int selectedIndex=-1;

    /**
     * Reads the launch extras, builds the rows, then builds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        // These extras must be read before initCartData, because the saveCart call inside it reads
        // distance, tags, setupDate, save and title.
        this.distance = this.getIntent().getStringExtra("distance");
        this.tags = this.getIntent().getStringExtra("tags");
        this.setupDate = this.getIntent().getStringExtra("setupDate");
        this.save = this.getIntent().getBooleanExtra("save", false);
        this.title = this.getIntent().getStringExtra("title");
        // Must run before initViews: the adapter is built over cartItems, and the refreshTotal
        // call in initViews needs the rows present.
        initCartData();
        initViews();
    }

    /**
     * Converts travelData into cartItems, first posting the itinerary to the save endpoint.
     */
    private void initCartData() {
        //从Intent 传入值
        travelData = (List<Object>) this.getIntent().getSerializableExtra("travelData");
        travelId = this.getIntent().getLongExtra("travelId", 0);
        //保存购物车商品到服务器
        saveCart(travelData);
        // Hotel and non-hotel rows are gathered separately so that hotel rows can be placed first
        // in cartItems.
        List<ShoppingMode> hotelItems = new ArrayList<>();
        List<ShoppingMode> unhotelItems = new ArrayList<>();
        if (travelData != null) {
            for (int i = 0; i < travelData.size(); i++) {
                Object obj = travelData.get(i);
                // Travel markers and any other entry types are skipped here.
                if (obj instanceof TravelItinerary.Item) {
                    ShoppingMode shopping = new ShoppingMode();
                    TravelItinerary.Item item = (TravelItinerary.Item) obj;
                    shopping.setItem(item);
                    shopping.setSelect(true);
                    TravelItinerary.Sku sku = item.getSku();
                    // Items without a SKU, or whose SKU is not salable, produce no row at all.
                    if (sku != null && sku.getSalable()) {
                        // A missing sale price becomes 0.0. This price is shown only until a price
                        // reply overwrites it.
                        shopping.setPrice(sku.getSale_price() != null ? sku.getSale_price().doubleValue() : 0.0);
                        // Without a first salable date the row keeps tour_date and tour_week null,
                        // and the hotel end date is not computed either.
                        if (sku.getFirst_salable_date() != null) {
                            String date = CommonUtils.formatDate(sku.getFirst_salable_date(), "yyyy-MM-dd");
                            shopping.setTour_date(date);
                            shopping.setTour_week(CommonUtils.getWeekdayName(CommonUtils.parseCalendar(date)));
                            //酒店
                            if ("hotel".equals(sku.getBase_type())) {
                                // For hotels the first detail's continuous_day_num becomes the
                                // night count, and the end date is that many days after the start.
                                // For example, 3 nights put date_end three days after tour_date.
                                if (sku.getDetails() != null && sku.getDetails().size() > 0) {
                                    shopping.setNightCount(sku.getDetails().get(0).getContinuous_day_num());
                                    String end_date=CommonUtils.addDaysToString(date, sku.getDetails().get(0).getContinuous_day_num());
                                    shopping.setDate_end(end_date);
                                    shopping.setWeek_end(CommonUtils.getWeekdayName(CommonUtils.parseCalendar(end_date)));
                                }
                            }

                        }
                        // The logo is copied for every salable row, whether or not a date was
                        // found.
                        shopping.setLogo_rsurl(sku.getLogo_rsurl());
                        // The starting quantity is the SKU's minimum order count when it is above
                        // 1, otherwise 1. A null minimum also gives 1.
                        if (sku.getMin_order_count() != null && sku.getMin_order_count() > 1) {
                            shopping.setBuyCount(sku.getMin_order_count());
                        } else {
                            shopping.setBuyCount(1);
                        }
                        // A SKU with a null base_type goes into neither group, so its item is
                        // dropped.
                        if (sku.getBase_type() != null) {
                            // Set when a row with the same SKU id already exists in the group, so
                            // that the new row is discarded.
                            boolean isExist = false;
                            //酒店
                            if (sku.getBase_type().equals("hotel")) {
                                // Only the first row added to each group gets showType. removeItem
                                // passes the flag on when that row is removed.
                                if (hotelItems.size() < 1) {
                                    shopping.setShowType(true);
                                }
                                // A repeated SKU adds exactly 1 to the existing row's count,
                                // whatever the minimum is. Two items of a SKU with minimum 3 give
                                // one row with count 4; with minimum 1 they give count 2. The
                                // later item's date and price are ignored.
                                for (int j = 0; j < hotelItems.size(); j++) {
                                    if (hotelItems.get(j).getItem().getSku().getId().longValue() == sku.getId().longValue()) {
                                        hotelItems.get(j).setBuyCount(hotelItems.get(j).getBuyCount() + 1);
                                        isExist = true;
                                    }
                                }
                                if (!isExist) {
                                    hotelItems.add(shopping);
                                }
                            } else {
                                // Same first-row marking and SKU merging as the hotel branch,
                                // applied to every other base_type.
                                if (unhotelItems.size() < 1) {
                                    shopping.setShowType(true);
                                }
                                for (int j = 0; j < unhotelItems.size(); j++) {
                                    if (unhotelItems.get(j).getItem().getSku().getId().longValue() == sku.getId().longValue()) {
                                        unhotelItems.get(j).setBuyCount(unhotelItems.get(j).getBuyCount() + 1);
                                        isExist = true;
                                    }
                                }
                                if (!isExist) {
                                    unhotelItems.add(shopping);
                                }
                            }
                        }
                    }
                }
            }

            // Hotel rows come first, so every index that later messages carry refers to this
            // combined order.
            cartItems.addAll(hotelItems);
            cartItems.addAll(unhotelItems);
        }

    }

    /**
     * 显示视图
     */
    private void initViews() {
        // Sets up the list, the settle button and the select-all box, then requests the first
        // total.
        setTitle("购物车");
        listView = findViewById(R.id.sc_lv_product);
        // The Handler is created on the UI thread, so adapter messages are handled there and can
        // touch views directly.
        Handler handler = new Handler(new MessageCallback());
        adapter = new ShoppingCartAdapter(context, cartItems, handler);
        listView.setAdapter(adapter);
        findViewById(R.id.sc_btn_settle_accounts).setOnClickListener(this);
        selectAllBox = findViewById(R.id.sc_cbox_select_all);
        // Checked at start because initCartData selects every row.
        selectAllBox.setChecked(true);
        selectAllBox.setOnClickListener(this);
        setLeftButton(this);
        totalPriceView = findViewById(R.id.sc_tv_total_price);
        // Prices the initial selection at once. The row prices set in initCartData are shown until
        // the reply arrives.
        refreshTotal();

    }

    /**
     * 处理消息
     */
    class MessageCallback implements Handler.Callback {
        /**
         * Message protocol: what 0 removes and what 1 toggles the row at index obj. What 2 sets
         * the row at index obj to quantity arg1. What 3 and 4 open the start-date picker, and what
         * 5 the end-date picker, with the SKU id (a Long) in obj and the row index in arg1.
         */
        @Override
        public boolean handleMessage(final Message msg) {
            // Codes 3 and 4 take the same action.
            switch (msg.what) {
                case 0:
                    //从购物车移除产品
                    removeItem(msg);
                    break;
                case 1:
                    //切换选中状态
                    toggleSelect(msg);
                    break;
                case 2:
                    //修改购买数量
                    updateBuyCount(msg);
                    break;
                case 3:
                    //打开日期选择器
                    openStartDatePicker(msg);
                    break;
                case 4:
                    openStartDatePicker(msg);
                    break;
                case 5:
                    //打开结束日期选择器
                    openEndDatePicker(msg);
                    break;
                default:
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }

    }

    /**
     * Posts the itinerary to the save URL, with each Item numbered under the Travel marker that
     * precedes it.
     */
    private void saveCart(List<Object> list) {
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // The itinerary id goes out only when save is false.
        if (!save)
            params.put("id", travelId);
        if (distance != null)
            params.put("distance", distance);
        if (tags != null)
            params.put("tags", tags);
        if (setupDate != null)
            params.put("tour_date", setupDate);
        if (title != null)
            params.put("title", title);
        // traveNo counts the Travel markers seen so far and itemNo counts Items since the last
        // one. The list [Travel, Item, Item, Travel, Item] gives travel_notes[0].items[0],
        // travel_notes[0].items[1] and travel_notes[1].items[0]. An Item before any Travel marker
        // gets index -1.
        int traveNo = 0;
        int itemNo = 0;
        if (list != null) {
            // Reads travelData inside the loop, which is the same list that initCartData passes
            // in.
            for (int i = 0; i < list.size(); i++) {
                Object obj = travelData.get(i);
                if (obj instanceof TravelItinerary.Travel) {
                    traveNo += 1;
                    itemNo = 0;
                }
                if (obj instanceof TravelItinerary.Item) {
                    TravelItinerary.Item item = (TravelItinerary.Item) obj;
                    params.put(String.format("travel_notes[%1$s].items[%2$s].id", traveNo - 1, itemNo), item.getId());
                    params.put(String.format("travel_notes[%1$s].items[%2$s].timer", traveNo - 1, itemNo), item.getTimer());
                    if (item.getSku() != null)
                        params.put(String.format("travel_notes[%1$s].items[%2$s].sku_id", traveNo - 1, itemNo), item.getSku().getId());
                    // itemNo advances for every Item, including those without a SKU, so item
                    // indexes stay aligned with the itinerary.
                    itemNo += 1;
                }

            }
        }

        // The reply only shows a toast and changes no cart state.
        ApiClient.post(this, AppConfig.travelSaveUrl, params, new JsonResponseHandler((Activity) context, false) {

            @Override
            public void onSuccess(int statusCode, String response) {
                // The reply is parsed as a plain RestResult; only isSucceed is checked.
                RestResult result = JsonHelper.fromJsonType(response, new TypeToken<RestResult>() {
                }.getType());
                if (result != null) {
                    if (result.isSucceed()) {
                        ToastUtils.showToast(context, "保存成功");
                    }
                }
            }

            // Failures show the throwable's text as a toast.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, error.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Dispatches clicks from the back button, the settle button and the select-all box.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button asks for confirmation before leaving.
            case R.id.btn_left:
                DialogHelper.showExitConfirmDialog(this);
                break;
            // Submitting needs at least one selected row. Otherwise a toast asks the user to
            // choose products.
            case R.id.sc_btn_settle_accounts:
                boolean isSelectNone = true;
                for (ShoppingMode shopping : cartItems) {
                    if (shopping.isSelect) {
                        isSelectNone = false;
                        break;
                    }
                }
                if (!isSelectNone) {
                    submitOrder();
                } else {
                    ToastUtils.showToast(this, "请选择要购物的产品");
                }
                break;
            // Copies the box's current checked state to every row, then redraws the list and
            // reprices the selection.
            case R.id.sc_cbox_select_all:
                boolean isSelect = selectAllBox.isChecked();
                for (int i = 0; i < cartItems.size(); i++) {
                    if (isSelect)
                        cartItems.get(i).setSelect(true);
                    else
                        cartItems.get(i).setSelect(false);
                }
                adapter.notifyDataSetChanged();
                refreshTotal();
                break;
        }
    }

    /**
     * 打开入住日期选择器
     */
    private void openStartDatePicker(Message msg) {
        // The cast needs obj to be a Long, as the adapter's messages supply for codes 3 and 4.
        Long skuId = (Long) msg.obj;
        // Remembered so that onActivityResult for request code 1 knows which row to update.
        selectedIndex = msg.arg1;
        Intent intent = new Intent();
        intent.setClass(this, SelectDateActivity.class);
        intent.putExtra("sku_id", skuId);
        // Request code 1 routes the result to the start-date branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 打开结束日期选择器
     */
    private void openEndDatePicker(Message msg) {
        // Same setup as the start picker, plus a flag and a suggested current date for the end.
        Long skuId = (Long) msg.obj;
        selectedIndex = msg.arg1;
        Intent intent = new Intent();
        intent.setClass(this, SelectDateActivity.class);
        intent.putExtra("sku_id", skuId);
        // Tells the picker this request is for an end date.
        intent.putExtra("is_end_date",true);
        // The suggested date is tour_date plus the first detail's night count from the SKU, not
        // the row's stored nightCount or date_end. Rows whose SKU has no details send no
        // current_date.
        TravelItinerary.Sku sku=cartItems.get(selectedIndex).getItem().getSku();
        if (sku.getDetails()!=null&&sku.getDetails().size()>0)
            intent.putExtra("current_date",CommonUtils.addDaysToString(cartItems.get(selectedIndex).getTour_date(),(sku.getDetails().get(0).getContinuous_day_num())));
        // Request code 2 routes the result to the end-date branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Removes the row at index obj, passing its showType flag on.
     */
    private void removeItem(Message msg) {
        // The cast needs obj to be an Integer index into cartItems.
        int index = (int) msg.obj;
        ShoppingMode cartItem = cartItems.get(index);
        // When a group's flagged first row is removed, the next row inherits the flag. That next
        // row may belong to the other group, which already has its own flagged row.
        if (cartItem.isShowType) {
            if (cartItems.size() > index + 1)
                cartItems.get(index + 1).setShowType(true);
        }
        // Later rows shift down one index, and the adapter is refreshed straight after so that its
        // positions match.
        cartItems.remove(index);
        // The total is repriced only when the removed row was selected, because unselected rows do
        // not take part in the price request.
        adapter.notifyDataSetChanged();
        //重新计算总价
        if (cartItem.isSelect())
            refreshTotal();
    }

    /**
     * Sets the row at index obj to the quantity in arg1, taken as given.
     */
    private void updateBuyCount(Message msg) {
        int position = (int) msg.obj;
        ShoppingMode cartItem = cartItems.get(position);
        // No minimum-order check is made here.
        cartItem.setBuyCount(msg.arg1);
        adapter.notifyDataSetChanged();
        //重新计算总价
        if (cartItem.isSelect())
            refreshTotal();
    }

    /**
     * Flips one row's selection and keeps the select-all box consistent with it.
     */
    private void toggleSelect(Message msg) {
        int index = (int) msg.obj;
        // The state before the flip, so true means the row is being unselected.
        boolean isSelect = cartItems.get(index).isSelect;
        //修改单选框状态
        cartItems.get(index).setSelect(!isSelect);
        // Unselecting any row clears select-all.
        if (isSelect) {//如果产品已经选中
            selectAllBox.setChecked(false);
        }
        //计算所有产品中选中的产品个数
        int checkCount = 0;
        // Counts selected rows after the flip. If every row is selected, select-all is checked:
        // with 3 rows and 2 selected, selecting the third gives 3 == 3.
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).isSelect()) {
                checkCount += 1;
            }
        }
        if (checkCount == cartItems.size()) {//全部产品处于选中状态
            selectAllBox.setChecked(true);
        }
        adapter.notifyDataSetChanged();
        //查询新的总价
        refreshTotal();
    }

    /**
     * 重新计算总价
     */
    private void refreshTotal() {
        // Builds a price request from the selected rows and posts it. The reply overwrites the
        // total text and row prices.
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));

        }
        // Each request carries a fresh random UUID.
        params.put("nonce_str", UUID.randomUUID());
        // totalCount becomes the sum of the selected rows' quantities, but only when at least one
        // row is selected.
        totalCount = 0;
        List<ShoppingMode> list = new ArrayList<>();
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).isSelect) {
                list.add(cartItems.get(i));
            }
        }
        // With nothing selected, no request is sent, the total shows "0", and tradePrice keeps its
        // previous value.
        if (list.size() == 0) {
            totalPriceView.setText("0");
            return;
        }
        // The orders index i counts the selected rows only, so it can differ from the row's index
        // in cartItems.
        for (int i = 0; i < list.size(); i++) {
            ShoppingMode shopping = list.get(i);
            TravelItinerary.Sku product = shopping.getItem().getSku();

            totalCount += shopping.getBuyCount();
            params.put("orders[" + i + "].sku_id", product.getId());
            params.put("orders[" + i + "].order_count", shopping.getBuyCount());
            params.put("orders[" + i + "].tour_date", shopping.getTour_date());
            // Each SKU detail is sent with the row's tour date. Hotel details also carry
            // checkin_time and checkout_time from tour_date and date_end.
            if (product.getDetails() != null) {
                for (int j = 0; j < product.getDetails().size(); j++) {
                    SkuDetail item = product.getDetails().get(j);
                    params.put("orders[" + i + "].details[" + j + "].sku_detail_id", item.getId());
                    params.put("orders[" + i + "].details[" + j + "].tour_date", shopping.getTour_date());
                    if ("hotel".equals(product.getBase_type())) {
                        params.put("orders[" + i + "].details[" + j + "].checkin_time", shopping.getTour_date());
                        params.put("orders[" + i + "].details[" + j + "].checkout_time", shopping.getDate_end());
                    }
                }
            }
        }

        // submitOrder builds the same orders parameters, so these two request builders must stay
        // in step.
        ApiClient.post(this, AppConfig.tradePriceUrl, params, new JsonResponseHandler((Activity) context, true) {


            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                // Parsed as RestResult carrying TradePriceResult. Null, failed or data-less
                // replies leave the screen unchanged.
                RestResult result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<TradePriceResult>>() {
                }.getType());
                if (result != null) {
                    if (result.isSucceed()) {
                        if (result.getData() != null) {
                            tradePrice = (TradePriceResult) result.getData();
                            // Shown exactly as the server returns it; no local sum is computed.
                            totalPriceView.setText("" + tradePrice.getTotal_price());
                            //更新单项产品的价格
                            for (int i = 0; i < cartItems.size(); i++) {
                                // Every row is checked against the price list, but only rows whose
                                // SKU appears in it are updated. Unselected rows keep their last
                                // price.
                                ShoppingMode shoppingItem = cartItems.get(i);
                                //循环遍历商品的价格列表
                                for (int j = 0; j < tradePrice.getPrices().size(); j++) {
                                    // When several entries share a SKU id, the last one in the
                                    // list wins.
                                    TradePriceResult.PricesBean priceBean = tradePrice.getPrices().get(j);
                                    // The reply's sku_id goes through Long.valueOf before it is
                                    // compared with the row's SKU id.
                                    if (shoppingItem.getItem().getSku().getId().longValue() == Long.valueOf(priceBean.getSku_id()).longValue()) {
                                        shoppingItem.setPrice(priceBean.getTotal_price());
                                    }

                                }


                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Applies a date chosen in SelectDateActivity to the row at selectedIndex.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 holds a start date and code 2 an end date. Both need a PriceListResult under
        // "date".
        switch (requestCode) {

            // 开始日期
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    PriceListResult p = (PriceListResult) data.getSerializableExtra("date");
                    // Keeps the first 10 characters, the yyyy-MM-dd part, so tour_date must have
                    // at least 10 characters.
                    String date = p.getTour_date().substring(0,10);
                    // selectedIndex stays -1 until a picker has been opened.
                    if(selectedIndex != -1  && !TextUtils.isEmpty(date)) {
                        String weekday = CommonUtils.getWeekdayName(CommonUtils.parseCalendar(date));
                        cartItems.get(selectedIndex).setTour_date(date);
                        cartItems.get(selectedIndex).setTour_week(weekday);
                        // For hotels the end date is recomputed from the new start plus the first
                        // detail's night count, replacing any end date chosen earlier.
                        if(cartItems.get(selectedIndex).getItem().getSku().getBase_type().equals("hotel")){
                            TravelItinerary.Sku sku=cartItems.get(selectedIndex).getItem().getSku();
                            if (sku.getDetails()!=null&&sku.getDetails().size()>0)
                            {
                                cartItems.get(selectedIndex).setNightCount(sku.getDetails().get(0).getContinuous_day_num());
                                // The total is repriced even when the row is unselected.
                                String end_date=CommonUtils.addDaysToString(date,sku.getDetails().get(0).getContinuous_day_num());
                                cartItems.get(selectedIndex).setDate_end(end_date);
                                Calendar end_cal=CommonUtils.parseCalendar(end_date);
                                cartItems.get(selectedIndex).setWeek_end(CommonUtils.getWeekdayName(end_cal));
                            }

                        }
                        adapter.notifyDataSetChanged();
                        //重新计算总价
                        refreshTotal();
                    }

                }
                break;
            // 结束日期
            case 2:
                // The end-date branch sets date_end and derives nightCount from the gap between
                // the two dates.
                if (resultCode == RESULT_OK && data!=null)
                {
                    PriceListResult p = (PriceListResult) data.getSerializableExtra("date");
                    // Same 10-character date extraction as the start branch.
                    String date = p.getTour_date().substring(0,10);
                    if(selectedIndex != -1  && !TextUtils.isEmpty(date))
                    {
                        String weekday = CommonUtils.getWeekdayName(CommonUtils.parseCalendar(date));
                        cartItems.get(selectedIndex).setDate_end(date);
                        cartItems.get(selectedIndex).setWeek_end(weekday);
                        // start holds the picked end date and end holds the row's tour date, so
                        // the difference is positive when the end is later.
                        long start=CommonUtils.parseCalendar(date).getTimeInMillis();
                        long end=CommonUtils.parseCalendar(cartItems.get(selectedIndex).getTour_date()).getTimeInMillis();
                        // The day count is rounded so that a one-hour clock shift still counts
                        // whole days: 71 hours / 24 = 2.96, which rounds to 3 nights.
                        int night_count=(int)Math.round((start-end)/(1000.0*24*60*60));
                        cartItems.get(selectedIndex).setNightCount(night_count);
                        adapter.notifyDataSetChanged();
                        //重新计算总价
                        refreshTotal();
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * One cart row: the itinerary item plus the date, price, quantity and display state the screen
     * edits.
     */
    public class ShoppingMode implements Serializable {

        /**
         * The source item. Rows built by initCartData always have a salable SKU with a non-null
         * base_type.
         */
        private TravelItinerary.Item item;
        /**
         * Start date as yyyy-MM-dd, sent as tour_date and used as the hotel check-in.
         */
        private String tour_date;
        private String tour_week;
        /**
         * End date, set only for hotel rows and sent as checkout_time.
         */
        private String date_end;
        private String week_end;
        /**
         * The sale price at first, later the server's total_price for this SKU.
         */
        private double price;
        private String logo_rsurl;
        /**
         * True on the first row of each group and passed on by removeItem.
         */
        private boolean isShowType;
        /**
         * Rows start selected in initCartData. Only selected rows are priced and ordered.
         */
        private boolean isSelect;
        /**
         * Set from the SKU's minimum order count or merged duplicates, and sent as order_count.
         */
        private int buyCount = 1;
        /**
         * Starts at 1 and is later set from the SKU detail or from the chosen end date.
         */
        private int nightCount = 1;

        public int getNightCount() {
            return nightCount;
        }

        public void setNightCount(int nightCount) {
            this.nightCount = nightCount;
        }

        public String getTour_date() {
            return tour_date;
        }

        public void setTour_date(String tour_date) {
            this.tour_date = tour_date;
        }

        public String getTour_week() {
            return tour_week;
        }

        public void setTour_week(String tour_week) {
            this.tour_week = tour_week;
        }

        public String getDate_end() {
            return date_end;
        }

        public void setDate_end(String date_end) {
            this.date_end = date_end;
        }

        public String getWeek_end() {
            return week_end;
        }

        public void setWeek_end(String week_end) {
            this.week_end = week_end;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getLogo_rsurl() {
            return logo_rsurl;
        }

        public void setLogo_rsurl(String logo_rsurl) {
            this.logo_rsurl = logo_rsurl;
        }

        public boolean isShowType() {
            return isShowType;
        }

        public void setShowType(boolean showType) {
            isShowType = showType;
        }

        public TravelItinerary.Item getItem() {
            return item;
        }

        public void setItem(TravelItinerary.Item item) {
            this.item = item;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public int getBuyCount() {
            return buyCount;
        }

        public void setBuyCount(int buyCount) {
            this.buyCount = buyCount;
        }
    }

    /**
     * Posts the selected rows as an order and opens the next screen based on the returned state.
     */
    private void submitOrder() {


        // The orders parameters below mirror those built in refreshTotal.
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLogin(this)) {
           params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // Each submission carries a fresh random UUID.
        params.put("nonce_str", UUID.randomUUID());
        // Recomputed here, so the order_count passed to payment is this submission's total
        // quantity.
        totalCount = 0;

        // The settle handler guarantees that at least one row is selected before this runs.
        List<ShoppingMode> list = new ArrayList<>();
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).isSelect) {
                list.add(cartItems.get(i));
            }
        }
        for (int i = 0; i < list.size(); i++) {
            ShoppingMode shopping = list.get(i);
            TravelItinerary.Sku product = shopping.getItem().getSku();
            totalCount += shopping.getBuyCount();
            params.put("orders[" + i + "].sku_id", product.getId());
            params.put("orders[" + i + "].order_count", shopping.getBuyCount());
            params.put("orders[" + i + "].tour_date", shopping.getTour_date());
            if (product.getDetails() != null) {
                for (int j = 0; j < product.getDetails().size(); j++) {
                    SkuDetail item = product.getDetails().get(j);
                    params.put("orders[" + i + "].details[" + j + "].sku_detail_id", item.getId());
                    params.put("orders[" + i + "].details[" + j + "].tour_date", shopping.getTour_date());
                    if ("hotel".equals(product.getBase_type())) {
                        params.put("orders[" + i + "].details[" + j + "].checkin_time", shopping.getTour_date());
                        params.put("orders[" + i + "].details[" + j + "].checkout_time", shopping.getDate_end());
                    }
                }
            }
        }
        // Without an earlier price reply, no promotions are sent.
        if (tradePrice != null) {
            int promotionIndex = 0;
            // Only matching promotions with a type other than 1 or 2 are sent, numbered one after
            // another. Types [1, 3 match, 4 no match, 5 match] give promotions[0] for the type-3
            // rule and promotions[1] for the type-5 rule.
            for (int i = 0; i < tradePrice.getPromotions().size(); i++) {
                TradePriceResult.Promotion promotion = tradePrice.getPromotions().get(i);
                if (promotion.getType() != 1 && promotion.getType() != 2) {
                    if (promotion.isMatch()) {
                        params.put("promotions[" + promotionIndex + "].rule_id", promotion.getId());
                        promotionIndex++;
                    }
                }
            }
        }

        // A successful reply replaces this screen, because finish is called after the next
        // activity starts.
        ApiClient.post(this, AppConfig.tradeAddUrl, params, new JsonResponseHandler((Activity) context, true) {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                // Null or empty replies are ignored, and so are replies that fail to parse.
                if (response != null && !response.equals("")) {
                    RestResult result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<OrderAddResult>>() {
                    }.getType());
                    if (result == null)
                        return;
                    // A failed result shows the server's ret_msg and the cart stays open.
                    if (result.isSucceed()) {
                        OrderAddResult addResult = (OrderAddResult) result.getData();
                        // State 1 opens order confirmation. State 2 opens payment when pay_price
                        // is above 0, otherwise the success screen. States 3, 4 and 50 open the
                        // success screen.
                        int status = addResult.getState();
                        Intent intent = new Intent();
                        intent.putExtra("trade_id", addResult.getId());
                        // The trade_id extra is set before the target screen is chosen.
                        if (status == 1) {
                            //进入下单选项界面
                            intent.putExtra("is_diy", true);
                            intent.setClass(ShoppingCartActivity.this,
                                    OrderConfirmActivity.class);
                        } else if (status == 2) {
                            // A null or zero pay_price skips payment and goes straight to the
                            // success screen.
                            if (addResult.getPay_price() != null && addResult.getPay_price().doubleValue() > 0.0) {
                                //进入支付界面
                                intent.putExtra("addResult", (OrderAddResult) result.getData());
                                intent.putExtra("no_getOrderResult", true);
                                intent.putExtra("order_count", totalCount);
                                intent.putExtra("is_diy", true);
                                intent.setClass(ShoppingCartActivity.this,
                                        PayForActivity.class);
                            } else {
                                //进入支付成功界面
                                intent.putExtra("from", "NoPayPrice");
                                intent.setClass(ShoppingCartActivity.this,
                                        PaySuccessActivity.class);
                            }
                        } else if (status == 3 || status == 4 || status == 50) {
                            //进入支付成功界面
                            intent.putExtra("from", "NoPayPrice");
                            // Marked with "from" NoPayPrice, as in the zero-price branch above.
                            intent.setClass(ShoppingCartActivity.this,
                                    PaySuccessActivity.class);
                        }
                        // Starts whichever screen was chosen, then closes the cart.
                        ShoppingCartActivity.this.startActivity(intent);
                        ShoppingCartActivity.this.finish();

                    } else {
                        // The failure message comes straight from the server reply.
                        ToastUtils.showToast(ShoppingCartActivity.this, result.getRet_msg());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
