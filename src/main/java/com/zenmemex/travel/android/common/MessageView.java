/*
 * Shows one message line in red for errors or green for success, and is GONE whenever there is
 * nothing to show, so it takes no space.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * 表单下方的提示行: 错误提示为红字，成功提示为绿字。没有提示时不占位置。
 */
@SuppressLint("AppCompatCustomView")
public class MessageView extends TextView {

    public MessageView(Context context) {
        super(context);
        init();
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Nothing to say yet, so the line starts hidden.
        if (getText().length() == 0) {
            // A text already set in the layout keeps the view visible.
            setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误提示(红字)
     */
    public void setError(String message) {
        show(message, R.color.views_message_error);
    }

    /**
     * 显示正确/成功提示(绿字)
     */
    public void setRight(String message) {
        show(message, R.color.views_message_right);
    }

    private void show(String message, int colorId) {
        // Colour is set on every call, so the same view can switch between error and success
        // messages.
        setTextColor(getResources().getColor(colorId));
        setText(message);
        setVisibility(View.VISIBLE);
    }

    /**
     * 清除提示并隐藏
     */
    public void clearMessage() {
        setText("");
        // Unlike hide, this also drops the text, so a later setVisibility(VISIBLE) shows nothing.
        setVisibility(View.GONE);
    }

    /**
     * 隐藏提示，文字保留
     */
    public void hide() {
        setVisibility(View.GONE);
    }
}
