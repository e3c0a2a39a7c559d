// Stand-in for magicindicator's ViewPager helper (obfuscated name b_2 as the app uses it):
// a(indicator, pager) makes the indicator follow the pager.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class b_2 {

    private b_2() {
    }

    /** Binds the indicator to the pager and syncs it with the pager's current page. */
    public static void a(final MagicIndicator indicator, ViewPager viewPager) {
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
