// Stand-in for magicindicator's ViewPagerHelper: bind(indicator, pager) makes the indicator
// follow the pager.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /** Binds the indicator to the pager and syncs it with the pager's current page. */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        int current = viewPager.getCurrentItem();
        indicator.onPageSelected(current);
        indicator.onPageScrolled(current, 0f, 0);
    }
}
