/*
 * Shows a member's orders as four swipeable OrderListView pages under four tabs, with an underline
 * indicator tied to the pager. Each page and tab is set up with the status code, title and cache
 * key at the same index of parallel arrays, and all pages share one TradeDao. Tab clicks move the
 * pager, and page changes move the tab highlight and clear that tab's red point, so the selected
 * tab always follows the pager. Pages are released on destroy, and a successful result for request
 * 100 reloads the first two pages.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.TradeDao;

import java.util.ArrayList;
import java.util.List;

public class MemberOrderNewActivity extends ShareDetailActivity {
    /* menggunakan MyTextView */
    private MyTextView[] tabViews = new MyTextView[4];
    /* menggunakan OrderListView */
    private OrderListView[] orderListViews = new OrderListView[4];
    private ViewPager viewPager;
    private UnderlinePageIndicator indicator;
    private PagerViewAdapter pagerAdapter;
    private List<View> pageViews = new ArrayList<>();
    private TradeDao orderStore;
    private DataVersionDao redPointStore;
    /**
     * Index of the highlighted tab; it starts at 0 to match the tab selected at the end of
     * initViews, and onPageSelected uses it to unhighlight the previous tab.
     */
    private int selectedIndex;
    /**
     * Index i of these three arrays belongs to tab i and page i, so all must keep four entries in
     * the same order; the empty code at index 0 belongs to the "all orders" page.
     */
    String[] statusCodes = new String[]{"", "2", "1", "3"};
    private String[] tabTitles = new String[]{"订单","待出行订单","待付款订单","退款单"};
    private String[] cacheKeys = new String[]{"my_order_list_all","my_order_list_unused","my_order_list_unpaid","my_order_list_refund"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_and_pager);
        // Must exist before initViews, whose tab loop asks it for new versions.
        redPointStore = new DataVersionDao(this);
        initViews();
    }

    private void initViews() {
        setTitle("我的订单");
        // halaman daftar pesanan
        orderListViews[0] = new OrderListView(this);
        orderListViews[1] = new OrderListView(this);
        orderListViews[2] = new OrderListView(this);
        orderListViews[3] = new OrderListView(this);
        pageViews.add(orderListViews[0]);
        pageViews.add(orderListViews[1]);
        pageViews.add(orderListViews[2]);
        pageViews.add(orderListViews[3]);
        // pagerAdapter
        pagerAdapter = new PagerViewAdapter(pageViews);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        // indikator
        indicator = findViewById(R.id.vp_indicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        // data base
        orderStore = new TradeDao(this);
        // tab
        int[] indices = new int[]{R.id.tv1,R.id.tv2,R.id.tv3,R.id.tv4};
        /* lihat isi tabViews disini terdapat 4 isi yang nilai nya tv1,tv2,tv3 dan tv4*/
        for (int i = 0; i < tabViews.length; i++){
            // The order of indices maps tab i to page i and must match the id switch in
            // tabClickListener.
            tabViews[i] = findViewById(indices[i]);
            // Because of the i > 0 check, the first tab never shows a red point, even when its key
            // has a new version.
            if (redPointStore.hasNewVersion(cacheKeys[i]) && i > 0) {
                tabViews[i].setRedPoint(true);
            }
            tabViews[i].setOnClickListener(tabClickListener);
            orderListViews[i].setup(statusCodes[i], orderStore, tabTitles[i]);
        }
        // Set by hand because the pager fires no page-selected event for the page it starts on.
        tabViews[0].setSelected(true);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv1:
                    // false jumps without a smooth scroll; the jump then fires onPageSelected,
                    // which updates the tab highlight.
                    viewPager.setCurrentItem(0, false);
                    break;
                case R.id.tv2:
                    viewPager.setCurrentItem(1, false);
                    break;
                case R.id.tv3:
                    viewPager.setCurrentItem(2, false);
                    break;
                case R.id.tv4:
                    viewPager.setCurrentItem(3, false);
                    break;
            }
        }
    };

    /**
     * Reruns setup on all four pages with the same arguments used at creation.
     */
    public void refreshLists(){
        for (int i = 0; i < tabViews.length; i++) {
            orderListViews[i].setup(statusCodes[i], orderStore, tabTitles[i]);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The old tab is unhighlighted before selectedIndex is overwritten; swapping the two
            // steps would leave two tabs highlighted.
            tabViews[selectedIndex].setSelected(false);
            selectedIndex = position;
            tabViews[position].setSelected(true);
            // Only the tab view's red point is cleared here; redPointStore is not updated.
            if (tabViews[position].hasRedPoint()){
                tabViews[position].setRedPoint(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every page is released, since each one was built with this activity.
        for (OrderListView orderListView : orderListViews) {
            orderListView.release();
        }
    }

    /**
     * Menangani hasil dari aktivitas yang dipanggil; jika berhasil, dua daftar pesanan pertama dimuat ulang.
     * @param requestCode isi request saat memulai aktivitas
     * @param resultCode isi result dari aktivitas
     * @param data data yang dikembalikan
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pageViews holds the same objects as orderListViews, so this reloads only the all-orders
        // page and the status "2" page.
        if (resultCode ==RESULT_OK && requestCode ==100) {
            ((OrderListView) pageViews.get(0)).refresh();
            ((OrderListView) pageViews.get(1)).refresh();
        }
    }
}
