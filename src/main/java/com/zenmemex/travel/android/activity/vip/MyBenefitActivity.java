/*
 * Shows the member's benefit orders in four swipeable pages, one MyBenefitListView per status
 * filter, under a row of tab text views. statusFilters, tabTitles, listViews, tabViews and the tab
 * id array are parallel by index, so tab i, page i and filter i belong together. Tab taps move the
 * ViewPager, and the page listener moves the selected state and clears the tab's red point.
 * Results with RESULT_OK refresh some or all of the lists, and onDestroy releases each list.
 */
package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.OrderListView;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyBenefitActivity extends DetailActivity {
    private PagerViewAdapter adapter;
    private ViewPager viewPager;
    private UnderlinePageIndicator indicator;
    private List<View> pages = new ArrayList<View>();
    /**
     * Starts at 0 to match tabViews[0] being selected in initViews; onPageSelected uses it to
     * unselect the previous tab.
     */
    private int currentPage;
    private MyBenefitListView[] listViews = new MyBenefitListView[4];
    private MyTextView[] tabViews = new MyTextView[4];

    //支持如下筛选项 ： 所有、已受理订单、待出游订单、已取消订单
    String[] statusFilters = {"","0","50","-50"};
    /**
     * Titles passed to each list's init; their order must match statusFilters and the tab ids tv1
     * to tv4.
     */
    private String[] tabTitles = {"全部订单", "已受理订单", "待出游订单", "已取消订单"};

    private String[] tabKeys = {"my_order_list_all", "my_order_list_unused", "my_order_list_unpaid", "my_order_list_refund"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_benefit);

        initViews();
    }

    private void initViews() {
        setTitle("我的权益订单");

        listViews[0] = new MyBenefitListView(this);
        listViews[1] = new MyBenefitListView(this);
        listViews[2] = new MyBenefitListView(this);
        listViews[3] = new MyBenefitListView(this);
        pages.add(listViews[0]);
        pages.add(listViews[1]);
        pages.add(listViews[2]);
        pages.add(listViews[3]);
        adapter = new PagerViewAdapter(pages);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);

        indicator=(UnderlinePageIndicator) findViewById(R.id.vp_indicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);

        int[] tvIds = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4 };
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (MyTextView) findViewById(tvIds[i]);
            tabViews[i].setOnClickListener(tabClickListener);
            // Each list is set up with the filter and title at its own index, so page 2 gets
            // filter "50".
            listViews[i].init(statusFilters[i], null, tabTitles[i]);
        }

        tabViews[0].setSelected(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every list is released when the screen is destroyed.
        for (MyBenefitListView listView : listViews) {
            listView.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 100 refreshes only the first two pages: the unfiltered list and the "0"
                // filter.
                case 100: // 刷新订单列表
                    ((MyBenefitListView)pages.get(0)).refresh();
                    ((MyBenefitListView)pages.get(1)).refresh();
                    break;
                // Code 301 refreshes every page and then falls through to default, which does
                // nothing.
                case 301: // 刷新所有订单列表
                    for (int i = 0; i < pages.size(); i++) {
                        ((MyBenefitListView)pages.get(i)).refresh();
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Field initialisers create both listeners before onCreate, so initViews can register them.
     * setCurrentItem(..., false) jumps straight to the page without the scroll animation, and the
     * page listener then updates the tabs.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv1:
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

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The old tab is unselected before the new position is stored, so only one tab stays
            // selected.
            tabViews[currentPage].setSelected(false);
            currentPage = position;
            tabViews[currentPage].setSelected(true);

            // Opening a page clears its tab's red point.
            if(tabViews[position].hasRedPoint()){
                tabViews[position].setRedPoint(false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
