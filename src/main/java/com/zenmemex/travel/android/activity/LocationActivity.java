/*
 * Shows a destination on a Baidu map and plans a driving, transit or walking route to it from a
 * start point. The destination comes from the intent's "lat"/"lng" extras. The start comes from
 * the "aboveLat"/"aboveLng" extras, else from the saved "lat_current_city"/"lng_current_city"
 * preferences, else from a location fix delivered to LocationReceiver. Once the start is known, a
 * driving search runs, and changing the radio group calls searchRoute for another kind.
 * RoutePlanResultListener draws the first route line and fills routeDetails, which the route
 * button shows in a dialog; release() tears the map down once.
 */
package com.zenmemex.travel.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.LoadingDialog;
import com.zenmemex.travel.android.mapapi.overlay.DrivingRouteOverlay;
import com.zenmemex.travel.android.mapapi.overlay.MapOverlayHelper;
import com.zenmemex.travel.android.mapapi.overlay.TransitRouteOverlay;
import com.zenmemex.travel.android.mapapi.overlay.WalkingRouteOverlay;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.LocationHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class LocationActivity extends DetailActivity {

    /**
     * Map view whose lifecycle (onResume, onPause, onDestroy) is forwarded by this activity;
     * release() sets it to null.
     */
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Location client shared through the application object; it is started only when no start
     * point is known, stopped after the first fix and in onStop, and dropped in release().
     */
    private LocationClient locationClient;
    private LocationHelper locationHelper;
    private Marker startMarker,endMarker;
    private AlertDialog routeDialog;
    /**
     * Pixel height of the screen from onCreate, used to size the route-details dialog.
     */
    private int screenHeight;
    /**
     * Coordinates of the start and destination; searchRoute builds its plan nodes and markers from
     * these, so startLatLng must be set whenever startNode is.
     */
    private LatLng startLatLng,endLatLng;
    /**
     * Most recent fix; searchRoute reads its city for transit searches.
     */
    private BDLocation currentLocation;
    private LoadingDialog loadingDialog;
    private Button routeButton;
    private RadioGroup routeTypeGroup;
    /**
     * Marker options built by searchRoute and added by the walking and transit result handlers, so
     * those handlers rely on searchRoute having run first.
     */
    OverlayOptions startMarkerOptions,endMarkerOptions;
    Click_Listencer clickListener;
    /**
     * True until the map has been centred on the start once; both initMap and LocationReceiver
     * check and clear it, so later fixes only move the location dot.
     */
    boolean firstLocate = true;
    private PlanNode startNode;
    private PlanNode endNode;
    private RoutePlanSearch routePlanSearch = null;

    BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
    BitmapDescriptor endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);

    /**
     * Numbered step instructions of the last route found, shown by the route button; cleared
     * before each new search.
     */
    private StringBuilder routeDetails = new StringBuilder();

    /**
     * Overlay options of the last driving route, read by the MapOverlayHelper in
     * onGetDrivingRouteResult.
     */
    private List<OverlayOptions> overlayOptionsList = new ArrayList<>();

    /**
     * 释放资源标志
     */
    private boolean released = false;

    /**
     * Works out the destination and any known start before initMap runs, because initMap branches
     * on whether startNode is already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_location);
        locationHelper = new LocationHelper();
        locationHelper.bindActivity(this);

        Intent intent = getIntent();
        // Both extras must be numeric strings: Double.valueOf throws on null or on text it cannot
        // parse, which ends onCreate.
        Double lat = Double.valueOf(intent.getStringExtra("lat"));
        Double lng = Double.valueOf(intent.getStringExtra("lng"));
        endNode = PlanNode.withLocation(new LatLng(lat, lng));

        // The saved coordinates default to "0", which the check below treats as "no start point
        // saved".
        Double lng_pre = Double.valueOf(PreferenceUtils.getPreferenceOrDefault(context, "lng_current_city", "0").toString());
        Double lat_pre = Double.valueOf(PreferenceUtils.getPreferenceOrDefault(context, "lat_current_city", "0").toString());

        // Either coordinate being exactly 0.0 skips the saved start. For example, after onDestroy
        // stores "0" for both, the next launch finds 0.0 and waits for a fix instead.
        if (!((lng_pre.doubleValue() == 0.0) || (lat_pre.doubleValue() == 0.0))){

            startNode = PlanNode.withLocation(new LatLng(lat_pre, lng_pre));
            startLatLng = new LatLng(lat_pre,lng_pre);
        }
        // Start coordinates passed in the intent are applied last, so they override the saved
        // ones; both extras must be present for either to be used.
        if (!((intent.getStringExtra("aboveLat") == null) || (intent.getStringExtra("aboveLng") == null))){

            Double lat_pre2 = Double.valueOf(intent.getStringExtra("aboveLat"));
            Double lng_pre2 = Double.valueOf(intent.getStringExtra("aboveLng"));
            startNode = PlanNode.withLocation(new LatLng(lat_pre2, lng_pre2));
            startLatLng = new LatLng(lat_pre2,lng_pre2);

        }

        initMap();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕高度
        screenHeight = dm.heightPixels;

        //获取定位权限
        RxPermissions.getInstance(this).request("android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // The client is started only if no start point came from the intent or
                        // preferences, since otherwise no fix is needed.
                        if (granted) {
                            if (locationClient != null && startNode == null) {
                                locationClient.start();
                            }
                        } else {
                            // On refusal a dialog explains how to enable location; whichever
                            // button is chosen, the activity finishes, opening the app settings
                            // first if the user agreed.
                            DialogHelper.showPermissionRequestDialog(LocationActivity.this, "在设置-应用-" +
                                            getResources().getString(R.string.app_name) + "中开启定位权限，以正常使用" +
                                            getResources().getString(R.string.app_name) + "功能",
                                    new DialogHelper.PermissionCallback() {
                                        @Override
                                        public void onResult(boolean isTrue) {
                                            if (isTrue) {
                                                CommonUtils.openAppSettings(LocationActivity.this);
                                                LocationActivity.this.finish();
                                            } else {
                                                LocationActivity.this.finish();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 地图初始化
     */
    private void initMap(){
        clickListener = new Click_Listencer();

        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title)?"定位":title);

        // The bottom route-planning bar is shown unless the caller passes has_bottom=false.
        if (!getIntent().getBooleanExtra("has_bottom",true)){
            findViewById(R.id.ll_plan).setVisibility(View.GONE);
        }

        //获取LocationClient
        final ApplicationWeekend application = (ApplicationWeekend)getApplication();
        locationClient = application.locationClient;

        mapView = (MapView) findViewById(R.id.mv_map);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // Zoom level 18 is applied before any route is drawn; zoomToSpan in the result handlers
        // later changes it to fit the route.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        baiduMap.setOnMapClickListener(new MapClickHandler());
        baiduMap.setMyLocationEnabled(true);
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,true,null);
        baiduMap.setMyLocationConfigeration(config);
        // Compares the tapped marker by reference with the start and end markers and shows that
        // node's name in an info window; tapping the popup text hides it again, and returning true
        // consumes the tap.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                View popView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.view_popup,null);
                TextView tvPopUp = (TextView) popView.findViewById(R.id.popup_text);
                InfoWindow mInfoWindow = null;
                if (marker == startMarker){
                    tvPopUp.setText(startNode.getName());
                    LatLng ll = marker.getPosition();
                    mInfoWindow = new InfoWindow(tvPopUp, ll,-47);
                    baiduMap.showInfoWindow(mInfoWindow);
                }else if (marker == endMarker){
                    tvPopUp.setText(endNode.getName());
                    LatLng ll = marker.getPosition();
                    mInfoWindow = new InfoWindow(tvPopUp, ll,-47);
                    baiduMap.showInfoWindow(mInfoWindow);
                }
                tvPopUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baiduMap.hideInfoWindow();
                    }
                });
                return true;
            }
        });

        //初始化路线规划模块
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener());

        //控件初始化
        routeButton = (Button)findViewById(R.id.btn_line);
        routeButton.bringToFront();
        routeButton.setOnClickListener(clickListener);
        routeButton.setAlpha(0.8f);

        routeTypeGroup = (RadioGroup)findViewById(R.id.rg_line);
        routeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the three route buttons start a search; any other id, such as the -1 a
                // cleared group reports, is ignored.
                if (i == R.id.rb_drive || i == R.id.rb_transit || i == R.id.rb_walk)
                    searchRoute(i);
            }
        });

        // With a start point already known, the map is centred on it and a driving search runs at
        // once, without waiting for a fix.
        if(startNode != null){//已经获取地理信息
            // No fix is asked for here: the transit search takes its city from the app's last one.
            currentLocation = application.getLocation();
            if (firstLocate){
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(startLatLng);
                baiduMap.animateMapStatus(update);
                firstLocate = false;

                if (endNode != null) {//如果有目标位置,直接规划驾车路线
                    // RadioGroup.check fires onCheckedChanged only when the checked id changes, so
                    // this runs searchRoute(rb_drive) once, drawing markers and showing the
                    // loading dialog.
                    routeTypeGroup.check(R.id.rb_drive);
                }
            }
            // Searches from the field nodes directly; the result replaces what the searchRoute
            // call above may already have drawn.
            routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(startNode)
                    .to(endNode));
        } else {
            //等待定位回调
            application.requestLocation(new LocationReceiver());
        }
    }

    /**
     * 点击地图时隐藏信息窗
     */
    class MapClickHandler implements BaiduMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng latLng) {
            // Clicking anywhere on the map closes the start or end info window opened by the
            // marker listener.
            baiduMap.hideInfoWindow();
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // Returning false leaves POI taps to the map's default handling.
            return false;
        }
    }

    /**
     * 定位结果回调
     */
    class LocationReceiver implements ApplicationWeekend.LocationCallback {
        @Override
        public void onLocationReceived(BDLocation result) {
            // Moves the location dot on every fix, using the fix's radius as its accuracy circle.
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(result.getRadius())
                    .direction(100)
                    .latitude(result.getLatitude())
                    .longitude(result.getLongitude())
                    .build();
            baiduMap.setMyLocationData(data);
            // Only the first fix sets the start point, centres the map and saves the coordinates,
            // so a later fix does not move the planned route's origin.
            if (firstLocate){
                Double lat = result.getLatitude();  //纬度，南北
                Double lng = result.getLongitude(); //经度，东西

                startNode = PlanNode.withLocation(new LatLng(lat,lng));
                startLatLng = new LatLng(result.getLatitude(),result.getLongitude());
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(startLatLng);
                baiduMap.animateMapStatus(update);
                firstLocate = false;
                if (endNode != null){//如果有目标位置
                    routeTypeGroup.check(R.id.rb_drive);
                }
                // Saved as strings so onCreate can reuse this start point without a new fix while
                // the activity lives; onDestroy resets them to "0".
                PreferenceUtils.putStringPreferences(context, new String[]{"lng_current_city", lng.toString()});
                PreferenceUtils.putStringPreferences(context, new String[]{"lat_current_city", lat.toString()});
            }
            // The transit search reads its city from currentLocation.
            currentLocation = result;

            // A driving search runs on every callback, including later fixes, always from the
            // start point fixed by the first one.
            routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(startNode)
                    .to(endNode));

            // Stops the shared client once a fix has arrived, since one position is enough for
            // planning.
            if(locationClient != null){
                locationClient.stop();
            }
        }
    }

    /**
     * 按钮监听器
     */
    class Click_Listencer implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_line:
                    // With no route loaded, a placeholder message is put in the buffer; it stays
                    // there until the next search clears it.
                    if (routeDetails.length() == 0){
                        routeDetails.append("暂无线路详情！！！");
                    }
                    // The dialog is created once and reused, with its message replaced on each
                    // click.
                    if (routeDialog == null){
                        routeDialog = new AlertDialog.Builder(LocationActivity.this).create();
                    }

                    routeDialog.setMessage(routeDetails.toString());
                    routeDialog.show();
                    // The height is set after show() on every click, to 80% of the screen: a
                    // 1920-pixel screen gives a dialog 1536 pixels high.
                    WindowManager.LayoutParams params = routeDialog.getWindow().getAttributes();
                    params.height = (int) (screenHeight * 0.8);
                    routeDialog.getWindow().setAttributes(params);
            }
        }
    }

    /**
     * Receives the results of searches started by initMap, LocationReceiver and searchRoute. For
     * walking, transit and driving it shows a toast on failure; on success it draws the first
     * route line, fits the map to it and fills routeDetails. After either outcome it closes the
     * loading dialog.
     */
    class RoutePlanResultListener implements OnGetRoutePlanResultListener {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR){

                ToastUtils.showToast(LocationActivity.this ,"抱歉，未找到结果");
            }
            if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                //修改起始点或者途经点
            }
            if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
                //绘制
                WalkingRouteOverlay overlay = new WalkingOverlay(baiduMap);
                // The drawn overlay becomes the map's marker-click handler, so taps on route
                // markers now go to it and not to the listener set in initMap.
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setRoute(walkingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

                // The start and end markers are added after the route so that setToTop keeps them
                // above the route's own icons.
                startMarker = (Marker)baiduMap.addOverlay(startMarkerOptions);
                startMarker.setToTop();
                endMarker = (Marker)baiduMap.addOverlay(endMarkerOptions);
                endMarker.setToTop();

                appendWalkingSteps(walkingRouteResult.getRouteLines().get(0));
            }
            if (loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR){
                ToastUtils.showToast(LocationActivity.this ,"抱歉，未找到结果");
            }
            if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            }
            if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
                //绘制
                TransitRouteOverlay overlay = new TransitOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setRoute(transitRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

                // Same start and end markers as the walking result, built by searchRoute from
                // startLatLng and endLatLng.
                startMarker = (Marker)baiduMap.addOverlay(startMarkerOptions);
                startMarker.setToTop();

                endMarker = (Marker)baiduMap.addOverlay(endMarkerOptions);
                endMarker.setToTop();

                appendTransitSteps(transitRouteResult.getRouteLines().get(0));
            }
            if (loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        /**
         * Mass transit, indoor and biking results are ignored, since this activity starts only
         * driving, transit and walking searches.
         */
        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        /**
         * Unlike walking and transit, the driving route is drawn through a MapOverlayHelper from
         * the overlay's options, and no separate start and end markers are added.
         */
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR){
                ToastUtils.showToast(LocationActivity.this ,"抱歉，未找到结果");
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            }
            if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
                //绘制
                DrivingRouteOverlay overlay = new DrivingOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setRoute(drivingRouteResult.getRouteLines().get(0));
                // The field now points at the new overlay's option list, which the helper below
                // returns when it draws.
                overlayOptionsList.clear();
                overlayOptionsList = overlay.getOverlayOptions();

                // Marker taps on the drawn route are consumed with no action, while polyline taps
                // are passed on by returning false.
                MapOverlayHelper mapOverlayHelper = new MapOverlayHelper(baiduMap) {
                    @Override
                    public List<OverlayOptions> getOverlayOptions() {
                        return overlayOptionsList;
                    }

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return true;
                    }

                    @Override
                    public boolean onPolylineClick(Polyline polyline) {
                        return false;
                    }
                };
                mapOverlayHelper.addToMap();
                mapOverlayHelper.zoomToSpan();

                appendDrivingSteps(drivingRouteResult.getRouteLines().get(0));
            }
            if (loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }

    /**
     * 重写路线规划Overlay
     */
    class DrivingOverlay extends DrivingRouteOverlay{

        public DrivingOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker(){
            return startIcon;
        }

        @Override
        public BitmapDescriptor getTerminalMarker(){
            return endIcon;
        }
    }

    class TransitOverlay extends TransitRouteOverlay{

        public TransitOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker(){
            return startIcon;
        }

        @Override
        public BitmapDescriptor getTerminalMarker(){
            return endIcon;
        }
    }

    class WalkingOverlay extends WalkingRouteOverlay{

        public WalkingOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker(){
            return startIcon;
        }

        @Override
        public BitmapDescriptor getTerminalMarker(){
            return endIcon;
        }
    }

    /**
     * 添加路线详情
     * @param routeLine
     */
    private void appendDrivingSteps(RouteLine<DrivingRouteLine.DrivingStep> routeLine){
        // A route found by an earlier search (several may be under way) is replaced, not added to.
        routeDetails.setLength(0);
        List<DrivingRouteLine.DrivingStep> steps = routeLine.getAllStep();
        // Steps are numbered from 1. For example, three steps give "1. a\n2. b\n3. c\n".
        for (int i = 1;i<=steps.size();i++){
            routeDetails.append(i+". "+steps.get(i-1).getInstructions()+"\n");
        }
    }

    /**
     * Same as appendDrivingSteps for transit steps: the buffer is replaced, not added to, and
     * steps are numbered from 1.
     */
    private void appendTransitSteps(RouteLine<TransitRouteLine.TransitStep> routeLine){
        routeDetails.setLength(0);
        List<TransitRouteLine.TransitStep> steps = routeLine.getAllStep();
        for (int i = 1;i<=steps.size();i++){
            routeDetails.append(i+". "+steps.get(i-1).getInstructions()+"\n");
        }
    }

    /**
     * Same numbering and replacement for walking steps.
     */
    private void appendWalkingSteps(RouteLine<WalkingRouteLine.WalkingStep> routeLine){
        routeDetails.setLength(0);
        List<WalkingRouteLine.WalkingStep> steps = routeLine.getAllStep();
        for (int i = 1;i<=steps.size();i++){
            routeDetails.append(i+". "+steps.get(i-1).getInstructions()+"\n");
        }
    }

    /**
     * 搜索路线的方法
     * @param type
     */
    public void searchRoute(int type){
        if (endNode == null){
            ToastUtils.showToast(LocationActivity.this,"抱歉，暂未获得目标地址");
            return;
        }
        if (startNode == null){
            ToastUtils.showToast(LocationActivity.this,"抱歉，暂未获得您的地址");
            return;
        }
        // The loading dialog is created on the first search and reused afterwards.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        try {
            //构造路线规划方案
            baiduMap.clear();
            routeDetails.setLength(0);
            PlanNode stNode = PlanNode.withLocation(startLatLng);
            // The destination coordinates are taken from endNode once and kept for later searches.
            if (endLatLng == null){
                endLatLng = new LatLng(endNode.getLocation().latitude,endNode.getLocation().longitude);
            }
            // This local node shadows the field of the same name and is used only for this search.
            PlanNode endNode = PlanNode.withLocation(endLatLng);
            // The start and end markers that the walking and transit results put on the map.
            startMarkerOptions = new MarkerOptions().position(startLatLng).icon(startIcon);
            endMarkerOptions = new MarkerOptions().position(endLatLng).icon(endIcon);

            if (routePlanSearch == null) { return; }

            if (type == R.id.rb_drive) {
                routePlanSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(endNode));
            }else if (type == R.id.rb_transit){
                // Transit planning needs a city, taken from the last fix kept in currentLocation.
                routePlanSearch.transitSearch((new TransitRoutePlanOption()).from(stNode).city(currentLocation.getCity()).to(endNode));
            }else if (type == R.id.rb_walk){
                routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(endNode));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * The map is paused before the activity, and released here when finishing so map resources go
     * as soon as the activity is leaving.
     */
    @Override
    protected void onPause() {
        if (mapView != null)
            mapView.onPause();
        super.onPause();
        if (isFinishing()) {
            release();
        }
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        if(locationClient != null){
            locationClient.stop();

        }
        super.onStop();
    }

    /**
     * Frees the location link, route search, map view and marker icons. The released flag makes a
     * second call, from onPause and then onDestroy, return at once, so nothing is destroyed twice.
     */
    private void release() {
        if (released) {
            return;
        }

        released = true;

        locationClient = null;
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = null;

        if (startIcon != null){
            startIcon.recycle();
        }

        if (endIcon != null){
            endIcon.recycle();
        }
    }

    /**
     * Releases resources if onPause has not already done so, then stores "0" for both saved
     * coordinates so the next launch treats the start as unknown.
     */
    @Override
    protected void onDestroy() {
        release();
        PreferenceUtils.putStringPreferences(context, new String[]{"lng_current_city", "0"});
        PreferenceUtils.putStringPreferences(context, new String[]{"lat_current_city", "0"});
        super.onDestroy();
    }
}
