/*
 * A button that toggles a checked flag on each click and exposes that flag to drawable selectors
 * through state_checked. setChecked notifies the registered listener.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * 描述  ：选择按钮
 */

@SuppressLint("AppCompatCustomView")
public class CheckableButton extends Button implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public CheckableButton(Context context) {
        super(context);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra state slot and fills it with state_checked when checked, so a
        // selector background can style the checked look.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private boolean checked;

    @Override
    public void setChecked(boolean newChecked) {
        // The drawable state is refreshed only on a real change. The listeners below are called on
        // every setChecked call, even when the value does not change.
        if (checked != newChecked) {
            checked = newChecked;
            refreshDrawableState();
        }

        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
        if (onCheckedChangeWidgetListener != null) {
            onCheckedChangeWidgetListener.onCheckedChanged(this, checked);
        }

    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Toggles before calling super, so click listeners already see the new checked value.
     */
    public boolean performClick() {
        /* Toggle my checked state. */
        toggle();

        /* Fire normal listeners. */
        return super.performClick();
    }

    private OnCheckedChangeWidgetListener onCheckedChangeWidgetListener;
    private OnCheckedChangeWidgetListener onCheckedChangeListener;

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener l) {
        onCheckedChangeWidgetListener = l;
    }

    public interface OnCheckedChangeWidgetListener {
        void onCheckedChanged(CheckableButton view, boolean isChecked);
    }

}
