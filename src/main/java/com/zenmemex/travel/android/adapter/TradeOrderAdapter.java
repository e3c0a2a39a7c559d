/*
 * Builds one ViewPager page per order list. Each page is a FrameLayout holding a pull-up
 * PullToRefreshListView over a TradeListAdapter, with a centred empty-state text on top of it.
 * Every page and list is created once in the constructor and kept. instantiateItem and destroyItem
 * only attach and detach those pages, so each list keeps its adapter and scroll position. The
 * screen reaches the lists through getListAdapters and getListViews, whose indexes match the tab
 * positions. One loadListener and one itemListener serve every page, so they must tell the pages
 * apart themselves.
 */
package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.vo.TradeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员订单(MemberOrderActivity)的页签: 每个订单状态一页, 一个可上拉加载更多的订单列表。
 * 上拉交给 loadListener, 点订单交给 itemListener; 没有订单时显示 "暂无" 加页签名。
 */
public class TradeOrderAdapter extends PagerAdapter {

    /**
     * These three lists run in parallel: index i in each belongs to page i.
     */
    private final List<TradeListAdapter> listAdapters = new ArrayList<TradeListAdapter>();
    private final List<PullToRefreshListView> listViews = new ArrayList<PullToRefreshListView>();
    /** 每页: 订单列表和叠在上面的空列表提示 */
    private final List<View> pages = new ArrayList<View>();
    /**
     * May be shorter than tradeLists. Missing entries fall back to "订单" in the empty text and to
     * "" as the page title.
     */
    private final String[] titles;

    public TradeOrderAdapter(Activity activity, List<List<TradeResult>> tradeLists,
                             PullToRefreshBase.OnRefreshListener2<ListView> loadListener, String[] titles,
                             AdapterView.OnItemClickListener itemListener) {
        this.titles = titles;
        // The page count comes from tradeLists, not from titles.
        for (int i = 0; i < tradeLists.size(); i++) {
            TradeListAdapter listAdapter = new TradeListAdapter(activity, tradeLists.get(i));
            PullToRefreshListView listView = new PullToRefreshListView(activity);
            // Only the pull at the bottom is enabled, which serves as load-more. There is no
            // pull-down refresh.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.setAdapter(listAdapter);
            listView.setOnRefreshListener(loadListener);
            listView.setOnItemClickListener(itemListener);
            TextView emptyView = new TextView(activity);
            // With titles {"待付款"} and two lists, page 0 reads "暂无待付款" and page 1 reads "暂无订单".
            emptyView.setText("暂无" + (i < titles.length ? titles[i] : "订单"));
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(activity.getResources().getColor(R.color.old_text_gray));
            // The view starts hidden; once it is the list's empty view, the list shows it while
            // its adapter has no rows.
            emptyView.setVisibility(View.GONE);
            listView.setEmptyView(emptyView);
            // Both children match the page size, so the empty text sits over the same area as the
            // list.
            FrameLayout page = new FrameLayout(activity);
            page.addView(listView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listAdapters.add(listAdapter);
            listViews.add(listView);
            pages.add(page);
        }
    }

    /** 每页的订单列表的 adapter, 按页签顺序 */
    public List<TradeListAdapter> getListAdapters() {
        return listAdapters;
    }

    /** 每页的订单列表控件, 按页签顺序 */
    public List<PullToRefreshListView> getListViews() {
        return listViews;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.length ? titles[position] : "";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent. The kept page must therefore be removed in destroyItem
        // before the pager instantiates it again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
