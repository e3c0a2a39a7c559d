/*
 * Holds process-wide state: a static session id, the signed-in member and feature flags, plus a
 * location client owned by the instance. The client's listener stores the latest fix and forwards
 * it to one replaceable callback. onCreate publishes the instance for getInstance. initOnLaunch
 * must run before requestLocation, because it creates the client that requestLocation uses. Login
 * is judged from both the session id, restored from preferences, and the member row loaded from
 * the local database.
 */
package com.zenmemex.travel.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.io.File;
import java.util.List;

/**
 * The application: the session and the signed-in member, the location client and its last fix,
 * the image loader and the icon font.
 */
public class ApplicationWeekend extends Application {

    /** 用户身份: VIP 会员 */
    private static final String USER_TYPE_VIP = "2";

    /**
     * Set in onCreate and null before the framework creates the Application.
     */
    private static ApplicationWeekend instance;
    private static String sessionId;
    /**
     * Filled from the first stored member row in initOnLaunch, or through setMemberInfo. isLogin
     * and isVip read it.
     */
    private static MemberInfoMode memberInfo;
    /** 主应用(周末包)才有的功能: 周末日历、抢购 */
    private static boolean weekendMode;
    /**
     * Set only by configureMainApp, so it stays false unless that is called.
     */
    private static boolean snapEnabled;

    /** 百度定位 */
    public LocationClient locationClient;
    /**
     * Latest fix from the listener. It is null until the first callback, and each later callback
     * overwrites it.
     */
    private BDLocation location;
    /**
     * There is a single slot, so setting a callback replaces the previous one and only the latest
     * screen hears about fixes.
     */
    private LocationCallback locationCallback;
    private Typeface iconTypeface;

    /**
     * 定位结果回调
     */
    public interface LocationCallback {
        void onLocationReceived(BDLocation location);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ApplicationWeekend getInstance() {
        return instance;
    }

    /**
     * 启动时初始化: 图片加载、定位、登录状态
     */
    public void initOnLaunch() {
        // The guard stops a second launch call from initialising the shared ImageLoader singleton
        // again.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // The client is created once and its listener is registered only at creation, so calling
        // initOnLaunch again adds no duplicate listener.
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation fix) {
                    location = fix;
                    if (locationCallback != null) {
                        locationCallback.onLocationReceived(fix);
                    }
                }
            });
        }
        // Restores the value saved by setSessionId; this is null if nothing was saved.
        sessionId = (String) PreferenceUtils.getPreference(this, "zenmemex_sessid");
        List<MemberInfoMode> members = new BaseDao<MemberInfoMode, Long>(this, MemberInfoMode.class).findAll();
        // Only the first row is used. With no rows, memberInfo keeps its previous value and
        // BaseVo's user id is left alone. For example, member id 42 becomes the string "42" in
        // BaseVo.
        if (members != null && !members.isEmpty()) {
            setMemberInfo(members.get(0));
            BaseVo.setuId(memberInfo.getId() + "");
        }
    }

    /**
     * 存储权限已授予: 上传图片的缓存目录
     */
    public void onStoragePermissionGranted() {
        // Uses the external cache dir when it is available and the internal cache otherwise. The
        // resulting path is saved under the key AppConfig.imgCacheDirName.
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                AppConfig.imgCacheDirName);
        dir.mkdirs();
        PreferenceUtils.putStringPreferences(this,
                new String[]{AppConfig.imgCacheDirName, dir.getAbsolutePath()});
    }

    /**
     * 周末包的专有配置
     */
    public static void configureMainApp() {
        weekendMode = true;
        snapEnabled = true;
    }

    public static boolean isWeekendMode() {
        return weekendMode;
    }

    public static boolean isSnapEnabled() {
        return snapEnabled;
    }

    /**
     * Returns the in-memory value only. Preferences are read once, in initOnLaunch.
     */
    public static String getSessionId(Context context) {
        return sessionId;
    }

    /** Kept in memory and in the preference zenmemex_sessid (null on logout clears both). */
    public static void setSessionId(Context context, String id) {
        sessionId = id;
        PreferenceUtils.putStringPreferences(context, new String[]{"zenmemex_sessid", id});
    }

    public static boolean isLogin(Context context) {
        // All three conditions are needed. For example, a saved session id with no member row, or
        // an empty id, both count as logged out.
        return sessionId != null && sessionId.length() > 0 && memberInfo != null;
    }

    public static MemberInfoMode getMemberInfo() {
        return memberInfo;
    }

    public static void setMemberInfo(MemberInfoMode member) {
        memberInfo = member;
    }

    public static boolean isVip() {
        // Compares user_type with the constant "2". A null member gives false.
        return memberInfo != null && USER_TYPE_VIP.equals(memberInfo.getUser_type());
    }

    /**
     * 没有网络时不发请求
     */
    public static boolean isRequestBlocked(Context context) {
        // A missing connectivity service and a missing active network both count as blocked. So
        // does an active network that is not yet connected.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    public void setLocationCallback(LocationCallback callback) {
        this.locationCallback = callback;
    }

    /**
     * 请求一次定位, 结果交给 callback
     */
    public void requestLocation(LocationCallback callback) {
        // Replaces any earlier callback. locationClient must already exist, so initOnLaunch has to
        // have run first.
        setLocationCallback(callback);
        // The client is started only once; each call then asks it for a fresh fix.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
        locationClient.requestLocation();
    }

    /** 最近一次定位结果 */
    public BDLocation getLocation() {
        return location;
    }

    /**
     * 图标字体 assets/fonts/yooyoico.ttf
     */
    public Typeface getIconTypeface() {
        // Loaded lazily on first use and then reused, so the asset is read only once.
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/yooyoico.ttf");
        }
        return iconTypeface;
    }
}
