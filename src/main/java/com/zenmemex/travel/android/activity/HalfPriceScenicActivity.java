/*
 * Shows a banner header above two swipeable HalfScenicListView pages, the first set up with
 * "ticket" and the second with "hotel", inside a ScrollableLayout. The tabs, ViewPager and
 * underline indicator are kept in step. A tab click moves the pager, and a page change moves the
 * tab highlight and tells the ScrollableLayout which page is the current scroll container. The
 * activity registers on the default Bus in onCreate and unregisters in onDestroy. In between, each
 * SecnicEvent updates the city label and the city held by both lists. The banner opens a rules
 * screen filled from string resources, and the city label opens the city picker with the current
 * city.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.HalfScenicListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ScrollableLayout;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BusEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 半价景区
 * 
 */
public class HalfPriceScenicActivity extends DetailActivity {

	private ScrollableLayout scrollLayout;
	/**
	 * The tab index matches both the pager page and the position in scenicViews.
	 */
	private MyTextView[] tabs = new MyTextView[2];
	private ScenicPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * This starts at 0 and changes only in onPageSelected, which uses it to clear the old tab's
	 * highlight.
	 */
	private int selectedIndex;
	private MyTextView cityText;
	private String cityName;

	private List<HalfScenicListView> scenicViews = new ArrayList<HalfScenicListView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_half_scenic);
		Bus.getDefault().register(this);	
		initView();
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void initView() {
		setTitle("十大景区");
		scrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
		View headerView = findViewById(R.id.layout_header);

		// Computes a size from the screen width and the figures 720 and 134. Only its second
		// element is used, as the banner height.
		int[] size = CommonUtils.computeScaledSize(CommonUtils.screenWidth,
				CommonUtils.screenWidth, 720, 134);
		ImageView bannerImage = (ImageView) headerView
				.findViewById(R.id.iv_banner);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
		params.height = size[1];
		bannerImage.setLayoutParams(params);
		bannerImage.setImageResource(R.drawable.vip_sdjq);
		ClickListener clickListener = new ClickListener();
		bannerImage.setOnClickListener(clickListener);
		cityText = (MyTextView) headerView.findViewById(R.id.tv_city);
		setRightDrawable(R.string.ico_arrows_right, cityText, 14, R.color.black);
		cityText.setOnClickListener(clickListener);

		// If no city name is stored, the label keeps the text from the layout.
		cityName = (String) PreferenceUtils.getPreference(context, "city_name");
		if (!StringUtils.isEmpty(cityName)) {
			cityText.setText(cityName);
		}
		int type = getIntent().getIntExtra("type", 1);// 0 酒店 1景区

		HalfScenicListView ticketView = new HalfScenicListView(this);
		HalfScenicListView hotelView = new HalfScenicListView(this);

		scenicViews.add(ticketView);
		scenicViews.add(hotelView);
		pagerAdapter = new ScenicPagerAdapter(scenicViews);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(pagerAdapter);

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
		indicator.setViewPager(viewPager);
		indicator.setFades(false);

		int[] tabIds = new int[] { R.id.tv1, R.id.tv2 };
		for (int j = 0; j < tabs.length; j++) {
			tabs[j] = (MyTextView) findViewById(tabIds[j]);
			tabs[j].setOnClickListener(tabClickListener);
		}

		// The lists are set up after the pager and tabs are wired, and both share the activity's
		// image loader options.
		ticketView.init(ImageLoader.getInstance(),options,"ticket");
		hotelView.init(ImageLoader.getInstance(), options,"hotel");

		// Type 0 opens on page 1, the list set up with "hotel". Any other value, including the
		// default 1, stays on page 0. The tab highlight and the scroll container are set here to
		// match the opening page.
		if (type == 0) {
			tabs[1].setSelected(true);
			viewPager.setCurrentItem(1, false);
			scrollLayout.getHelper().setCurrentScrollableContainer(scenicViews.get(1));
		} else {
			tabs[0].setSelected(true);
			scrollLayout.getHelper().setCurrentScrollableContainer(scenicViews.get(0));
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// This clears the previous tab's highlight and marks the new one. It also points the
			// ScrollableLayout at the visible list, so scrolling is handed to the page on screen.
			tabs[selectedIndex].setSelected(false);
			selectedIndex = position;
			tabs[position].setSelected(true);
			if (tabs[position].hasRedPoint()) {
				tabs[position].setRedPoint(false);
			}
			scrollLayout.getHelper().setCurrentScrollableContainer(scenicViews.get(position));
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
			// Jumps without animation. The resulting onPageSelected call updates the tab
			// highlight.
			switch (v.getId()) {
			case R.id.tv1:
				viewPager.setCurrentItem(0, false);
				break;

			case R.id.tv2:
				viewPager.setCurrentItem(1, false);
				break;

			default:
				break;
			}
		}
	};

	class ScenicPagerAdapter extends PagerAdapter {

		private List<HalfScenicListView> views;

		public ScenicPagerAdapter(List<HalfScenicListView> views) {
			this.views = views;
		}

		/**
		 * The two page views are fixed and reused. instantiateItem returns the view itself, so
		 * isViewFromObject can compare by identity.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves both the banner and the city label, and it tells them apart by
			// view id.
			switch (v.getId()) {
			case R.id.iv_banner:
				Intent intent = new Intent(context, GuiZeActivity.class);
				Resources resources = context.getResources();
				intent.putExtra("title",
						resources.getString(R.string.senice_half_title));
				intent.putExtra("head",
						resources.getString(R.string.senice_half_head));
				intent.putExtra("content",
						resources.getString(R.string.senice_half_content));
				startActivity(intent);
				break;

			case R.id.tv_city:
				Intent cityIntent = new Intent(context,
						VipSelectCityActivity.class);
				cityIntent.putExtra("selectedCity", cityName);
				startActivity(cityIntent);
				break;
			}

		}

	}

	/**
	 * The stored cityName is updated as well, so the next time the city picker opens it receives
	 * the new city.
	 */
	@BusReceiver
	public void onSecnicEvent(BusEvent.SecnicEvent event) {
		cityName = event.getCityName();
		cityText.setText(cityName);
		for (HalfScenicListView view : scenicViews) {
			view.setCityName(cityName);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.getDefault().unregister(this);
	}
}
