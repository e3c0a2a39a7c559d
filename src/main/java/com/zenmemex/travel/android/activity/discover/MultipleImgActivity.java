/*
 * Pages through a set of image URLs in a ViewPager, with a "current/total" counter and a block of
 * html text below. The images array is read once in onCreate and shared by the adapter, which uses
 * it for the page count and the URL of each page, and by showIndex. The page-change listener keeps
 * the counter in step with each swipe.
 */
package com.zenmemex.travel.android.activity.discover;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.utils.CommonUtils;

/**
 * 资讯详情 (图集): the images in the extra "imgs" (String[]) one page each, with the page number
 * and the text in the extra "content" below.
 */
public class MultipleImgActivity extends DetailActivity {
    private String[] images;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_img);
        setTitle("图集");
        images = getIntent().getStringArrayExtra("imgs");
        // A missing extra becomes an empty array, so getCount and showIndex can read images.length
        // without null checks. The pager then has no pages.
        if (images == null) {
            images = new String[0];
        }
        String content = getIntent().getStringExtra("content");

        indexView = (TextView) findViewById(R.id.tv_index);
        ((TextView) findViewById(R.id.tv_content)).setText(content == null ? "" : Html.fromHtml(content));
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // onPageSelected does not fire for the page shown first, so the counter is set by hand
        // here. With 3 images it reads "1/3".
        showIndex(0);
    }

    private void showIndex(int position) {
        // position is zero-based, hence the +1: the last of 3 pages (position 2) shows "3/3". With
        // no images the counter stays blank rather than showing "1/0".
        indexView.setText(images.length == 0 ? "" : (position + 1) + "/" + images.length);
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(MultipleImgActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each URL goes through withHttpPrefix before loading. The view fills the page and the
            // image is scaled with FIT_CENTER.
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(images[position]), imageView, options);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so pages the pager drops do not stay in
            // the container.
            container.removeView((View) object);
        }
    }
}
