/*
 * Location callback for the old home screen. On each fix it stops the shared location client and
 * records the fix on the activity. On the first usable fix it compares the located city with the
 * city_name preference. If they differ it shows a two-button dialog: the left button only
 * dismisses it, and the right one saves the located city, updates the title button and reloads the
 * activity.
 */
package com.zenmemex.travel.android;

import android.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.StringUtils;

/**
 * 定位回调(旧首页 MainActivity): 定位到的城市与当前选择的城市不同时, 询问是否切换。
 * "以后再说" 由 LaterClickListener 关闭对话框, "立即切换" 由 SwitchCityClickListener
 * 保存城市并重新加载首页。每个首页只问一次。
 */
class BDListener implements ApplicationWeekend.LocationCallback {

    /**
     * Package-visible so the nested click listeners can reach the activity through the listener.
     */
    final MainActivity activity;
    /** 已经问过(或不必问)时为 true */
    private boolean cityChecked = false;

    BDListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationReceived(BDLocation location) {
        // 定位一次就够了
        LocationClient client = ((ApplicationWeekend) activity.getApplication()).locationClient;
        // The client is stopped on every callback, including ones that are then ignored, so no
        // further fixes arrive until something restarts it.
        if (client != null) {
            client.stop();
        }
        // Stored before the checks, so the activity keeps the latest fix even when no dialog
        // follows; a null fix is stored too.
        activity.location = location;
        // A null fix or a finishing activity returns before cityChecked is set, so a later fix can
        // still run the check.
        if (cityChecked || location == null || activity.isFinishing()) {
            return;
        }
        // Set before comparing, so a matching city also ends the checking for this listener.
        cityChecked = true;
        String city = (String) PreferenceUtils.getPreference(activity, "city_name");
        String bdCity = location.getCity();
        if (bdCity != null) {
            // Removes every 市 character, so that a located name ending in it can equal the stored
            // name without it.
            bdCity = bdCity.replace("市", "");
        }
        // There is nothing to ask when no city was located or it equals the saved one.
        if (StringUtils.isEmpty(bdCity) || StringUtils.isEqual(city, bdCity)) {
            return;
        }
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_location_dialog, null);
        TextView messageText = (TextView) dialogView.findViewById(R.id.tv_msg);
        TextView laterText = (TextView) dialogView.findViewById(R.id.tv_left);
        TextView switchText = (TextView) dialogView.findViewById(R.id.tv_right);
        // Without a saved city only the located one is named. The HTML break puts the question on
        // its own line.
        String message = StringUtils.isEmpty(city) ? "现定位为" + bdCity + "<br/>是否切换 ？"
                : "你当前城市为" + city + "，现定位为" + bdCity + "<br/>是否切换 ？";
        messageText.setText(Html.fromHtml(message));
        laterText.setText("以后再说");
        switchText.setText("立即切换");
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(dialogView);
        // Touches outside the dialog do not dismiss it, so the user must pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        laterText.setOnClickListener(new LaterClickListener(this, dialog));
        switchText.setOnClickListener(new SwitchCityClickListener(this, bdCity, dialog));
        dialog.show();
    }

    /**
     * Keeps a reference to the outer listener but only dismisses the dialog.
     */
    static class LaterClickListener
        implements View.OnClickListener
    {
        final BDListener listener;
        private final AlertDialog alertDialog;

        LaterClickListener(BDListener listener, AlertDialog alertDialog)
        {
            this.listener = listener;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View view)
        {
            this.alertDialog.dismiss();
        }
    }

    static class SwitchCityClickListener
        implements View.OnClickListener
    {
        final BDListener listener;
        private final String cityName;
        private final AlertDialog alertDialog;

        SwitchCityClickListener(BDListener listener, String cityName, AlertDialog alertDialog)
        {
            this.listener = listener;
            this.cityName = cityName;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View view)
        {
            // Saved before reload, so callbacks that compare their request city with city_name
            // drop replies that belong to the old city.
            PreferenceUtils.putStringPreferences(this.listener.activity, "city_name", this.cityName);
            this.listener.activity.setLeftButton(this.cityName);
            this.alertDialog.dismiss();
            this.listener.activity.reload();
        }
    }
}
