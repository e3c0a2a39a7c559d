/*
 * Holds the app's global configuration and shared UI state as public static fields that any class
 * can read or overwrite. Class loading runs the field initializers and then the static block,
 * which picks the production server settings and builds every endpoint URL by appending a method
 * name to apiBaseUrl. applyServerConfig later replaces the base addresses with server-supplied
 * values and rebuilds most endpoint URLs from the new base. applyPackageChannel sets the sharing
 * ids and channelCode for the running package, and the two UI helpers manage one shared loading
 * dialog and a lazily created activity list.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.content.Context;

import com.zenmemex.travel.android.common.LoadingDialog;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.pay.WeChatConfig;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.Constants;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.vo.ConfigVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序配置类 
 */
public class AppConfig {
    // 当前运行的Activity
    public static Activity currentActivity;
    // 用于栈式管理的Activity
    public static List<Activity> activityStack;

    // 正常弹出加载框(圆形)
    public static LoadingDialog loadingDialog;
    // 底部水平加载框
    public static NumberProgressBar progressBar;

    // 接口基础地址
    public static String apiBaseUrl = "";
    // 服务器环境: 生产-PRO-1 测试-TEST-2 开发-DEV-3
    public static int serverEnvType = 1;
    // 图片服务器地址
    public static String imageBaseUrl = "";
    // 主域名后缀
    public static String domainSuffix = "";
    // APP版本升级
    public static String updateUrl = "";
    // WAP端地址
    public static String wapBaseUrl = "";
    // 短信号码
    public static String smsNumber = "";
    // 活动详情H5页面地址
    public static String activityDetailUrlFormat = "";
    // 游记详情H5页面地址
    public static String travelNotesUrlFormat = "";
    // 商品详情H5页面地址
    public static String detailUrlFormat = "";
    // 抢购活动id
    public static long panicActivityId = 501;
    // mis页面地址
    public static String misUrlFormat = "";
    // 卡券信息
    public static String cardUrl = "https://www.travelshop.example/card/28545.html";
    // 银行热线地址
    public static String bankHotlineUrl = "http://bankhotline.example/zct77sob";
    // 银行活动地址
    public static String bankActivityUrl = "https://www.travelshop.example/activity/69.html?rf=bank";
    // 闪购活动地址
    public static String flashActivityUrl = "https://www.travelshop.example/activity/381";
    // 联名卡地址
    public static String coBrandCardUrl = "https://www.travelshop.example/partner/cobrand-card.html";
    // 信用卡地址
    public static String creditCardUrl = "https://www.travelshop.example/partner/credit-card.html";
    // 合作伙伴页面地址
    public static String partnerTripUrl = "https://www.travelshop.example/partner/trip-card.html";
    // 保险合作页面地址
    public static String insurancePartnerUrl = "https://www.travelshop.example/partner/insurance-card.html";


    // panicActivity下 模块id
    public static long panicModuleId = 442;
    // APP_TYPE_ID
    public static long appTypeId;
    // APP_VERSION_ID
    public static long appVersionId;
    public final static Integer defaultPageSize = 6080;
    // 商品列表地址
    public static String productListUrl;
    // 商品搜索地址
    public static String productSearchUrl;
    // 商品详情地址
    public static String productGetUrl;
    // 商品SKU信息地址
    public static String skuGetUrl;
    // 批量商品价格列表地址
    public static String orderPriceListUrl;
    // 内容列表地址
    public static String contentListUrl;
    // 内容详情地址
    public static String contentGetUrl;
    // 批量内容列表地址
    public static String contentBatchListUrl;
    // 广告列表地址
    public static String advertsListUrl;
    // 热搜关键字列表地址
    public static String searchHotkeysUrl;
    // 订单地址
    public static String orderAddUrl;
    // 订单支付
    public static String orderPayUrl;
    // 添加收藏
    public static String favoritesAddUrl;
    // 移除收藏
    public static String favoritesDeleteUrl;
    // 获取筛选列表数据
    public static String screeningListUrl;
    // 联系人列表
    public static String contactsListUrl;
    // 联系人修改
    public static String contactsUpdateUrl;
    // 联系人新增
    public static String contactsAddUrl;
    // 联系人删除
    public static String contactsDeleteUrl;
    // 虚拟币信息
    public static String coinInfoUrl;
    // 虚拟币使用记录
    public static String coinUsageListUrl;
    // 取消订单
    public static String orderCancelUrl;
    // 会员详情
    public static String memberGetUrl;
    // 会员修改
    public static String memberUpdateUrl;
    // 收藏列表
    public static String favoritesListUrl;
    // 浏览历史列表
    public static String viewHistoryListUrl;
    // 订单列表
    public static String orderListUrl;
    // 会员注册
    public static String memberSigninUrl;
    // 修改/忘记密码
    public static String memberPasswordUrl;
    // 会员登出
    public static String memberLogoutUrl;
    // 会员登录
    public static String memberLoginUrl;
    // 会员快捷登录
    public static String memberQuickLoginUrl;
    // 订单详情
    public static String orderGetUrl;
    // 获取标签列表
    public static String tagsListUrl;
    // 优惠券列表
    public static String couponListUrl;
    // 券兑换
    public static String couponExchangeUrl;
    // 优惠券详情
    public static String couponGetUrl;
    // 评论列表
    public static String commentListUrl;
    // 评论晒单
    public static String commentAddUrl;
    // 上传图片
    public static String uploadSaveUrl;
    // 保存游记
    public static String travelNotesSaveUrl;
    // 我的游记
    public static String travelNotesMineUrl;
    // 游记列表
    public static String travelNotesListUrl;
    // 删除游记
    public static String travelNotesDeleteUrl;
    // 游记详情
    public static String travelNotesGetUrl;
    // 会员申请活动
    public static String memberActivityApplyUrl;
    // 活动详情
    public static String activityGetUrl;
    // 活动商品列表
    public static String activityProductListUrl;
    // 会员实名认证
    public static String memberRealnameVerifyUrl;
    // 图形验证码
    public static String captchaImageUrl;
    // App登录
    public static String appSigninUrl;
    // 订单价格
    public static String orderPriceUrl;
    // 活动列表
    public static String activityListUrl;
    // 订单预订
    public static String orderReserveUrl;
    // 地区城市列表
    public static String regionCitiesListUrl;
    // 会员伙伴
    public static String memberPartnersUrl;
    // 团单列表
    public static String activityGroupOrderListUrl;
    // 团单详情
    public static String activityGroupOrderGetUrl;
    // 分享图片
    public static String shareImageUrl;
    // 套餐详情
    public static String travelGetUrl;
    // 套餐搜索
    public static String travelSearchUrl;
    // 套餐项搜索
    public static String travelItemSearchUrl;
    // 保存套餐
    public static String travelSaveUrl;
    // 提交交易
    public static String tradeAddUrl;
    // 交易价格
    public static String tradePriceUrl;
    // 套餐列表
    public static String travelListUrl;
    // 预订列表
    public static String reserveListUrl;
    // 取消预订
    public static String reserveCancelUrl;
    // 新增预订
    public static String reserveAddUrl;
    // 栏目子项
    public static String columnChildrenUrl;
    // 保存订阅
    public static String subscriptionSaveUrl;
    // 套餐项详情
    public static String travelItemDetailSearchUrl;
    // SKU可售查询
    public static String skuSalableUrl;
    // SKU购买
    public static String skuPurchaseUrl;


    /**
     * Fixed value shared through this class; no method here reassigns it.
     */
    public static final Integer defaultPeriod = 31;
    /**
     * Not touched by any method in this class, so it keeps this value unless another class assigns
     * it.
     */
    public static String partnerCode = "5100000";
    /**
     * These FAQ addresses and vipPrerogativeUrl are only defaults: applyServerConfig overwrites
     * each of them with the matching field of the server config.
     */
    public static String telecomProblemsUrl = "http://m.travelshop.example/weixin/v3/#/home/vipFaq/partner-a";
    public static String insurerProblemsUrl = "http://m.travelshop.example/weixin/v3/#/home/vipFaq/partner-b";
    public static String bankProblemsUrl = "http://m.travelshop.example/weixin/v3/#/home/vipFaq/partner-c";
    public static String mobileProblemsUrl = "http://m.travelshop.example/weixin/v3/#/home/vipFaq/partner-d";
    public static String regionalProblemsUrl = "http://m.travelshop.example/weixin/v3/index.html#/home/vipFaq/partner-e";
    public static String carrierProblemsUrl = "http://m.travelshop.example/weixin/v3/index.html#/home/vipFaq/partner-f";
    public static String vipPrerogativeUrl = "http://bankpartner.travelshop.example/wap/noh/ticket/lp.do";

    /**
     * Stays empty until applyPackageChannel matches the running package name, which sets it to
     * "100", "10", "16" or "14".
     */
    public static String channelCode = "";
    /**
     * Payment channel identifiers; nothing in this class changes them.
     */
    public static String alipayChannel = "alipay";
    public static String chinapayChannel = "chinapay";
    public static String wechatpayChannel = "wechatpay";
    public static String ccbpayChannel = "ccbpay";

    /**
     * Directory names only, not paths; callers combine them with a base directory.
     */
    public static String imgDirName = "img";
    public static String imgCacheDirName = "imgcache";
    public static String fileCacheDirName = "filecache";

    /**
     * Stays null until applyServerConfig copies it from the server config.
     */
    public static String partnerAppVersionCheckUrl;
    /**
     * Empty at startup; applyServerConfig fills this and flashSaleUrl from the server config.
     */
    public static String clubUrl = "";
    public static String flashSaleUrl = "";

    public static String servicePhone = "4000000000";

    public static String appKey = "YOUR_APP_KEY";

    public static void showLoadingDialog(Activity activity) {
        loadingDialog = null;
        // Each call creates a new dialog and drops the reference to the previous one without
        // dismissing it. The constructor runs before the null check below, so it also receives a
        // null activity.
        loadingDialog = new LoadingDialog(activity);
        // When the activity is null or finishing, the dialog is created but never shown, because
        // showing a dialog on a dead window would fail.
        if (activity != null && !activity.isFinishing()) {
            // Dialogs must be shown on the main thread. Activity.runOnUiThread runs the task at
            // once when already on that thread and posts it otherwise, so this method can be
            // called from a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the static field when the task runs, not when it is posted. If a
                    // second call replaces loadingDialog before this task runs, the newer dialog
                    // is the one shown.
                    loadingDialog.show();
                }
            });
        }
    }

    /**
     * 初始化Activity栈管理
     *
     * @param activity
     */
    public static void initActivityStack(Activity activity) {
        // Display metrics are set up again on every call, before the list check, so each activity
        // that calls this refreshes them.
        CommonUtils.initDisplayMetrics(activity);
        // The list is created only once. Later calls keep the existing list and its entries, so
        // several activities can share one stack.
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
    }

    /**
     * 根据服务端配置重新设置接口地址
     *
     * @param vo
     */
    public static void applyServerConfig(ConfigVo vo) {
        // The static block passed false to Logger.setLogEnabled for the PRO build, so this message
        // is subject to that switch.
        Logger.logInfo("重新对接口地址赋值");
        // vo must be non-null; a null argument throws NullPointerException here before any field
        // is changed. Each field below is copied as returned, with no fallback to the current
        // value.
        apiBaseUrl = vo.getInterface_base_url();
        imageBaseUrl = vo.getImg_base_url();
        wapBaseUrl = vo.getWap_base_url();
        domainSuffix = vo.getDomain();
        updateUrl = vo.getUpdate_url();
        // The six FAQ addresses set in the field initializers are replaced here one to one with
        // the server's values.
        telecomProblemsUrl = vo.getYzl_common_problems();
        insurerProblemsUrl = vo.getPicc_common_problems();
        bankProblemsUrl = vo.getCgb_common_problems();
        mobileProblemsUrl = vo.getCmcc_common_problems();
        regionalProblemsUrl = vo.getGuilin_common_problems();
        carrierProblemsUrl = vo.getUnicom_common_problems();
        smsNumber = vo.getSms_number();
        vipPrerogativeUrl = vo.getVip_prerogative_url_1();
        partnerAppVersionCheckUrl = vo.getCheck_partner_app_version();
        clubUrl = vo.getClub_url();
        flashSaleUrl = vo.getFlash_sale_url();
        // Replaces the defaults 501 and 442 for panicActivityId and panicModuleId.
        panicActivityId = vo.getPanic_activity_id();
        panicModuleId = vo.getPanic_module_id();
        // Must run after apiBaseUrl is set above, because each URL is the new base plus a method
        // name. This rebuild covers only part of the list built in the static block.
        // contentGetUrl, contentBatchListUrl, activityGroupOrderGetUrl and every URL after
        // travelGetUrl in that block are not reassigned, so they keep the base chosen at class
        // load.
        productListUrl = apiBaseUrl + "emall.product.list";
        productSearchUrl = apiBaseUrl + "emall.product.search";
        productGetUrl = apiBaseUrl + "emall.product.get";
        skuGetUrl = apiBaseUrl + "emall.sku.get";
        orderPriceListUrl = apiBaseUrl + "emall.order.price.list";
        contentListUrl = apiBaseUrl + "emall.content.list";
        advertsListUrl = apiBaseUrl + "emall.adverts.list";
        searchHotkeysUrl = apiBaseUrl + "emall.search.hotkeys";
        orderAddUrl = apiBaseUrl + "emall.order.add";
        orderPayUrl = apiBaseUrl + "emall.order.pay";
        favoritesAddUrl = apiBaseUrl + "emall.favorites.add";
        favoritesDeleteUrl = apiBaseUrl + "emall.favorites.delete";
        screeningListUrl = apiBaseUrl + "emall.screening.list";
        contactsListUrl = apiBaseUrl + "emall.contacts.list";
        contactsUpdateUrl = apiBaseUrl + "emall.contacts.update";
        contactsAddUrl = apiBaseUrl + "emall.contacts.add";
        contactsDeleteUrl = apiBaseUrl + "emall.contacts.delete";
        coinInfoUrl = apiBaseUrl + "emall.coin.info";
        coinUsageListUrl = apiBaseUrl + "emall.coin.usage.list";
        orderCancelUrl = apiBaseUrl + "emall.order.cancel";
        memberGetUrl = apiBaseUrl + "emall.member.get";
        memberUpdateUrl = apiBaseUrl + "emall.member.update";
        favoritesListUrl = apiBaseUrl + "emall.favorites.list";
        viewHistoryListUrl = apiBaseUrl + "emall.viewhistory.list";
        orderListUrl = apiBaseUrl + "emall.order.list";
        memberSigninUrl = apiBaseUrl + "emall.member.signin";
        memberPasswordUrl = apiBaseUrl + "emall.member.mdpwd";
        memberLogoutUrl = apiBaseUrl + "emall.member.logout";
        memberLoginUrl = apiBaseUrl + "emall.member.login";
        memberQuickLoginUrl = apiBaseUrl + "emall.member.quicklogin";
        orderGetUrl = apiBaseUrl + "emall.order.get";
        tagsListUrl = apiBaseUrl + "emall.tags.list";
        couponListUrl = apiBaseUrl + "emall.coupon.list";
        couponExchangeUrl = apiBaseUrl + "emall.coupon.exchange";
        couponGetUrl = apiBaseUrl + "emall.coupon.get";
        commentListUrl = apiBaseUrl + "emall.comment.list";
        commentAddUrl = apiBaseUrl + "emall.comment.add";
        uploadSaveUrl = apiBaseUrl + "emall.upload.save";
        travelNotesSaveUrl = apiBaseUrl + "emall.travelnotes.save";
        travelNotesListUrl = apiBaseUrl + "emall.travelnotes.list";
        travelNotesMineUrl = apiBaseUrl + "emall.travelnotes.mine";
        travelNotesDeleteUrl = apiBaseUrl + "emall.travelnotes.delete";
        travelNotesGetUrl = apiBaseUrl + "emall.travelnotes.get";
        memberActivityApplyUrl = apiBaseUrl + "emall.member.activity.apply";
        activityGetUrl = apiBaseUrl + "emall.activity.get";
        activityProductListUrl = apiBaseUrl + "emall.activity.product.list";
        captchaImageUrl = apiBaseUrl + "emall.captcha.image";
        appSigninUrl = apiBaseUrl + "emall.app.signin";
        orderPriceUrl = apiBaseUrl + "emall.order.price";
        memberRealnameVerifyUrl = apiBaseUrl + "emall.member.realname.verify";
        activityListUrl = apiBaseUrl + "emall.activity.list";
        orderReserveUrl = apiBaseUrl + "emall.order.reserve";
        regionCitiesListUrl = apiBaseUrl + "emall.region.cities.list";
        memberPartnersUrl = apiBaseUrl + "emall.member.partners";
        activityGroupOrderListUrl = apiBaseUrl + "emall.activity.group.order.list";
        shareImageUrl = apiBaseUrl + "emall.share.image";
        travelGetUrl = apiBaseUrl + "emall.travel.get";
    }

    static {
        // 判断打印日志开关(发布环境固定为 PRO)
        Logger.setLogEnabled(!"PRO".equals("PRO"));

        // Every condition in this chain compares two string literals, so the result is fixed when
        // the class is built. Only the "PRO" branch runs; the TEST and DEV branches keep their
        // values but never execute.
        if ("PRO".equals("TEST")) {
            // 发布环境(1=>正式环境;2=>测试环境;3=>开发环境) - 测试
            apiBaseUrl = "https://open.travelshop-test.example/api/outer/router.json?app_key=YOUR_APP_KEY&method=";
            // Matches the field comment's scheme: 2 for test, 1 for production, 3 for development.
            serverEnvType = 2;
            // The %s in this address is a placeholder, so the value must be passed through
            // String.format before use.
            imageBaseUrl = "http://fimg%s.travelimg-dev.example";
            domainSuffix = ".travelshop-test.example";
            updateUrl = "http://img.travelimg-dev.example/p/circle/app/app_version.json";
            wapBaseUrl = "http://m.travelshop-test.example/weixinv5/index.html#/home/";
            smsNumber = "10690000000";
            activityDetailUrlFormat = "http://m.travelshop-test.example/weixinv5/index.html#/home/activityDetail?id=%s";
            travelNotesUrlFormat = "http://m.travelshop-test.example/weixinv5/index.html#/home/travelNotes?id=%s";
            // Takes two arguments: %s for a string and %d for an integer. Passing a non-integer
            // second argument to String.format throws IllegalFormatConversionException.
            detailUrlFormat = "http://m.travelshop-test.example/weixinv5/index.html#/home/detail/%s/%d";
            misUrlFormat = "https://www.travelshop-test.example/mis.html?uusid=%s";
            appTypeId = 1781;
            appVersionId = 1021;
            creditCardUrl = "http://www.travelshop-test.example/partner/credit-card.html";
        } else if ("PRO".equals("PRO")) {
            // 发布环境(1=>正式环境;2=>测试环境;3=>开发环境) - 正式
            apiBaseUrl = "https://open.travelshop.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=";
            // Production values, the branch that actually runs.
            serverEnvType = 1;
            // The production image address also carries a %s placeholder, so it too needs
            // String.format before use.
            imageBaseUrl = "http://fimg%s.travelimg.example";
            domainSuffix = ".travelshop.example";
            updateUrl = "http://img.travelimg.example/p/circle/app/app_version.json";
            wapBaseUrl = "http://m.travelshop.example/weixin/v5/index.html#/home/";
            smsNumber = "10690000000";
            activityDetailUrlFormat = "http://m.travelshop.example/weixin/v5/index.html#/home/activityDetail?id=%s";
            travelNotesUrlFormat = "http://m.travelshop.example/weixin/v5/index.html#/home/travelNotes?id=%s";
            detailUrlFormat = "https://www.travelshop.example/%s/%d.html";
            misUrlFormat = "https://www.travelshop.example/mis.html?uusid=%s";
            appTypeId = 27262;
            appVersionId = 351;
            // Assigns the same address as the field initializer, so in this branch creditCardUrl
            // keeps its value. The DEV branch has no such line and keeps the initializer's value.
            creditCardUrl = "https://www.travelshop.example/partner/credit-card.html";
        } else if ("PRO".equals("DEV")) {
            // 开发环境
            apiBaseUrl = "https://open.travelshop.example/dev-api/outer/router.json?app_key=YOUR_APP_KEY&method=";
            serverEnvType = 3;
            // This address has no %s, so String.format returns it unchanged; String.format ignores
            // extra arguments.
            imageBaseUrl = "http://172.20.81.225";
            domainSuffix = ".travelshop-dev.example";
            updateUrl = "http://img.travelimg-dev.example/p/circle/app/app_version.json";
            wapBaseUrl = "http://m.travelshop-dev.example/weixinv5/index.html#/home/";
            smsNumber = "10690000000";
            activityDetailUrlFormat = "http://m.travelshop-dev.example/weixinv5/index.html#/home/activityDetail?id=%s";
            travelNotesUrlFormat = "http://m.travelshop-dev.example/weixinv5/index.html#/home/travelNotes?id=%s";
            detailUrlFormat = "http://m.travelshop-dev.example/weixinv5/index.html#/home/detail/%s/%d";
            // The DEV branch points misUrlFormat at the test host, not a dev host.
            misUrlFormat = "https://www.travelshop-test.example/mis.html?uusid=%s";
            appTypeId = 1781;
            appVersionId = 1021;
        }

        // 接口地址
        productListUrl = apiBaseUrl + "emall.product.list";
        productSearchUrl = apiBaseUrl + "emall.product.search";
        productGetUrl = apiBaseUrl + "emall.product.get";
        skuGetUrl = apiBaseUrl + "emall.sku.get";
        orderPriceListUrl = apiBaseUrl + "emall.order.price.list";
        contentListUrl = apiBaseUrl + "emall.content.list";
        // contentGetUrl and contentBatchListUrl are built only here; applyServerConfig does not
        // rebuild them.
        contentGetUrl = apiBaseUrl + "emall.content.get";
        contentBatchListUrl = apiBaseUrl + "emall.content.batch.list";
        advertsListUrl = apiBaseUrl + "emall.adverts.list";
        searchHotkeysUrl = apiBaseUrl + "emall.search.hotkeys";
        orderAddUrl = apiBaseUrl + "emall.order.add";
        orderPayUrl = apiBaseUrl + "emall.order.pay";
        favoritesAddUrl = apiBaseUrl + "emall.favorites.add";
        favoritesDeleteUrl = apiBaseUrl + "emall.favorites.delete";
        screeningListUrl = apiBaseUrl + "emall.screening.list";
        contactsListUrl = apiBaseUrl + "emall.contacts.list";
        contactsUpdateUrl = apiBaseUrl + "emall.contacts.update";
        contactsAddUrl = apiBaseUrl + "emall.contacts.add";
        contactsDeleteUrl = apiBaseUrl + "emall.contacts.delete";
        coinInfoUrl = apiBaseUrl + "emall.coin.info";
        coinUsageListUrl = apiBaseUrl + "emall.coin.usage.list";
        orderCancelUrl = apiBaseUrl + "emall.order.cancel";
        memberGetUrl = apiBaseUrl + "emall.member.get";
        memberUpdateUrl = apiBaseUrl + "emall.member.update";
        favoritesListUrl = apiBaseUrl + "emall.favorites.list";
        viewHistoryListUrl = apiBaseUrl + "emall.viewhistory.list";
        orderListUrl = apiBaseUrl + "emall.order.list";
        memberSigninUrl = apiBaseUrl + "emall.member.signin";
        memberPasswordUrl = apiBaseUrl + "emall.member.mdpwd";
        memberLogoutUrl = apiBaseUrl + "emall.member.logout";
        memberLoginUrl = apiBaseUrl + "emall.member.login";
        memberQuickLoginUrl = apiBaseUrl + "emall.member.quicklogin";
        orderGetUrl = apiBaseUrl + "emall.order.get";
        tagsListUrl = apiBaseUrl + "emall.tags.list";
        couponListUrl = apiBaseUrl + "emall.coupon.list";
        couponExchangeUrl = apiBaseUrl + "emall.coupon.exchange";
        couponGetUrl = apiBaseUrl + "emall.coupon.get";
        commentListUrl = apiBaseUrl + "emall.comment.list";
        commentAddUrl = apiBaseUrl + "emall.comment.add";
        uploadSaveUrl = apiBaseUrl + "emall.upload.save";
        travelNotesSaveUrl = apiBaseUrl + "emall.travelnotes.save";
        travelNotesMineUrl = apiBaseUrl + "emall.travelnotes.mine";
        travelNotesListUrl = apiBaseUrl + "emall.travelnotes.list";
        travelNotesDeleteUrl = apiBaseUrl + "emall.travelnotes.delete";
        travelNotesGetUrl = apiBaseUrl + "emall.travelnotes.get";
        memberActivityApplyUrl = apiBaseUrl + "emall.member.activity.apply";
        activityGetUrl = apiBaseUrl + "emall.activity.get";
        activityProductListUrl = apiBaseUrl + "emall.activity.product.list";
        memberRealnameVerifyUrl = apiBaseUrl + "emall.member.realname.verify";
        captchaImageUrl = apiBaseUrl + "emall.captcha.image";
        appSigninUrl = apiBaseUrl + "emall.app.signin";
        orderPriceUrl = apiBaseUrl + "emall.order.price";
        activityListUrl = apiBaseUrl + "emall.activity.list";
        orderReserveUrl = apiBaseUrl + "emall.order.reserve";
        regionCitiesListUrl = apiBaseUrl + "emall.region.cities.list";
        memberPartnersUrl = apiBaseUrl + "emall.member.partners";
        activityGroupOrderListUrl = apiBaseUrl + "emall.activity.group.order.list";
        // Like the travel, trade, reserve, column, subscription and sku URLs below, this one is
        // assigned only in this block and keeps the class-load base after applyServerConfig runs.
        activityGroupOrderGetUrl = apiBaseUrl + "emall.activity.group.order.get";
        shareImageUrl = apiBaseUrl + "emall.share.image";
        travelGetUrl = apiBaseUrl + "emall.travel.get";
        travelSearchUrl = apiBaseUrl + "emall.travel.search";
        travelItemSearchUrl = apiBaseUrl + "emall.travelitem.search";
        travelSaveUrl = apiBaseUrl + "emall.travel.save";
        tradeAddUrl = apiBaseUrl + "emall.trade.add";
        tradePriceUrl = apiBaseUrl + "emall.trade.price";
        travelListUrl = apiBaseUrl + "emall.travel.list";
        reserveListUrl = apiBaseUrl + "emall.reserve.list";
        reserveCancelUrl = apiBaseUrl + "emall.reserve.cancel";
        reserveAddUrl = apiBaseUrl + "emall.reserve.add";
        columnChildrenUrl = apiBaseUrl + "emall.column.children";
        subscriptionSaveUrl = apiBaseUrl + "emall.subscription.save";
        travelItemDetailSearchUrl = apiBaseUrl + "emall.travelItemDetail.search";
        skuSalableUrl = apiBaseUrl + "emall.sku.salable";
        skuPurchaseUrl = apiBaseUrl + "emall.sku.purchase";
    }

    /**
     * 根据包名自动配置渠道
     *
     * @param context
     */
    public static void applyPackageChannel(Context context) {
        // context must be non-null. The package name is stored in Constants.appPackageName before
        // any matching, so it is recorded even when no branch below matches.
        String packageName = context.getPackageName();
        Constants.appPackageName = packageName;
        // equals is called on the enum's package name, so the branches simply fail to match if the
        // name differs. At most one branch runs, because the chain is else-if.
        if (StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName().equals(packageName)) {
            // 微信AppId
            WeChatConfig.appId = "WECHAT_APP_ID_1";
            Constants.shareAppId = "SHARE_APP_ID_1";
            Constants.shareAppKey = "SHARE_APP_KEY_1";
            // Only this package calls ApplicationWeekend.configureMainApp, and it does so after
            // the sharing ids are set.
            ApplicationWeekend.configureMainApp();
            // When no branch matches, channelCode, WeChatConfig.appId and the sharing ids keep
            // whatever values they already had; for channelCode that is the initial empty string.
            AppConfig.channelCode = "100";
        } else if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(packageName)) {
            WeChatConfig.appId = "WECHAT_APP_ID_2";
            Constants.shareAppId = "SHARE_APP_ID_2";
            Constants.shareAppKey = "SHARE_APP_KEY_2";
            AppConfig.channelCode = "10";
        } else if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(packageName)) {
            WeChatConfig.appId = "WECHAT_APP_ID_3";
            Constants.shareAppId = "SHARE_APP_ID_3";
            Constants.shareAppKey = "SHARE_APP_KEY_3";
            AppConfig.channelCode = "16";
        } else if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(packageName)) {
            WeChatConfig.appId = "WECHAT_APP_ID_4";
            Constants.shareAppId = "SHARE_APP_ID_4";
            Constants.shareAppKey = "SHARE_APP_KEY_4";
            AppConfig.channelCode = "14";
        }
    }
}
