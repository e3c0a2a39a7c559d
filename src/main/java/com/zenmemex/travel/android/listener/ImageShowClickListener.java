package com.zenmemex.travel.android.listener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zenmemex.travel.android.activity.PictureDetailActivity;
import com.zenmemex.travel.android.utils.SmallPicInfo;

/**
 * 点击图片查看大图: opens PictureDetailActivity, which grows the picture out of the clicked
 * thumbnail (its rectangle on screen) and shows it zoomable.
 */
public class ImageShowClickListener implements View.OnClickListener {

    private Activity activity;
    private String url;

    public ImageShowClickListener(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        showPicture(activity, view, url);
    }

    /**
     * Opens the picture at url from the thumbnail view; the thumbnail's bitmap, when it has one,
     * is shown while the full picture loads.
     */
    static void showPicture(Activity activity, View thumbnail, String url) {
        if (url == null) {
            return;
        }
        int[] location = new int[2];
        thumbnail.getLocationOnScreen(location);
        SmallPicInfo picInfo = new SmallPicInfo();
        picInfo.url = url;
        picInfo.left = location[0];
        picInfo.top = location[1];
        picInfo.width = thumbnail.getWidth();
        picInfo.height = thumbnail.getHeight();

        PictureDetailActivity.sharedBitmap = null;
        if (thumbnail instanceof ImageView) {
            Drawable drawable = ((ImageView) thumbnail).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                PictureDetailActivity.sharedBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }

        Intent intent = new Intent(activity, PictureDetailActivity.class);
        intent.putExtra("pic_info", picInfo);
        activity.startActivity(intent);
        // The picture screen animates itself from the thumbnail.
        activity.overridePendingTransition(0, 0);
    }
}
