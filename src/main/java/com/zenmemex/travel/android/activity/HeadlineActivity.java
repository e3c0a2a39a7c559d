/*
 * Shows a headline screen with four channel pages. Each page is a HeadlineListView in a ViewPager
 * under a tab row and an underline indicator. The list at each index gets the channel id at the
 * same index in channelIds. A tab click jumps the pager to its page. A page change moves the tab
 * highlight and clears that tab's red point.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条
 *
 */
public class HeadlineActivity extends DetailActivity {

	private ViewPager viewPager;
	private UnderlinePageIndicator indicator;
	private int selectedIndex;

	private List<View> pages = new ArrayList<View>();
	private PagerViewAdapter adapter;
	/**
	 * The lists, tabs and channelIds arrays and the tab id array all hold four entries. The setup
	 * loop indexes all of them by the same position, so they must stay the same length.
	 */
	private HeadlineListView[] lists = new HeadlineListView[4];
	private MyTextView[] tabs = new MyTextView[4];

	// "推荐", "游记", "心情", "旅知"
	String[] channelIds = { "ALL", "3100000", "5820000", "5830000" };
	private String[] channelTitles = new String[] { "推荐", "游记", "心情", "旅知" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headline);
		initView();
	}

	private void initView() {
		replaceTop(R.layout.view_headline_top);
		setLeftButtonColor(R.color.black);

		lists[0] = new HeadlineListView(this);
		lists[1] = new HeadlineListView(this);
		lists[2] = new HeadlineListView(this);
		lists[3] = new HeadlineListView(this);

		pages.add(lists[0]);
		pages.add(lists[1]);
		pages.add(lists[2]);
		pages.add(lists[3]);

		adapter = new PagerViewAdapter(pages);

		viewPager = (ViewPager) findViewById(R.id.activity_headline_viewpager);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(adapter);

		indicator = (UnderlinePageIndicator) findViewById(R.id.activity_headline_vp_indicator);
		indicator.setViewPager(viewPager);
		indicator.setFades(false);

		int[] tabIds = new int[] { R.id.activity_headline_tv_1,
				R.id.activity_headline_tv_2, R.id.activity_headline_tv_3,
				R.id.activity_headline_tv_4 };
		for (int j = 0; j < tabs.length; j++) {
			tabs[j] = (MyTextView) findViewById(tabIds[j]);
			tabs[j].setOnClickListener(tabClickListener);

			// Tab j, page j and channel j share one index. For example, the second tab shows the
			// list set to "3100000".
			lists[j].setChannelId(channelIds[j]);
		}

		// The pager opens on page 0 without an onPageSelected call, so tab 0 is marked here.
		tabs[0].setSelected(true);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// selectedIndex starts at 0, which matches the tab marked in initView, so the first
			// page change clears the right highlight.
			tabs[selectedIndex].setSelected(false);
			selectedIndex = position;
			tabs[position].setSelected(true);
			if (tabs[position].hasRedPoint()) {
				tabs[position].setRedPoint(false);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab id maps to its page index. Because the jump is not animated, no
			// intermediate page is selected on the way.
			switch (v.getId()) {
			case R.id.activity_headline_tv_1:
				viewPager.setCurrentItem(0, false);
				break;

			case R.id.activity_headline_tv_2:
				viewPager.setCurrentItem(1, false);
				break;

			case R.id.activity_headline_tv_3:
				viewPager.setCurrentItem(2, false);
				break;

			case R.id.activity_headline_tv_4:
				viewPager.setCurrentItem(3, false);
				break;

			default:
				break;
			}
		}
	};

}
