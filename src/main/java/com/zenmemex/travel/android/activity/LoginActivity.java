/*
 * Hosts a two-page login screen: a ViewPager holds the quick (SMS code) login page at position 0
 * and the account/password page at position 1, both built as custom views in initViews. Tab header
 * clicks and swipes both end up in the pager, and onPageSelected moves the title highlight and
 * resets the page that just came into view. The right header button opens registration, and
 * onDestroy calls release() on the quick page before the activity is torn down.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员登录
 */
public class LoginActivity extends DetailActivity {
    /**
     * 两个Tab的标题
     */
    private MyTextView[] tabTitles = new MyTextView[2];
    /**
     * TAB分页内容界面
     */
    private ViewPager pager;
    private PagerViewAdapter pagerAdapter;

    /**
     * 当前选定的Tab序号
     */
    private int selectedIndex;

    /**
     * 两个分页的View
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Typed references to the same two views held in pageViews; index order must match pager
     * positions and title indices, since onPageSelected indexes this array by position and
     * onDestroy casts index 0.
     */
    private View[] pages = new View[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_and_pager);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        /**
         * 设置头部按钮
         */
        setTitle(R.string.text_member_login);
        // The same tabClickListener handles the header button and both tab rows, told apart by
        // view id.
        setRight1Button(true);
        setRight1Button("注册");
        setRight1ButtonColor(R.color.icon);
        setRight1Button(tabClickListener);

        // The quick page must stay at index 0: onDestroy casts pages[0] to LoginByQuick and would
        // throw if the order changed.
        pages[0] = new LoginByQuick(this);
        pages[1] = new LoginByMember(this);

        /**
         * 创建滑动区域
         */
        pageViews.add(pages[0]);
        pageViews.add(pages[1]);

        pagerAdapter = new PagerViewAdapter(pageViews);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
        indicator.setBackgroundColor(getResources().getColor(R.color.content_input_hint));
        // The underline follows the pager's scroll position, so it moves on swipes and tab clicks
        // alike.
        indicator.setViewPager(pager);
        indicator.setFades(false);

        ((TextView) findViewById(R.id.tv1)).setText("手机号登录");
        ((TextView) findViewById(R.id.tv2)).setText("账号登录");
        findViewById(R.id.rl_tab1).setOnClickListener(tabClickListener);
        findViewById(R.id.rl_tab2).setOnClickListener(tabClickListener);

        // tv1 and tv2 map to pager positions 0 and 1, the same indices that onPageSelected uses
        // into tabTitles.
        int[] titleResIds = {R.id.tv1, R.id.tv2};
        for (int i = 0; i < tabTitles.length; i++) {
            tabTitles[i] = (MyTextView) findViewById(titleResIds[i]);
        }
        // selectedIndex starts at 0, matching the pager's first page, so the first title is
        // highlighted at start.
        tabTitles[selectedIndex].setSelected(true);
        // The shared layout has four tab slots; only the first two are used here.
        findViewById(R.id.rl_tab3).setVisibility(View.GONE);
        findViewById(R.id.rl_tab4).setVisibility(View.GONE);
    }

    /**
     * 头部TAB按钮点击事件
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_tab1: {
                    // Jumps without animation; when the page actually changes, onPageSelected
                    // still runs and updates the highlight and page state.
                    pager.setCurrentItem(0, false);
                    break;
                }
                case R.id.rl_tab2: {
                    pager.setCurrentItem(1, false);
                    break;
                }
                // Reached through setRight1Button(tabClickListener), which wires the header button
                // to this listener.
                case R.id.btn_right1: { //注册
                    Intent mIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(mIntent);

                    break;
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Clears the old title before updating selectedIndex so exactly one title stays
            // highlighted.
            tabTitles[selectedIndex].setSelected(false);
            selectedIndex = position;
            tabTitles[position].setSelected(true);

            // Each time a page is shown it is reset, clearing inputs, captcha, messages and the
            // partner list from earlier attempts.
            if (pages[position] instanceof LoginByMember) { //会员登录
                ((LoginByMember) pages[position]).reset();
            } else if (pages[position] instanceof LoginByQuick) { //快速登录
                ((LoginByQuick) pages[position]).reset();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Only the quick page has a release step; the member page needs none.
        LoginByQuick quickPage = (LoginByQuick) pages[0];
        quickPage.release();

        super.onDestroy();
    }
}
