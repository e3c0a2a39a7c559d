/*
 * Shows one picture full screen, growing it out of the on-screen thumbnail rectangle described by
 * the SmallPicInfo extra and shrinking it back there on Back. onCreate tries to decode the full
 * image from the image loader's disk cache and, on success, uses enterWithBitmap. Otherwise
 * enterFromThumbnail shows sharedBitmap at thumbnail size, slides it to the centre, downloads the
 * full image and scales it up. Both paths end in resetImageLayout, which makes the view fill the
 * screen so PhotoViewAttacher can handle zooming. onBackPressed reads the attacher's display
 * rectangle to compute the reverse animation, and onDestroy clears the static bitmap and recycles
 * the decoded one.
 */
package com.zenmemex.travel.android.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.SmallPicInfo;
import com.zenmemex.travel.android.utils.AnimationEndListener;
import com.zenmemex.travel.android.utils.CommonUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureDetailActivity extends Activity {

    ImageView imageView;

    RelativeLayout rootLayout;

    SmallPicInfo picInfo;

    PhotoViewAttacher zoomAttacher;

    ProgressBar loadingBar;

    /**
     * Set while the exit animation runs so repeated Back presses do not start a second animation;
     * cleared when it ends.
     */
    private boolean closing;

    /**
     * Copied once from CommonUtils in onCreate and used in every offset and scale computation
     * below.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Bitmap decoded here from the disk cache; owned by this activity and recycled in onDestroy.
     */
    private Bitmap loadedBitmap;

    /**
     * Static placeholder shown at thumbnail size when no cached full image could be decoded;
     * nulled in onDestroy so the class does not keep holding it.
     */
    public static Bitmap sharedBitmap;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_detail);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        imageView = (ImageView) findViewById(R.id.image_detail);
        loadingBar = (ProgressBar) findViewById(R.id.progress_load);

        // Starts fully transparent and fades in over 250 ms alongside the image animation.
        rootLayout.setAlpha(0f);
        rootLayout.animate().alpha(1f).setDuration(250);

        screenWidth = CommonUtils.screenWidth;
        screenHeight = CommonUtils.screenHeight;

        // A missing "pic_info" extra would fail with a NullPointerException on the next line.
        picInfo = (SmallPicInfo) getIntent().getSerializableExtra("pic_info");
        // Normalising the URL first makes the disk-cache lookup and the later displayImage call
        // use the same key.
        picInfo.url = CommonUtils.withHttpPrefix(picInfo.url);
        zoomAttacher = new PhotoViewAttacher(imageView);

        File cacheFile = ImageLoader.getInstance().getDiskCache().get(picInfo.url);
        if (cacheFile != null && cacheFile.exists()) {
            // An OutOfMemoryError while decoding leaves loadedBitmap null, so the code falls back
            // to the thumbnail path instead of crashing.
            try {
                loadedBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (loadedBitmap == null) {
                enterFromThumbnail();
            } else {
                enterWithBitmap(loadedBitmap);
            }
        } else {
            enterFromThumbnail();
        }
    }

    @SuppressLint("NewApi")
    private void enterFromThumbnail() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = picInfo.width;
        params.height = picInfo.height;
        imageView.setLayoutParams(params);

        if (sharedBitmap != null) {
            imageView.setImageBitmap(sharedBitmap);
        }

        // Offset from the view's resting position, centred on screen (vertically after taking off
        // the status bar), back to the thumbnail's position; e.g. screen 1080 wide, thumbnail 200
        // wide at left 100 gives 100 - 880/2 = -340.
        int translateX = picInfo.left - (screenWidth - picInfo.width) / 2;
        int translateY = picInfo.top - (screenHeight - picInfo.height + CommonUtils.getStatusBarHeight(this)) / 2;
        // A pivot at the top-left makes the translation line up the view's corner with the
        // thumbnail's corner.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setTranslationX(translateX);
        imageView.setTranslationY(translateY);

        imageView.animate().translationX(0).translationY(0).setDuration(250).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The download starts only after the slide finishes, so the progress bar appears
                // over a centred image.
                loadingBar.setVisibility(View.VISIBLE);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage(picInfo.url, imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadingBar.setVisibility(View.GONE);

                        zoomAttacher.update();
                        // Fit-inside factor; e.g. screen 1080x1920 and thumbnail 200x300 give 5.4
                        // and 6.4, so ratio 5.4 fills the width without overflowing the height.
                        float scaleX = 1.0f * screenWidth / picInfo.width;
                        float scaleY = 1.0f * screenHeight / picInfo.height;

                        float ratio = Math.min(scaleX, scaleY);

                        // The zoom is centred on the view's middle, unlike the corner pivot used
                        // for the slide.
                        imageView.setPivotX(picInfo.width / 2);
                        imageView.setPivotY(picInfo.height / 2);
                        imageView.animate().scaleX(ratio).scaleY(ratio).setDuration(250).setListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Once the animation ends, the scale is undone and the layout is
                                // set to full screen instead, so the attacher sees the real view
                                // size.
                                imageView.setScaleX(1);
                                imageView.setScaleY(1);
                                resetImageLayout();
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        loadingBar.setVisibility(View.GONE);
                        resetImageLayout();
                    }

                    // On cancel only the progress bar is hidden; the view keeps its
                    // thumbnail-sized layout.
                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        loadingBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @SuppressLint("NewApi")
    private void enterWithBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Fits the bitmap to the screen width; e.g. an 800x600 bitmap on a 1080-wide screen gives
        // ratio 1.35 and a layout height of 810.
        float ratio = 1.0f * screenWidth / bitmapWidth;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.height = (int) (ratio * bitmapHeight);
        params.width = screenWidth;
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
        zoomAttacher.update();

        // Starting scale that shrinks the full-width view to the thumbnail size; with the numbers
        // above and a 200x150 thumbnail, both factors come to about 0.185.
        float scaleX = 1.0f * picInfo.width / params.width;
        float scaleY = 1.0f * picInfo.height / params.height;
        int translateX = picInfo.left - (screenWidth - params.width) / 2;
        int translateY = picInfo.top - (screenHeight - params.height + CommonUtils.getStatusBarHeight(this)) / 2;
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleY);
        imageView.setTranslationX(translateX);
        imageView.setTranslationY(translateY);

        // Scale and translation animate together from the thumbnail back to identity over 250 ms.
        imageView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                resetImageLayout();
            }
        });
    }

    /**
     * Makes the view fill the screen so the attacher, not the layout size, decides how the image
     * is fitted and zoomed.
     */
    private void resetImageLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.height = screenHeight;
        params.width = screenWidth;
        imageView.setLayoutParams(params);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onBackPressed() {
        if (closing) {
            return;
        }
        closing = true;
        rootLayout.animate().alpha(0.4f).setDuration(250);
        // The rectangle the attacher currently draws the image in; when it is null, the whole view
        // is used instead.
        RectF rect = zoomAttacher.getDisplayRect();
        if (rect == null) {
            rect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        }
        // Dividing by the smaller of image and view size means a zoomed-in image larger than the
        // view is scaled only by its visible part.
        float scaleX = 1.0f * picInfo.width / Math.min(rect.width(), imageView.getWidth());
        float scaleY = 1.0f * picInfo.height / Math.min(rect.height(), imageView.getHeight());
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        float offsetX = 0;
        float offsetY = 0;
        // When the image is letterboxed inside the view, the gap is scaled and halved so the image
        // itself, not the empty band, lands on the thumbnail; e.g. view height 1920, image height
        // 810, scaleY 0.185 gives about 103.
        if (imageView.getWidth() - rect.width() > 0)
            offsetX = (imageView.getWidth() - rect.width()) * scaleX / 2;
        if (imageView.getHeight() - rect.height() > 0)
            offsetY = (imageView.getHeight() - rect.height()) * scaleY / 2;
        int translateX = (int) (picInfo.left - (location[0] + offsetX));
        int translateY = (int) (picInfo.top - (location[1] + offsetY));

        // All transforms are reset first so the screen location read above matches the
        // untransformed view the animation starts from.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setScaleX(1);
        imageView.setScaleY(1);
        imageView.setTranslationX(0);
        imageView.setTranslationY(0);
        imageView.animate().scaleX(scaleX).scaleY(scaleY).translationX(translateX).translationY(translateY).setDuration(250).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity is only closed after the shrink animation has finished.
                PictureDetailActivity.super.onBackPressed();
                closing = false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the window transition so only the view animations are visible.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picInfo = null;
        sharedBitmap = null;
        if (loadedBitmap != null && !loadedBitmap.isRecycled())
            loadedBitmap.recycle();
    }


}
