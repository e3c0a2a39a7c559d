/*
 * Builds the member center screen. It reads the stored session id and shows either a
 * login/register panel or the member's profile (avatar, phone, partner, certification state and
 * VIP row), and it marks menu rows with red dots taken from a version store. A single
 * OnclickListener handles every row and button; most rows fall through to a shared tail that sends
 * the user to LoginActivity instead when there is no session. The network calls refresh member
 * data, switch the default partner or log out, and their success paths call showLoggedIn again so
 * the profile is redrawn from ApplicationWeekend's cached member info. Child screens opened for
 * result with codes 100, 101 and 200 trigger targeted refreshes in onActivityResult.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.brand.AppBrandHelper;
import com.zenmemex.travel.android.activity.vip.MyBenefitActivity;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.RoundImageView;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.popup.PartnerPopupWindow;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.util.List;

/**
 * context and options are used here but not declared here, so they come from ChanelActivity's
 * superclass chain, along with setTop and setTitle.
 */
public class MemberCenterActivity extends ChanelActivity {

    private static boolean sEnabled = true;

    private OnclickListener clickListener;
    private LinearLayout memberDetailsLayout;
    private LinearLayout commonInfoLayout;
    private LinearLayout aboutZenmemexLayout;
    private LinearLayout walletLayout;
    private LinearLayout latelyBrowseLayout;
    private LinearLayout favoriteLayout;
    private LinearLayout orderLayout;
    private LinearLayout diyLayout;
    private LinearLayout packageTourLayout;
    private LinearLayout travelLayout;
    private LinearLayout customServiceLayout;
    private LinearLayout oldOrderLayout;

    private RelativeLayout noLoginLayout;
    private Button registButton;
    private Button loginButton;
    private Button logoutButton;

    private RoundImageView headImage;
    private RelativeLayout vipLayout;
    private TextView phoneText;
    private TextView partnerText;
    private TextView certificationText;

    private MyTextView orderTextView;
    private MyTextView oldOrderTextView;
    private MyTextView walletTextView;
    private MyTextView favoriteTextView;
    private MyTextView aboutZenmemexTextView;

    /**
     * Version store behind the red dots. Its keys ("my_order_list", "my_wallet",
     * "my_favorites_list", "about_zenmemex") must match in refreshRedPoints and in the click handlers
     * that mark them read.
     */
    private DataVersionDao redPointStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        // Created before exitApp because exitApp ends in showLoggedIn or showLoggedOut, and both
        // call refreshRedPoints, which reads this store.
        redPointStore = new DataVersionDao(this);
        exitApp();
    }

    /**
     * Binds every view and listener, then picks the logged-in or logged-out layout from the
     * session id. onActivityResult calls it again for request 200, so the whole screen is rebuilt
     * after login.
     */
    private void exitApp() {
        setTop(false);
        setTitle("个人中心");
        // One listener instance serves all rows and dispatches on the view id.
        clickListener = new OnclickListener();
        memberDetailsLayout = (LinearLayout) findViewById(R.id.ll_member_details);
        noLoginLayout = (RelativeLayout) findViewById(R.id.rl_no_login);
        logoutButton = (Button) findViewById(R.id.btn_logout);

        commonInfoLayout = (LinearLayout) findViewById(R.id.ll_common_info);// 常用信息
        aboutZenmemexLayout = (LinearLayout) findViewById(R.id.ll_about_zenmemex);// 关于优游
        walletLayout = (LinearLayout) findViewById(R.id.ll_my_wallet);// 我的钱包
        latelyBrowseLayout = (LinearLayout) findViewById(R.id.ll_lately_browse);// 最近浏览
        favoriteLayout = (LinearLayout) findViewById(R.id.ll_my_favorite);// 我的收藏
        orderLayout = (LinearLayout) findViewById(R.id.ll_member_order);
        oldOrderLayout = (LinearLayout) findViewById(R.id.ll_member_order_old);
        diyLayout = (LinearLayout) findViewById(R.id.ll_member_diy);
        packageTourLayout = (LinearLayout) findViewById(R.id.ll_member_package_tour);
        travelLayout = (LinearLayout) findViewById(R.id.ll_member_travel);// 我的旅游
        customServiceLayout = (LinearLayout) findViewById(R.id.ll_costom_service);// 客服电话
        LinearLayout certLayout = (LinearLayout) findViewById(R.id.ll_certification);

        View imageBg = findViewById(R.id.iv_bg);
        imageBg.setVisibility(View.VISIBLE);

        certLayout.setOnClickListener(clickListener);
        memberDetailsLayout.setOnClickListener(clickListener);
        commonInfoLayout.setOnClickListener(clickListener);
        aboutZenmemexLayout.setOnClickListener(clickListener);
        walletLayout.setOnClickListener(clickListener);
        latelyBrowseLayout.setOnClickListener(clickListener);
        favoriteLayout.setOnClickListener(clickListener);
        orderLayout.setOnClickListener(clickListener);
        oldOrderLayout.setOnClickListener(clickListener);
        travelLayout.setOnClickListener(clickListener);
        packageTourLayout.setOnClickListener(clickListener);
        diyLayout.setOnClickListener(clickListener);
        customServiceLayout.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);

        View vipBenefit = findViewById(R.id.ll_my_benefit);
        vipBenefit.setOnClickListener(clickListener);
        findViewById(R.id.mtv_left).setOnClickListener(clickListener);

        // These text views must be bound before the session branch below, because both branches
        // end in refreshRedPoints, which uses them.
        orderTextView = (MyTextView) findViewById(R.id.tv_member_order);
        oldOrderTextView = (MyTextView) findViewById(R.id.tv_member_order_old);
        walletTextView = (MyTextView) findViewById(R.id.tv_my_wallet);
        favoriteTextView = (MyTextView) findViewById(R.id.tv_my_favorite);
        aboutZenmemexTextView = (MyTextView) findViewById(R.id.tv_about_zenmemex);
        aboutZenmemexTextView.setText(AppBrandHelper.getAboutTitle());

        // With a session, the cached member info is drawn first. loadMemberInfo then asks the
        // server for fresh data and redraws on success.
        String sessionId = ApplicationWeekend.getSessionId(context);
        if (StringUtils.isEmpty(sessionId)) {
            showLoggedOut();
        } else {
            showLoggedIn();
            loadMemberInfo();
        }
    }

    /**
     * Sends a GET to memberGetUrl for the current session. On success it saves the record through
     * ApiHelper, stores the raw JSON under the member_info preference key and redraws the
     * logged-in view. A null parse or a failed result is only logged.
     */
    private void loadMemberInfo() {
        // Captured as final so the callback saves the reply against the same session id that was
        // sent.
        final String sessionId = ApplicationWeekend.getSessionId(context);
        if (!StringUtils.isEmpty(sessionId)) {
            Request_Params param = new Request_Params(true);
            param.put("zenmemex_sessid", sessionId);
            ApiClient.get(this, AppConfig.memberGetUrl, param, new JsonResponseHandler() {
                @Override
                public void onSuccess(String rawJson) {
                    super.onSuccess(rawJson);
                    RestResult rr = JsonHelper.fromJsonType(rawJson, new TypeToken<RestResult<MemberInfoMode>>() {
                    }.getType());
                    if (rr != null && rr.isSucceed()) {
                        MemberInfoMode dataObj = (MemberInfoMode) rr.getData();
                        ApiHelper.saveMemberInfo(MemberCenterActivity.this, sessionId, dataObj);
                        // logout writes null under the same key, so this preference holds member
                        // JSON only while a login is cached.
                        PreferenceUtils.putStringPreferences(context, new String[]{"member_info", rawJson});
                        showLoggedIn();
                    } else {
                        Logger.logInfo("获取会员信息失败： " + (rr != null ? rr.getRet_msg() : null));
                    }
                }
            });
        }

    }

    // 未登陆
    private void showLoggedOut() {
        // Hides the profile panel and the logout button, shows the login/register panel and clears
        // the three session-bound red dots; the about row's dot is still checked.
        memberDetailsLayout.setVisibility(View.GONE);
        noLoginLayout.setVisibility(View.VISIBLE);

        // The register and login buttons get their listeners only here, so they respond only after
        // the logged-out view has been shown.
        registButton = (Button) findViewById(R.id.btn_regist);
        loginButton = (Button) findViewById(R.id.btn_login);
        registButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        logoutButton.setVisibility(View.GONE);
        refreshRedPoints(false);
    }

    // 已登陆
    private void showLoggedIn() {
        // Without cached member info the session is treated as gone: the info and the session id
        // are cleared and the logged-out view is drawn instead. Every later getMemberInfo() call
        // in this method depends on this guard.
        if (ApplicationWeekend.getMemberInfo() == null) {
            ApplicationWeekend.setMemberInfo(null);
            ApplicationWeekend.setSessionId(context, null);
            showLoggedOut();
            return;
        }
        memberDetailsLayout.setVisibility(View.VISIBLE);// 个人信息面板
        logoutButton.setVisibility(View.VISIBLE);
        noLoginLayout.setVisibility(View.GONE);
        headImage = (RoundImageView) findViewById(R.id.iv_head);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        partnerText = (TextView) findViewById(R.id.tv_partner);
        LinearLayout partnerItem = (LinearLayout) findViewById(R.id.ll_partner);
        // Partner switching is enabled only when the package name matches ZENMEMEX_WEEKEND. Other
        // builds detach the listener and hide the arrow icon.
        if (getPackageName().equalsIgnoreCase(StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName())) {
            partnerItem.setOnClickListener(clickListener);
            findViewById(R.id.tv_partner_ico).setVisibility(View.VISIBLE);
        } else {
            partnerItem.setOnClickListener(null);
            findViewById(R.id.tv_partner_ico).setVisibility(View.GONE);
        }
        certificationText = (TextView) findViewById(R.id.tv_certification);
        vipLayout = (RelativeLayout) findViewById(R.id.rl_vip);

        String avatarUrl = ApplicationWeekend.getMemberInfo().getAvatar_rsurl();
        // An empty avatar URL falls back to the bundled touxiang drawable. Otherwise the URL is
        // passed through CommonUtils.withHttpPrefix and loaded by ImageLoader with the inherited
        // options.
        if (StringUtils.isEmpty(avatarUrl)) {
            headImage.setImageResource(R.drawable.touxiang);
        } else {
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(avatarUrl), headImage, options);
        }

        phoneText.setText(StringUtils.isEmpty(ApplicationWeekend.getMemberInfo().getMobile()) ? "" :
                ApplicationWeekend.getMemberInfo().getMobile().toString());
        // The partner name is written only when a partner id exists; with no partner, the text
        // view keeps what it showed before.
        if (ApplicationWeekend.getMemberInfo().getPartner_id() != null) {
            partnerText.setText(ApplicationWeekend.getMemberInfo().getPartner_name());
        }
        // The checks run in order. is_certified 1 wins; otherwise real_state 0 and -50 each have
        // their own label; a null or any other real_state shows the prompt to certify. For
        // example, is_certified 0 with real_state -50 shows the failure label.
        if (ApplicationWeekend.getMemberInfo().getIs_certified() == 1) {
            certificationText.setText("已认证");
        } else if (ApplicationWeekend.getMemberInfo().getReal_state() != null && ApplicationWeekend.getMemberInfo().getReal_state() == 0) {
            certificationText.setText("认证审核中");
        } else if (ApplicationWeekend.getMemberInfo().getReal_state() != null && ApplicationWeekend.getMemberInfo().getReal_state() == -50) {
            certificationText.setText("认证失败，请重新认证");
        } else {
            certificationText.setText("立即认证");
        }

        // 用户身份为 2 时, VIP 展示
        if ("2".equals(ApplicationWeekend.getMemberInfo().getUser_type())) {
            vipLayout.setVisibility(View.VISIBLE);
        } else {
            vipLayout.setVisibility(View.GONE);
        }

        // Passing true lets every row show a dot when the store has a newer version for it.
        refreshRedPoints(true);
    }

    /**
     * The order, wallet and favorites dots follow the login flag. The about row always passes
     * true, so its dot can show even when logged out.
     */
    private void refreshRedPoints(boolean login) {
        updateRedPoint(orderTextView, "my_order_list", login);
        updateRedPoint(walletTextView, "my_wallet", login);
        updateRedPoint(favoriteTextView, "my_favorites_list", login);
        updateRedPoint(aboutZenmemexTextView, "about_zenmemex", true);
    }

    /**
     * With showRedPoint true, the dot is set when hasNewVersion reports a newer version; otherwise
     * the current dot is left as it is. With false, the dot is always cleared. Taps clear dots
     * separately, after markVersionRead.
     */
    private void updateRedPoint(MyTextView view, String versionKey, boolean showRedPoint) {
        if (showRedPoint) {
            if (redPointStore.hasNewVersion(versionKey)) {
                view.setRedPoint(true);
            }
        } else {
            view.setRedPoint(false);
        }
    }

    /**
     * Posts the chosen id as default_partner_id to memberUpdateUrl. The reply carries the updated
     * member record, which is saved and redrawn so the partner name changes. A null parse, an
     * error result or a transport failure is only logged. PartnerSelectListener is the caller.
     */
    private void changePartner(long partnerId) {
        Request_Params param = new Request_Params(true);
        final String sessionId = ApplicationWeekend.getSessionId(context);
        param.put("zenmemex_sessid", sessionId);
        param.put("default_partner_id", partnerId);
        ApiClient.post(context, AppConfig.memberUpdateUrl, param, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, String rawJson) {
                super.onSuccess(statusCode, rawJson);
                RestResult rr = JsonHelper.fromJsonType(rawJson, new TypeToken<RestResult<MemberInfoMode>>() {
                }.getType());
                if (rr == null) {
                    Logger.logInfo("修改会员渠道失败，请稍后重试！");
                } else if (rr.isSucceed()) {
                    MemberInfoMode dataObj = (MemberInfoMode) rr.getData();
                    ApiHelper.saveMemberInfo(MemberCenterActivity.this, sessionId, dataObj);
                    showLoggedIn();
                } else {
                    Logger.logInfo("修改会员渠道失败： " + rr.getRet_msg());
                }
            }

            @Override
            public void onFailure(Throwable e, String rawJson) {
                super.onFailure(e, rawJson);
                Logger.logInfo("修改会员渠道失败： " + rawJson);
            }

        });
    }

    /**
     * Sends the logout request and tears down local state in onFinish. The onSuccess and onFailure
     * overrides only delegate to the superclass, so the request's outcome does not change what is
     * cleared.
     */
    private void logout() {
        Request_Params param = new Request_Params(true);
        param.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        ApiClient.get(context, AppConfig.memberLogoutUrl, param, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, String rawJson) {
                super.onSuccess(statusCode, rawJson);
            }

            @Override
            public void onFailure(Throwable e, String rawJson) {
                super.onFailure(e, rawJson);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                PushManager.listTags(context);
                // Clears the cached JSON written by loadMemberInfo, then the in-memory member info
                // and the session id, before returning to MainV6Activity.
                PreferenceUtils.putStringPreferences(context, new String[]{"member_info", null});
                ApplicationWeekend.setMemberInfo(null);
                ApplicationWeekend.setSessionId(context, null);
                startActivity(new Intent(MemberCenterActivity.this, MainV6Activity.class));
                // finish() does not end this method, so the database cleanup below still runs
                // after the new activity has been requested.
                finish();
                // 删除数据库中用户信息
                BaseDao<MemberInfoMode, Integer> dao = new BaseDao<MemberInfoMode, Integer>(context, MemberInfoMode.class);
                // Deletes every stored MemberInfoMode row, then clears the user id held by BaseVo.
                dao.deleteList(dao.findAll());
                BaseVo.setuId(null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 200 is the login request from btn_login; exitApp rebinds all views and picks the
            // layout again from the session.
            case 200:
                exitApp();
                break;
            // 100 returns from MemberDetailsActivity; only the avatar is reloaded from the cached
            // member info.
            case 100:
                // 重新进入获取头像
                String avatarUrl = ApplicationWeekend.getMemberInfo().getAvatar_rsurl();
                if (StringUtils.isEmpty(avatarUrl)) {
                    headImage.setImageResource(R.drawable.touxiang);
                } else {
                    ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(avatarUrl), headImage, options);
                }
                break;
            // 101 returns from MemberRealnameVerifyActivity; a missing result intent leaves
            // everything unchanged.
            case 101:
                if (data == null) {
                    return;
                }
                // On reported success, the label for real_state 0 is shown at once, and
                // loadMemberInfo then replaces it with whatever the server returns.
                if (data.getBooleanExtra("isSuccess", false)) {
                    certificationText.setText("认证审核中");
                    loadMemberInfo();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Cases that return handle themselves completely. Cases that break only choose a target class
     * and fall to the tail, which starts the activity after checking the session.
     */
    class OnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.ll_partner:
                    // The partner list is fetched fresh on every tap from memberPartnersUrl. It is
                    // shown in a PartnerPopupWindow that is given the current partner id, and a
                    // choice goes through PartnerSelectListener to changePartner.
                    String sessionId = ApplicationWeekend.getSessionId(context);
                    if (TextUtils.isEmpty(sessionId)) {
                        ToastUtils.showToast(context, "请重新登录");
                        return;
                    }

                    Request_Params param = new Request_Params(true);
                    param.put("zenmemex_sessid", sessionId);
                    ApiClient.get(MemberCenterActivity.this, AppConfig.memberPartnersUrl, param, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(String rawJson) {
                            super.onSuccess(rawJson);
                            RestResult rr = JsonHelper.fromJsonType(rawJson, new TypeToken<RestResult<List<LoginResult.PartnerType>>>() {
                            }.getType());
                            if (rr == null) {
                                ToastUtils.showToast(context, "获取会员渠道列表失败，请稍后重试！");
                            } else if (rr.isSucceed()) {
                                List<LoginResult.PartnerType> partnerList = (List<LoginResult.PartnerType>) rr.getData();
                                PartnerPopupWindow popupWindow = new PartnerPopupWindow(MemberCenterActivity.this, partnerList, ApplicationWeekend.getMemberInfo().getPartner_id());
                                popupWindow.setOnPartnerSelectedListener(new PartnerSelectListener());
                                // The offsets centre the popup on the row and lift it by half the
                                // row height. For a 1080px row and a 600px popup, xoff is 540 -
                                // 300 = 240.
                                popupWindow.showAsDropDown(v, v.getWidth() / 2 - popupWindow.getWidth() / 2, -v.getHeight() / 2);
                            } else {
                                ToastUtils.showToast(context, "获取会员渠道列表失败: " + rr.getRet_msg());
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String rawJson) {
                            super.onFailure(e, rawJson);
                            ToastUtils.showToast(context, "获取会员渠道列表失败，请稍后重试！");
                        }

                    });
                    return;
                case R.id.btn_regist:
                    intent.setClass(MemberCenterActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    return;
                case R.id.btn_login:
                    intent.setClass(MemberCenterActivity.this, LoginActivity.class);
                    // Started with code 200 so onActivityResult rebuilds the screen after login;
                    // trunFlag 108 is passed to LoginActivity as an extra.
                    intent.putExtra("trunFlag", 108);
                    startActivityForResult(intent, 200);
                    return;
                case R.id.btn_logout:
                    logout();
                    return;
                case R.id.ll_member_details:
                    intent.setClass(MemberCenterActivity.this, MemberDetailsActivity.class);
                    startActivityForResult(intent, 100);
                    return;
                case R.id.ll_member_order:
                    intent.setClass(MemberCenterActivity.this, MemberOrderNewActivity.class);
                    // The dot is marked read in the store before the screen opens, so it stays off
                    // the next time refreshRedPoints runs. When logged out, showLoggedOut has
                    // already cleared it and the tail redirects to login.
                    if (orderTextView.hasRedPoint()) {
                        redPointStore.markVersionRead("my_order_list");
                        orderTextView.setRedPoint(false);
                    }
                    break;
                case R.id.ll_member_order_old:
                    intent.setClass(MemberCenterActivity.this, MemberOrderActivity.class);
                    break;
                case R.id.ll_member_diy:
                    intent.setClass(MemberCenterActivity.this, MemberCustomizationActivity.class);
                    break;
                case R.id.ll_member_travel:
                    intent.setClass(MemberCenterActivity.this, MemberTravelListActivity.class);
                    break;
                case R.id.ll_member_package_tour:
                    intent.setClass(MemberCenterActivity.this, PackageTourActivity.class);
                    break;
                case R.id.ll_certification:
                    // A missing session opens LoginActivity directly, outside the tail and without
                    // a request code, so no refresh follows.
                    if (StringUtils.isEmpty(ApplicationWeekend.getSessionId(context))) {
                        intent.setClass(MemberCenterActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    } else {
                        MemberInfoMode memberInfoMode = ApplicationWeekend.getMemberInfo();
                        // A pending review (not certified and real_state 0) only shows an
                        // information dialog. Every other state, including already certified,
                        // opens the real-name screen for result 101.
                        if (memberInfoMode.getIs_certified() != 1
                                && memberInfoMode.getReal_state() != null && memberInfoMode.getReal_state() == 0) {
                            //已提交申请
                            final AlertDialog newDialog = new AlertDialog.Builder(MemberCenterActivity.this).create();
                            newDialog.setCanceledOnTouchOutside(false);
                            Window win = newDialog.getWindow();
                            // The custom layout is set on the dialog's window after show(); its
                            // tv_sure button only dismisses the dialog.
                            newDialog.show();
                            win.setContentView(R.layout.view_authentication_dialog);
                            TextView btn_yes = (TextView) win.findViewById(R.id.tv_sure);
                            btn_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    newDialog.dismiss();
                                }
                            });
                            return;
                        } else {
                            intent.setClass(MemberCenterActivity.this, MemberRealnameVerifyActivity.class);
                            startActivityForResult(intent, 101);
                            return;
                        }
                    }
                case R.id.ll_lately_browse:
                    intent.setClass(MemberCenterActivity.this, MemberBrowseActivity.class);
                    break;
                case R.id.ll_common_info:
                    intent.setClass(MemberCenterActivity.this, CommonInfoActivity.class);
                    break;
                case R.id.ll_about_zenmemex:
                    intent.setClass(MemberCenterActivity.this, AboutZenmemexActivity.class);
                    // Started before the login tail, so the about screen opens without a session,
                    // in line with its dot being checked while logged out.
                    startActivity(intent);
                    if (aboutZenmemexTextView.hasRedPoint()) {
                        redPointStore.markVersionRead("about_zenmemex");
                        aboutZenmemexTextView.setRedPoint(false);
                    }
                    return;
                case R.id.ll_my_wallet:
                    intent.setClass(MemberCenterActivity.this, MemberWalletActivity.class);
                    if (walletTextView.hasRedPoint()) {
                        redPointStore.markVersionRead("my_wallet");
                        walletTextView.setRedPoint(false);
                    }
                    break;
                case R.id.ll_my_favorite:
                    intent.setClass(MemberCenterActivity.this, MemberFavoriteActivity.class);
                    if (favoriteTextView.hasRedPoint()) {
                        redPointStore.markVersionRead("my_favorites_list");
                        favoriteTextView.setRedPoint(false);
                    }
                    break;
                case R.id.ll_costom_service:
                    // Dials the brand's service phone through CommonUtils.startDial and returns,
                    // so this row also skips the login check.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + AppBrandHelper.getServicePhone()));
                    CommonUtils.startDial(MemberCenterActivity.this, intent);
                    return;
                case R.id.ll_my_benefit:
                    //我的会员权益
                    intent.setClass(MemberCenterActivity.this, MyBenefitActivity.class);
                    break;
                case R.id.mtv_left:
                    finish();
                    return;
                default:
                    break;
            }
            // Shared tail for the break cases: without a session, the chosen target is replaced by
            // LoginActivity, which is started without a result code.
            String sessionId = ApplicationWeekend.getSessionId(context);
            if (StringUtils.isEmpty(sessionId)) {
                intent.setClass(MemberCenterActivity.this, LoginActivity.class);
            }
            startActivity(intent);
        }

    }

    /**
     * Passes the popup's selection to changePartner with the selected partner's id.
     */
    class PartnerSelectListener implements PartnerPopupWindow.OnPartnerSelectedListener {
        @Override
        public void onPartnerSelected(LoginResult.PartnerType partner) {
            changePartner(partner.getPartner_id());
        }
    }
}
