/*
 * Shows a paged list of hotel or sight items from a search endpoint next to a Baidu map that marks
 * each located item with a numbered pin, and returns the item the user picks to the calling
 * screen. onCreate reads the search parameters from the intent, then initViews sets up the list,
 * the map and the map-size toggle and starts loadData. Each successful page is appended to items,
 * the adapter is refreshed and drawMarkers redraws every pin and fits the camera. Marker taps and
 * the list share selectedIndex and the markers array, which is indexed in step with items, while
 * hasMore, loading and pageNo guard the load-more listener.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ItineraryAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

public class RoomTypeActivity extends DetailActivity {

    private PullToRefreshListView refreshListView;
    /**
     * The same list instance is handed to the adapter, so adding to it and calling
     * notifyDataSetChanged updates the rows; drawMarkers numbers pins by position in this list.
     */
    private List<TravelItinerary.Item> items = new ArrayList<>();
    private ItineraryAdapter adapter;
    private LinearLayout emptyLayout;
    //分页
    private boolean hasMore;//pullrefreshlistview用
    /**
     * Set when a request starts and cleared in onFinish, so a second last-item event cannot start
     * a parallel request for the same page.
     */
    private boolean loading;
    /**
     * Next page to request; it is incremented only after a non-empty page, and the value 1 decides
     * whether items are cleared, whether the empty view may show and the handler flag.
     */
    private int pageNo = 1;
    private int pageSize = 12;
    /**
     * Intent extras, any of which may be null; a base type of "hotel" changes the title and drops
     * tags from the request.
     */
    private String distance;
    private String tags;
    private String setupDate;
    private String baseType;
    private String longitude;
    private String latitude;
    private String merchantAddress;
    private String classifyTags;

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Search origin set in initMap; used for the plain origin pin and to recenter the map.
     */
    private LatLng center;
    private float zoomLevel = 19f;
    private MyTextView downOrUpView;
    /**
     * False means the map is at 180dp; flipped at the end of each toggle click.
     */
    private boolean expanded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_type);

        // Extras are read before initViews because initViews and loadData build the title, map and
        // request from them.
        distance = getIntent().getStringExtra("distance");
        tags = getIntent().getStringExtra("tags");
        setupDate = getIntent().getStringExtra("setupDate");
        baseType = getIntent().getStringExtra("base_type");
        longitude = getIntent().getStringExtra("lng");
        latitude = getIntent().getStringExtra("lat");
        merchantAddress = getIntent().getStringExtra("merchant_address");
        classifyTags = getIntent().getStringExtra("classify_tags");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView needs the activity lifecycle forwarded to it in onResume, onPause and
        // onDestroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initViews() {
        // A null base type leaves the default title; any non-null value other than "hotel" gets
        // the sight title.
        if (baseType != null) {
            if (baseType.equals("hotel")) setTitle("更换酒店");
            else setTitle("更换景点");
        }

        refreshListView = (PullToRefreshListView) findViewById(R.id.prl);
        mapView = (MapView) findViewById(R.id.bmapView);
        // Pull gestures are off, so paging happens only through the last-item-visible listener.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnLastItemVisibleListener(new LoadMoreListener());
        adapter = new ItineraryAdapter(this, items, baseType, itemSelectListener);
        refreshListView.setAdapter(adapter);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_null);
        //地图
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();

        LatLng pt;
        // Both intent coordinates must be present to be used, otherwise the application's stored
        // location is the point; Double.valueOf throws NumberFormatException on a non-numeric
        // string.
        if (longitude != null && latitude != null) {
            pt = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        } else {
            BDLocation location = ApplicationWeekend.getInstance().getLocation();
            pt = new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
        }
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoomLevel);
        baiduMap.setMapStatus(update);
        update = MapStatusUpdateFactory.newLatLng(pt);
        baiduMap.setMapStatus(update);
        initMap();

        downOrUpView = (MyTextView) findViewById(R.id.mtv_downOrUp);
        downOrUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The height is picked from the old expanded value: a collapsed map grows to 360dp
                // and an expanded one shrinks to 180dp.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                params.width = CommonUtils.screenWidth;
                params.height = CommonUtils.dpToPx(RoomTypeActivity.this, expanded ? 180 : 360);
                mapView.setLayoutParams(params);

                // The two branches differ only in the arrow icon; both recenter on center and then
                // refit the located item pins to the new size.
                if (expanded) {
                    downOrUpView.setText(getString(R.string.ico_arrows_down));
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(center);
                    baiduMap.setMapStatus(update);

                    // After resizing, zoomToOverlays fits the item markers already on the map into
                    // the new map size. With no located items, the map just stays centred on
                    // center.
                    if (overlayOptions.size() > 0) {
                        zoomToOverlays();
                    }
                } else {
                    downOrUpView.setText(getString(R.string.ico_arrows_up));
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(center);
                    baiduMap.setMapStatus(update);

                    if (overlayOptions.size() > 0) {
                        zoomToOverlays();
                    }
                }
                // Flipped last so the height and icon above are chosen from the state before the
                // click.
                expanded = !expanded;
            }
        });

        // Requests the first page with the parameters read in onCreate.
        loadData();
    }

    private void initMap() {
        LatLng pt;
        if (longitude != null && latitude != null) {
            pt = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        } else {
            BDLocation location = ApplicationWeekend.getInstance().getLocation();
            pt = new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
        }

        // Kept so that drawMarkers and the toggle can put the camera back on the origin.
        center = pt;
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoomLevel);
        baiduMap.setMapStatus(update);
        update = MapStatusUpdateFactory.newLatLng(pt);
        baiduMap.setMapStatus(update);

        // The origin pin is not stored in markers, so tapping it selects nothing unless an item
        // sits at exactly the same position.
        OverlayOptions option = new MarkerOptions().position(pt).icon(markerIcon);
        baiduMap.addOverlay(option);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers stay null until the first non-empty page is drawn; returning true marks
                // the tap as handled.
                if (markers == null) return true;

                // Pins are matched by equal position, not identity, so when two items share a
                // point both are processed in turn and the later one ends up selected, since the
                // earlier one is repainted green on the next pass.
                for (int i = 0; i < markers.length; i++) {
                    // items without valid coordinates have no marker
                    if (markers[i] != null && marker.getPosition().equals(markers[i].getPosition())) {
                        // The previously selected pin is repainted green with its own number,
                        // selectedIndex + 1.
                        if (selectedIndex != -1) {
                            View view = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                            ImageView image = (ImageView) view.findViewById(R.id.iv_point);
                            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
                            TextView text = (TextView) view.findViewById(R.id.tv_num);
                            text.setText("" + (selectedIndex + 1));
                            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
                            markers[selectedIndex].setIcon(bitmap);
                        }
                        // Scrolls the list to the row with the tapped pin's index and makes the
                        // adapter rebind its rows.
                        ListView listView = refreshListView.getRefreshableView();
                        listView.setSelection(i);
                        adapter.notifyDataSetInvalidated();
                        selectedIndex = i;
                        // The newly selected pin turns orange with its number, e.g. index 2 is
                        // labelled 3.
                        View view = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                        ImageView image = (ImageView) view.findViewById(R.id.iv_point);
                        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_orange));
                        TextView text = (TextView) view.findViewById(R.id.tv_num);
                        text.setText("" + (i + 1));
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
                        markers[i].setIcon(bitmap);
                    }
                }
                return true;
            }
        });
    }

    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_diy_loc_orange);

    /**
     * Parallel to items; a slot stays null for an item without usable coordinates.
     */
    private Marker[] markers;
    /**
     * -1 means no pin is selected; drawMarkers resets it because it rebuilds every pin green.
     */
    private int selectedIndex = -1;
    /**
     * Holds only the located item pins and is used to compute the camera bounds; the origin pin is
     * not included.
     */
    private List<OverlayOptions> overlayOptions = new ArrayList<>();

    private void drawMarkers(List<TravelItinerary.Item> items) {
        // clear removes every overlay, including the origin pin, so the camera is reset and the
        // origin pin is added again first.
        baiduMap.clear();
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(zoomLevel);
        baiduMap.setMapStatus(update);
        update = MapStatusUpdateFactory.newLatLng(center);
        baiduMap.setMapStatus(update);
        baiduMap.addOverlay(new MarkerOptions().position(center).icon(markerIcon));
        selectedIndex = -1;

        if (items != null && items.size() > 0) {
            // The array is sized for the whole accumulated list, so after two full pages of 12
            // there are 24 slots and the pins are numbered 1 to 24.
            markers = new Marker[items.size()];
            overlayOptions.clear();
            for (int i = 0; i < items.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                ImageView image = (ImageView) view.findViewById(R.id.iv_point);
                image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
                TextView text = (TextView) view.findViewById(R.id.tv_num);
                text.setText("" + (i + 1));
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

                OverlayOptions option = null;
                TravelItinerary.Item item = items.get(i);
                // An item with a null or unparsable coordinate gets no pin: its slot stays null
                // and it is left out of the bounds.
                if (item.getLatitude() != null && item.getLongitude() != null) {
                    try {
                        LatLng point = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                        option = new MarkerOptions().position(point).icon(bitmap);
                        markers[i] = (Marker) baiduMap.addOverlay(option);
                        overlayOptions.add(option);
                    } catch (Exception e) {

                    }
                }
            }

            zoomToOverlays();
        }
    }

    private void zoomToOverlays() {
        // With no located items no bounds can be built, so the camera stays where it is.
        if (overlayOptions.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (OverlayOptions option : overlayOptions) {
            // Each entry was added as a MarkerOptions in drawMarkers, which is what the cast
            // relies on.
            builder.include(((MarkerOptions) option).getPosition());
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    private void loadData() {
        Request_Params params = new Request_Params(false);
        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        params.put("distance", distance);
        if (setupDate != null) params.put("tour_date", setupDate);
        // Tags go out only for non-hotel searches and only when they are non-empty; classify tags
        // are sent as the hotel level.
        if (!"hotel".equals(baseType)) {
            if (tags != null && !"".equals(tags)) params.put("tags", tags);
        }

        params.put("base_type", baseType);
        if (longitude != null && latitude != null) {
            params.put("longitude", longitude);
            params.put("latitude", latitude);
        }
        if (classifyTags != null && !"".equals(classifyTags)) params.put("hotel_level", classifyTags);

        loading = true;
        // The second handler argument is true only for the first page.
        ApiClient.post(this, AppConfig.travelItemSearchUrl, params, new JsonResponseHandler((Activity) context, pageNo == 1 ? true : false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult<List<TravelItinerary.Item>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<TravelItinerary.Item>>>() {
                        }.getType());

                if (null == result) return;

                if (result.isFailed()) {
                    ToastUtils.showToast(RoomTypeActivity.this.context, result.getRet_msg());
                    return;
                }

                // On page one the results replace the list, otherwise they are appended.
                if (pageNo == 1) items.clear();
                List<TravelItinerary.Item> list = result.getData();
                if (list != null && list.size() > 0) {
                    hasMore = list.size() < pageSize ? false : true;
                    pageNo++;
                    items.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                    drawMarkers(items);
                } else {
                    // The empty layout appears only when the first page is empty; an empty later
                    // page leaves the list, pageNo and hasMore as they were.
                    if (pageNo == 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing loading here lets the next last-item event request again.
                loading = false;
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Fires when the last row scrolls into view and either loads the next page or ends the refresh
     * indicator.
     */
    public class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            if (hasMore) {
                if (!loading) {
                    loadData();
                }
            } else {
                // With nothing more to load, onRefreshComplete is posted to run on a later pass of
                // the message loop instead of inside this callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                });
            }
        }
    }

    /**
     * Returns the chosen item under "travelItineraryPoint" with RESULT_OK and closes the screen,
     * so the item must be Serializable.
     */
    private ItineraryAdapter.ItemSelectListener itemSelectListener = new ItineraryAdapter.ItemSelectListener() {
        @Override
        public void onItemSelected(TravelItinerary.Item item) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("travelItineraryPoint", item);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
