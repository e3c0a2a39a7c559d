/*
 * Replaces the radio button's round indicator with an icon-font check mark drawn at the right by
 * an IconDrawable, whose colour follows the checked state.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;

/**
 * 单选项: 不显示系统的圆形按钮，选中时在右侧显示一个绿色的对勾(图标字体)。
 */
@SuppressLint("AppCompatCustomView")
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
        init();
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Removes the system circle so only the text and the check mark show.
        setButtonDrawable(null);
        IconDrawable checkIcon = new IconDrawable(getContext());
        if (!isInEditMode() && ApplicationWeekend.getInstance() != null) {
            checkIcon.setTypeface(ApplicationWeekend.getInstance().getIconTypeface());
        }
        checkIcon.setText(getResources().getString(R.string.views_radio_checked_glyph));
        checkIcon.setTextSize(18f);
        // The glyph follows the button's checked state: green when checked, invisible otherwise.
        checkIcon.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{getResources().getColor(R.color.views_radio_checked), Color.TRANSPARENT}));
        // Bounds are set after the text and size, because the intrinsic size is measured from
        // them.
        checkIcon.setBounds(0, 0, checkIcon.getIntrinsicWidth(), checkIcon.getIntrinsicHeight());
        setCompoundDrawables(null, null, checkIcon, null);
    }
}
