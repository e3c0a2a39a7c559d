package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;

/**
 * 圆形图片(头像)。图片由RoundedImageView库的RoundedDrawable裁成圆形。
 * RoundedImageView本身从布局创建时要读它自己的R.styleable，而本工程不带AAR的资源，
 * 所以这里只用它的RoundedDrawable。
 */
@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    // Not initialised here: the super constructor may already have set it from android:scaleType,
    // and a field initialiser would run after that and overwrite it.
    private ScaleType scaleType;

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (scaleType == null) {
            scaleType = ScaleType.CENTER_CROP;
        }
        // The drawable does the scaling inside the circle, so the view just stretches it over
        // its bounds.
        super.setScaleType(ScaleType.FIT_XY);
        setImageDrawable(getDrawable());
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            return;
        }
        this.scaleType = scaleType;
        Drawable drawable = getDrawable();
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setScaleType(scaleType);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable rounded = RoundedDrawable.fromDrawable(drawable);
        if (rounded instanceof RoundedDrawable) {
            ((RoundedDrawable) rounded).setOval(true)
                    .setScaleType(scaleType == null ? ScaleType.CENTER_CROP : scaleType);
        }
        super.setImageDrawable(rounded);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(RoundedDrawable.fromBitmap(bitmap));
    }

    @Override
    public void setImageResource(int resId) {
        // ImageView.setImageResource loads the drawable itself without going through
        // setImageDrawable, so it is loaded here to be rounded.
        setImageDrawable(resId == 0 ? null : getContext().getDrawable(resId));
    }
}
