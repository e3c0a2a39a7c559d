package com.zenmemex.travel.android.popup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.utils.ToastUtils;

/**
 * 客服弹窗: "QQ客服" opens a QQ chat with the service account, "电话客服" fills the dialer with the
 * brand's service number. Its size is measured at construction, so the caller can place it above
 * the service button.
 */
public class QQAndPhoneServicePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;

    public QQAndPhoneServicePopupWindow(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_qq_and_phone_service, null);
        contentView.findViewById(R.id.tv_service_qq).setOnClickListener(this);
        TextView phoneView = (TextView) contentView.findViewById(R.id.tv_service_phone);
        phoneView.setText(context.getString(R.string.popups_service_phone) + " " + AppBrandHelper.getServicePhone());
        phoneView.setOnClickListener(this);
        setContentView(contentView);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(contentView.getMeasuredWidth());
        setHeight(contentView.getMeasuredHeight());
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_service_qq) {
            String qq = context.getString(R.string.popups_service_qq_number);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(context, context.getString(R.string.popups_qq_not_installed));
            }
        } else if (v.getId() == R.id.tv_service_phone) {
            // ACTION_DIAL only fills in the number; the user places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppBrandHelper.getServicePhone()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No dialer on this device; the number is still shown in the row text.
            }
        }
    }
}
