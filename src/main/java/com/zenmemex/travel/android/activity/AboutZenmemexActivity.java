/*
 * Builds the about screen: it inflates the layout, fills in the brand-dependent title, labels and
 * version line, and attaches one shared click listener to the contact, help, introduction, share,
 * privacy and update rows. Texts come from AppBrandHelper, or from comparing
 * Constants.appPackageName with the YZL package name. For most rows the listener fills an Intent
 * and starts it at the end; share and update do their own work and return early. The preferences
 * DAO and the update red point are shared: setup turns the point on, and the listener clears it.
 */
package com.zenmemex.travel.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.utils.Constants;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.UpdateUtils;

public class AboutZenmemexActivity extends ShareDetailActivity {
    private TextView versionText;
    private LinearLayout relationLayout;
    private LinearLayout helpLayout;
    private LinearLayout introductionLayout;
    private LinearLayout shareLayout;
    private MyTextView updateText;
    private LinearLayout updateLayout;
    private LinearLayout privacyLayout;
    /**
     * Created in onCreate before initViews, because initViews reads the update flag through it.
     * The click listener later marks that same flag as read.
     */
    private DataVersionDao preferences;
    private TextView shareText;
    private TextView introText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_about_zenmemex);
        // Must come before initViews, since the red-point check there calls preferences, which
        // would otherwise still be null.
        preferences = new DataVersionDao(this);
        initViews();
    }

    private void initViews() {
        setTitle(AppBrandHelper.getAboutTitle());
        OnClickListener onClickListener = new OnClickListener();
        versionText = (TextView) findViewById(R.id.tv_version_name);
        relationLayout = (LinearLayout) findViewById(R.id.ll_relation);
        helpLayout = (LinearLayout) findViewById(R.id.ll_help);
        introductionLayout = (LinearLayout) findViewById(R.id.ll_introduction);
        updateLayout = (LinearLayout) findViewById(R.id.ll_update);
        relationLayout.setOnClickListener(onClickListener);
        updateLayout.setOnClickListener(onClickListener);
        helpLayout.setOnClickListener(onClickListener);
        shareText = ((TextView) findViewById(R.id.tv_share));
        introText = ((TextView) findViewById(R.id.tv_intro));

        // Only the YZL package gets the first pair of labels. Every other package, including
        // unlisted ones, gets the second pair.
        if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(Constants.appPackageName)) {
            shareText.setText("分享云帆行");
            introText.setText("平台简介");
        } else {
            shareText.setText("分享乐途");
            introText.setText("公司简介");
        }

        if (!"PRO".equals("PRO")) { // 非PRO版本在版本号后追加后缀
            versionText.setText("版本号：V"
                    + CommonUtils.getAppVersionName(this) + "20170208");

        } else {
            versionText.setText("版本号：V"
                    + CommonUtils.getAppVersionName(this));
        }

        introductionLayout.setOnClickListener(onClickListener);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(onClickListener);
        privacyLayout = (LinearLayout) findViewById(R.id.ll_privacy);
        privacyLayout.setOnClickListener(onClickListener);
        updateText = (MyTextView) findViewById(R.id.tv_update);
        // This is the only place the red point is turned on. The update-row click turns it off
        // once the user has checked for updates.
        if (preferences.hasNewVersion("version_update")) {
            updateText.setRedPoint(true);
        }

        // A long press on the icon opens the search screen with do_content set to true. Returning
        // true consumes the event, so no ordinary click follows.
        View iv_yooyoicon = findViewById(R.id.iv_yooyoicon);
        iv_yooyoicon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, SearchActivity.class);
                intent.putExtra("do_content", true);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * One instance serves every row and dispatches on the view id. Rows that open another screen
     * only configure the intent and break to the shared startActivity at the end. Share and update
     * return instead, so no intent is started for them.
     */
    class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.ll_relation:
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number prefilled from the tel: URI; it
                    // does not place the call itself.
                    intent.setData(Uri.parse("tel:" + AppBrandHelper.getServicePhone()));
                    break;
                case R.id.ll_help:
                    intent.setClass(AboutZenmemexActivity.this,
                            CommonQuestionActivity.class);
                    break;
                case R.id.ll_privacy:
                    intent.setClass(AboutZenmemexActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("url", "https://www.travel.example/privacy");
                    break;
                case R.id.ll_introduction:
                    intent.setClass(context, IntroductionActivity.class);
                    break;
                case R.id.ll_share:
                    // getShareInfo returns the name, subtitle and download URL at indices 0, 1 and
                    // 2. share takes them in the order URL, name, subtitle, plus an empty fourth
                    // argument.
                    String[] shareInfo = AppBrandHelper.getShareInfo();
                    String appName = shareInfo[0];
                    String subTitle = shareInfo[1];
                    String appDownLoadUrl = shareInfo[2];
                    share(appDownLoadUrl,appName,subTitle,"");
                    return;
                case R.id.ll_update:
                    UpdateUtils.checkUpdate(AboutZenmemexActivity.this, true);
                    // The flag is cleared only while the point is showing, so taps after the first
                    // do not write to preferences again.
                    if (updateText.hasRedPoint()) {
                        preferences
                                .markVersionRead("version_update");
                        updateText.setRedPoint(false);
                    }
                    return;
            }
            // Reached only by the dial, help, privacy and introduction cases. If no activity can
            // handle the intent, the exception is swallowed and the tap does nothing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No dialer on this device.
            }

        }
    }
}
