/*
 * Displays a list of bitmaps in a ViewPager with an "n/total" counter and a back control that
 * finishes the hosting activity. The bitmaps and start page come from the PictureProvider captured
 * in onAttach, so onAttach must run before onViewCreated reads them. The inner adapter inflates
 * one zoomable page per bitmap, and onPageSelected keeps the counter in step with the shown page.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ZoomImageView;

import java.util.List;

public class PictureViewFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * The same list instance is handed to the adapter; the counter reads its size.
     */
    private List<Bitmap> pictures;

    private int startIndex;

    private ViewPager viewPager;

    private PictureAdapter pagerAdapter;

    private MyTextView backButton;

    private TextView pageCounter;

    /**
     * Set in onAttach from the hosting activity and read once in onViewCreated.
     */
    private PictureProvider provider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_picture_view_viewpager);

        backButton = (MyTextView) view.findViewById(R.id.fragment_picture_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        pageCounter = (TextView) view.findViewById(R.id.fragment_picture_page);

        pictures = provider.getPictures();
        startIndex = provider.getStartIndex();

        pagerAdapter = new PictureAdapter(pictures);
        viewPager.setAdapter(pagerAdapter);

        // The listener is registered after the initial jump, so the counter is written directly
        // below; e.g. start index 0 with 5 pictures shows "1/5". ViewPager clamps an out-of-range
        // index for the page, but the counter uses the value as given.
        viewPager.setCurrentItem(startIndex);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);

        pageCounter.setText((startIndex + 1) + "/" + pictures.size());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity that is not a PictureActivity throws ClassCastException.
        provider = (PictureActivity) activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // Page indexes are zero-based, so the counter adds one.
        pageCounter.setText((i + 1) + "/" + pictures.size());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Creates one page per bitmap on demand and uses the page view itself as the key that
     * identifies it.
     */
    public class PictureAdapter extends PagerAdapter {

        private List<Bitmap> pictures;

        public PictureAdapter(List<Bitmap> pictures) {
            this.pictures = pictures;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_picture, container, false);
            ZoomImageView imageView = (ZoomImageView) view.findViewById(R.id.item_picture_imageview);
            // Each page's zoomable image view gets the bitmap at its position, which must be a
            // valid index into the list.
            imageView.setImageBitmap(pictures.get(position));
            // The page must be added to the container here; destroyItem removes the same view
            // later.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check that matches returning the inflated view from instantiateItem.
            return view == object;
        }
    }

    /**
     * Supplies the pictures and the start page; implemented by the activity the fragment attaches
     * to.
     */
    public interface PictureProvider {
        public List<Bitmap> getPictures();

        public int getStartIndex();
    }
}
