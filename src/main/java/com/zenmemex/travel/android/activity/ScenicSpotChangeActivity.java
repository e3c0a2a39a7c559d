/*
 * Shows a Baidu map centred on a given or current location above a two-page pager of spot lists,
 * one for sights and one for food, and draws the active list's items as numbered map markers.
 * onCreate reads the centre and the search filters from the intent, then initViews builds the map,
 * the lists and the tabs, and passes the filters to each list. Each list reports its loaded items
 * through a listener, and the activity keeps a copy of them. showItems draws that copy, rebuilding
 * every marker and the overlayOptions that zoomToPoints uses to frame them. Tapping a marker
 * recolours it, scrolls the list it came from to that row and resets the previously tapped marker,
 * with markerIndex and markerPage as the shared state.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

public class ScenicSpotChangeActivity extends DetailActivity {
    private MapView mapView;
    private BaiduMap baiduMap;
    private MyTextView downOrUpView;
    private ViewPager viewPager;
    private PagerViewAdapter pagerAdapter;
    private UnderlinePageIndicator pageIndicator;
    private int currentPage;

    private double latitude;
    private double longitude;

    private String distance, tags, setupDate, baseTypeTop;
    private boolean noLocation;
    private String theme, title;
    private int optionType;

    /**
     * Green pin drawn at the centre point each time the map is reset; the same drawable, inflated
     * with a number, marks unselected items.
     */
    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_diy_loc_green);
    private boolean expanded = false;
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Index 0 is the sights list and index 1 the food list; tabViews, tabTitles and tabTypes use
     * the same indices, and initViews pairs them in one loop.
     */
    private ScenicSpotListView[] listViews = new ScenicSpotListView[2];
    private MyTextView[] tabViews = new MyTextView[2];
    private String[] tabTitles = new String[]{"景点", "美食"};
    private String[] tabTypes = new String[]{"ticket", "food"};
    /**
     * Parallel to the currently drawn item list: markers[i] is the pin for item i, or null when
     * that item had no usable coordinates.
     */
    private Marker[] markers;
    /**
     * Position in markers of the orange, selected pin, or -1 when none is selected; showItems
     * resets it because clearing the map removes every marker.
     */
    private int markerIndex = -1;
    /**
     * Which listViews entry the current markers came from, so a marker tap scrolls the right list.
     */
    private int markerPage;
    private LatLng center;
    /**
     * Starting zoom, applied on every reset before the centre move; zoomToPoints replaces it when
     * items have positions.
     */
    private float zoomLevel = 19;
    /**
     * Marker options of the drawn items, without the centre pin; zoomToPoints frames exactly these
     * positions.
     */
    List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();

    private List<TravelItinerary.Item> scenicItems;
    private List<TravelItinerary.Item> foodItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_spot_change);
        BDLocation bdLocation = ApplicationWeekend.getInstance().getLocation();
        // Intent coordinates win; without them the app's last known location is used, and with no
        // location at all both fall back to 0.
        latitude = getIntent().getDoubleExtra("lat", bdLocation != null ? bdLocation.getLatitude() : 0);
        longitude = getIntent().getDoubleExtra("lng", bdLocation != null ? bdLocation.getLongitude() : 0);
        // The no_location flag is read only when both coordinates are non-zero; a 0 latitude or
        // longitude forces it to false.
        noLocation = latitude != 0 && longitude != 0 ? getIntent().getBooleanExtra("no_location", false) : false;
        distance = getIntent().getStringExtra("distance");
        tags = getIntent().getStringExtra("tags");
        setupDate = getIntent().getStringExtra("setupDate");
        baseTypeTop = getIntent().getStringExtra("base_type_top");

        theme = getIntent().getStringExtra("theme");
        optionType = getIntent().getIntExtra("option_type", 0);
        title = getIntent().getStringExtra("title");

        initViews();
    }

    private void initViews() {
        setTitle("更换景点");

        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        initMap();

        downOrUpView = (MyTextView) findViewById(R.id.mtv_downOrUp);
        downOrUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When expanded the map goes back to 180dp, otherwise it grows to 360dp, spanning
                // the screen width in both cases.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                lp.width = CommonUtils.screenWidth;
                lp.height = CommonUtils.dpToPx(ScenicSpotChangeActivity.this, expanded ? 180 : 360);
                mapView.setLayoutParams(lp);
                if (expanded) {
                    downOrUpView.setText(getString(R.string.ico_arrows_down));

                    // move to center point
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));

                    // frame the points on the map if there are
                    if (overlayOptions.size() > 0) {
                        // Same re-centre and zoom steps as the other branch; only the arrow
                        // text differs.
                        zoomToPoints();
                    }
                } else {
                    downOrUpView.setText(getString(R.string.ico_arrows_up));

                    // move to center point
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));

                    // frame the points on the map if there are
                    if (overlayOptions.size() > 0) {
                        zoomToPoints();
                    }
                }
                // Flipped last so that both branches above act on the state from before the tap.
                expanded = !expanded;
            }
        });
        listViews[0] = new ScenicSpotListView(this, new ScenicSpotListView.MapListener() {
            @Override
            public void onItemsChanged(List<TravelItinerary.Item> items) {
                // Keeps its own copy; showItems tells the lists apart by reference (items ==
                // foodItems), so scenicItems and foodItems must be distinct objects.
                scenicItems = new ArrayList<TravelItinerary.Item>();
                scenicItems.addAll(items);
                // Sights are drawn automatically unless the screen opened in food mode (theme
                // "food" with option_type 1); the choice follows the launch mode, not the tab
                // currently shown.
                if (theme == null || !theme.equals("food") || optionType != 1) {
                    showItems(scenicItems);
                }
            }
        });
        listViews[1] = new ScenicSpotListView(this, new ScenicSpotListView.MapListener() {
            @Override
            public void onItemsChanged(List<TravelItinerary.Item> items) {
                foodItems = new ArrayList<TravelItinerary.Item>();
                foodItems.addAll(items);
                // Mirror of the sights listener: food items are drawn automatically only in food
                // mode.
                if (theme != null && theme.equals("food") && optionType == 1) {
                    showItems(foodItems);
                }
            }
        });
        pageViews.add(listViews[0]);
        pageViews.add(listViews[1]);


        pagerAdapter = new PagerViewAdapter(pageViews);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setFades(false);

        int[] tabLayoutIds = new int[]{R.id.tv1, R.id.tv2};
        // Wires each tab and gives the list at the same index its type, its title, the intent's
        // filters and the centre.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (MyTextView) findViewById(tabLayoutIds[i]);
            tabViews[i].setOnClickListener(tabClickListener);
            listViews[i].setSearchParams(tabTypes[i], tabTitles[i], distance, tags, setupDate, latitude, longitude, title, noLocation, theme, title);
        }
        // In food mode the food tab and page start selected; if foodItems is still null here,
        // showItems only resets the map to the centre pin until the food list reports items.
        if (theme != null && theme.equals("food") && optionType == 1) {
            tabViews[1].setSelected(true);
            viewPager.setCurrentItem(1, false);
            showItems(foodItems);
        } else {
            tabViews[0].setSelected(true);
        }
    }

    private void initMap() {
        // The centre is fixed for the activity's life; every reset and the toggle button move back
        // to it.
        center = new LatLng(latitude, longitude);
        // zoom to
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoomLevel));
        // move to center point
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
        baiduMap.addOverlay(new MarkerOptions().position(center).icon(markerIcon));

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Finds the tapped marker by comparing its position with each item marker; the
                // loop does not stop at a match, so when several markers share a position the last
                // one ends up selected.
                if (markers != null) {
                    for (int i = 0; i < markers.length; i++) {
                        // items without coordinates have no marker
                        if (markers[i] != null && marker.getPosition().equals(markers[i].getPosition())) {
                            // Returns the previously selected marker to a green pin with its
                            // number, e.g. markerIndex 2 shows "3".
                            if (markerIndex != -1) {
                                View viewCache = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                                ((ImageView) viewCache.findViewById(R.id.iv_point)).setImageDrawable(ContextCompat.getDrawable(ScenicSpotChangeActivity.this.context, R.drawable.ico_diy_loc_green));
                                ((TextView) viewCache.findViewById(R.id.tv_num)).setText(markerIndex + 1 + "");
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromView(viewCache);
                                markers[markerIndex].setIcon(icon);
                            }
                            marker.getPosition();

                            // Scrolls the list that produced these markers to the matching row,
                            // since marker i belongs to item i.
                            listViews[markerPage].setSelectionTo(i);

                            markerIndex = i;

                            View viewCache = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                            ((ImageView) viewCache.findViewById(R.id.iv_point)).setImageDrawable(ContextCompat.getDrawable(ScenicSpotChangeActivity.this.context, R.drawable.ico_diy_loc_orange));
                            ((TextView) viewCache.findViewById(R.id.tv_num)).setText((i + 1) + "");
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(viewCache);
                            markers[i].setIcon(icon);
                        }
                    }
                }
                // Every tap is reported as handled, including taps on the centre pin, which
                // matches no entry.
                return true;
            }
        });
    }

    private void showItems(List<TravelItinerary.Item> items) {
        // Clearing removes all overlays, so the centre pin is re-added below and any earlier
        // selection index no longer points at a live marker.
        baiduMap.clear();

        // zoom to
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoomLevel));
        // move to center point
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));

        baiduMap.addOverlay(new MarkerOptions().position(center).icon(markerIcon));

        markerIndex = -1;
        if (items != null && items.size() > 0) {
            markers = new Marker[items.size()];
            // Reference comparison: only the foodItems object maps to page 1; scenicItems or any
            // other list maps to 0.
            markerPage = items == foodItems ? 1 : 0;
            overlayOptions.clear();
            for (int i = 0; i < items.size(); i++) {
                // Each item gets a numbered green pin showing its 1-based position, e.g. the
                // fourth item shows "4", matching the icon the tap handler restores.
                View viewCache = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                ((ImageView) viewCache.findViewById(R.id.iv_point)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
                ((TextView) viewCache.findViewById(R.id.tv_num)).setText((i + 1) + "");
                BitmapDescriptor icon = BitmapDescriptorFactory.fromView(viewCache);

                TravelItinerary.Item item = items.get(i);
                // Items with missing or unparseable coordinates are skipped but keep their slot
                // and number, so numbers and markers indices still line up with list rows.
                if (item.getLatitude() != null && item.getLongitude() != null) {
                    try {
                        LatLng posiTiLatLng = new LatLng(
                                Double.parseDouble(item.getLatitude()),
                                Double.parseDouble(item.getLongitude()));

                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(posiTiLatLng).icon(icon);
                        markers[i] = (Marker) baiduMap.addOverlay(markerOptions);
                        overlayOptions.add(markerOptions);
                    } catch (Exception e) {
                    }
                }
            }

            // frame the points on the map if there are
            // Frames the view around the item points only; the centre marker is not in
            // overlayOptions.
            zoomToPoints();
        }
    }

    private void zoomToPoints() {
        // With no item positions the map keeps its current zoom and centre instead of building
        // empty bounds.
        if (overlayOptions.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (OverlayOptions option : overlayOptions) {
            builder.include(((MarkerOptions) option).getPosition());
        }
        // Fits the view to the box around all item markers; the centre pin may fall outside it.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the highlight from the old tab to the new one; swiping only changes tab state
            // and does not redraw the map, unlike a tab click.
            tabViews[currentPage].setSelected(false);
            currentPage = position;
            tabViews[position].setSelected(true);
            //清除红点
            if (tabViews[position].hasRedPoint()) {
                tabViews[position].setRedPoint(false);
            }
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared first so that, when the chosen list is null or empty, overlayOptions stays
            // empty and the toggle button stops framing the previous tab's points.
            overlayOptions.clear();
            switch (v.getId()) {
                case R.id.tv1:
                    // setCurrentItem fires onPageSelected, which updates the tab highlight.
                    viewPager.setCurrentItem(0, false);
                    showItems(scenicItems);
                    break;
                case R.id.tv2:
                    viewPager.setCurrentItem(1, false);
                    showItems(foodItems);
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        // The Baidu MapView is forwarded the activity's pause, resume and destroy calls so its
        // rendering follows the activity's lifecycle.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
