/*
 * A plain ImageView subclass that adds no behaviour. Its three constructors only forward to the
 * matching ImageView constructors, so both layout inflation and creation from code work.
 */
package com.mivelor.luc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片控件: 首页广告位、活动列表的图片和轮播图的指示点都用它。
 * 这里的调用方只用到ImageView本身的功能(setImageDrawable、setBackgroundResource、UIL显示图片)。
 */
@SuppressLint("AppCompatCustomView")
public class LCountImageView extends ImageView {

    public LCountImageView(Context context) {
        super(context);
    }

    public LCountImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LCountImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
