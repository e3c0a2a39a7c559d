package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.diy.ProductDetailActivity;
import com.zenmemex.travel.android.adapter.TravelEditAdapter;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.FreeActivityVo;
import com.zenmemex.travel.android.vo.TimerVo;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 行程安排
 */
public class CustomizationEditActivity extends DetailActivity implements View.OnClickListener {
    /**
     * The list that renders adapterList; its row taps are wired in initViews and ignored while
     * editMode is true.
     */
    ListView travelListView;
    TextView editButton;

    /**
     * Itinerary id from the "id" extra, 0 when absent. It is sent to the server as "id" and
     * forwarded to the cart as "travelId".
     */
    private long itineraryId;
    /**
     * Days passed in the "travels" extra. onCreate reads them only to collect itemsWithSku; the
     * days that are shown come from the server reply instead.
     */
    private List<TravelItinerary.Travel> travels = new ArrayList<>();
    /**
     * Hotel shown in the header, outside displayList. It stays null until a room-picker choice
     * passes the SKU check in applySkuToItem. Its sale price is added by updateTotalPrice, its SKU
     * base type is passed to pickers as base_type_top, and btn_save inserts it into the rows sent
     * to the cart.
     */
    private TravelItinerary.Item selectedItem;
    /**
     * Created by showItinerary after the first successful load, so it is null before then. The
     * tv_edit click checks for that, while result handlers and search callbacks call
     * notifyDataSetChanged on it.
     */
    private TravelEditAdapter travelAdapter;

    private LinearLayout roomTypeLayout;
    private TextView roomTypeView;
    private LinearLayout hotelLayout;
    private TextView hotelNameView;

    /**
     * Extras from the launching intent. They are forwarded unchanged to RoomTypeActivity, the
     * scenic pickers and the cart, and none is checked for null here.
     */
    private String distance;
    private String tags;
    private String setupDate;
    private int position = -1;
    private String priceFilter;
    /**
     * Coordinates of the header hotel, parsed from its string fields when a room choice is
     * accepted; a missing value leaves 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Server-side title of the loaded itinerary, handed to the cart as "title".
     */
    private String itineraryTitle;
    /**
     * Raised by one for every day that showItinerary lays out, so after a single load it equals
     * the number of days. btn_save compares it with row positions to decide where the header hotel
     * goes in the cart rows.
     */
    private int selectedDay;
    /**
     * Items from the intent's days that already carry a SKU, in day-then-item order. loadItinerary
     * sends each one's item id and SKU id along with the itinerary id.
     */
    private List<TravelItinerary.Item> itemsWithSku = new ArrayList<>();
    /**
     * Value of the "from" extra, 0 when absent; only 1 makes the cart extra "save" true.
     */
    private int fromSource;
    /**
     * Optional classification tags, sent to RoomTypeActivity only when non-empty. When a hotel is
     * already chosen, they are sent only if its SKU base type is "hotel".
     */
    private String classifyTags;
    /**
     * displayList index of the row being replaced; set by onReplace or a hotel row tap, read when
     * result 2 arrives.
     */
    private int selectedIndex;
    /**
     * displayList index of the row whose add action was tapped (onAdd). It is read when result 3
     * arrives to decide where the new item goes.
     */
    private int pendingIndex;
    /**
     * Full editable layout. For each day there is a Travel row, then five slot headers (TimerVo)
     * in the order 上午, 中午, 下午, 傍晚, 晚上. Each header is followed by its Item rows, or by one
     * FreeActivityVo placeholder when the slot is empty. When not empty, the list begins with a
     * Travel row, and the row callbacks read adapter positions as indexes into it.
     */
    List<Object> displayList = new ArrayList<>();
    /**
     * Compact layout built from displayList by rebuildSavedList. It holds the same Item objects
     * but with empty slots trimmed, and it is shown when not editing.
     */
    List<Object> savedList = new ArrayList<>();
    /**
     * The list object handed to TravelEditAdapter. It is only ever cleared and refilled in place,
     * never reassigned, so the list the adapter was built with stays the one being updated.
     */
    List<Object> adapterList = new ArrayList<>();
    private ImageView hotelImageView;
    private TextView goodNameView;
    private TextView dayNumView;
    private TextView priceView;

    private View dottedLineView;

    private TextView titleView;

    /**
     * Item returned by an add picker (result 3). It is kept in a field because, when it has a SKU,
     * it is placed only later, in the applySkuToItem callback.
     */
    private TravelItinerary.Item changedItem;
    /**
     * Item returned by a replace picker or by hotel detail (result 2). Like changedItem, it is
     * kept until the SKU check places it at selectedIndex.
     */
    private TravelItinerary.Item editedItem;
    private LinearLayout brightPointLayout;
    private TextView pointIntroView;
    private ImageView bannerView1;
    private TextView pointTitleView1;
    private ImageView bannerView2;
    private TextView pointTitleView2;
    private ImageView bannerView3;
    private TextView pointTitleView3;
    private LinearLayout allPointLayout;
    /**
     * Most recently created route search. planDrivingRoute and planDrivingDistance each overwrite
     * it with a new instance, while routeSearches keeps every instance for onDestroy.
     */
    RoutePlanSearch routePlanSearch;
    private PoiSearch poiSearch;
    /**
     * Route searches made by this screen and POI searches replaced in poiSearch; all are
     * destroyed in onDestroy.
     */
    private List<RoutePlanSearch> routeSearches = new ArrayList<>();
    private List<PoiSearch> poiSearches = new ArrayList<>();
    /**
     * Hotel chosen in the room picker; it becomes selectedItem once the SKU check accepts it.
     */
    private TravelItinerary.Item pendingHotel;
    /**
     * Timer of the slot tapped in onReplace, onAdd or a hotel row tap; an empty value leaves the
     * returned item's timer as is.
     */
    private String pendingTimer = "";
    /**
     * True between two taps of tv_edit. While true, list rows ignore taps and the adapter shows
     * displayList with its add and function controls on.
     */
    private boolean editMode = false;

    /**
     * Reads the launch extras, binds views, collects the items that already have SKUs and starts
     * the itinerary request. The list stays empty until that request succeeds and showItinerary
     * builds the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization_edit);

        // Missing string extras stay null and are forwarded as null; position defaults to -1 and
        // from to 0.
        distance = getIntent().getStringExtra("distance");
        tags = getIntent().getStringExtra("tags");
        setupDate = getIntent().getStringExtra("setupDate");
        position = getIntent().getIntExtra("position", -1);
        priceFilter = getIntent().getStringExtra("price");
        fromSource = getIntent().getIntExtra("from", 0);
        classifyTags = getIntent().getStringExtra("classify_tags");

        // Views are bound before the request starts, because the reply handler writes into
        // priceView, the highlight views and the list.
        initViews();

        // The id defaults to 0 when the extra is missing and is sent to the server as is.
        itineraryId = getIntent().getLongExtra("id", 0);
        // A missing extra yields null and is skipped. The raw cast assumes the extra is a list of
        // Travel objects.
        List<TravelItinerary.Travel> travelsFromIntent = (ArrayList) getIntent().getSerializableExtra("travels");
        if (travelsFromIntent != null && travelsFromIntent.size() > 0) {
            travels.addAll(travelsFromIntent);
        }
        // Collects every item that carries a SKU. Example: day 1 holds A (with a SKU) and B
        // (without), and day 2 holds C (with a SKU). itemsWithSku becomes [A, C], which are sent
        // as items[0] and items[1].
        if (travels.size() > 0) {
            for (int i = 0, size = travels.size(); i < size; i++) {
                if (travels.get(i).getItems() != null && travels.get(i).getItems().size() > 0) {
                    for (int j = 0; j < travels.get(i).getItems().size(); j++) {
                        if (travels.get(i).getItems().get(j).getSku() != null) {
                            itemsWithSku.add(travels.get(i).getItems().get(j));
                        }
                    }
                }
            }
        }
        // Runs after itemsWithSku is filled, since loadItinerary reads it while building the
        // request parameters.
        loadItinerary(itineraryId);
        // Each route search then makes its own (planDrivingRoute, planDrivingDistance).
        routePlanSearch = RoutePlanSearch.newInstance();
        routeSearches.add(routePlanSearch);
    }

    /**
     * Calls destroy on every Baidu search instance this screen created: the current POI search,
     * the archived POI searches and all route searches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current poiSearch is not in poiSearches, because searchNearbyPoi archives an
        // instance only when it replaces it. So it is destroyed on its own here, and each instance
        // is destroyed once.
        if (poiSearch != null)
            poiSearch.destroy();
        for (PoiSearch search : poiSearches)
            search.destroy();
        for (RoutePlanSearch search : routeSearches)
            search.destroy();
    }

    /**
     * Posts the itinerary id, get_sku set to 1 and the item/SKU id pairs from itemsWithSku to
     * travelGetUrl. A successful reply with data is laid out by showItinerary, an unsuccessful one
     * shows the server message, and an unparsable reply changes nothing.
     */
    private void loadItinerary(long travelRouteId) {
        Request_Params params = new Request_Params(false);
        params.put("id", travelRouteId);
        params.put("get_sku", 1);
        // With no SKU items, only id and get_sku are sent.
        if (itemsWithSku.size() > 0) {
            for (int i = 0, size = itemsWithSku.size(); i < size; i++) {
                // Builds indexed keys: for i = 1 the keys are items[1].id and items[1].sku_id. The
                // second call needs getSku() to be non-null, which onCreate guaranteed when it
                // collected the item.
                params.put(String.format("items[%1$s].id", i), itemsWithSku.get(i).getId());
                params.put(String.format("items[%1$s].sku_id", i), itemsWithSku.get(i).getSku().getId());
            }
        }
        ApiClient.post(this, AppConfig.travelGetUrl, params, new JsonResponseHandler((Activity) context, true) {

            @Override
            public void onSuccess(int arg0, String response) {
                RestResult data = JsonHelper.fromJsonType(response, new TypeToken<RestResult<TravelItinerary>>() {
                }.getType());
                // showItinerary runs only when the reply parsed, carries data and reports success.
                // Each load therefore appends to displayList at most once.
                if (data != null && data.getData() != null && data.isSucceed()) {
                    showItinerary((TravelItinerary) data.getData());
                } else if (data != null) {
                    ToastUtils.showToast(CustomizationEditActivity.this.context, data.getRet_msg());
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                super.onFailure(error, responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the pickers started with requests 1 to 4. Any result other than RESULT_OK is
     * ignored, so a cancelled picker leaves the list and the header unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            //从旅游行程修改跳转回来
            switch (requestCode) {
                case 1://跳转页面类型为 RoomTypeActivity 的返回
                    TravelItinerary.Item sku = (TravelItinerary.Item) data.getSerializableExtra("travelItineraryPoint");
                    // A returned item without a SKU is ignored. An unsalable one is rejected
                    // before any request is made, so the current header hotel stays.
                    if(sku != null && sku.getSku() != null) {
                        if(!sku.getSku().getSalable()) {
                            ToastUtils.showToast(context, "您选择的产品已下架");
                            return;
                        }
                        pendingHotel = sku;
                        // SKU details are fetched again; selectedItem, the coordinates, the header
                        // views and the price update only when the response arrives and the SKU is
                        // still salable.
                        applySkuToItem(sku.getSku().getId(), 1);
                    }
                    break;
                case 2://跳转页面类型为 ScenicSpotChangeActivity 更换产品或 ProductDetailActivity 的返回
                    // Stored in a field because the SKU branch finishes later, in the
                    // applySkuToItem callback, which reads editedItem.
                    editedItem = (TravelItinerary.Item) data.getSerializableExtra("travelItineraryPoint");
                    if(editedItem != null) {
                        // The returned item takes the slot of the row that was tapped. The rebuild
                        // below then files it under that slot, whatever timer the picker gave it.
                        if(!"".equals(pendingTimer)) {
                            editedItem.setTimer(pendingTimer);
                        }
                        // Items with a SKU are placed only after applySkuToItem confirms the SKU
                        // is still salable; if it is not, the list stays unchanged.
                        if(editedItem.getSku() != null) {
                            applySkuToItem(editedItem.getSku().getId(), 2);
                        } else {
                            // Without a SKU there is nothing to check, so the item is placed at
                            // once, with showFunc set so it shows its edit controls.
                            editedItem.setShowFunc(true);
                            // Swaps the row in place. rebuildDisplayList then regroups rows by day
                            // and timer, so the index decides only the item's day (the nearest
                            // Travel row above it) and its order among the items of the same slot.
                            displayList.remove(selectedIndex);
                            displayList.add(selectedIndex, editedItem);
                            rebuildDisplayList();
                            // The adapter is refilled from displayList, the full layout, and the
                            // total is then recomputed from the same rows.
                            adapterList.clear();
                            adapterList.addAll(displayList);
                            travelAdapter.notifyDataSetChanged();
                            updateTotalPrice();
                        }
                    }
                    break;
                case 3://跳转页面类型为 ScenicSpotChangeActivity 或 ScenicSpotAddForFoodActivity 且为添加产品的 返回
                    // Stored for the applySkuToItem callback, for the same reason as editedItem.
                    changedItem = (TravelItinerary.Item) data.getSerializableExtra("travelItineraryPoint");
                    if(changedItem != null) {
                        if(!"".equals(pendingTimer)) {
                            changedItem.setTimer(pendingTimer);
                        }
                        if(changedItem.getSku() != null) {
                            applySkuToItem(changedItem.getSku().getId(), 3);
                        } else {
                            changedItem.setShowFunc(true);
                            // Tapping a placeholder replaces it, while tapping an existing item
                            // inserts the new one after it. Example: pendingIndex 6 holds an Item,
                            // so the new item goes to 7 and follows it within the same slot after
                            // the rebuild.
                            if(displayList.get(pendingIndex) instanceof FreeActivityVo) {
                                displayList.remove(pendingIndex);
                                displayList.add(pendingIndex, changedItem);
                            } else {
                                displayList.add(pendingIndex + 1, changedItem);
                            }
                            rebuildDisplayList();
                            adapterList.clear();
                            adapterList.addAll(displayList);
                            travelAdapter.notifyDataSetChanged();
                            updateTotalPrice();
                        }
                    }
                    break;
                case 4://跳转页面类型为 ProductDetailActivity 的返回
                    // The hotel detail screen returns a ProductSku rather than an itinerary item.
                    ProductSku newHotel = (ProductSku) data.getSerializableExtra("sku");
                    if(newHotel != null) {
                        // Clearing pendingHotel makes applySkuToItem keep the current selectedItem
                        // and only refresh its SKU fields from the new SKU. This relies on request
                        // 4 being started only when selectedItem has a hotel SKU.
                        pendingHotel = null;
                        applySkuToItem(newHotel.getId(), 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-fetches SKU id from skuGetUrl, adding the session id when logged in, and applies it when
     * the reply arrives. actionType 1 updates the header hotel (promoting pendingHotel if set), 2
     * puts editedItem at selectedIndex, and 3 inserts changedItem at pendingIndex. A missing or
     * unsalable SKU shows a toast and changes nothing. An unsuccessful reply shows the server
     * message, and an unparsable one is dropped silently.
     */
    private void applySkuToItem(Long id, final int actionType) {
        Request_Params params = new Request_Params(true);
        params.put("id", id);
        // The session id is attached only for a logged-in user; otherwise only the SKU id is
        // posted.
        if (ApplicationWeekend.isLogin(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        ApiClient.post(this, AppConfig.skuGetUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            // The three-argument success overload does the work; the other overrides only pass
            // through to the base handler.
            @Override
            public void onSuccess(int arg0, Header[] arg1, String response) {
                super.onSuccess(arg0, arg1, response);
                RestResult<ProductSku> data = JsonHelper.fromJsonType(response, new TypeToken<RestResult<ProductSku>>() {
                }.getType());
                // An unparsable reply ends here without a toast or any change.
                if (data == null) {
                    return;
                }
                if (data.isSucceed()) {
                    ProductSku sku = data.getData();
                    // A null or no-longer-salable SKU stops every action type, so neither the
                    // header nor the list changes.
                    if (sku == null || !sku.isSalable()) {
                        ToastUtils.showToast(CustomizationEditActivity.this.context, "您选择的产品已下架");
                        return;
                    }
                    if (actionType == 1) {
                        // pendingHotel is promoted only here, after the salable check, so a
                        // rejected choice never replaces the hotel already shown.
                        if (pendingHotel != null) {
                            selectedItem = pendingHotel;
                            pendingHotel = null;
                            // The item stores coordinates as strings; they are parsed into the
                            // fields, and a missing one becomes 0.
                            if(selectedItem.getLatitude() != null) {
                                latitude = Double.valueOf(selectedItem.getLatitude());
                            } else {
                                latitude = 0L;
                            }
                            if(selectedItem.getLongitude() != null) {
                                longitude = Double.valueOf(selectedItem.getLongitude());
                            } else {
                                longitude = 0L;
                            }
                        }
                        // The header shows the product name, the SKU name and, for hotel SKUs, the
                        // room/night text. The SKU object already on selectedItem is updated field
                        // by field rather than swapped.
                        hotelNameView.setText(sku.getProduct_name());
                        selectedItem.getSku().setId(sku.getId());
                        selectedItem.getSku().setFirst_salable_date(sku.getFirst_salable_date());
                        selectedItem.getSku().setMin_order_count(sku.getMin_order_count());
                        // Only the first detail is kept. A reply with three details leaves a
                        // one-element list, and a reply with none leaves an empty list.
                        List oneDetail = new ArrayList<>();
                        if (sku.getDetails() != null && sku.getDetails().size() > 0)
                            oneDetail.add(sku.getDetails().get(0));
                        selectedItem.getSku().setDetails(oneDetail);
                        selectedItem.getSku().setSalable(sku.isSalable());
                        selectedItem.getSku().setAddress(sku.getAddress());
                        selectedItem.getSku().setProduct_id(sku.getProduct_id());
                        selectedItem.getSku().setSale_price(sku.getSale_price());
                        selectedItem.getSku().setBase_type(sku.getBase_type());
                        // The logo path is given an http prefix by CommonUtils before loading with
                        // the shared display options.
                        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(sku.getLogo_rsurl()), hotelImageView, BaseActivity.options);
                        goodNameView.setText(sku.getSku_name());
                        if (sku.getDetails() != null && sku.getDetails().size() > 0) {
                            // The night count comes from the first detail; with continuous_day_num
                            // 2 the text is "1间2晚". Non-hotel SKUs leave dayNumView with its
                            // previous text.
                            if(sku.getBase_type().equals("hotel")) {
                                dayNumView.setText("1间" + ((SkuDetail) sku.getDetails().get(0)).getContinuous_day_num() + "晚");
                            }
                        } else {
                            goodNameView.setText("");
                            dayNumView.setText("");
                        }
                        // Recomputes the total, which now includes the sale price just set on
                        // selectedItem.
                        updateTotalPrice();
                    }else if (actionType == 2) {
                        // The returned item keeps its own SKU object. Id, first salable date,
                        // minimum order count, first detail and salability are copied in from the
                        // reply; the other SKU fields, the price among them, stay as the picker
                        // returned them.
                        editedItem.getSku().setId(sku.getId());
                        editedItem.getSku().setFirst_salable_date(sku.getFirst_salable_date());
                        editedItem.getSku().setMin_order_count(sku.getMin_order_count());
                        List oneDetail = new ArrayList<>();
                        if (sku.getDetails() != null && sku.getDetails().size() > 0)
                            oneDetail.add(sku.getDetails().get(0));
                        editedItem.getSku().setDetails(oneDetail);
                        editedItem.setShowFunc(true);
                        editedItem.getSku().setSalable(sku.isSalable());
                        // Same placement and refresh as the no-SKU branch of result 2.
                        displayList.remove(selectedIndex);
                        displayList.add(selectedIndex, editedItem);
                        rebuildDisplayList();
                        adapterList.clear();
                        adapterList.addAll(displayList);
                        travelAdapter.notifyDataSetChanged();
                        updateTotalPrice();
                    } else if (actionType == 3) {
                        // Same field copy as for editedItem, then the insertion rule of result 3.
                        changedItem.getSku().setId(sku.getId());
                        changedItem.getSku().setFirst_salable_date(sku.getFirst_salable_date());
                        changedItem.getSku().setMin_order_count(sku.getMin_order_count());
                        List oneDetail = new ArrayList<>();
                        if (sku.getDetails() != null && sku.getDetails().size() > 0)
                            oneDetail.add(sku.getDetails().get(0));
                        changedItem.getSku().setDetails(oneDetail);
                        changedItem.setShowFunc(true);
                        changedItem.getSku().setSalable(sku.isSalable());
                        // A placeholder at pendingIndex is replaced; otherwise the item goes right
                        // after the tapped row.
                        if(displayList.get(pendingIndex) instanceof FreeActivityVo) {
                            displayList.remove(pendingIndex);
                            displayList.add(pendingIndex, changedItem);
                        } else {
                            displayList.add(pendingIndex + 1, changedItem);
                        }
                        rebuildDisplayList();
                        adapterList.clear();
                        adapterList.addAll(displayList);
                        travelAdapter.notifyDataSetChanged();
                        updateTotalPrice();
                    }
                } else {
                    // An unsuccessful reply leaves everything unchanged apart from the toast with
                    // the server message.
                    ToastUtils.showToast(CustomizationEditActivity.this.context, data.getRet_msg());
                }
            }
        });
    }

    /**
     * Binds the views and wires the click handlers. It runs before loadItinerary because the reply
     * handler writes into these views.
     */
    private void initViews() {
        setTitle("行程安排");
        travelListView = (ListView) findViewById(R.id.lv_travel_items);
        editButton = (TextView) findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);
        //景点/美食详情
        travelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only Item rows respond; day rows, slot headers and placeholders ignore taps.
                if (parent.getAdapter().getItem(position) instanceof TravelItinerary.Item) {
                    if (editMode) {//编辑模式不执行点击事件
                        return;
                    }
                    TravelItinerary.Item cmInstance = (TravelItinerary.Item) parent.getAdapter().getItem(position);
                    // Hotel rows open the product detail for result 2, recording the row's
                    // position and slot so the returned item replaces it there. Other items open
                    // ScenicSpotInfoActivity without expecting a result.
                    if (cmInstance.getSku() != null && "hotel".equals(cmInstance.getSku().getBase_type())) {//点击酒店进入酒店详情页
                        Intent intent = new Intent();
                        intent.setClass(context, ProductDetailActivity.class);
                        // Unboxing the product and item ids means both must be set on a hotel row.
                        intent.putExtra("productId", cmInstance.getSku().getProduct_id().longValue());
                        intent.putExtra("itemId", cmInstance.getId().longValue());
                        intent.putExtra("travel_item", cmInstance);
                        // The adapter rows are the same Item objects that displayList holds,
                        // because adapterList is only ever filled from displayList or from
                        // savedList built out of it. So indexOf gives the row's displayList
                        // position.
                        selectedIndex = displayList.indexOf(cmInstance);
                        // Keeps the returned replacement in the same time slot as the tapped
                        // hotel.
                        pendingTimer = cmInstance.getTimer();
                        startActivityForResult(intent, 2);
                    } else {
                        Intent intent = new Intent(CustomizationEditActivity.this, ScenicSpotInfoActivity.class);
                        intent.putExtra("travel_item", cmInstance);
                        startActivity(intent);
                    }
                }
            }
        });
        // The service phone and save buttons are handled in onClick, like the other clickable
        // views registered here.
        findViewById(R.id.ll_service).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // The room-type row opens the hotel picker (result 1) whether or not a hotel is already
        // chosen.
        roomTypeLayout = (LinearLayout) findViewById(R.id.ll_room_type);
        roomTypeLayout.setOnClickListener(this);
        roomTypeView = (TextView) findViewById(R.id.tv_room_type);

        dottedLineView = (View) findViewById(R.id.dotted_line);

        hotelLayout = (LinearLayout) findViewById(R.id.ll_hotel);
        hotelLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.activity_customization_edit_tv_title);

        hotelImageView = (ImageView) findViewById(R.id.activity_customization_edit_iv_hotel);
        hotelNameView = (TextView) findViewById(R.id.activity_customization_edit_tv_hotel_name);
        goodNameView = (TextView) findViewById(R.id.activity_customization_edit_tv_good_name);
        dayNumView = (TextView) findViewById(R.id.activity_customization_edit_tv_day_num);
        priceView = (TextView) findViewById(R.id.activity_customization_edit_tv_price);
        priceView.setFocusable(true);
        priceView.setFocusableInTouchMode(true);
        priceView.requestFocus();//获取焦点

        brightPointLayout = (LinearLayout) findViewById(R.id.ll_bright_point);
        pointIntroView = (TextView) findViewById(R.id.tv_point_intro);
        allPointLayout = (LinearLayout) findViewById(R.id.ll_all_point);
        allPointLayout.setOnClickListener(this);
        bannerView1 = (ImageView) findViewById(R.id.iv_banner_1);
        bannerView2 = (ImageView) findViewById(R.id.iv_banner_2);
        bannerView3 = (ImageView) findViewById(R.id.iv_banner_3);
        pointTitleView1 = (TextView) findViewById(R.id.tv_title_1);
        pointTitleView2 = (TextView) findViewById(R.id.tv_title_2);
        pointTitleView3 = (TextView) findViewById(R.id.tv_title_3);
    }

    /**
     * Called at the end of showItinerary, once travelAdapter exists.
     */
    private void bindAdapter() {
        travelListView.setAdapter(travelAdapter);
    }

    /**
     * Dispatches the screen's buttons. The picker launches here use request codes 1 and 4, which
     * onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ll_service:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // The dial intent carries a tel: URI built from the brand's service number, and
                // CommonUtils.startDial launches it.
                Uri data = Uri.parse("tel:".concat(AppBrandHelper.getServicePhone()));
                intent.setData(data);
                CommonUtils.startDial(context, intent);
                break;
            case R.id.ll_room_type:
                Intent intent2 = new Intent(this, RoomTypeActivity.class);//前往房量详情的酒店选择
                intent2.putExtra("distance", distance);
                intent2.putExtra("setupDate", setupDate);
                intent2.putExtra("tags", tags);
                // With no header hotel, the picker is asked for hotels. Otherwise it receives the
                // current choice's logo, base type, address and coordinates, with the coordinates
                // passed as the item's strings.
                if (selectedItem == null) {
                    intent2.putExtra("base_type", "hotel");//无酒店item的添加
                    if (classifyTags != null && !"".equals(classifyTags)) {
                        intent2.putExtra("classify_tags", classifyTags);
                    }
                } else {//已有酒店item的更换
                    if (selectedItem.getSku() != null) {
                        intent2.putExtra("hotel_logo", selectedItem.getSku().getLogo_rsurl());
                        intent2.putExtra("base_type", selectedItem.getSku().getBase_type());
                        intent2.putExtra("merchant_address", selectedItem.getSku().getAddress());
                        // Tags are passed on a change only when the current SKU is of hotel base
                        // type.
                        if (classifyTags != null && !"".equals(classifyTags) && selectedItem.getSku().getBase_type().equals("hotel")) {
                            intent2.putExtra("classify_tags", classifyTags);
                        }
                    }
                    intent2.putExtra("lng", selectedItem.getLongitude());
                    intent2.putExtra("lat", selectedItem.getLatitude());
                }
                // Result 1 returns a chosen item, which is checked by applySkuToItem before it
                // replaces the header hotel.
                startActivityForResult(intent2, 1);
                break;
            case R.id.btn_save: //跳转到购物车
                Intent intent3 = new Intent();
                // Without a session, the user is sent to login with trunFlag 105 and the cart is
                // not opened.
                if (StringUtils.isEmpty(ApplicationWeekend.getSessionId(context))) {
                    intent3.setClass(this, LoginActivity.class);
                    intent3.putExtra("trunFlag", 105);
                } else {
                    intent3.setClass(this, ShoppingCartActivity.class);
                    // A copy, so inserting the header hotel for the cart leaves displayList
                    // unchanged.
                    List<Object> veryDisplayList = new ArrayList<>();
                    veryDisplayList.addAll(displayList);
                    //保底策略
                    boolean hasDay = false;
                    // Inserts the header hotel right after a day row found at index selectedDay −
                    // 1. Example: with one day, selectedDay is 1, the day row sits at 0 and the
                    // hotel goes to 1. With two days, selectedDay is 2 and index 1 holds a slot
                    // header, so the fallback below applies.
                    for (int i = 0; i < veryDisplayList.size(); i++) {
                        if (veryDisplayList.get(i) instanceof TravelItinerary.Travel) {
                            if (selectedDay == (i + 1)) {
                                hasDay = true;
                                if (selectedItem != null) {
                                    veryDisplayList.add(i + 1, selectedItem);
                                }
                            }
                        }
                    }
                    // Fallback: index 2 lies after the first day row and its morning slot header.
                    if (!hasDay) {
                        if (selectedItem != null) {
                            veryDisplayList.add(2, selectedItem);
                        }
                    }
                    // ArrayList is Serializable; every row object in it must be too for the extra
                    // to be written.
                    intent3.putExtra("travelData", (Serializable) veryDisplayList);
                    intent3.putExtra("travelId", itineraryId);
                    intent3.putExtra("distance", distance);
                    intent3.putExtra("setupDate", setupDate);
                    intent3.putExtra("tags", tags);
                    intent3.putExtra("title", itineraryTitle);
                    // Only a launch with from = 1 asks the cart to save.
                    if (fromSource == 1) {
                        intent3.putExtra("save", true);
                    } else {
                        intent3.putExtra("save", false);
                    }
                }
                startActivity(intent3);
                break;
            case R.id.tv_edit:
                // Nothing can be edited until the itinerary has loaded.
                if (travelAdapter == null)
                    break;
                // Entering edit mode shows the full layout. rebuildDisplayList recreates every
                // slot with a placeholder whose add control is on, and the loop then turns on each
                // item's function controls.
                if (!editMode) {//点击编辑
                    editMode = true;
                    editButton.setText("完成");
                    // Rebuilding here also restarts the route and nearby searches for every item
                    // with coordinates.
                    rebuildDisplayList();
                    for (int i = 0; i < displayList.size(); i++) {
                        if (displayList.get(i) instanceof TravelItinerary.Item) {
                            ((TravelItinerary.Item) displayList.get(i)).setShowFunc(true);
                        }
                        if (displayList.get(i) instanceof FreeActivityVo) {
                            ((FreeActivityVo) displayList.get(i)).setShowAdd(true);
                        }
                    }
                    // The adapter switches from the compact rows to the full displayList rows.
                    adapterList.clear();
                    adapterList.addAll(displayList);
                    travelAdapter.notifyDataSetChanged();
                } else {
                    // Leaving edit mode hides the controls and shows the compact layout. savedList
                    // is rebuilt from displayList after the flags are cleared, so its items come
                    // out without controls.
                    editMode = false;
                    editButton.setText("编辑");
                    for (int i = 0; i < displayList.size(); i++) {
                        if (displayList.get(i) instanceof TravelItinerary.Item) {
                            ((TravelItinerary.Item) displayList.get(i)).setShowFunc(false);
                        }
                        if (displayList.get(i) instanceof FreeActivityVo) {
                            ((FreeActivityVo) displayList.get(i)).setShowAdd(false);
                        }
                    }
                    // Rebuilding savedList also restarts the route and nearby searches for the
                    // items.
                    rebuildSavedList(displayList);
                    adapterList.clear();
                    adapterList.addAll(savedList);
                    travelAdapter.notifyDataSetChanged();
                }
                if (travelAdapter != null)
                    travelAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_all_point://在有已加载旅游行程后点亮点
                // The tag holds the itinerary's point_desc, set in showItinerary. With no tag or
                // an empty one, nothing opens.
                String pointDesc = (String) v.getTag();
                if (!TextUtils.isEmpty(pointDesc)) {
                    Intent intent1 = new Intent(context, XieyiInfoActivity.class);
                    intent1.putExtra("content", pointDesc);
                    intent1.putExtra("only_content", true);
                    intent1.putExtra("title", "全部亮点");
                    startActivity(intent1);
                }
                break;
            case R.id.ll_hotel://修改酒店预订
                // Only a header hotel whose SKU base type is "hotel" can be changed here; result 4
                // returns a ProductSku.
                if (selectedItem != null && selectedItem.getSku() != null && "hotel".equals(selectedItem.getSku().getBase_type())) {
                    Intent intent1 = new Intent();
                    intent1.setClass(context, ProductDetailActivity.class);
                    intent1.putExtra("productId", selectedItem.getSku().getProduct_id().longValue());
                    intent1.putExtra("itemId", selectedItem.getId().longValue());
                    startActivityForResult(intent1, 4);
                }
                break;
        }
    }

    /**
     * Lays out a freshly loaded itinerary. It sorts the days, builds displayList, sums prices,
     * builds savedList, creates the adapter over adapterList with the row callbacks, fills the
     * highlights block and binds the adapter. displayList and adapterList are appended to, not
     * cleared, so it expects to run on the first load only.
     */
    private void showItinerary(TravelItinerary itinerary) {
        if (itinerary != null) {
            itineraryTitle = itinerary.getTitle();
            List<TravelItinerary.Travel> originalTravels = itinerary.getTravels();
            // Sorts the server's list in place by cur_day, ascending: days 3, 1, 2 become 1, 2, 3.
            Collections.sort(originalTravels, new Comparator<TravelItinerary.Travel>() {
                @Override
                public int compare(TravelItinerary.Travel o1, TravelItinerary.Travel o2) {
                    return o1.getCur_day() < o2.getCur_day() ? -1 : o1.getCur_day() > o2.getCur_day() ? 1 : 0;
                }
            });
            // Each pass lays out one day at the end of displayList, so days appear in sorted
            // order.
            for (int i = 0, size = originalTravels.size(); i < size; i++) {
                TravelItinerary.Travel travel = originalTravels.get(i);
                List<TravelItinerary.Item> items = travel.getItems();

                displayList.add(travel);

                // Each of the five slots gets a header and an empty placeholder; day is the
                // 0-based position after sorting, not cur_day.
                TimerVo timerVo1 = new TimerVo();
                timerVo1.setDay(i);
                timerVo1.setTimer("上午");
                FreeActivityVo freeActivityVo1 = new FreeActivityVo();
                freeActivityVo1.setDay(i);
                freeActivityVo1.setTimer("上午");

                TimerVo timerVo2 = new TimerVo();
                timerVo2.setDay(i);
                timerVo2.setTimer("中午");
                FreeActivityVo freeActivityVo2 = new FreeActivityVo();
                freeActivityVo2.setDay(i);
                freeActivityVo2.setTimer("中午");

                TimerVo timerVo3 = new TimerVo();
                timerVo3.setDay(i);
                timerVo3.setTimer("下午");
                FreeActivityVo freeActivityVo3 = new FreeActivityVo();
                freeActivityVo3.setDay(i);
                freeActivityVo3.setTimer("下午");

                TimerVo timerVo4 = new TimerVo();
                timerVo4.setDay(i);
                timerVo4.setTimer("傍晚");
                FreeActivityVo freeActivityVo4 = new FreeActivityVo();
                freeActivityVo4.setDay(i);
                freeActivityVo4.setTimer("傍晚");

                TimerVo timerVo5 = new TimerVo();
                timerVo5.setDay(i);
                timerVo5.setTimer("晚上");
                FreeActivityVo freeActivityVo5 = new FreeActivityVo();
                freeActivityVo5.setDay(i);
                freeActivityVo5.setTimer("晚上");

                // A day with no items yields 11 rows: its Travel row, then a header and a
                // placeholder for each slot.
                displayList.add(timerVo1);
                displayList.add(freeActivityVo1);

                displayList.add(timerVo2);
                displayList.add(freeActivityVo2);

                displayList.add(timerVo3);
                displayList.add(freeActivityVo3);

                displayList.add(timerVo4);
                displayList.add(freeActivityVo4);

                displayList.add(timerVo5);
                displayList.add(freeActivityVo5);

                // Maps timer text to an order from 1 to 5, with 早上 counted as morning. Items whose
                // timer matches none of the five are not added to the layout.
                List<TravelItinerary.Item> itemsWithTimerIndex = new ArrayList<>();
                for (TravelItinerary.Item item : items) {
                    String timerName = item.getTimer();
                    if (timerName.equals("上午") || timerName.equals("早上")) {
                        item.setTimer_index(1);
                        itemsWithTimerIndex.add(item);
                    } else if (timerName.equals("中午")) {
                        item.setTimer_index(2);
                        itemsWithTimerIndex.add(item);
                    } else if (timerName.equals("下午")) {
                        item.setTimer_index(3);
                        itemsWithTimerIndex.add(item);
                    } else if (timerName.equals("傍晚")) {
                        item.setTimer_index(4);
                        itemsWithTimerIndex.add(item);
                    } else if (timerName.equals("晚上")) {
                        item.setTimer_index(5);
                        itemsWithTimerIndex.add(item);
                    }
                }

                // Collections.sort is stable, so items of the same slot keep their server order.
                Collections.sort(itemsWithTimerIndex, new Comparator<TravelItinerary.Item>() {
                    @Override
                    public int compare(TravelItinerary.Item o1, TravelItinerary.Item o2) {
                        return o1.getTimer_index() < o2.getTimer_index() ? -1 : o1.getTimer_index() > o2.getTimer_index() ? 1 : 0;
                    }
                });

                // Counts the days laid out; btn_save reads the result.
                selectedDay += 1;

                //临时变量，count 记录每个timer下已添加的item数，temp 为1表示该timer下还未添加item（仍为空白行）
                int countTop = 0;
                int tempTop = 1;
                int countMidday = 0;
                int tempMidday = 1;
                int countEarlyAfternoon = 0;
                int tempEarlyAfternoon = 1;
                int countDusk = 0;
                int tempDusk = 1;
                int countNight = 0;
                int tempNight = 1;
                // The first item of a slot replaces the placeholder, and each later one goes at
                // header index + count, right after the previous one. Example: morning header at
                // 1, placeholder at 2. Item A replaces 2 (count 1), and item B goes to 1 + 2 = 3.
                for (TravelItinerary.Item item : itemsWithTimerIndex) {
                    if (item.getTimer().trim().equals("上午") || item.getTimer().trim().equals("早上")) {
                        if (tempTop == 1) {
                            int index = displayList.indexOf(freeActivityVo1);
                            displayList.remove(freeActivityVo1);
                            displayList.add(index, item);
                            countTop = 1;
                            tempTop = 0;
                        } else {
                            int index = displayList
                                    .indexOf(timerVo1);
                            displayList.add(index + (++countTop), item);
                        }
                    } else if (item.getTimer().trim().equals("中午")) {
                        if (tempMidday == 1) {
                            int index = displayList
                                    .indexOf(freeActivityVo2);
                            displayList.remove(freeActivityVo2);
                            displayList.add(index, item);
                            countMidday = 1;
                            tempMidday = 0;
                        } else {
                            int index = displayList
                                    .indexOf(timerVo2);
                            displayList.add(index + (++countMidday), item);
                        }
                    } else if (item.getTimer().trim().equals("下午")) {
                        if (tempEarlyAfternoon == 1) {
                            int index = displayList
                                    .indexOf(freeActivityVo3);
                            displayList.remove(freeActivityVo3);
                            displayList.add(index, item);
                            countEarlyAfternoon = 1;
                            tempEarlyAfternoon = 0;
                        } else {
                            int index = displayList
                                    .indexOf(timerVo3);
                            displayList.add(index + (++countEarlyAfternoon), item);
                        }
                    } else if (item.getTimer().trim().equals("傍晚")) {
                        if (tempDusk == 1) {
                            int index = displayList
                                    .indexOf(freeActivityVo4);
                            displayList.remove(freeActivityVo4);
                            displayList.add(index, item);
                            countDusk = 1;
                            tempDusk = 0;
                        } else {
                            int index = displayList
                                    .indexOf(timerVo4);
                            displayList.add(index + (++countDusk), item);
                        }
                    } else if (item.getTimer().trim().equals("晚上")) {
                        if (tempNight == 1) {
                            int index = displayList
                                    .indexOf(freeActivityVo5);
                            displayList.remove(freeActivityVo5);
                            displayList.add(index, item);
                            countNight = 1;
                            tempNight = 0;
                        } else {
                            int index = displayList
                                    .indexOf(timerVo5);
                            displayList.add(index + (++countNight), item);
                        }
                    }
                }
            }
            // Sums the sale prices of every item of every day, including items whose timer matched
            // no slot. Items with no SKU or no price add nothing.
            double total = 0;
            for (TravelItinerary.Travel travel : originalTravels) {
                List<TravelItinerary.Item> items = travel.getItems();
                for (TravelItinerary.Item item : items) {
                    TravelItinerary.Sku goodsSku = item.getSku();
                    if (goodsSku != null) {
                        if (goodsSku.getSale_price() != null)
                            total += goodsSku.getSale_price().doubleValue();
                    }
                }
            }
            //实时更新价格
            DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Rounds to two places and back to a double; Locale.US keeps a decimal point so
            // Double.valueOf can parse the text. Example: 1234.5 formats as "1234.50" and shows as
            // "1234.5", while 0 formats as ".00" and shows as "0.0".
            double myPriceLong = Double.valueOf(decimalFormat.format(total));
            priceView.setText(myPriceLong + "");
            // The first display is the compact layout, since editMode starts false.
            rebuildSavedList(displayList);

            // Not cleared first, because this is the first fill of adapterList.
            adapterList.addAll(savedList);

            // The callbacks act on displayList. Adapter positions match its indexes when
            // adapterList holds a copy of displayList, as it does in edit mode.
            travelAdapter = new TravelEditAdapter(context, adapterList, new TravelEditAdapter.ItemActionListener() {
                @Override
                public void onReplace(int pos) {
                    // Tells result 2 which displayList row to replace.
                    selectedIndex = pos;

                    Intent intent = new Intent();
                    intent.setClass(context, ScenicSpotChangeActivity.class);
                    // The header hotel's base type is passed along, when there is one.
                    if(selectedItem != null && selectedItem.getSku() != null) {
                        intent.putExtra("base_type_top", selectedItem.getSku().getBase_type());
                    }

                    // The search origin is the tapped item's coordinates, or else those of the
                    // nearest earlier item that has both; a latitude of exactly 0 counts as
                    // missing. Example: pos 9 is a placeholder and the item at 4 has coordinates,
                    // so those are sent. The loop stops before index 0, which holds a Travel row.
                    double latitudeTemp = 0;
                    double longitudeTemp = 0;
                    String themeTemp = "";
                    String titleTemp = "";

                    Object object = displayList.get(pos);
                    if(object instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) object;
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            latitudeTemp = Double.valueOf(item.getLatitude());
                            longitudeTemp = Double.valueOf(item.getLongitude());
                        }
                        themeTemp = item.getTheme();
                        titleTemp = item.getTitle();
                    }
                    if(latitudeTemp == 0) {//当前位置无经纬度时向前查找
                        for(int i = pos - 1;i > 0;i--) {
                            Object object1 = displayList.get(i);
                            if(object1 instanceof TravelItinerary.Item) {
                                TravelItinerary.Item item = (TravelItinerary.Item) object1;
                                if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    latitudeTemp = Double.valueOf(item.getLatitude());
                                        longitudeTemp = Double.valueOf(item.getLongitude());
                                    break;
                                }
                            }
                        }
                    }
                    // With no coordinates found, the picker gets no_location instead of lat/lng.
                    if(latitudeTemp != 0) {
                        intent.putExtra("lat", latitudeTemp);
                        intent.putExtra("lng", longitudeTemp);
                    } else {
                        intent.putExtra("no_location", true);
                    }
                    intent.putExtra("distance", distance);
                    intent.putExtra("setupDate", setupDate);
                    intent.putExtra("tags", tags);
                    intent.putExtra("theme", themeTemp);
                    intent.putExtra("option_type", 1);//更换类型
                    intent.putExtra("title", titleTemp);
                    // Launching before setting pendingTimer is fine, because the result is
                    // delivered only after this callback returns.
                    startActivityForResult(intent, 2);

                    // pendingTimer comes from the tapped item, or from the slot header directly
                    // above a placeholder. If neither applies, it keeps its previous value.
                    boolean timer = false;
                    if(displayList.get(pos) instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) displayList.get(pos);
                        pendingTimer = item.getTimer();
                        timer = true;
                    }
                    if(!timer) {
                        if(displayList.get(pos - 1) instanceof TimerVo) {
                            TimerVo timerVo = (TimerVo) displayList.get(pos - 1);
                            pendingTimer = timerVo.getTimer();
                        }
                    }
                }

                @Override
                public void onDelete(TravelItinerary.Item travelItineraryItem) {
                    int index = displayList.indexOf(travelItineraryItem);
                    if(displayList.get(index - 1) instanceof TimerVo && (index + 1 >= displayList.size() || !(displayList.get(index + 1) instanceof TravelItinerary.Item))) {
                        FreeActivityVo freeActivityVo = new FreeActivityVo();
                        freeActivityVo.setShowAdd(true);
                        displayList.remove(travelItineraryItem);
                        displayList.add(index, freeActivityVo);
                    } else {
                        displayList.remove(travelItineraryItem);
                    }
                    // The rebuild regroups rows by day and timer and recreates every slot
                    // placeholder before the adapter is refilled.
                    rebuildDisplayList();
                    adapterList.clear();
                    adapterList.addAll(displayList);
                    travelAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAdd(int pos) {
                    pendingIndex = pos;

                    double latitudeTemp = 0;
                    double longitudeTemp = 0;
                    String themeTemp = "";
                    String titleTemp = "";

                    // Same origin search as onReplace: the tapped item, then earlier items, with 0
                    // meaning missing.
                    Object object = displayList.get(pos);
                    if(object instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) object;
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            latitudeTemp = Double.valueOf(item.getLatitude());
                            longitudeTemp = Double.valueOf(item.getLongitude());
                        }
                        themeTemp = item.getTheme();
                        titleTemp = item.getTitle();
                    }
                    if(latitudeTemp == 0) {//当前位置无经纬度时向前查找
                        for(int i = pos - 1;i > 0;i--) {
                            Object object1 = displayList.get(i);
                            if(object1 instanceof TravelItinerary.Item) {
                                TravelItinerary.Item item = (TravelItinerary.Item) object1;
                                if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    latitudeTemp = Double.valueOf(item.getLatitude());
                                    longitudeTemp = Double.valueOf(item.getLongitude());
                                    break;
                                }
                            }
                        }
                    }
                    Intent intent = new Intent();

                    // A tapped item whose theme is "food" opens the food picker; placeholders and
                    // other themes open the scenic picker. Unlike onReplace, option_type is not
                    // sent.
                    if(themeTemp != null && themeTemp.equals("food")) {
                        intent.setClass(context, ScenicSpotAddForFoodActivity.class);
                    } else {
                        intent.setClass(context, ScenicSpotChangeActivity.class);
                    }
                    if(selectedItem != null && selectedItem.getSku() != null) {
                        intent.putExtra("base_type_top", selectedItem.getSku().getBase_type());
                    }
                    if(latitudeTemp != 0) {
                        intent.putExtra("lat", latitudeTemp);
                        intent.putExtra("lng", longitudeTemp);
                    } else {
                        intent.putExtra("no_location", true);
                    }
                    intent.putExtra("distance", distance);
                    intent.putExtra("setupDate", setupDate);
                    intent.putExtra("tags", tags);
                    intent.putExtra("theme", themeTemp);
                    intent.putExtra("title", titleTemp);
                    // Result 3 adds the returned item next to or in place of the row at
                    // pendingIndex.
                    startActivityForResult(intent, 3);

                    // Same slot rule as onReplace.
                    boolean timer = false;
                    if(displayList.get(pos) instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) displayList.get(pos);
                        pendingTimer = item.getTimer();
                        timer = true;
                    }
                    if(!timer) {
                        if(displayList.get(pos - 1) instanceof TimerVo) {
                            TimerVo timerVo = (TimerVo) displayList.get(pos - 1);
                            pendingTimer = timerVo.getTimer();
                        }
                    }
                }

                @Override
                public void onNavigate(TravelItinerary.Item travelItineraryItem) {
                    Intent intent = new Intent(context, LocationActivity.class);
                    intent.putExtra("lat", travelItineraryItem.getLatitude());
                    intent.putExtra("lng", travelItineraryItem.getLongitude());
                    intent.putExtra("address", "");
                    intent.putExtra("title", "导航");
                    intent.putExtra("has_bottom", false);
                    startActivity(intent);
                }
            });

        }

        // The highlights block fills only when point_intro is non-empty. Up to three points fill
        // the banner/title pairs, and a missing point or banner hides that banner.
        if (itinerary.getPoint_intro() != null && !"".equals(itinerary.getPoint_intro())) {
            brightPointLayout.setVisibility(View.VISIBLE);
            pointIntroView.setText(itinerary.getPoint_intro());
            // Read back by the ll_all_point click.
            allPointLayout.setTag(itinerary.getPoint_desc());
            if (itinerary.getPoints() != null && itinerary.getPoints().size() > 0) {
                String iconPath1 = itinerary.getPoints().get(0).getBanner_rsurl();
                if (iconPath1 != null && !"".equals(iconPath1)) {
                    ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(iconPath1), bannerView1, options);
                } else {
                    bannerView1.setVisibility(View.GONE);
                }
                pointTitleView1.setText(itinerary.getPoints().get(0).getTitle() != null ? itinerary.getPoints().get(0).getTitle() : "");
                // A second and third point are used only when the list is long enough; otherwise
                // their banners are hidden.
                if (itinerary.getPoints().size() > 1) {
                    String iconPath2 = itinerary.getPoints().get(1).getBanner_rsurl();
                    if (iconPath2 != null && !"".equals(iconPath2)) {
                        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(iconPath2), bannerView2, options);
                    } else {
                        bannerView2.setVisibility(View.GONE);
                    }
                    pointTitleView2.setText(itinerary.getPoints().get(1).getTitle() != null ? itinerary.getPoints().get(1).getTitle() : "");
                } else {
                    bannerView2.setVisibility(View.GONE);
                }
                if (itinerary.getPoints().size() > 2) {
                    String iconPath3 = itinerary.getPoints().get(2).getBanner_rsurl();
                    if (iconPath3 != null && !"".equals(iconPath3)) {
                        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(iconPath3), bannerView3, options);
                    } else {
                        bannerView3.setVisibility(View.GONE);
                    }
                    pointTitleView3.setText(itinerary.getPoints().get(2).getTitle() != null ? itinerary.getPoints().get(2).getTitle() : "");
                } else {
                    bannerView3.setVisibility(View.GONE);
                }
            } else {
                // With no points, all three banners are hidden while the intro text stays.
                bannerView1.setVisibility(View.GONE);
                bannerView2.setVisibility(View.GONE);
                bannerView3.setVisibility(View.GONE);
            }
        }

        bindAdapter();
    }

    /**
     * Regroups displayList by day and timer. It first collects each day's Item rows under the
     * Travel row above them, then rewrites displayList with fresh slot headers and placeholders
     * (add control on) and places the items in their collected order. It also starts a driving
     * search from the previously placed item and, for hotel-themed items, a nearby search whenever
     * coordinates allow.
     */
    private void rebuildDisplayList() {
        List<Object> srcList = new ArrayList<>();

        TravelItinerary.Travel itemRoomItem = null;

        if(displayList != null) {
            for(int i = 0;i < displayList.size();i++) {
                Object object = displayList.get(i);
                // Each Travel row's item list is replaced by a fresh one, so the Travel objects
                // change in place. Every Item must follow some Travel row, which holds because
                // displayList, when not empty, begins with one.
                List<TravelItinerary.Item> items = new ArrayList<>();
                if(object instanceof TravelItinerary.Travel) {
                    itemRoomItem = (TravelItinerary.Travel) object;
                    srcList.add(itemRoomItem);
                    items.clear();
                    itemRoomItem.setItems(items);
                } else if(object instanceof TravelItinerary.Item){
                    TravelItinerary.Item itemItem = (TravelItinerary.Item) object;
                    itemRoomItem.getItems().add(itemItem);
                }
            }
        }

        // preItem carries across days, so the first item of a day is measured from the last item
        // placed for the previous day.
        TravelItinerary.Item preItem = null;

        // Cleared only after srcList holds the days and their items.
        displayList.clear();
        for(int i = 0;i < srcList.size();i++) {
            TravelItinerary.Travel travel = (TravelItinerary.Travel) srcList.get(i);
            List<TravelItinerary.Item> items = travel.getItems();
            displayList.add(travel);

            // New header and placeholder objects are made on every rebuild, so distances stored on
            // the old headers are dropped until the new searches answer.
            TimerVo timerVo1 = new TimerVo();
            timerVo1.setDay(i);
            timerVo1.setTimer("上午");
            FreeActivityVo freeActivityVo1 = new FreeActivityVo();
            freeActivityVo1.setDay(i);
            freeActivityVo1.setShowAdd(true);
            freeActivityVo1.setTimer("上午");

            TimerVo timerVo2 = new TimerVo();
            timerVo2.setDay(i);
            timerVo2.setTimer("中午");
            FreeActivityVo freeActivityVo2 = new FreeActivityVo();
            freeActivityVo2.setDay(i);
            freeActivityVo2.setShowAdd(true);
            freeActivityVo2.setTimer("中午");

            TimerVo timerVo3 = new TimerVo();
            timerVo3.setDay(i);
            timerVo3.setTimer("下午");
            FreeActivityVo freeActivityVo3 = new FreeActivityVo();
            freeActivityVo3.setDay(i);
            freeActivityVo3.setShowAdd(true);
            freeActivityVo3.setTimer("下午");

            TimerVo timerVo4 = new TimerVo();
            timerVo4.setDay(i);
            timerVo4.setTimer("傍晚");
            FreeActivityVo freeActivityVo4 = new FreeActivityVo();
            freeActivityVo4.setDay(i);
            freeActivityVo4.setShowAdd(true);
            freeActivityVo4.setTimer("傍晚");

            TimerVo timerVo5 = new TimerVo();
            timerVo5.setDay(i);
            timerVo5.setTimer("晚上");
            FreeActivityVo freeActivityVo5 = new FreeActivityVo();
            freeActivityVo5.setDay(i);
            freeActivityVo5.setShowAdd(true);
            freeActivityVo5.setTimer("晚上");

            displayList.add(timerVo1);
            displayList.add(freeActivityVo1);

            displayList.add(timerVo2);
            displayList.add(freeActivityVo2);

            displayList.add(timerVo3);
            displayList.add(freeActivityVo3);

            displayList.add(timerVo4);
            displayList.add(freeActivityVo4);

            displayList.add(timerVo5);
            displayList.add(freeActivityVo5);


            //临时变量，count 记录每个timer下已添加的item数，temp 为1表示该timer下还未添加item（仍为空白行）
            int countTop = 0;
            int tempTop = 1;
            int countMidday = 0;
            int tempMidday = 1;
            int countEarlyAfternoon = 0;
            int tempEarlyAfternoon = 1;
            int countDusk = 0;
            int tempDusk = 1;
            int countNight = 0;
            int tempNight = 1;

            // Items keep the order they had in displayList. An item whose timer matches none of
            // the five slots is dropped from the rebuilt list.
            for (TravelItinerary.Item item : items) {
                if (item.getTimer().trim().equals("上午") || item.getTimer().trim().equals("早上")) {
                    if (tempTop == 1) {
                        int index = displayList.indexOf(freeActivityVo1);
                        displayList.remove(freeActivityVo1);
                        displayList.add(index, item);
                        //添加后定位
                        if(displayList.get(index - 1) instanceof TimerVo) {
                            // For the first item of a slot, the driving distance from preItem is
                            // written to the slot header. In the morning slot this happens only
                            // for days after the first, so day 0's morning header never gets one.
                            TimerVo temp = (TimerVo) displayList.get(index - 1);
                            if(temp.getDay() > 0) {
                                if(preItem != null) {
                                    if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                        planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                    }
                                }
                            }
                        }
                        // Hotel-themed items with coordinates also get a nearby scenic-spot
                        // search, whose result names are stored on the item.
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countTop = 1;
                        tempTop = 0;
                    } else {
                        // Later items in a slot carry the distance themselves (through
                        // planDrivingRoute) rather than on the header.
                        int index = displayList.indexOf(timerVo1);
                        displayList.add(index + (++countTop), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                } else if (item.getTimer().trim().equals("中午")) {
                    // The four later slots follow the morning pattern without the day check, so a
                    // slot header shows the distance from the previous item even when that item
                    // lies in another slot or day.
                    if (tempMidday == 1) {
                        int index = displayList
                                .indexOf(freeActivityVo2);
                        displayList.remove(freeActivityVo2);
                        displayList.add(index, item);
                        //添加后定位
                        if(displayList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) displayList.get(index - 1);
                            if(preItem != null) {
                                if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countMidday = 1;
                        tempMidday = 0;
                    } else {
                        int index = displayList
                                .indexOf(timerVo2);
                        displayList.add(index + (++countMidday), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        preItem = item;
                    }
                } else if (item.getTimer().trim().equals("下午")) {
                    if (tempEarlyAfternoon == 1) {
                        int index = displayList
                                .indexOf(freeActivityVo3);
                        displayList.remove(freeActivityVo3);
                        displayList.add(index, item);
                        //添加后定位
                        if(displayList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) displayList.get(index - 1);
                            if(preItem != null) {
                                if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countEarlyAfternoon = 1;
                        tempEarlyAfternoon = 0;
                    } else {
                        int index = displayList
                                .indexOf(timerVo3);
                        displayList.add(index + (++countEarlyAfternoon), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                } else if (item.getTimer().trim().equals("傍晚")) {
                    if (tempDusk == 1) {
                        int index = displayList
                                .indexOf(freeActivityVo4);
                        displayList.remove(freeActivityVo4);
                        displayList.add(index, item);
                        //添加后定位
                        if(displayList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) displayList.get(index - 1);
                            if(preItem != null) {
                                if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countDusk = 1;
                        tempDusk = 0;
                    } else {
                        int index = displayList
                                .indexOf(timerVo4);
                        displayList.add(index + (++countDusk), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                } else if (item.getTimer().trim().equals("晚上")) {
                    // Last slot of the day; preItem stays set and feeds the next day's first
                    // distance.
                    if (tempNight == 1) {
                        int index = displayList
                                .indexOf(freeActivityVo5);
                        displayList.remove(freeActivityVo5);
                        displayList.add(index, item);
                        //添加后定位
                        if(displayList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) displayList.get(index - 1);
                            if(preItem != null) {
                                if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countNight = 1;
                        tempNight = 0;
                    } else {
                        int index = displayList
                                .indexOf(timerVo5);
                        displayList.add(index + (++countNight), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                }
            }
        }
    }

    /**
     * Builds savedList, the compact layout, from srcList. Each day gets its morning pair, and the
     * other four pairs only if the day has items. Empty slots before an item are removed as it is
     * placed, and empty slots after the day's last item are removed at the end, so a day with no
     * items keeps just its Travel row and morning pair. It starts the same searches as
     * rebuildDisplayList.
     */
    private void rebuildSavedList(List<Object> srcList) {
        savedList.clear();

        TravelItinerary.Travel itemRoomItem = null;
        // Same regrouping as rebuildDisplayList, which again replaces each Travel's item list with
        // a fresh one.
        List<Object> tempList = new ArrayList<>();
        if(srcList != null) {
            for(int i = 0;i < srcList.size();i++) {
                Object object = srcList.get(i);
                List<TravelItinerary.Item> items = new ArrayList<>();
                if(object instanceof TravelItinerary.Travel) {
                    itemRoomItem = (TravelItinerary.Travel) object;
                    tempList.add(itemRoomItem);
                    items.clear();
                    itemRoomItem.setItems(items);
                } else if(object instanceof TravelItinerary.Item){
                    TravelItinerary.Item itemItem = (TravelItinerary.Item) object;
                    itemRoomItem.getItems().add(itemItem);
                }
            }
        }

        TravelItinerary.Item preItem = null;

        for(int i = 0;i < tempList.size();i++) {
            TravelItinerary.Travel travel = (TravelItinerary.Travel) tempList.get(i);
            List<TravelItinerary.Item> items = travel.getItems();
            savedList.add(travel);

            // These placeholders leave the add control unset; rebuildDisplayList is the method
            // that turns it on.
            TimerVo timerVo1 = new TimerVo();
            timerVo1.setDay(i);
            timerVo1.setTimer("上午");
            FreeActivityVo freeActivityVo1 = new FreeActivityVo();
            freeActivityVo1.setDay(i);
            freeActivityVo1.setTimer("上午");

            TimerVo timerVo2 = new TimerVo();
            timerVo2.setDay(i);
            timerVo2.setTimer("中午");
            FreeActivityVo freeActivityVo2 = new FreeActivityVo();
            freeActivityVo2.setDay(i);
            freeActivityVo2.setTimer("中午");

            TimerVo timerVo3 = new TimerVo();
            timerVo3.setDay(i);
            timerVo3.setTimer("下午");
            FreeActivityVo freeActivityVo3 = new FreeActivityVo();
            freeActivityVo3.setDay(i);
            freeActivityVo3.setTimer("下午");

            TimerVo timerVo4 = new TimerVo();
            timerVo4.setDay(i);
            timerVo4.setTimer("傍晚");
            FreeActivityVo freeActivityVo4 = new FreeActivityVo();
            freeActivityVo4.setDay(i);
            freeActivityVo4.setTimer("傍晚");

            TimerVo timerVo5 = new TimerVo();
            timerVo5.setDay(i);
            timerVo5.setTimer("晚上");
            FreeActivityVo freeActivityVo5 = new FreeActivityVo();
            freeActivityVo5.setDay(i);
            freeActivityVo5.setTimer("晚上");

            savedList.add(timerVo1);
            savedList.add(freeActivityVo1);
            // Days without items stop at the morning pair.
            if(items.size() > 0) {
                savedList.add(timerVo2);
                savedList.add(freeActivityVo2);

                savedList.add(timerVo3);
                savedList.add(freeActivityVo3);

                savedList.add(timerVo4);
                savedList.add(freeActivityVo4);

                savedList.add(timerVo5);
                savedList.add(freeActivityVo5);
            }


            //临时变量，count 记录每个timer下已添加的item数，temp 为1表示该timer下还未添加item；空的时段在非编辑状态下移除
            int countTop = 0;
            int tempTop = 1;
            int countMidday = 0;
            int tempMidday = 1;
            int countEarlyAfternoon = 0;
            int tempEarlyAfternoon = 1;
            int countDusk = 0;
            int tempDusk = 1;
            int countNight = 0;
            int tempNight = 1;

            // Placement per slot matches rebuildDisplayList; each branch also removes empty slot
            // pairs above the item.
            for (TravelItinerary.Item item : items) {
                if (item.getTimer().trim().equals("上午") || item.getTimer().trim().equals("早上")) {
                    if (tempTop == 1) {
                        int index = savedList.indexOf(freeActivityVo1);
                        savedList.remove(freeActivityVo1);
                        savedList.add(index, item);
                        //添加后定位
                        if(savedList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) savedList.get(index - 1);
                            if(temp.getDay() > 0) {
                                if(preItem != null) {
                                    if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                        planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                    }
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countTop = 1;
                        tempTop = 0;
                    } else {
                        int index = savedList.indexOf(timerVo1);
                        savedList.add(index + (++countTop), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                } else if (item.getTimer().trim().equals("中午")) {
                    // Placing a midday item drops the morning pair if that slot is still empty.
                    if (tempTop == 1) {
                        if(savedList.contains(timerVo1)) {
                            savedList.remove(timerVo1);
                        }
                        if(savedList.contains(freeActivityVo1)) {
                            savedList.remove(freeActivityVo1);
                        }
                    }
                    if (tempMidday == 1) {
                        int index = savedList.indexOf(freeActivityVo2);
                        savedList.remove(freeActivityVo2);
                        savedList.add(index, item);
                        //添加后定位
                        if(savedList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) savedList.get(index - 1);
                            if(preItem != null) {
                                if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countMidday = 1;
                        tempMidday = 0;
                    } else {
                        int index = savedList.indexOf(timerVo2);
                        savedList.add(index + (++countMidday), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                } else if (item.getTimer().trim().equals("下午")) {
                    // An afternoon item drops the morning pair when it is empty, and then the
                    // midday pair too when that is also empty. An empty midday after a filled
                    // morning stays.
                    if (tempTop == 1) {
                        if(savedList.contains(timerVo1)) {
                            savedList.remove(timerVo1);
                        }
                        if(savedList.contains(freeActivityVo1)) {
                            savedList.remove(freeActivityVo1);
                        }
                        if (tempMidday == 1) {
                            if(savedList.contains(timerVo2)) {
                                savedList.remove(timerVo2);
                            }
                            if(savedList.contains(freeActivityVo2)) {
                                savedList.remove(freeActivityVo2);
                            }
                        }
                    }
                    if (tempEarlyAfternoon == 1) {
                        int index = savedList.indexOf(freeActivityVo3);
                        savedList.remove(freeActivityVo3);
                        savedList.add(index, item);
                        //添加后定位
                        if(savedList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) savedList.get(index - 1);
                            if(preItem != null) {
                                if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countEarlyAfternoon = 1;
                        tempEarlyAfternoon = 0;
                    } else {
                        int index = savedList.indexOf(timerVo3);
                        savedList.add(index + (++countEarlyAfternoon), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                } else if (item.getTimer().trim().equals("傍晚")) {
                    // A dusk item drops empty leading slots in the same chain. With morning
                    // filled, the afternoon pair is dropped only when midday and afternoon are
                    // both empty, which leaves the empty midday pair in place.
                    if (tempTop == 1) {
                        if(savedList.contains(timerVo1)) {
                            savedList.remove(timerVo1);
                        }
                        if(savedList.contains(freeActivityVo1)) {
                            savedList.remove(freeActivityVo1);
                        }
                        if (tempMidday == 1) {
                            if(savedList.contains(timerVo2)) {
                                savedList.remove(timerVo2);
                            }
                            if(savedList.contains(freeActivityVo2)) {
                                savedList.remove(freeActivityVo2);
                            }
                            if (tempEarlyAfternoon == 1) {
                                if(savedList.contains(timerVo3)) {
                                    savedList.remove(timerVo3);
                                }
                                if(savedList.contains(freeActivityVo3)) {
                                    savedList.remove(freeActivityVo3);
                                }
                            }
                        }
                    } else if (tempMidday == 1 && tempEarlyAfternoon == 1) {
                        if(savedList.contains(timerVo3)) {
                            savedList.remove(timerVo3);
                        }
                        if(savedList.contains(freeActivityVo3)) {
                            savedList.remove(freeActivityVo3);
                        }
                    }
                    if (tempDusk == 1) {
                        int index = savedList.indexOf(freeActivityVo4);
                        savedList.remove(freeActivityVo4);
                        savedList.add(index, item);
                        //添加后定位
                        if(savedList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) savedList.get(index - 1);
                            if(preItem != null) {
                                if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countDusk = 1;
                        tempDusk = 0;
                    } else {
                        int index = savedList.indexOf(timerVo4);
                        savedList.add(index + (++countDusk), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                } else if (item.getTimer().trim().equals("晚上")) {
                    // A night item drops empty leading slots the same way. Example: morning
                    // filled; midday, afternoon and dusk empty. The branch below removes only the
                    // afternoon pair, so the midday and dusk pairs stay.
                    if (tempTop == 1) {
                        if(savedList.contains(timerVo1)) {
                            savedList.remove(timerVo1);
                        }
                        if(savedList.contains(freeActivityVo1)) {
                            savedList.remove(freeActivityVo1);
                        }
                        if (tempMidday == 1) {
                            if(savedList.contains(timerVo2)) {
                                savedList.remove(timerVo2);
                            }
                            if(savedList.contains(freeActivityVo2)) {
                                savedList.remove(freeActivityVo2);
                            }
                            if (tempEarlyAfternoon == 1) {
                                if(savedList.contains(timerVo3)) {
                                    savedList.remove(timerVo3);
                                }
                                if(savedList.contains(freeActivityVo3)) {
                                    savedList.remove(freeActivityVo3);
                                }
                                if (tempDusk == 1) {
                                    if(savedList.contains(timerVo4)) {
                                        savedList.remove(timerVo4);
                                    }
                                    if(savedList.contains(freeActivityVo4)) {
                                        savedList.remove(freeActivityVo4);
                                    }
                                }
                            }
                        } else if (tempEarlyAfternoon == 1 && tempDusk == 1) {
                            if(savedList.contains(timerVo4)) {
                                savedList.remove(timerVo4);
                            }
                            if(savedList.contains(freeActivityVo4)) {
                                savedList.remove(freeActivityVo4);
                            }
                        }
                    } else if (tempMidday == 1) {
                        if (tempEarlyAfternoon == 1) {
                            if(savedList.contains(timerVo3)) {
                                savedList.remove(timerVo3);
                            }
                            if(savedList.contains(freeActivityVo3)) {
                                savedList.remove(freeActivityVo3);
                            }
                        }
                    } else if (tempEarlyAfternoon == 1 && tempDusk == 1) {
                        if(savedList.contains(timerVo4)) {
                            savedList.remove(timerVo4);
                        }
                        if(savedList.contains(freeActivityVo4)) {
                            savedList.remove(freeActivityVo4);
                        }
                    }
                    // The night item then takes the placeholder or follows earlier night items, as
                    // in the other slots.
                    if (tempNight == 1) {
                        int index = savedList.indexOf(freeActivityVo5);
                        savedList.remove(freeActivityVo5);
                        savedList.add(index, item);
                        //添加后定位
                        if(savedList.get(index - 1) instanceof TimerVo) {
                            TimerVo temp = (TimerVo) savedList.get(index - 1);
                            if(preItem != null) {
                                if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    planDrivingDistance(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), temp);
                                }
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                        countNight = 1;
                        tempNight = 0;
                    } else {
                        int index = savedList.indexOf(timerVo5);
                        savedList.add(index + (++countNight), item);
                        if(preItem != null) {
                            if(preItem.getLatitude() != null && !"".equals(preItem.getLatitude()) && preItem.getLongitude() != null && !"".equals(preItem.getLongitude()) && item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                planDrivingRoute(Double.parseDouble(preItem.getLatitude()), Double.parseDouble(preItem.getLongitude()), Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }
                        if(item.getLatitude() != null && !"".equals(item.getLatitude()) && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            if("hotel".equals(item.getTheme())) {
                                searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                            }
                        }

                        preItem = item;
                    }
                }
            }
            // Trailing trim: empty slots at the end of the day are removed from night backwards,
            // stopping at the first filled one, and the morning pair is never removed here.
            // Example: a day with only morning items ends as its Travel row, the morning header
            // and the items. The contains checks cover pairs already removed or never added.
            if(tempNight == 1) {
                if(savedList.contains(timerVo5)) {
                    savedList.remove(timerVo5);
                }
                if(savedList.contains(freeActivityVo5)) {
                    savedList.remove(freeActivityVo5);
                }
                if(tempDusk == 1) {
                    if (savedList.contains(timerVo4)) {
                        savedList.remove(timerVo4);
                    }
                    if (savedList.contains(freeActivityVo4)) {
                        savedList.remove(freeActivityVo4);
                    }
                    if(tempEarlyAfternoon == 1) {
                        if(savedList.contains(timerVo3)) {
                            savedList.remove(timerVo3);
                        }
                        if (savedList.contains(freeActivityVo3)) {
                            savedList.remove(freeActivityVo3);
                        }
                        if(tempMidday == 1) {
                            if (savedList.contains(timerVo2)) {
                                savedList.remove(timerVo2);
                            }
                            if (savedList.contains(freeActivityVo2)) {
                                savedList.remove(freeActivityVo2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a driving search between two points. On success, the listener writes the distance and
     * duration onto travelItem and refreshes the adapter.
     */
    private void planDrivingRoute(double latitudePre, double longitudePre, double latitudeAfter, double longitudeAfter, TravelItinerary.Item travelItem) {
        // routePlanSearch holds one listener, so each search gets its own, as searchNearbyPoi does.
        routePlanSearch = RoutePlanSearch.newInstance();
        routeSearches.add(routePlanSearch);
        // Each search gets its own listener instance, so concurrent replies update the right item.
        routePlanSearch.setOnGetRoutePlanResultListener(new DrivingRouteDistanceListener(travelItem));
        DrivingRoutePlanOption driver = new DrivingRoutePlanOption();
        PlanNode from = PlanNode.withLocation(new LatLng(latitudePre, longitudePre));
        PlanNode to = PlanNode.withLocation(new LatLng(latitudeAfter, longitudeAfter));
        driver.from(from);
        driver.to(to);
        // The search is asynchronous; the list is shown before distances arrive.
        routePlanSearch.drivingSearch(driver);
    }

    /**
     * Like planDrivingRoute, but the result is written onto a slot header (TimerVo) instead of an
     * item.
     */
    private void planDrivingDistance(double latitudePre, double longitudePre, double latitudeAfter, double longitudeAfter, TimerVo timerVo) {
        routePlanSearch = RoutePlanSearch.newInstance();
        routeSearches.add(routePlanSearch);
        routePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                // A reply without route lines leaves the header unchanged; otherwise the first
                // route line is used.
                if (drivingRouteResult.getRouteLines() == null) {
                    return;
                }
                int distance = drivingRouteResult.getRouteLines().get(0).getDistance();
                int time = drivingRouteResult.getRouteLines().get(0).getDuration();
                String distanceStr = "";
                // Distance is in metres: 850 gives "850米", 12340 gives "12.34公里" and 1500 gives
                // "1.5公里" through the #.## pattern.
                if (distance < 1000) {
                    distanceStr = distance + "米";
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    distanceStr = decimalFormat.format((double) distance / 1000) + "公里";
                }
                timerVo.setDistanceToAbove(distanceStr);
                // The duration in seconds is split into days, hours and minutes. Example: 3725 s
                // gives 0 days, 1 hour and 62 − 60 = 2 minutes, "1小时2分钟". 90000 s gives 1 day, 25
                // − 24 = 1 hour and 0 minutes, "1天1小时".
                long day = time / 86400;
                long hour = time / 3600 - 24L * day;
                long minute = time / 60 - 24L * 60 * day - 60 * hour;
                // Zero parts are omitted. Seconds show only when the minutes are zero and the
                // whole duration is under a minute, so 45 s gives "45秒" and 3600 s gives "1小时".
                String timeStr = (day != 0 ? (day + "天") : "") + (hour != 0 ? (hour + "小时") : "") + (minute != 0 ? (minute + "分钟") : (time < 60 ? (time + "秒") : ""));
                timerVo.setDurationToAbove(timeStr);
                // The header object is already in the rows the adapter shows, so a refresh is
                // enough to display the new text.
                travelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
        DrivingRoutePlanOption driver = new DrivingRoutePlanOption();
        PlanNode from = PlanNode.withLocation(new LatLng(latitudePre, longitudePre));
        PlanNode to = PlanNode.withLocation(new LatLng(latitudeAfter, longitudeAfter));
        driver.from(from);
        driver.to(to);
        routePlanSearch.drivingSearch(driver);
    }

    /**
     * Driving-result listener bound to one item; only its driving callback does anything.
     */
    class DrivingRouteDistanceListener implements OnGetRoutePlanResultListener {

        private TravelItinerary.Item routeItem;

        public DrivingRouteDistanceListener(TravelItinerary.Item travelItem) {
            this.routeItem = travelItem;
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            if (result != null) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR)
                    ;
            }
            // An ambiguous-address result is ignored. Only NO_ERROR writes a value, using the
            // first route line and the same formatting as planDrivingDistance.
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                int distance = result.getRouteLines().get(0).getDistance();
                int time = result.getRouteLines().get(0).getDuration();
                String distanceStr = "";
                if (distance < 1000) {
                    distanceStr = distance + "米";
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    distanceStr = decimalFormat.format((double) distance / 1000) + "公里";
                }
                routeItem.setDistanceToAbove(distanceStr);
                long day = time / 86400;
                long hour = time / 3600 - 24L * day;
                long minute = time / 60 - 24L * 60 * day - 60 * hour;
                String timeStr = (day != 0 ? (day + "天") : "") + (hour != 0 ? (hour + "小时") : "") + (minute != 0 ? (minute + "分钟") : (time < 60 ? (time + "秒") : ""));
                routeItem.setDurationToAbove(timeStr);
                travelAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }

    }

    /**
     * Starts a scenic-spot search within 5000 m of the point and stores the names of up to four
     * results on travelItem. The previous poiSearch is archived in poiSearches so that onDestroy
     * can release it.
     */
    private void searchNearbyPoi(double latitude, double longitude, TravelItinerary.Item travelItem) {
        if (poiSearch != null)
            poiSearches.add(poiSearch);
        // A fresh instance per call, so each listener reports for its own item.
        poiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // Slots beyond the number of results stay null: two results give [name0, name1,
                // null, null], and a null list gives four nulls.
                String[] nearbyPlaces = new String[4];
                List<PoiInfo> list = poiResult.getAllPoi();
                if(list != null) {
                    if(list.size() > 0) {
                        nearbyPlaces[0] = list.get(0).name;
                    }
                    if(list.size() > 1) {
                        nearbyPlaces[1] = list.get(1).name;
                    }
                    if(list.size() > 2) {
                        nearbyPlaces[2] = list.get(2).name;
                    }
                    if(list.size() > 3) {
                        nearbyPlaces[3] = list.get(3).name;
                    }
                }
                travelItem.setNearbyPoi(nearbyPlaces);
                travelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
        poiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(latitude, longitude)).radius(5000).keyword("景点"));
    }

    /**
     * Recomputes the total from the Item rows in displayList plus the header hotel, and shows it
     * with the same two-place rounding as showItinerary. Example: items at 100 and 58.5 and a
     * hotel at 300 give 458.5, shown as "458.5".
     */
    private void updateTotalPrice() {
        double total = 0;
        for (Object object : displayList){
            if(object instanceof TravelItinerary.Item) {
                TravelItinerary.Item item = (TravelItinerary.Item) object;
                TravelItinerary.Sku goodsSku = item.getSku();
                if (goodsSku != null) {
                    if (goodsSku.getSale_price() != null)
                        total += goodsSku.getSale_price().doubleValue();
                }
            }
        }
        // The header hotel is outside displayList, so its price is added separately when present.
        if(selectedItem != null) {
            if(selectedItem.getSku() != null) {
                if(selectedItem.getSku().getSale_price() != null) {
                    total += selectedItem.getSku().getSale_price().doubleValue();
                }
            }
        }

        //实时更新价格
        DecimalFormat decimalFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double myPriceLong = Double.valueOf(decimalFormat.format(total));
        priceView.setText(myPriceLong + "");
    }
}
