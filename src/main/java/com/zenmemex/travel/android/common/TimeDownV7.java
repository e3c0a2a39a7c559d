package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * TimeDownV6 的后一版: 同样的倒计时, 另可直接改写小时位的文字(例如活动没有时间时写"已结束")。
 */
public class TimeDownV7 extends TimeDownV6 {

    public TimeDownV7(Context context) {
        super(context);
    }

    public TimeDownV7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeDownV7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHours(String text) {
        TextView hoursView = (TextView) findViewById(R.id.tv_hours);
        if (hoursView != null) {
            hoursView.setText(text);
        }
    }
}
