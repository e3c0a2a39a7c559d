/*
 * Shows a swipeable sequence of images from AppBrandHelper.getBrandIcons() and, on the last page
 * only, an animated button that closes the sequence. onCreate reads the "from" extra, builds the
 * adapter over the image ids and computes pageWidth. The adapter later uses pageWidth to size that
 * button, and the button's click handler reads fromSource. Pressing it opens MainV6Activity only
 * when no "from" value was passed, and finishes this activity in every case.
 */
package com.zenmemex.travel.android.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.utils.StringUtils;

/**
 * 引导页面
 */
public class IntrosActivity extends DetailActivity {
    private ViewPager viewPager;
    private IntrosPagerAdapter adapter;
    /**
     * Image resource ids, one per page in page order, handed to the adapter as its whole data set.
     */
    private int[] introImages;
    /**
     * Width in pixels of the enter button, 45% of the screen width, and the base its height is
     * derived from.
     */
    private int pageWidth;
    /**
     * Value of the "from" extra; when it is null or empty, pressing the button opens
     * MainV6Activity before finishing.
     */
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_pic);
        setTop(false);
        fromSource = getIntent().getStringExtra("from");
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);

        introImages = AppBrandHelper.getBrandIcons();

        adapter = new IntrosPagerAdapter(introImages);
        viewPager.setAdapter(adapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        pageWidth = dm.widthPixels;
        // The compound assignment truncates back to int: on a 1080-pixel-wide screen, 1080 * 0.45
        // = 486.0 gives 486.
        pageWidth *= 0.45;
    }


    /**
     * Keeps no view cache: each page is inflated on demand and removed when ViewPager discards it,
     * and the page view itself serves as the key object.
     */
    public class IntrosPagerAdapter extends PagerAdapter {
        private int[] images;

        public IntrosPagerAdapter(int[] images) {
            this.images = images;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public int getCount() {
            // The page count equals the number of ids, so an empty array yields no pages and no
            // button.
            return images.length;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so that the explicit addView below adds it to the
            // container exactly once.
            FrameLayout layout = (FrameLayout) LayoutInflater.from(IntrosActivity.this).inflate(R.layout.item_intros,
                    container, false);
            ImageView iv = (ImageView) layout.findViewById(R.id.iv);
            iv.setImageResource(images[position]);
            // Only the final page gets the button; with a single image, the first page is also the
            // last.
            if (position == images.length - 1) {
                final Button enterButton = (Button) layout.findViewById(R.id.btn_enter);

                enterButton.getLayoutParams().width = pageWidth;
                // The height keeps a fixed ratio to the width: 486 * 0.268 = 130.248, which the
                // cast turns into 130 pixels.
                enterButton.getLayoutParams().height = (int) (pageWidth * 0.268);

                // Starts transparent and scaled to nothing so the animation grows it into view: it
                // fades in and overshoots to 120% over 600 ms, then the end listener settles it
                // back to 100% over 200 ms.
                enterButton.setAlpha(0f);
                enterButton.setScaleX(0f);
                enterButton.setScaleY(0f);
                enterButton.setVisibility(View.VISIBLE);
                enterButton.animate().alpha(1.0f).scaleX(1.2f).scaleY(1.2f).setDuration(600)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // animate() keeps this listener: cleared, so the settle does
                                // not start itself again when it ends.
                                enterButton.animate().setListener(null).scaleX(1f).scaleY(1f).setDuration(200).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        }).start();
                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // fromSource is read at click time; when it has a value, no new screen is
                        // started and finish alone closes this one.
                        if (StringUtils.isEmpty(fromSource)) {
                            Intent intent = new Intent(IntrosActivity.this, MainV6Activity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
            }
            container.addView(layout);
            return layout;
        }

        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the inflated layout itself as the page
            // key.
            return view == object;
        }

    }

}
