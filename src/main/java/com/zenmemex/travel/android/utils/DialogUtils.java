/*
 * Builds a centred custom dialog from a layout that holds a message and up to two text buttons,
 * but does not show it. A button is hidden when its label is null. No click handlers are attached
 * here, so callers wire the buttons and show the dialog themselves.
 */
package com.zenmemex.travel.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * 位置对话框构建工具类
 */
public class DialogUtils {

    /**
     * 创建位置对话框
     * @param cxt 上下文
     * @param msg 消息内容
     * @param left 左按钮文本
     * @param right 右按钮文本
     * @param leftColor 左按钮颜色
     * @param rightColor 右按钮颜色
     * @return 对话框实例
     */
    public static Dialog buildDialog(Context cxt, String msg, String left, String right,
                                     int leftColor, int rightColor) {
        Dialog locationDialog = new Dialog(cxt, R.style.CustomDialog);
        View dlView = LayoutInflater.from(cxt).inflate(R.layout.view_location_dialog, null);

        // 左按钮
        TextView tv_left = (TextView) dlView.findViewById(R.id.tv_left);
        // Loaded once and shared by both buttons. It is used only when a caller passes the
        // resource ID R.color.green as a button colour.
        ColorStateList csl_view = cxt.getResources().getColorStateList(R.color.text_select_color_while);
        if (left == null) {
            tv_left.setVisibility(View.GONE);
        } else {
            tv_left.setText(left);
            // Colour arguments are resource IDs, not ARGB values. Passing R.color.green swaps in
            // the state list above, and any other ID is resolved to one fixed colour.
            if (R.color.green == leftColor) {
                tv_left.setTextColor(csl_view);
            } else {
                tv_left.setTextColor(cxt.getResources().getColor(leftColor));
            }
        }

        // 右按钮
        TextView tv_right = (TextView) dlView.findViewById(R.id.tv_right);
        if (right == null) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setText(right);
            if (R.color.green == rightColor) {
                tv_right.setTextColor(csl_view);
            } else {
                tv_right.setTextColor(cxt.getResources().getColor(rightColor));
            }
        }

        // 提示内容
        TextView tv_msg = (TextView) dlView.findViewById(R.id.tv_msg);
        // The message is parsed as HTML, so tags such as <br> in msg are rendered rather than
        // shown as text.
        tv_msg.setText(Html.fromHtml(msg));

        locationDialog.setContentView(dlView);
        // Outside touches do not dismiss the dialog, but the back key still can, because
        // setCancelable is left at its default.
        locationDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp =
                locationDialog.getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        return locationDialog;
    }

}
