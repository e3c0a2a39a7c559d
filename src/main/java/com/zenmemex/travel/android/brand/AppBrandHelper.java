/*
 * Gathers the app's per-brand choices into static methods. Each one compares
 * Constants.appPackageName with the package names in StateConst.AppPackageName and returns a
 * brand-specific text, screen, parameter object or visibility setting. The first matching brand
 * wins. Every method that checks the package falls back to a default when nothing matches, except
 * setBrandVisibility, which then leaves the views unchanged. The about screen reads its title,
 * share data and service number from here.
 */
package com.zenmemex.travel.android.brand;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.VipDianxinActivity;
import com.zenmemex.travel.android.activity.VipGuangfaActivity;
import com.zenmemex.travel.android.activity.VipRenbaoActivity;
import com.zenmemex.travel.android.activity.vip.VipActivity;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.Constants;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * 处理应用品牌差异相关逻辑
 */
public class AppBrandHelper {
    /**
     * Returns a new three-element array of drawable ids on each call, the same for every brand.
     */
    public static int[] getBrandIcons(){

        return  new int[]{R.drawable.zenmemex1,R.drawable.zenmemex2,R.drawable.zenmemex3};
    }

    /**
     * Only the weekend package uses the no-argument constructor. Every other package, including
     * unknown ones, passes false.
     */
    public static Request_Params createRequestParams() {
        if (StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName().equals(Constants.appPackageName)) {
            return new Request_Params();
        } else {
            return new Request_Params(false);
        }
    }

    /**
     * Checks run in the order guangfa, renbao, YZL. Any other package, including the weekend one,
     * opens the generic VIP screen. Each match returns right after starting its screen, so only
     * one activity is launched per call.
     */
    public static void startVipActivity(Activity activity) {
        if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(Constants.appPackageName)) {
            activity.startActivity(new Intent(activity, VipGuangfaActivity.class));
            return;
        }
        if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(Constants.appPackageName)) {
            activity.startActivity(new Intent(activity, VipRenbaoActivity.class));
            return;
        }
        if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(Constants.appPackageName)) {
            activity.startActivity(new Intent(activity, VipDianxinActivity.class));
            return;
        }
        activity.startActivity(new Intent(activity, VipActivity.class));

    }

    /**
     * Each text begins with four tab characters as paragraph indentation. The YZL text has two
     * paragraphs, separated by a newline and indented the same way. Unmatched packages get the
     * last text.
     */
    public static String getIntroText() {

        if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(Constants.appPackageName)) {

            return "\t\t\t\t星禾乐途是广东省旅游局主导建设的，为会员提供以广东及周边省份区域旅游商圈为核心的“吃、住、游、购、娱”的DIY产品及以热门旅游城市为目的地的主题旅游线路产品的综合性旅游消费服务平台。此外，VIP会员更可享受广东省内200多景区门票免费/特惠，每月大型会员活动等服务。";

        } else if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(Constants.appPackageName)) {

            return "\t\t\t\t星禾乐途由广东省旅游局主导建设，专注周边短途游、周末家庭游；为用户提供酒店、特色餐饮、景点门票及个性主题路线等旅游优惠服务。成为乐途出行VIP会员，即可惠享乐币免费送、省内200多景区门票免费（特惠）等会员权益。";
        } else if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(Constants.appPackageName)) {

            return "\t\t\t\t云帆行是由广东省旅游局主导，星联通信分公司与星禾文旅科技有限公司（乐途出行网）联手合作的一个旅游权益服务平台。\n" +
                    "\t\t\t\t云帆行会员，华南5省500多个3A级以上景区（景点）全年免费跨省联游，更可生日半价游长隆、华侨城等特级景区，覆盖城市圈全区域，会员在手，让你一年内“随心玩”，真正实现“特权在手，畅游无忧”！";

        } else {
            return "\t\t\t\t星禾乐途（星禾文旅服务网,简称乐途网），由广东省旅游局主导筹建，是省旅游局唯一的官方旅游公众服务平台。乐途网将充分发挥互联网+旅游的资源优势，从广东21个城市圈旅游为起点，逐步覆盖华南地区；通过链接城市及其周边的全域旅游景区目的地，打造家庭旅游及亲子教育的生活服务平台。";
        }
    }

    /**
     * Only YZL has its own title; all other packages share the default one.
     */
    public static String getAboutTitle() {
        if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(Constants.appPackageName)) {
            return "关于云帆行";
        }
        return "关于乐途";
    }

    /**
     * Only the name varies by brand. The subtitle is fixed, and the URL is built from
     * Constants.shareAppId. Callers unpack the result by position, so the order name, subtitle,
     * URL must be kept.
     */
    public static String[] getShareInfo() {
        String appName = "";
        String subTitle = "周末旅行必备，让旅行更简单";
        String appDownLoadUrl = "";
        if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(Constants.appPackageName)) {
            appName = "乐途出行(恒信)";
        } else if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(Constants.appPackageName)) {
            appName = "乐途出行(安和)";
        } else if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(Constants.appPackageName)) {
            appName = "云帆行";
        } else {
            appName = "乐途出行";
        }
        appDownLoadUrl = "http://app.qq.com/#id=detail&appid=" + Constants.shareAppId;
        String[] result = new String[3];
        result[0] = appName;
        result[1] = subTitle;
        result[2] = appDownLoadUrl;
        return result;
    }

    /**
     * Shows the current brand's view and hides the others, including every weekendV view. The
     * weekend package shows all of them at once. If the package matches none of the four brands,
     * nothing changes, and the views keep their layout visibility. weekendV may be empty, in which
     * case only the three named views are touched.
     */
    public static void setBrandVisibility(View yzlV, View renbaoV, View guangfaV, View... weekendV) {
        if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(Constants.appPackageName)) {
            guangfaV.setVisibility(View.VISIBLE);
            yzlV.setVisibility(View.GONE);
            renbaoV.setVisibility(View.GONE);
            for (View v : weekendV) {
                v.setVisibility(View.GONE);
            }

        } else if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(Constants.appPackageName)) {
            guangfaV.setVisibility(View.GONE);
            yzlV.setVisibility(View.GONE);
            renbaoV.setVisibility(View.VISIBLE);

            for (View v : weekendV) {
                v.setVisibility(View.GONE);
            }
        } else if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(Constants.appPackageName)) {
            guangfaV.setVisibility(View.GONE);
            yzlV.setVisibility(View.VISIBLE);
            renbaoV.setVisibility(View.GONE);
            for (View v : weekendV) {
                v.setVisibility(View.GONE);
            }
        } else if (StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName().equals(Constants.appPackageName)) {
            guangfaV.setVisibility(View.VISIBLE);
            yzlV.setVisibility(View.VISIBLE);
            renbaoV.setVisibility(View.VISIBLE);

            for (View v : weekendV) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same number for every brand; the about screen's contact row dials it.
     */
    public static String getServicePhone() {

        return "4001234567";
    }
}
