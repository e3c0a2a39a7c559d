/*
 * Shows a list of item views in a ViewPager with a row of dot indicators and highlights the dot
 * for the current page. Callers fill the view list first, with addView2, setupLayoutByDrawable or
 * setViewList, then call refresh(). refresh() counts the items, rebuilds the dots, attaches or
 * updates a pager adapter over the same list and returns to page 0. Page changes set currentIndex
 * and post to a private Handler, whose updateFocus() repaints the dots, stamps refreshTime and
 * notifies the change listener. AutoPlayHelper reads currentIndex, totalCount and refreshTime from
 * here.
 */
package com.zenmemex.travel.android.common.mygallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivelor.luc.view.LCountImageView;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description 带有指示效果的图片滚动自定义View
 */
public class MyImageIndicatorView extends RelativeLayout {
    // PagerImageAdapter适配中的View列表
    // 必须按照顺序传进来
    private List<View> viewList = new ArrayList<View>();
    // 图片总数
    private int totalCount = 0;
    // viewpager对象
    private ViewPager viewPager;
    // 指示图标的容器
    private LinearLayout indicatorLayout;
    // PagerImageAdapter对象
    PagerImageAdapter adapter;
    // 消息管理器，用于改变图标焦点
    private Handler handler;
    // page对应的索引角标,外部设置
    private int currentIndex = 0;
    // 指示样式
    private int indicateStyle = 0;// 1：指示容器底部边距为45
    // 监听器通过回调的方式获取滑动到哪个item了，以供外部做相应的操作
    private OnItemChangeListener itemChangeListener;
    // 每个ITEM的点击监听
    private ItemClickCallback itemClickListener;

    // 最后一次刷新的时间，用于外层自动轮播取最后一次刷新时间后的间隔，避免冲突
    private long refreshTime = 0;

    public MyImageIndicatorView(Context context) {
        super(context);
        initView(context);
    }

    public MyImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.image_indicator_layout, this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicater_layout);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // The handler binds to the constructing thread's looper, and focus updates are posted to
        // it, so they run after the posting call returns.
        handler = new IndicatorHandler(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void addView2(View view) {
        // The click index is the list size before the add, so it matches the view's position in
        // the pager only while views are appended in order.
        int idx = viewList.size();
        view.setOnClickListener(new ItemClickListener(idx));
        viewList.add(view);
    }

    public List<View> getViewList() {
        return viewList;
    }

    public void setViewList(List<View> viewList) {
        // A null argument clears the held list in place, and the adapter reads that same list. A
        // non-null list replaces the reference, while an adapter created earlier keeps reading the
        // list it was given.
        if (viewList == null)
            this.viewList.clear();
        else
            this.viewList = viewList;
    }

    /**
     * @描述 方式一：传进来的是Integer数组
     */
    public void setupLayoutByDrawable(Integer[] resIds) {
        if (resIds == null)
            throw new NullPointerException();
        List<Integer> list = Arrays.asList(resIds);
        setupLayoutByDrawable(list);
    }

    /**
     * @描述 方式一：传进来的是Integer List
     */
    public void setupLayoutByDrawable(List<Integer> resIds) {
        if (resIds == null)
            throw new NullPointerException();

        int len = resIds.size();
        // Appends to the existing list rather than replacing it; call refresh() afterwards to show
        // the new pages.
        if (len > 0)
            for (int i = 0; i < len; i++) {
                LCountImageView view = new LCountImageView(this.getContext());
                view.setBackgroundResource(resIds.get(i));
                addView2(view);
            }
    }

    /**
     * @描述 设置当前的选中的索引角标
     * @param index
     * @参数 传进来的索引角标
     */
    public void setCurrentItem(int index) {
        // Only records the index and does not move the pager; refresh() resets it to 0.
        this.currentIndex = index;
    }

    /**
     * @描述 设置指示样式
     * @param type 1：指示容器底部边距为45
     */
    public void setIndicateStyle(int type) {
        this.indicateStyle = type;
    }

    /**
     * @描述 设置item切换的监听
     */
    public void setOnItemChangeListener(OnItemChangeListener listener) {
        // A null listener is rejected, so once a change listener is set it cannot be cleared
        // through this method.
        if (listener == null)
            throw new NullPointerException();
        this.itemChangeListener = listener;
    }

    // item的点击事件
    public void setOnItemClickListener(ItemClickCallback listener) {
        this.itemClickListener = listener;
    }

    /**
     * @描述 刷新
     */
    public void refresh() {
        // 计算总的条目数
        totalCount = viewList.size();
        // 设置指示容器的底部间距
        RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
        // Only style 1 changes the margin; other styles keep whatever bottom margin the layout
        // already has, including 45 from an earlier call.
        if (1 == indicateStyle) {
            llParams.bottomMargin = 45;
        }
        indicatorLayout.setLayoutParams(llParams);
        // 清除之前的所有view
        indicatorLayout.removeAllViews();
        // 为每个条目添加一个指示控件
        for (int i = 0; i < totalCount; i++) {
            LCountImageView iv = new LCountImageView(getContext());
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A margin of 3 dp on each side puts 6 dp between neighbouring dots.
            int pdm = CommonUtils.dpToPx(getContext(), 3.0F);
            lParams.setMargins(pdm, 0, pdm, 0);
            iv.setLayoutParams(lParams);
            indicatorLayout.addView(iv, i);
        }

        // 把消息发给handler更新指示焦点
        handler.sendEmptyMessage(0);
        // The focus message posted above runs after this method returns, when currentIndex is
        // already 0. The dots therefore start on the first page even if the pager fires no
        // page-change callback. The adapter is created once; later refreshes only notify it.
        if (adapter == null) {
            adapter = new PagerImageAdapter(viewList);
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        currentIndex = 0;
        viewPager.setCurrentItem(0, false);
    }

    protected void updateFocus() {
        // AutoPlayHelper reads this timestamp to hold back auto-advance shortly after any focus
        // change.
        refreshTime = System.currentTimeMillis();
        for (int i = 0; i < totalCount; i++) {
            LCountImageView view = (LCountImageView) indicatorLayout.getChildAt(i);
            // The modulo keeps the highlight in range if currentIndex exceeds the count; for
            // example, index 4 with 3 items lights dot 1. With 0 items the loop never runs, so
            // there is no division by zero.
            if (this.currentIndex % totalCount == i) {
                view.setBackgroundResource(R.drawable.image_indicator_focus_1);
            } else {
                view.setBackgroundResource(R.drawable.image_indicator_focus_0);
            }
        }

        if (itemChangeListener != null) {
            // Listener exceptions are printed and swallowed so a failing callback does not stop
            // focus updates. The listener is still called when totalCount is 0.
            try {
                itemChangeListener.onItemChanged(currentIndex, totalCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holds the view weakly so pending messages do not keep a detached view alive. The message
     * code is ignored.
     */
    private static class IndicatorHandler extends Handler {
        private final WeakReference<MyImageIndicatorView> viewRef;

        public IndicatorHandler(MyImageIndicatorView view) {
            viewRef = new WeakReference<MyImageIndicatorView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyImageIndicatorView view = viewRef.get();
            if (view != null) {
                view.updateFocus();
            }
        }
    }

    /**
     * Each instance keeps the position it was given at creation and forwards clicks only when a
     * click callback is set.
     */
    private class ItemClickListener implements OnClickListener {
        private int position = 0;

        public ItemClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, this.position);
        }
    }

    /**
     * Only onPageSelected does work. It stores the new page and posts to the handler with the
     * position as the message code, which the handler ignores.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        // 当有新的页面被选中的时候触发
        @Override
        public void onPageSelected(int position) {
            // 把当前的索引赋值
            currentIndex = position;
            // 发给Handler
            handler.sendEmptyMessage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    public interface OnItemChangeListener {
        public void onItemChanged(int currentIdx, int totalCount);
    }

    public interface ItemClickCallback {
        public void onItemClick(View view, int index);
    }

    private class PagerImageAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<View>();

        // 构造方法，参数是我们的View列表
        public PagerImageAdapter(List<View> views) {
            super();
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each list view is added to the container directly, so a view must have no parent
            // when its page is created.
            container.addView(views.get(position));

            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // The identity check works because instantiateItem returns the very view it added.
            return container == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View v) {

        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged remove and re-add all pages,
            // so list changes show after refresh().
            return POSITION_NONE;
        }

    }
}
