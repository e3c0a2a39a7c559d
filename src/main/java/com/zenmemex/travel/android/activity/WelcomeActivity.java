/*
 * Shows a launch screen whose image depends on the configured package, and resets the stored city
 * preference to a default when it is missing or outside a fixed set. Startup then runs through
 * permission requests. Once location permission is granted, or refused with the dialog declined,
 * loadData signs in with the session id. LoadCallback calls openMain on success, or on failure
 * when cached URL mappings exist; otherwise it swaps the image for a refresh panel whose button
 * retries loadData. openMain waits one second, starts the guide or the main screen according to
 * the stored first-run flag, forwards any launchBundle extra and finishes this activity.
 */
package com.zenmemex.travel.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.LocationClient;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.Constants;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.List;

import rx.functions.Action1;

/**
 * Splash screen. It picks the welcome image for the package and normalizes the stored city. It
 * then asks for permissions and loads member info before handing over to MainV6Activity, on the
 * first run through the guide (IntrosActivity).
 */
public class WelcomeActivity extends Activity {
    private RelativeLayout refreshPanel;
    private Button refreshButton;
    private ImageView welcomeImage;
    /**
     * Runs the delayed hand-off posted by openMain; onDestroy clears its whole queue, so a pending
     * start does not fire after the activity is destroyed.
     */
    private Handler handler = new Handler();
    /**
     * Starts as true but is overwritten in initStartup from the isLogin preferences, so openMain
     * acts on the stored value rather than this default.
     */
    private boolean isFirst = true;
    /**
     * Assigned in initStartup; openMain writes the cleared first-run flag through it when the
     * guide is opened.
     */
    private SharedPreferences loginPrefs = null;
    /**
     * Restored on the retry button by onFinish2 after each sign-in attempt, while refreshingLabel
     * is shown during a retry.
     */
    private final String refreshLabel = "刷新一下";
    private final String refreshingLabel = "正在刷新";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ApplicationWeekend.getInstance().initOnLaunch();
        AppConfig.applyPackageChannel(this);
        welcomeImage = (ImageView) findViewById(R.id.iv_welcome);
        // Picks the launch image by comparing the configured package name; any package that
        // matches none of the checks gets the default welcome drawable.
        if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(Constants.appPackageName)) {
            welcomeImage.setImageResource(R.drawable.welcome_gf);
        } else if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(Constants.appPackageName)) {
            welcomeImage.setImageResource(R.drawable.welcome_rb);
        } else if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(Constants.appPackageName)) {
            welcomeImage.setImageResource(R.drawable.welcome);
        } else {
            welcomeImage.setImageResource(R.drawable.welcome);
        }
        // Keeps city_name within five accepted values: if it is empty or holds any other string it
        // is overwritten with 广东, while a stored 湖南, for example, is left as is.
        String cityName = (String) PreferenceUtils.getPreference(this, "city_name");
        if (StringUtils.isEmpty(cityName) || (!cityName.equals("广东")
                && !cityName.equals("湖南") && !cityName.equals("广西")
                && !cityName.equals("福建") && !cityName.equals("江西"))) {
            String[] kvs = {"city_name", "广东"};
            PreferenceUtils.putStringPreferences(this, kvs);
        }
        // The refresh panel is revealed only by LoadCallback when sign-in fails and no cached
        // mappings exist; its button shows the in-progress label and repeats the sign-in.
        refreshPanel = (RelativeLayout) findViewById(R.id.rl_wss);
        refreshButton = (Button) findViewById(R.id.btn_sx);
        refreshButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshButton.setText(refreshingLabel);
                        loadData();
                    }
                });
        // The location permission result, not this call directly, is what triggers the first
        // loadData.
        initStartup();
    }

    /**
     * Sends a sign-in request with the current session id; LoadCallback receives the result and
     * decides between opening the next screen and showing the refresh panel.
     */
    private void loadData() {
        ApiHelper.signin(this, ApplicationWeekend.getSessionId(this), new LoadCallback());
    }

    /**
     * Delays the hand-off by 1000 ms so the launch image stays visible for at least that long.
     */
    private void openMain() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide is shown only while the stored first-run flag is still true; later
                // launches go straight to the main screen.
                Intent intent = new Intent(WelcomeActivity.this, isFirst ? IntrosActivity.class : MainV6Activity.class);
                Log.i("NotificationReceiver",
                        "the app process is dead" + (getIntent().getBundleExtra("launchBundle") != null));
                // Any launchBundle extra this activity was started with is copied onto the next
                // screen's intent.
                if (getIntent().getBundleExtra("launchBundle") != null) {
                    intent.putExtra("launchBundle", getIntent().getBundleExtra("launchBundle"));
                }
                startActivity(intent);
                // The first-run flag is cleared only once, when the guide is first opened.
                if (isFirst) {
                    loginPrefs.edit().putBoolean("isFirst", false).commit();
                }
                // The transition override follows startActivity so it applies to this launch;
                // finish removes the launch screen from the back stack.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
            }
        }, 1000);
    }

    /**
     * Receives the sign-in result; onFinish2 resets the retry button's text after either outcome.
     */
    class LoadCallback implements ApiHelper.SigninCallback {
        @Override
        public void onFailure2(Throwable arg0, String arg1) {
            // Fall back to cached URL mappings; without them show the refresh panel
            UrlMappingDao und = new UrlMappingDao(WelcomeActivity.this);
            List<UrlMappingVo> ll = und.findAll();
            // A null or empty mapping list means there are no cached mappings, so the launch image
            // is replaced by the refresh panel instead of opening the next screen.
            if (ll != null && ll.size() > 0) {
                openMain();
            } else {
                welcomeImage.setVisibility(View.GONE);
                refreshPanel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess2(String content) {
            openMain();
        }

        @Override
        public void onFinish2() {
            refreshButton.setText(refreshLabel);
        }
    }

    /**
     * Reads the first-run flag from the isLogin preferences, defaulting to true when it has never
     * been written, for openMain to use.
     */
    private void initStartup() {
        requestPermissions();
        loginPrefs = getSharedPreferences("isLogin", 0);
        isFirst = loginPrefs.getBoolean("isFirst", true);
        AppConfig.initActivityStack(this);
        UMConfigure.setLogEnabled(true);
    }

    /**
     * Issues two independent requests: storage, whose grant only notifies the application, and
     * location, whose result decides how sign-in starts.
     */
    private void requestPermissions() {
        //写权限
        RxPermissions.getInstance(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    public void handleResult(Boolean granted) {
                        if (granted) {
                            ApplicationWeekend.getInstance().onStoragePermissionGranted();
                        }
                    }
                });
        //定位权限

        RxPermissions.getInstance(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    public void handleResult(Boolean granted) {
                        if (granted) {
                            ApplicationWeekend app = (ApplicationWeekend) getApplication();
                            LocationClient locationClient = app.locationClient;
                            // Location updates start only if the application has created a client;
                            // sign-in proceeds either way once permission is granted.
                            if (locationClient != null) {
                                //开始定位
                                locationClient.start();
                            }
                            loadData();
                        } else {
                            // On refusal a dialog explains where to enable location; accepting it
                            // opens the app settings and closes this screen without signing in,
                            // while declining continues with sign-in.
                            DialogHelper.showPermissionRequestDialog(WelcomeActivity.this, "在设置-应用-" + getResources().getString(R.string.app_name) + "中开启定位权限，以正常使用" + getResources().getString(R.string.app_name) + "功能",
                                    new DialogHelper.PermissionCallback() {
                                        @Override
                                        public void onResult(boolean hasGranted) {
                                            if (hasGranted) {
                                                CommonUtils.openAppSettings(WelcomeActivity.this);
                                                finish();
                                            } else {
                                                loadData();
                                            }


                                        }
                                    });


                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
