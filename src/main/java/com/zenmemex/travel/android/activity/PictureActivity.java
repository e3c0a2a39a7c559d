/*
 * Shows a full-screen pager over a list of bitmaps handed in by the launching intent. onCreate
 * stores the list and the start index, then adds a PictureViewFragment, which reads both back
 * through the PictureProvider methods this activity implements. Both fields are filled before the
 * fragment transaction and before the framework restores an old fragment, so the fragment always
 * finds them set.
 */
package com.zenmemex.travel.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zenmemex.travel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览: pages through the bitmaps given under "pictures" (ArrayList of Bitmap), starting at
 * the 0-based "index", in a PictureViewFragment.
 */
public class PictureActivity extends FragmentActivity implements PictureViewFragment.PictureProvider {

    private List<Bitmap> pictures;
    private int startIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; the framework throws if content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ArrayList<Bitmap> given = getIntent().getParcelableArrayListExtra("pictures");
        // A missing extra becomes an empty list, so getPictures never returns null.
        pictures = given != null ? given : new ArrayList<Bitmap>();
        // With no "index" extra, paging starts at the first picture (0).
        startIndex = getIntent().getIntExtra("index", 0);
        setContentView(R.layout.activity_picture);
        // On recreation the framework restores the existing fragment, so adding one here as well
        // would stack a second pager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_picture, new PictureViewFragment())
                    .commit();
        }
    }

    @Override
    public List<Bitmap> getPictures() {
        return pictures;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }
}
