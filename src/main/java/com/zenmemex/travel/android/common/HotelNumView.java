/*
 * Shows a hotel stay's number of nights in a text view, filled in from a format string resource.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * 酒店入住与离店日期之间的晚数，显示为"共N晚"。
 */
@SuppressLint("AppCompatCustomView")
public class HotelNumView extends TextView {

    public HotelNumView(Context context) {
        super(context);
    }

    public HotelNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotelNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param num 入住晚数
     */
    public void setTextNum(int num) {
        // The number is inserted into the views_hotel_num_format string, so the wording lives in
        // resources and can change without touching this class.
        setText(getResources().getString(R.string.views_hotel_num_format, num));
    }
}
