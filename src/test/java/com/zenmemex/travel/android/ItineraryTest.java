/*
 * Drives the itinerary, map, hotel-picker, route and self-drive screens under Robolectric against
 * a StandIn server that is started before each test and stopped after it. setUp grants the
 * location permissions, runs the app's launch setup and waits until a device location exists, so
 * each screen below measures from the same start point. Most tests build one activity from an
 * Intent shaped like the one its caller sends. They then poll with StandIn.waitFor until the
 * server's data reaches the views, act on those views, and check either the next started Intent or
 * the values shown. Results between screens are carried by hand: the started Intent is taken from
 * the first activity's shadow, the second activity is built from it, and its result code and
 * Intent are fed back with receiveResult.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.CustomizationEditActivity;
import com.zenmemex.travel.android.activity.CustomizationSearchActivity;
import com.zenmemex.travel.android.activity.CustomizationTravelActivity;
import com.zenmemex.travel.android.activity.LocationActivity;
import com.zenmemex.travel.android.activity.MemberCustomizationActivity;
import com.zenmemex.travel.android.activity.PreferenceItineraryDetailActivity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductPackageOrderActivity;
import com.zenmemex.travel.android.activity.ScenicSpotInfoActivity;
import com.zenmemex.travel.android.activity.diy.ProductDetailActivity;
import com.zenmemex.travel.android.activity.driving.DrivingActivityActivity;
import com.zenmemex.travel.android.activity.driving.ZenmemexDrivingActivity;
import com.zenmemex.travel.android.activity.yuexiangxing.DrivingSelfDetailActivity;
import com.zenmemex.travel.android.activity.yuexiangxing.RouteProductDetailActivity;
import com.zenmemex.travel.android.activity.RoomTypeActivity;
import com.zenmemex.travel.android.activity.ScenicSpotChangeActivity;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.CustomizationResultVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TravelItinerary;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/**
 * Custom itineraries, maps, routes and driving: searching itineraries near the device and opening
 * one, changing its hotel and its places, the member's own itineraries, the route to a place on
 * the map, the self-drive list, and the route, activity and itinerary product pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraryTest {

    /**
     * The one application instance all tests share; setUp gives it a location and tearDown clears
     * its member.
     */
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    /**
     * Replaced in every setUp; product reads and edits its data, and a test that adds records must
     * do so before building the screen that loads them.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before anything else in setUp, so whatever the app loads from here on is served
        // by it.
        server = StandIn.start();
        // Both location permissions are granted before initOnLaunch and requestLocation, because
        // the search, route and picker screens below all work from the device position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        app.initOnLaunch();
        // The device position (the location stand-in's default: Guangzhou, 23.129, 113.264),
        // as the main screen leaves it when it locates on start.
        app.requestLocation(result -> { });
        // The callback passed to requestLocation ignores its result, so the test instead polls
        // until the application holds a location, which later steps read.
        StandIn.waitFor(() -> app.getLocation() != null);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the member that selfDriveFavouriteTogglesOnAndOff sets through this static
        // setter, so that member does not carry over into later tests.
        ApplicationWeekend.setMemberInfo(null);
        StandIn.stop(server);
    }

    /** The search screen as CustomizationTravelActivity opens it: within 80 km, next Saturday. */
    private CustomizationSearchActivity search() throws Exception {
        // TemporalAdjusters.next always moves forward: run on a Saturday, this gives the Saturday
        // a week later, never today.
        return search(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY)));
    }

    private CustomizationSearchActivity search(LocalDate day) throws Exception {
        // The distance band is a min-max string in km;
        // theHotelPickerSearchesWithinTheChosenDistance passes 240-400 to reach the Guilin
        // itinerary.
        return search(day, "0-80");
    }

    private CustomizationSearchActivity search(LocalDate day, String distance) throws Exception {
        // The extras match what the form fills in: the distance and drive-time pairs each carry a
        // value and a title, the empty tags string means no theme filters the results, and
        // setupDate is the ISO string that LocalDate.toString gives.
        Intent intent = new Intent(app, CustomizationSearchActivity.class)
                .putExtra("distance", distance).putExtra("distance_title", "<80")
                .putExtra("drive", "<1h").putExtra("drive_title", "1h")
                .putExtra("tags", "").putExtra("setupDate", day.toString());
        CustomizationSearchActivity activity = Robolectric.buildActivity(CustomizationSearchActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        // Waits for at least one data row past the headers, so this helper only suits searches
        // that match something; theFormSearchesTheChosenThemeOnTheDayAfter builds its own search
        // screen.
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        return activity;
    }

    /** The editor as the search screen opens it for its first result. */
    private CustomizationEditActivity openFirstResult(CustomizationSearchActivity activity) throws Exception {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        // ListView positions count the header rows, so the first result sits at
        // getHeaderViewsCount rather than at 0.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, list.getAdapter().getItemId(first));
        // Robolectric does not launch the started activity; its Intent is taken from the shadow
        // and the editor is built from it by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no itinerary opened", next);
        CustomizationEditActivity edit = Robolectric.buildActivity(CustomizationEditActivity.class, next).setup().get();
        // The editor's list gets its adapter only once the itinerary has loaded, and every caller
        // reads places after this wait.
        StandIn.waitFor(() -> ((ListView) edit.findViewById(R.id.lv_travel_items)).getAdapter() != null);
        return edit;
    }

    private static String text(Activity activity, int id) {
        // Reads the current text of a TextView found by id, for checks made after that screen is
        // set up.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The titles of the places the itinerary screen lists. */
    private static List<String> places(CustomizationEditActivity edit) {
        // The list mixes place rows with other rows; only TravelItinerary.Item rows are collected,
        // in list order.
        Adapter adapter = ((ListView) edit.findViewById(R.id.lv_travel_items)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TravelItinerary.Item) {
                titles.add(((TravelItinerary.Item) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void searchListsNearbyItinerariesAndOpensOneWithItsPlacesAndPrice() throws Exception {
        CustomizationSearchActivity activity = search();

        // Guangzhou's two itineraries are within 80 km, the Guilin one is not; nearest first.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        // Counts data rows only, by subtracting the header rows from the adapter count.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The count label is checked as text, and it must match the number of rows above.
        assertEquals("2", text(activity, R.id.activity_customization_search_tv_product_account));
        CustomizationResultVo first = (CustomizationResultVo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("广州经典两日游", first.getTitle());
        // Prices come back as strings with one decimal, so 1440 reads 1440.0.
        assertEquals("1440.0", first.getPrice());

        CustomizationEditActivity edit = openFirstResult(activity);

        // The editor Intent carries the id of the itinerary picked from the first row.
        assertEquals(6001, edit.getIntent().getLongExtra("id", 0));
        assertEquals("1440.0", text(edit, R.id.activity_customization_edit_tv_price));
        assertEquals("[陈家祠, 广州酒家(文昌店), 广州塔, 白天鹅宾馆, 越秀公园, 点都德(北京路店)]", places(edit).toString());
        assertEquals("岭南建筑、老字号早茶与珠江夜景", text(edit, R.id.tv_point_intro));

        // The hotel of the first night opens its product page.
        ListView rows = edit.findViewById(R.id.lv_travel_items);
        // Clicks every row titled as the first night's hotel; with a single such row, exactly one
        // product page is started.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof TravelItinerary.Item && "白天鹅宾馆".equals(((TravelItinerary.Item) row).getTitle())) {
                rows.performItemClick(null, i, 0);
            }
        }
        Intent hotel = shadowOf(edit).getNextStartedActivity();
        // A hotel row leads to ProductDetailActivity, carrying the hotel's product id 1101.
        assertEquals(ProductDetailActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals(1101, hotel.getLongExtra("productId", 0));
    }

    @Test
    public void anotherRoomChosenFromTheHotelRowReplacesThatRowAndItsPrice() throws Exception {
        CustomizationEditActivity edit = openFirstResult(search());
        ListView rows = edit.findViewById(R.id.lv_travel_items);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof TravelItinerary.Item && "白天鹅宾馆".equals(((TravelItinerary.Item) row).getTitle())) {
                rows.performItemClick(null, i, 0);
            }
        }
        Intent hotelIntent = shadowOf(edit).getNextStartedActivity();
        // Built from the Intent the editor started, so its result is handed back to the editor
        // below with that same Intent as the request.
        ProductDetailActivity hotel = Robolectric.buildActivity(ProductDetailActivity.class, hotelIntent).setup().get();
        ViewGroup rooms = hotel.findViewById(R.id.ll_rooms);
        // The hotel has two rooms, and their views appear only after its detail loads.
        StandIn.waitFor(() -> rooms.getChildCount() == 2);
        // 行政套房 (2680) instead of the 江景豪华房 (1280) of the itinerary.
        rooms.getChildAt(1).performClick();
        // Robolectric does not pass results between activities built separately, so the product
        // page's result code and Intent are handed to the editor here.
        shadowOf(edit).receiveResult(hotelIntent, shadowOf(hotel).getResultCode(), shadowOf(hotel).getResultIntent());
        // Waits until the total moves off the loaded 1440.0, which marks the new room as applied.
        StandIn.waitFor(() -> !"1440.0".equals(text(edit, R.id.activity_customization_edit_tv_price)));

        // The hotel row keeps its place in the list; only the room under it changed.
        assertEquals("[陈家祠, 广州酒家(文昌店), 广州塔, 白天鹅宾馆, 越秀公园, 点都德(北京路店)]", places(edit).toString());
        // The room price is swapped rather than added: 1440 − 1280 + 2680 = 2840.
        assertEquals("2840.0", text(edit, R.id.activity_customization_edit_tv_price));
    }

    @Test
    public void theFormSearchesTheChosenThemeOnTheDayAfter() throws Exception {
        // Opened with no extras; the theme groups fill ll_theme after setup, hence the wait for
        // both groups.
        CustomizationTravelActivity form = Robolectric.buildActivity(CustomizationTravelActivity.class).setup().get();
        ViewGroup themes = form.findViewById(R.id.ll_theme);
        StandIn.waitFor(() -> themes.getChildCount() == 2);
        // 人群: 亲子; the first distance (<80 km) is chosen from the start.
        GridView crowd = themes.getChildAt(1).findViewById(R.id.gv_content);
        // getView with a null convertView builds a fresh cell, and clicking it runs that cell's
        // own listener, which selects the first crowd tag.
        crowd.getAdapter().getView(0, null, crowd).performClick();
        // Adds the upscale class, which the next screen receives as classify_tags.
        form.findViewById(R.id.activity_customization_travel_tv_upscale).performClick();
        form.findViewById(R.id.btn_start).performClick();

        // btn_start hands the choices on to the search screen rather than searching in place.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(CustomizationSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0-80", next.getStringExtra("distance"));
        assertEquals("亲子", next.getStringExtra("tags"));
        assertEquals("高档", next.getStringExtra("classify_tags"));
        // With no day picked, the form sends tomorrow's date.
        assertEquals(LocalDate.now().plusDays(1).toString(), next.getStringExtra("setupDate"));
        // 长隆亲子一日游 sleeps at 花园酒店 (高档).
        CustomizationSearchActivity results = Robolectric.buildActivity(CustomizationSearchActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) results.findViewById(R.id.prl)).getRefreshableView();
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Only one itinerary matches both the crowd tag and the upscale class.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("长隆亲子一日游", ((CustomizationResultVo) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
        // The header labels repeat the two filters.
        assertEquals("亲子", text(results, R.id.activity_customization_detail_tv_tags));
        assertEquals("高档", text(results, R.id.activity_customization_detail_tv_level));
    }

    @Test
    public void onAMondayTheItineraryWithAPlaceClosedThatDayIsLeftOut() throws Exception {
        // 陈家祠 (in 广州经典两日游) is closed on Mondays.
        CustomizationSearchActivity activity = search(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)));

        // The Monday search drops the two-day itinerary as a whole, not just its closed place, so
        // one row is left and the count label agrees.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("长隆亲子一日游", ((CustomizationResultVo) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
        assertEquals("1", text(activity, R.id.activity_customization_search_tv_product_account));
    }

    @Test
    public void choosingAHotelFromTheRoomListAddsItToTheItineraryAndItsPrice() throws Exception {
        CustomizationEditActivity edit = openFirstResult(search());

        // ll_room_type starts the hotel picker with base_type hotel; its result is routed back by
        // hand, as in the test above.
        edit.findViewById(R.id.ll_room_type).performClick();
        Intent roomIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(RoomTypeActivity.class.getName(), roomIntent.getComponent().getClassName());
        assertEquals("hotel", roomIntent.getStringExtra("base_type"));
        RoomTypeActivity rooms = Robolectric.buildActivity(RoomTypeActivity.class, roomIntent).setup().get();
        ListView list = ((PullToRefreshListView) rooms.findViewById(R.id.prl)).getRefreshableView();
        // Only the hotels on sale on the date the editor passes are listed; compare the four
        // listed when no date is known.
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // The hotels on sale on the tour date (如家酒店 is not).
        assertEquals("[白天鹅宾馆, 花园酒店, 阳朔西街精品客栈]", titles(list).toString());

        // The select button of the first data row picks the first hotel and finishes the picker
        // with its result.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_select).performClick();
        assertTrue(rooms.isFinishing());
        shadowOf(edit).receiveResult(roomIntent, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        // The hotel-name label stays empty until a hotel is applied, so a non-empty name marks the
        // result as taken in.
        StandIn.waitFor(() -> text(edit, R.id.activity_customization_edit_tv_hotel_name).length() > 0);

        assertEquals("白天鹅宾馆", text(edit, R.id.activity_customization_edit_tv_hotel_name));
        assertEquals("江景豪华房", text(edit, R.id.activity_customization_edit_tv_good_name));
        // Room count and number of nights share one label: one room, one night.
        assertEquals("1间1晚", text(edit, R.id.activity_customization_edit_tv_day_num));
        // No hotel had been chosen, so the room is added to the total rather than swapped: 1440 +
        // 1280 = 2720.
        assertEquals("2720.0", text(edit, R.id.activity_customization_edit_tv_price));
    }

    @Test
    public void aHotelNoLongerOnSaleIsRefusedAndTheItineraryStaysAsItWas() throws Exception {
        // Opened as the member's own list (or a numeric search) opens it: no tour date.
        Intent intent = new Intent(app, CustomizationEditActivity.class).putExtra("id", 6001L);
        // Only the id is passed, so no tour date is known and the picker lists every hotel, the
        // off-sale one included.
        CustomizationEditActivity edit = Robolectric.buildActivity(CustomizationEditActivity.class, intent).setup().get();
        StandIn.waitFor(() -> ((ListView) edit.findViewById(R.id.lv_travel_items)).getAdapter() != null);
        edit.findViewById(R.id.ll_room_type).performClick();
        Intent roomIntent = shadowOf(edit).getNextStartedActivity();
        RoomTypeActivity rooms = Robolectric.buildActivity(RoomTypeActivity.class, roomIntent).setup().get();
        ListView list = ((PullToRefreshListView) rooms.findViewById(R.id.prl)).getRefreshableView();
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals("[白天鹅宾馆, 花园酒店, 如家酒店(北京路店), 阳朔西街精品客栈]", titles(list).toString());

        // 如家酒店 is off sale.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.tv_select).performClick();
        // The picker still returns the off-sale hotel; the refusal comes once the result reaches
        // the editor.
        shadowOf(edit).receiveResult(roomIntent, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());

        // latestToast reads the app's own toast layout; the message says the chosen product has
        // been taken off sale.
        assertEquals("您选择的产品已下架", latestToast());
        // Nothing was applied: the hotel name stays empty and the price stays 1440.0.
        assertEquals("", text(edit, R.id.activity_customization_edit_tv_hotel_name));
        assertEquals("1440.0", text(edit, R.id.activity_customization_edit_tv_price));
    }

    @Test
    public void replacingAPlaceInEditModePutsTheChosenOneInItsSlot() throws Exception {
        CustomizationEditActivity edit = openFirstResult(search());
        // Switches the editor into edit mode before a row's replace button is used.
        edit.findViewById(R.id.tv_edit).performClick();
        ListView list = edit.findViewById(R.id.lv_travel_items);
        // The adapter index of the row to replace, found by its title.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof TravelItinerary.Item && "陈家祠".equals(((TravelItinerary.Item) o).getTitle())) {
                row = i;
            }
        }
        // A fresh row view from getView is clicked, so the adapter's listener for that position
        // runs even though the view is not on screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.ll_replace).performClick();

        Intent changeIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(ScenicSpotChangeActivity.class.getName(), changeIntent.getComponent().getClassName());
        // theme ticket asks the picker for scenic spots; its pager also has a food page, as a
        // later test shows.
        assertEquals("ticket", changeIntent.getStringExtra("theme"));
        ScenicSpotChangeActivity change = Robolectric.buildActivity(ScenicSpotChangeActivity.class, changeIntent).setup().get();
        // The scenic spots within 10 km of 陈家祠, nearest first.
        List<TravelItinerary.Item> spots = new ArrayList<>();
        // The pager builds its pages after setup, so each poll looks for the first ListView that
        // already has an adapter and reads all of its data rows again.
        StandIn.waitFor(() -> {
            spots.clear();
            ListView spotList = firstListView(change.findViewById(R.id.viewpager));
            if (spotList == null) return false;
            for (int i = spotList.getHeaderViewsCount(); i < spotList.getAdapter().getCount(); i++) {
                spots.add((TravelItinerary.Item) spotList.getAdapter().getItem(i));
            }
            return !spots.isEmpty();
        });
        List<String> titles = new ArrayList<>();
        for (TravelItinerary.Item spot : spots) {
            titles.add(spot.getTitle());
        }
        // Three spots lie within 10 km, nearest first, and the place being replaced is itself
        // listed at 0 km.
        assertEquals("[陈家祠, 越秀公园, 广州塔]", titles.toString());

        ListView spotList = firstListView(change.findViewById(R.id.viewpager));
        // Each labelled with its distance from the place it replaces (no hotel chosen).
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spots.size(); i++) {
            labels.add(((TextView) spotList.getAdapter().getView(spotList.getHeaderViewsCount() + i, null, spotList).findViewById(R.id.tv_distance)).getText().toString());
        }
        // Each label gives the straight-line distance from the place being replaced, in km.
        assertEquals("[离陈家祠0km, 离陈家祠3.01km, 离陈家祠8.39km]", labels.toString());
        // Picks the second spot, the park at 3.01 km.
        spotList.getAdapter().getView(spotList.getHeaderViewsCount() + 1, null, spotList).findViewById(R.id.tv_select).performClick();
        shadowOf(edit).receiveResult(changeIntent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());

        List<String> places = places(edit);
        // The replaced place is gone, and the chosen one takes its slot at the head of the list.
        assertFalse(places.toString(), places.contains("陈家祠"));
        assertEquals("越秀公园", places.get(0));
        // 越秀公园 is free: the 10 yuan of 陈家祠 is off the total.
        assertEquals("1430.0", text(edit, R.id.activity_customization_edit_tv_price));
    }

    @Test
    public void locationScreenPlansADrivingRouteFromTheDeviceToThePlace() throws Exception {
        // As an itinerary row's 导航 opens it: the place's coordinates, no start of its own.
        Intent intent = new Intent(app, LocationActivity.class)
                .putExtra("lat", "23.106600").putExtra("lng", "113.324500")
                .putExtra("address", "").putExtra("title", "导航").putExtra("has_bottom", false);
        // Without aboveLat and aboveLng, the route starts at the device location that setUp waited
        // for.
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        // Each poll clicks btn_line again. While no route is ready, the dialog says there is none,
        // so polling stops at the first dialog whose message does not start with that text.
        StandIn.waitFor(() -> {
            activity.findViewById(R.id.btn_line).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !shadowOf(dialog).getMessage().toString().startsWith("暂无");
        });

        // One step, the straight line from the device (Guangzhou centre) to 广州塔: 6.7 km.
        String steps = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Straight line from 23.129, 113.264 to 23.1066, 113.3245: about 2.49 km north–south and
        // 6.19 km east–west, so √(2.49² + 6.19²) ≈ 6.67, shown as 6.7.
        assertEquals("1. 从起点沿直线驾车6.7公里到达终点\n", steps);
        // Driving is the mode selected from the start, and ll_plan stays hidden on this screen.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_drive)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_plan).getVisibility());

        // On foot instead.
        activity.findViewById(R.id.rb_walk).performClick();
        // After the mode switch, polling continues until the dialog names walking; the distance is
        // unchanged and only the verb differs.
        StandIn.waitFor(() -> {
            activity.findViewById(R.id.btn_line).performClick();
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("步行");
        });
        assertEquals("1. 从起点沿直线步行6.7公里到达终点\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theMembersOwnItineraryOpensWithTheRoomItKept() throws Exception {
        // The member list is requested with this session, and the server returns one itinerary for
        // it.
        ApplicationWeekend.setSessionId(app, "sess-zhangsan-0001");
        MemberCustomizationActivity mine = Robolectric.buildActivity(MemberCustomizationActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.lv_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("我的广州周末", ((TravelItinerary) list.getAdapter().getItem(0)).getTitle());

        // Row 0 is the first item, because this list has no header rows, unlike the
        // pull-to-refresh lists.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(mine).getNextStartedActivity();
        // The member's saved itinerary has its own id, 6101, separate from the searched 6001.
        assertEquals(6101, next.getLongExtra("id", 0));
        CustomizationEditActivity edit = Robolectric.buildActivity(CustomizationEditActivity.class, next).setup().get();
        StandIn.waitFor(() -> ((ListView) edit.findViewById(R.id.lv_travel_items)).getAdapter() != null);

        // The saved executive suite (2680), not the hotel's first room (1280); the park and the
        // tea house cost nothing.
        assertEquals("[越秀公园, 点都德(北京路店), 白天鹅宾馆]", places(edit).toString());
        // Only the kept suite has a price here: 0 + 0 + 2680 = 2680.
        assertEquals("2680.0", text(edit, R.id.activity_customization_edit_tv_price));
    }

    @Test
    public void withoutASessionTheMembersListIsRefusedAndStaysEmpty() throws Exception {
        // A null session id stands for a logged-out user.
        ApplicationWeekend.setSessionId(app, null);
        MemberCustomizationActivity mine = Robolectric.buildActivity(MemberCustomizationActivity.class).setup().get();
        // Waits for the exact login prompt, because latestToast returns null until some toast has
        // been shown.
        StandIn.waitFor(() -> "请先登录".equals(latestToast()));
        assertEquals(0, ((ListView) mine.findViewById(R.id.lv_list)).getAdapter().getCount());
    }

    @Test
    public void selfDriveListShowsTheProductsOfItsTag() throws Exception {
        // Products are filtered by the tags extra alone.
        Intent intent = new Intent(app, ZenmemexDrivingActivity.class).putExtra("tags", "山水");
        ZenmemexDrivingActivity activity = Robolectric.buildActivity(ZenmemexDrivingActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());

        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((ProductsResult) list.getAdapter().getItem(i)).getProduct_name());
        }
        // Both landscape products are listed and the city tower ticket is not; if the check fails,
        // the names are printed in the message.
        assertTrue(names.toString(), names.contains("桂林阳朔三日跟团游") && names.contains("漓江竹筏漂流（杨堤-九马画山）"));
        assertFalse(names.toString(), names.contains("广州塔观光门票（433米白云观光厅）"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + names.indexOf("桂林阳朔三日跟团游"), null, list);
        // The row shows the sale price with two decimals.
        assertEquals("1299.00", ((TextView) row.findViewById(R.id.tv_sale_price)).getText().toString());
    }

    @Test
    public void selfDriveRoutesListTheProductsTaggedSelfDrive() throws Exception {
        // Opened with no extras; exactly one product carries the self-drive tag this screen lists.
        DrivingActivityActivity activity = Robolectric.buildActivity(DrivingActivityActivity.class).setup().get();
        // This screen uses MPullToRefreshListView rather than PullToRefreshListView, so the cast
        // differs from the other lists.
        ListView list = ((MPullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());

        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("从化流溪河自驾二日游", ((ProductsResult) list.getAdapter().getItem(list.getHeaderViewsCount())).getProduct_name());
    }

    @Test
    public void routeProductDetailShowsTheRouteAndLeadsToBookingAndTheMap() throws Exception {
        Intent intent = new Intent(app, RouteProductDetailActivity.class).putExtra("productId", 1005L);
        RouteProductDetailActivity activity = Robolectric.buildActivity(RouteProductDetailActivity.class, intent).setup().get();
        // The name view is checked for null as well as for text, so the poll does not fail while
        // the layout is not yet in place.
        StandIn.waitFor(() -> activity.findViewById(R.id.tv_product_name) != null
                && text(activity, R.id.tv_product_name).length() > 0);
        assertEquals("桂林阳朔三日跟团游", text(activity, R.id.tv_product_name));
        ListView skus = activity.findViewById(R.id.lv_sku);
        StandIn.waitFor(() -> skus.getAdapter().getCount() > 0);

        // The book button of the first sku row starts the group-tour order for that sku.
        skus.getAdapter().getView(0, null, skus).findViewById(R.id.btn_sku_book).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductPTourOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2005, order.getLongExtra("sku_id", 0));

        // Navigation passes the product's coordinates to LocationActivity as six-decimal strings.
        activity.findViewById(R.id.mtv_navigation).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("24.778000", map.getStringExtra("lat"));
        assertEquals("110.496000", map.getStringExtra("lng"));
    }

    @Test
    public void drivingActivityDetailShowsTheActivityAndBooksItsFirstSku() throws Exception {
        Intent intent = new Intent(app, DrivingSelfDetailActivity.class).putExtra("productId", 1010L)
                .putExtra("subTitle", "周末自驾去长隆").putExtra("firstSalableDate", "每周六出发");
        // subTitle and firstSalableDate come from the caller's Intent and are shown unchanged.
        DrivingSelfDetailActivity activity = Robolectric.buildActivity(DrivingSelfDetailActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(activity, R.id.tv_product_name).length() > 0);
        assertEquals("长隆野生动物世界+熊猫酒店套餐", text(activity, R.id.tv_product_name));
        assertEquals("周末自驾去长隆", text(activity, R.id.tv_sub_title));
        assertEquals("每周六出发", text(activity, R.id.tv_date));

        // Booking goes to the package order screen with the activity's first sku.
        activity.findViewById(R.id.btn_booking).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductPackageOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2010, order.getLongExtra("sku_id", 0));

        activity.findViewById(R.id.mtv_navigation).performClick();
        // Navigation starts LocationActivity with the activity's latitude.
        assertEquals("22.999000", shadowOf(activity).getNextStartedActivity().getStringExtra("lat"));
    }

    @Test
    public void itineraryProductShowsItsDayAndNavigatesFromThePlaceBefore() throws Exception {
        Intent intent = new Intent(app, PreferenceItineraryDetailActivity.class).putExtra("productId", 1014L);
        PreferenceItineraryDetailActivity activity = Robolectric.buildActivity(PreferenceItineraryDetailActivity.class, intent).setup().get();
        ListView timeline = activity.findViewById(R.id.lv_travel_items);
        StandIn.waitFor(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        // The adapter index of the last place row, kept so that place's row can be rebuilt and
        // clicked below.
        int last = -1;
        for (int i = 0; i < timeline.getAdapter().getCount(); i++) {
            if (timeline.getAdapter().getItem(i) instanceof TravelItinerary.Item) {
                titles.add(((TravelItinerary.Item) timeline.getAdapter().getItem(i)).getTitle());
                last = i;
            }
        }
        assertEquals("[西湖游船, 楼外楼, 灵隐寺]", titles.toString());

        // 导航 on 灵隐寺: the route starts at 楼外楼.
        timeline.getAdapter().getView(last, null, timeline).findViewById(R.id.btn_navigation).performClick();
        // Navigating from a row sends the previous place's coordinates as aboveLat and aboveLng
        // along with the place itself, so the route starts there rather than at the device.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("30.242000", map.getStringExtra("lat"));
        assertEquals("30.253500", map.getStringExtra("aboveLat"));
        assertEquals("120.143000", map.getStringExtra("aboveLng"));

        // A click on the row itself, rather than on its 导航 button, opens the place's info screen.
        timeline.performItemClick(null, last, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        ScenicSpotInfoActivity spot = Robolectric.buildActivity(ScenicSpotInfoActivity.class, info).setup().get();
        // The info screen is checked by the texts it shows: the place's name and the title of its
        // description.
        assertTrue(StartApp.texts(spot.getWindow().getDecorView()).containsAll(Arrays.asList("灵隐寺", "飞来峰与灵隐寺")));
    }

    @Test
    public void transitFromThePlaceBeforeShowsItsRoute() throws Exception {
        // As 导航 on 灵隐寺 of the itinerary product opens it: from 楼外楼, the place before.
        Intent intent = new Intent(app, LocationActivity.class).putExtra("lat", "30.242000").putExtra("lng", "120.101000")
                .putExtra("title", "导航").putExtra("has_bottom", false)
                .putExtra("aboveLat", "30.253500").putExtra("aboveLng", "120.143000");
        // aboveLat and aboveLng make the previous place the start of the route instead of the
        // device position.
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        // Waits for the latest dialog to close before acting, and waits the same way again after
        // the switch to transit.
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.rb_transit).performClick();
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.btn_line).performClick();
        // From 30.2535, 120.143 to 30.242, 120.101: about 1.28 km and 4.04 km apart on the two
        // axes, so √(1.28² + 4.04²) ≈ 4.24, shown as 4.2.
        assertEquals("1. 在广州市乘坐公交沿直线4.2公里到达终点\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSkuDialogBooksItsOwnSku() throws Exception {
        Intent intent = new Intent(app, PreferenceItineraryDetailActivity.class).putExtra("productId", 1014L);
        PreferenceItineraryDetailActivity activity = Robolectric.buildActivity(PreferenceItineraryDetailActivity.class, intent).setup().get();
        ListView skus = activity.findViewById(R.id.lv_sku);
        // The product has two skus, and polling ends when both are listed.
        StandIn.waitFor(() -> skus.getAdapter().getCount() == 2);

        // 详情 of 灵隐寺门票, the second sku, then 预订 in its dialog.
        skus.getAdapter().getView(1, null, skus).findViewById(R.id.tv_sku_detail).performClick();
        // The dialog that 详情 opens has its own booking button, which books the sku it describes,
        // 2114, not the first sku.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_booking).performClick();
        assertEquals(2114, shadowOf(activity).getNextStartedActivity().getLongExtra("sku_id", 0));
    }

    @Test
    public void aDatePickedInTheCalendarIsTheDateBooked() throws Exception {
        Intent intent = new Intent(app, PreferenceItineraryDetailActivity.class).putExtra("productId", 1014L);
        PreferenceItineraryDetailActivity activity = Robolectric.buildActivity(PreferenceItineraryDetailActivity.class, intent).setup().get();
        ListView skus = activity.findViewById(R.id.lv_sku);
        StandIn.waitFor(() -> skus.getAdapter().getCount() == 2);

        // 更多日期: the calendar gives a day three weeks on; 预订 on the first sku books that day.
        activity.findViewById(R.id.ll_choice).performClick();
        // The calendar is started for a result, and its Intent is needed to hand the reply back.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        String picked = LocalDate.now().plusDays(21).toString();
        // Hands back the calendar's reply: RESULT_OK with select_date as an ISO date string.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_date", picked));
        skus.getAdapter().getView(0, null, skus).findViewById(R.id.btn_sku_book).performClick();
        // The picked day, not a default, travels to the order screen.
        assertEquals(picked, shadowOf(activity).getNextStartedActivity().getStringExtra("select_date"));
    }

    @Test
    public void selfDriveFavouriteTogglesOnAndOff() throws Exception {
        // Both a session and a member are set before the favourite is tapped; tearDown clears the
        // member afterwards.
        ApplicationWeekend.setSessionId(app, "sess-zhangsan-0001");
        ApplicationWeekend.setMemberInfo(JsonHelper.fromJson("{\"id\":1}", MemberInfoMode.class));
        Intent intent = new Intent(app, DrivingSelfDetailActivity.class).putExtra("productId", 1010L);
        DrivingSelfDetailActivity activity = Robolectric.buildActivity(DrivingSelfDetailActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(activity, R.id.tv_product_name).length() > 0);
        // 418 is the product's favor_count before any tap.
        assertEquals("418", text(activity, R.id.tv_praise));

        activity.findViewById(R.id.ll_favorite).performClick();
        // One tap adds one, from 418 to 419, both on screen and in the server's favor_count
        // checked below.
        StandIn.waitFor(() -> "419".equals(text(activity, R.id.tv_praise)));
        // The icon string switches to its selected form, and back again on the second tap.
        assertEquals(app.getString(R.string.ico_favorites_sel), text(activity, R.id.mtv_praise));
        assertEquals(419, product(1010).get("favor_count").getAsInt());

        // The second tap removes the favourite, taking the count from 419 back to 418.
        activity.findViewById(R.id.ll_favorite).performClick();
        StandIn.waitFor(() -> "418".equals(text(activity, R.id.tv_praise)));
        assertEquals(app.getString(R.string.ico_favorites), text(activity, R.id.mtv_praise));
    }

    @Test
    public void selfDriveRoutesPageOnAtTheEndOfTheList() throws Exception {
        // Eleven self-drive routes: one more than a page.
        for (int i = 1; i <= 10; i++) {
            // Makes ten copies of product 1104, the one self-drive route, with ids 1201 to 1210,
            // so the server holds eleven before the screen loads; deepCopy leaves the original
            // record unchanged when the id is overwritten.
            JsonObject copy = product(1104).deepCopy();
            copy.addProperty("id", 1200 + i);
            server.data().getAsJsonArray("products").add(copy);
        }
        DrivingActivityActivity activity = Robolectric.buildActivity(DrivingActivityActivity.class).setup().get();
        ListView list = ((MPullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        // The first page stops at ten routes, one short of all eleven.
        StandIn.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 10);

        // Drives the list's scroll listener by hand: onScroll reports every row as visible, then
        // the idle state lets the listener fetch the next page.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page two brings in the eleventh route.
        StandIn.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 11);
    }

    @Test
    public void theEditorShowsEachDistanceOnItsOwnSlot() throws Exception {
        CustomizationEditActivity edit = openFirstResult(search());
        ListView rows = edit.findViewById(R.id.lv_travel_items);
        List<String> distances = new ArrayList<>();
        // Polls because the distances are filled in after the itinerary loads, and each poll
        // rebuilds every row from scratch.
        StandIn.waitFor(() -> {
            distances.clear();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                TextView distance = row.findViewById(R.id.tv_distance);
                // Rows without a distance view, or with ll_distance hidden, are skipped.
                if (distance != null && row.findViewById(R.id.ll_distance).getVisibility() == View.VISIBLE) {
                    distances.add(distance.getText().toString());
                }
            }
            // Six places give five gaps. Times are at 40 km/h: 8.52 km takes about 12.8 minutes
            // and is shown as 12, and 474 m takes about 42.7 seconds and is shown as 43.
            return distances.size() == 5;
        });
        // 陈家祠, 广州酒家, 广州塔, 白天鹅宾馆; the next day 越秀公园, 点都德: straight lines at 40 km/h.
        assertEquals("[两地距离474米(驾车约43秒), 两地距离8.52公里(驾车约12分钟), 两地距离8.44公里(驾车约12分钟), "
                + "两地距离4.64公里(驾车约6分钟), 两地距离1.71公里(驾车约2分钟)]", distances.toString());
    }

    @Test
    public void theHotelPickerSearchesWithinTheChosenDistance() throws Exception {
        // 漓江山水一日游, 240-400 km away; its hotel first, then the picker again from that hotel.
        CustomizationEditActivity edit = openFirstResult(search(LocalDate.now().plusDays(1), "240-400"));
        // The editor opened from the 240-400 km search holds the Guilin itinerary, and its hotel
        // picker is opened first to choose the inn.
        edit.findViewById(R.id.ll_room_type).performClick();
        Intent roomIntent = shadowOf(edit).getNextStartedActivity();
        RoomTypeActivity rooms = Robolectric.buildActivity(RoomTypeActivity.class, roomIntent).setup().get();
        ListView list = ((PullToRefreshListView) rooms.findViewById(R.id.prl)).getRefreshableView();
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Finds the inn by title among the data rows; titles skips the headers, so the header
        // count is added back to get the adapter position.
        list.getAdapter().getView(list.getHeaderViewsCount() + titles(list).indexOf("阳朔西街精品客栈"), null, list).findViewById(R.id.tv_select).performClick();
        shadowOf(edit).receiveResult(roomIntent, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        StandIn.waitFor(() -> text(edit, R.id.activity_customization_edit_tv_hotel_name).length() > 0);

        // Opened again after the inn is chosen, the picker searches from that inn.
        edit.findViewById(R.id.ll_room_type).performClick();
        RoomTypeActivity again = Robolectric.buildActivity(RoomTypeActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        ListView near = ((PullToRefreshListView) again.findViewById(R.id.prl)).getRefreshableView();
        StandIn.waitFor(() -> near.getAdapter().getCount() > near.getHeaderViewsCount());
        // Only the two Guangzhou hotels fall in the 240-400 km band from the inn, so the inn
        // itself, at 0 km, is not listed.
        assertEquals("[白天鹅宾馆, 花园酒店]", titles(near).toString());
    }

    @Test
    public void tappingAMarkerBringsItsRowToTheTopOfTheList() throws Exception {
        // A finger on the map puts the screen in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The hotel picker as the editor opens it with no hotel chosen yet.
        Intent intent = new Intent(app, RoomTypeActivity.class).putExtra("distance", "0-80").putExtra("base_type", "hotel");
        // Built with only a distance band and base_type, as the editor sends them before any hotel
        // is chosen.
        RoomTypeActivity rooms = Robolectric.buildActivity(RoomTypeActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) rooms.findViewById(R.id.prl)).getRefreshableView();
        StandIn.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());

        // The marker of 花园酒店, the second hotel.
        ((MapView) rooms.findViewById(R.id.bmapView)).getMap().tap(new LatLng(23.1404, 113.2818));
        // Tapping the second hotel's marker scrolls the list toward its row, and polling ends once
        // the list has left the top.
        StandIn.waitFor(() -> list.getFirstVisiblePosition() > 0);
        // The hotel now at the top must be the one whose marker was tapped.
        assertEquals("花园酒店", titles(list).get(list.getFirstVisiblePosition()));
    }

    @Test
    public void tappingASpotMarkerAfterSwipingToFoodScrollsTheSpotListNotTheFoodList() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // As the editor opens it to replace 陈家祠.
        Intent intent = new Intent(app, ScenicSpotChangeActivity.class).putExtra("lat", 23.1262).putExtra("lng", 113.2453)
                .putExtra("distance", "0-10").putExtra("theme", "ticket").putExtra("title", "陈家祠");
        // lat and lng are the replaced place's coordinates, passed as doubles rather than the
        // strings LocationActivity takes.
        ScenicSpotChangeActivity change = Robolectric.buildActivity(ScenicSpotChangeActivity.class, intent).setup().get();
        ViewPager pager = change.findViewById(R.id.viewpager);
        // Page 0 of the pager holds the spot list and page 1 the food list; each is a
        // PullToRefreshListView found under lv_scenic_spot.
        ListView spots = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.lv_scenic_spot)).getRefreshableView();
        StandIn.waitFor(() -> spots.getAdapter().getCount() > spots.getHeaderViewsCount());

        // A swipe to the food page leaves the spot markers on the map.
        pager.setCurrentItem(1);
        ((MapView) change.findViewById(R.id.bmapView)).getMap().tap(new LatLng(23.1397, 113.2708));
        ListView food = ((PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.lv_scenic_spot)).getRefreshableView();
        // Waits for either list to move, so the asserts below can tell which one scrolled.
        StandIn.waitFor(() -> spots.getFirstVisiblePosition() > 0 || food.getFirstVisiblePosition() > 0);
        assertTrue(spots.getFirstVisiblePosition() > 0);
        // The food list stays at the top, even though its page is the current one.
        assertEquals(0, food.getFirstVisiblePosition());
    }

    private JsonObject product(long id) {
        // Returns the first record in the server's products array with this id, or null if there
        // is none.
        for (JsonElement e : server.data().getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The text of the last toast (ToastUtils shows it in a view of its own). */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet; the text is read from tvTextToast in the toast's
        // own view, not from a plain Toast message.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Starts past the headers and casts each remaining row to TravelItinerary.Item, so it only
        // suits lists whose data rows are all places; an index into the result is a data index,
        // not an adapter position.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            titles.add(((TravelItinerary.Item) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static ListView firstListView(View view) {
        // Searches depth-first, and a ListView counts only once it has an adapter, so this returns
        // null while the pager's pages are still empty and waitFor polls again.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = firstListView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
