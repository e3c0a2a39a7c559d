/*
 * Collects device, app and channel details into one parameter set and posts it as a sign-in call;
 * on a succeeded reply it stores the data versions, applies the server config with the image base
 * URL trimmed of a trailing slash, replaces the stored URL mapping rules and persists the member.
 * saveMemberInfo is shared with the quick-login flow. It writes the member row, records the
 * session id in preferences and in the application object, and tags the push registration with the
 * member id. geocode queries the Baidu geocoder for an address and reports longitude and latitude
 * only when a full result.location object comes back. Outcomes reach callers only through the two
 * callback interfaces, from inside the HTTP response handlers.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.ConfigVo;
import com.zenmemex.travel.android.vo.DataVersionVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.SigninVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ApiHelper {

    /**
     * 获取各渠道名称
     */
    private static String getChannelName(Context context){
        // Reads the "UMENG_CHANNEL" meta-data entry from this app's own manifest; the empty-string
        // return is reached only when the package lookup throws NameNotFoundException.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            return channelName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getMarketId(Context context){

        // Matches the channel name exactly and case-sensitively. A name not listed, or null, keeps
        // the GUANWANG default. For example "mi" gives XIAOMI, but "Mi" gives GUANWANG.
        String utmc = getChannelName(context);
        String marketId = UpdateUtils.MARKET.GUANWANG.value;
        if ("google_play".equals(utmc)){
            marketId = UpdateUtils.MARKET.GOOGLE.value;
        } else if ("channel_118114".equals(utmc)){
            marketId = UpdateUtils.MARKET.T118114.value;
        } else if("anzhi".equals(utmc)){
            marketId = UpdateUtils.MARKET.ANZHI.value;
        }else if("baidu_yingyong".equals(utmc)){
            marketId = UpdateUtils.MARKET.BAIDU.value;
        }else if("zhangting".equals(utmc)){
            marketId = UpdateUtils.MARKET.ZHANGTING.value;
        }else if("wandoujia".equals(utmc)){
            marketId = UpdateUtils.MARKET.WANDOUJIA.value;
        }else if("qq".equals(utmc)){
            marketId = UpdateUtils.MARKET.YINGYONGBAO.value;
        }else if("huawei".equals(utmc)){
            marketId = UpdateUtils.MARKET.HUAWEI.value;
        }else if("mi".equals(utmc)){
            marketId = UpdateUtils.MARKET.XIAOMI.value;
        }

        return  marketId;
    }

    /**
     * 构建参数
     *
     * @param context
     * @param zenmemex_sessid
     * @return
     */
    private static Request_Params buildRequestParams(Context context, String zenmemex_sessid) {
        // Every value goes in as a string, so numbers such as ram, sdk_version and density pass
        // through String.valueOf. The screen fields are read from CommonUtils static fields as
        // they stand at call time.
        Request_Params params = new Request_Params(false);
        // session id
        params.put("zenmemex_sessid", zenmemex_sessid);
        // 设备 IMEI
        params.put("imei", DeviceInfo.getDeviceId2(context));
        // 设备 ISMI
        params.put("ismi", DeviceInfo.getSubscriberId2(context));
        // 设备 序列号
        params.put("serial", DeviceInfo.getSerialNumber(context));
        // 设备 CPU 信息
        params.put("cpu", DeviceInfo.getCpuInfo());
        // 设备内存
        params.put("ram", String.valueOf(DeviceInfo.getAvailableMemory(context)));
        // 设备 MAC 地址
        params.put("mac", DeviceInfo.getMacAddress2(context));
        // 设备产品型号
        params.put("model_number", DeviceInfo.getDeviceModel());
        // 设备 SDK 版本
        params.put("sdk_version", String.valueOf(DeviceInfo.getSdkVersion()));
        // 设备分辨率宽度
        params.put("width_pixels", String.valueOf(CommonUtils.screenWidth));
        // 设备分辨率高度
        params.put("height_pixels", String.valueOf(CommonUtils.screenHeight));
        // 屏幕密度
        params.put("density", String.valueOf(CommonUtils.density));
        // 设备每英寸像素点密度
        params.put("density_dpi", String.valueOf(CommonUtils.densityDpi));
        // 应用版本
        params.put("version_code", String.valueOf(DeviceInfo.getVersionCode(context)));
        // 应用安装id
        params.put("installation_id", InstallationIdStore.getInstallationId(context));
        // 注册id
        params.put("register_id", InstallationIdStore.getRegisterId(context));
        // 渠道ID
        params.put("market_id", getMarketId(context));
        // Logs the raw channel name at error level. This reads the manifest a second time,
        // separately from the read inside getMarketId.
        Logger.logError("UMENG_CHANNEL: " + getChannelName(context));
        // 手机系统 版本号
        params.put("os_version", DeviceInfo.getOsVersion());
        // 手机号码
        params.put("phone", DeviceInfo.getPhoneNumber(context));
        // 服务端时间类型
        params.put("server_time_type", "2");
        return params;
    }

    /**
     * 签到
     */
    public static void signin(final Context context,
                              final String zenmemex_sessid,
                              final SigninCallback callback) {

        // Sends the full device parameter set to AppConfig.appSigninUrl. The handler below does
        // all storage before it reports success to the caller.
        Request_Params params = buildRequestParams(context, zenmemex_sessid);
        ApiClient.post(context, AppConfig.appSigninUrl, params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // A null parse or a not-succeeded result skips all storage. It reports
                        // failure with a null Throwable and the raw body, so callers can tell this
                        // case apart from a transport error.
                        RestResult<SigninVo> result = JsonHelper.fromJsonType(content,
                                new TypeToken<RestResult<SigninVo>>() {
                                }.getType());
                        if (result == null || !result.isSucceed()) {
                            if (callback != null) {
                                callback.onFailure2(null, content);
                            }
                            return;
                        }
                        SigninVo signinVo = result.getData();
                        // A succeeded reply with null data still falls through to onSuccess2, and
                        // nothing is stored.
                        if (signinVo != null) {
                            // 保存版本信息
                            List<DataVersionVo> datas = signinVo.getData_versions();
                            // Version rows are written only for a non-empty list; an empty or null
                            // list leaves the stored versions as they were.
                            if (datas != null && datas.size() > 0) {
                                new DataVersionDao(context).saveOrUpdateAll(datas);
                            }

                            // 更新配置信息到AppConfig
                            ConfigVo config = signinVo.getServer_config();
                            if (config != null) {
                                // 去掉末尾的/
                                String img_base_url = config.getImg_base_url();
                                // Removes exactly one trailing slash. For example "cdn/img/"
                                // becomes "cdn/img", while "cdn/img//" becomes "cdn/img/".
                                if (img_base_url != null && img_base_url.endsWith("/")) {
                                    img_base_url = img_base_url.substring(0, img_base_url.length() - 1);
                                    config.setImg_base_url(img_base_url);
                                }
                                AppConfig.applyServerConfig(config);
                            }
                            List<UrlMappingVo> mapping_rules = signinVo.getMapping_rules();
                            // Any non-null list, even an empty one, replaces the stored mappings:
                            // old rows are deleted, then the new ones are saved, so an empty list
                            // clears the table. A null list keeps the old mappings.
                            if (mapping_rules != null) {
                                UrlMappingDao urlMappingDao = new UrlMappingDao(context);
                                List<UrlMappingVo> oldDatas = urlMappingDao.findAll();
                                if (oldDatas != null && oldDatas.size() > 0) {
                                    urlMappingDao.deleteAllUrlMappings();
                                }
                                urlMappingDao.saveList(mapping_rules);
                            }
                            //保存用户信息
                            MemberInfoMode memberInfo = signinVo.getUser_detail();
                            // saveMemberInfo returns early on a null member, so without
                            // user_detail the session id is not stored here either.
                            saveMemberInfo(context, zenmemex_sessid, memberInfo);
                        }
                        if (callback != null) {
                            callback.onSuccess2(content);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Transport failures pass the real Throwable, unlike the null passed for
                        // server-side failures above.
                        if (callback != null) {
                            callback.onFailure2(error, content);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Forwards the handler's finish event as its own callback, apart from the
                        // success and failure ones.
                        if (callback != null) {
                            callback.onFinish2();
                        }
                    }
                });
    }

    /**
     * 保存用户信息，返回数据的才保存
     *
     * @param context
     * @param memberInfo
     */
    public static void saveMemberInfo(Context context, String zenmemex_sessid, MemberInfoMode memberInfo) {
        // A null member returns before any write, so the database, the preferences, the session id
        // and the push tags all stay unchanged.
        if (memberInfo == null) {
            return;
        }
        try {
            // Deletes every stored MemberInfoMode row before saving, so only the latest member is
            // kept. A SQLException at either step skips all the later steps (application state,
            // preferences, session id, push tags) and is only printed.
            BaseDao dao = new BaseDao<>(context, MemberInfoMode.class);
            dao.deleteAll(MemberInfoMode.class);
            dao.save(memberInfo);
            ApplicationWeekend.setMemberInfo(memberInfo);
            // The session id is kept both in preferences under "zenmemex_sessid" and in the
            // application object.
            PreferenceUtils.putStringPreferences(context,
                    new String[]{"zenmemex_sessid", zenmemex_sessid});
            ApplicationWeekend.setSessionId(context, zenmemex_sessid);
            BaseVo.setuId(memberInfo.getId() + "");
            /************************百度推送绑定******************************/
            String uid = memberInfo.getId() + "";
            if (!TextUtils.isEmpty(uid)) {
                List<String> tags = new ArrayList<>();
                tags.add(uid);
                PushManager.setTags(context, tags);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 地址解析
     */
    public static void geocode(final Context context,
                               final String address,
                               final GeocodeCallback callback) {

        // Sends a GET request with the key, the address and output=json as query parameters.
        Request_Params params = new Request_Params();
        params.put("ak", "YOUR_BAIDU_MAP_AK");
        params.put("address", address);
        params.put("output", "json");

        ApiClient.get(context, "http://api.map.baidu.com/geocoder/v2/?", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // With no callback, the reply is dropped before any parsing.
                        if (callback == null)
                            return;
                        JsonParser parser = new JsonParser();
                        JsonElement lng;
                        JsonElement lat;
                        try {
                            // Walks result.location step by step. A missing level yields null and
                            // returns. A non-object value or malformed JSON throws one of the
                            // caught exceptions and also returns. In every one of these cases the
                            // callback is never called, so callers get no signal that the lookup
                            // failed.
                            JsonObject json = parser.parse(content).getAsJsonObject();
                            if (json == null)
                                return;
                            JsonObject result = json.getAsJsonObject("result");
                            if (result == null)
                                return;
                            JsonObject location = result.getAsJsonObject("location");
                            if (location == null)
                                return;
                            lng = location.get("lng");
                            lat = location.get("lat");
                        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
                            return;
                        }
                        if (lng == null || lat == null)
                            return;
                        // Passes longitude first, then latitude, as strings. For example, location
                        // {"lng":116.4,"lat":39.9} gives onGeocoded("116.4", "39.9").
                        callback.onGeocoded(lng.getAsString(), lat.getAsString());
                    }
                });
    }

    /**
     * onFailure2 gets a null error for a parsed but unsuccessful reply, and the real Throwable for
     * a transport failure.
     */
    public interface SigninCallback {

        public void onFailure2(Throwable error, String content);

        public void onFinish2();

        public void onSuccess2(String content);
    }

    /**
     * Called only when both lng and lat are present in the reply.
     */
    public interface GeocodeCallback {

        public void onGeocoded(String lng, String lat);
    }
}
