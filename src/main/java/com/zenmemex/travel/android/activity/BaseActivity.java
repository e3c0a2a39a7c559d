/*
 * Wraps each screen's layout in a shared frame that has a top bar and an optional bottom
 * navigation bar, and gives subclasses setters for the bar's title and buttons. A subclass calls
 * setHasBootom first if it wants the bottom bar, then setContentView. setContentView inflates the
 * frame (a different one for MainV6Activity), inserts the screen's own layout into it, looks up
 * the bar views and wires the back button to finish. The lifecycle callbacks keep app-wide state
 * in AppConfig in step: the activity stack, the shared progress bar and the loading dialog, along
 * with analytics and ActivityTracker focus. On each resume the bottom bar's selected tab and red
 * dots are refreshed from DataVersionDao.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.vip.VipActivity;
import com.zenmemex.travel.android.common.IconDrawable;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.NewBaseBottomView;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.utils.ActivityTracker;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.List;

public class BaseActivity extends Activity {
    public RelativeLayout layoutTop;
    public MyTextView btnLeft, btnLeft2, btnRight1, btnRight2, btnClose;
    /**
     * Static, so one instance serves every screen. It is built on the first setContentView and
     * reused after that: memory and disk caching, RGB_565 bitmaps, and none_img shown both while
     * loading and on failure.
     */
    protected static DisplayImageOptions options;
    public Context context;
    /**
     * Read only inside setContentView, so setHasBootom must be called before that call; changing
     * it afterwards neither adds nor removes the bar.
     */
    private boolean hasBootom;// 是否显示底部导航
    private NewBaseBottomView bottomView;
    private LinearLayout layoutTopTitle;
    private List<UrlMappingVo> listUrlMapping;
    private DataVersionDao dataVersionDao;
    private TextView tvTitle;
    /**
     * Looked up only in the MainV6Activity frame and stays null on every other screen, so
     * setLayoutBztj works only there.
     */
    private LinearLayout layoutBztj;
    private NumberProgressBar progressBar;

    @SuppressLint("InflateParams")
    @Override
    public void setContentView(int layoutResID) {
        // Must run before the frame is installed, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        initViewServer();
        context = this;
        LayoutInflater inflater = getLayoutInflater();
        View rootView;
        // The check is on the runtime class, so subclasses of MainV6Activity also get the main
        // frame and its layout_bztj view.
        if (context instanceof MainV6Activity) {
            rootView = inflater.inflate(R.layout.layout_main_base, null);
            layoutBztj = (LinearLayout) rootView.findViewById(R.id.layout_bztj);
        } else {
            rootView = inflater.inflate(R.layout.layout_base, null);
        }

        rootView.bringToFront();

        View contentView = inflater.inflate(layoutResID, null);
        RelativeLayout layoutAbstract = (RelativeLayout) rootView.findViewById(R.id.standardView_abstract);
        // Index 0 makes the screen's layout the first child of the container, so it is drawn
        // beneath any views the frame already places there.
        layoutAbstract.addView(contentView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutTop = (RelativeLayout) rootView.findViewById(R.id.layout_top);
        btnLeft = (MyTextView) layoutTop.findViewById(R.id.btn_left);
        btnClose = (MyTextView) layoutTop.findViewById(R.id.btn_close);
        btnLeft2 = (MyTextView) layoutTop.findViewById(R.id.btn_left2);
        layoutTopTitle = (LinearLayout) layoutTop.findViewById(R.id.layout_top_title);
        tvTitle = (TextView) layoutTop.findViewById(R.id.tv_title);
        btnRight1 = (MyTextView) layoutTop.findViewById(R.id.btn_right1);
        btnRight2 = (MyTextView) layoutTop.findViewById(R.id.btn_right2);
        // This is one static shared by all screens. Each call here, and each onResume, points it
        // at this screen's bar, and it becomes null if that layout has no numberbar1.
        progressBar = (NumberProgressBar) layoutTop.findViewById(R.id.numberbar1);
        AppConfig.progressBar = progressBar;

        if (AppConfig.progressBar != null) {
            AppConfig.progressBar.setOnProgressBarListener(new ProgressListener());
            AppConfig.progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        }

        // By default the left button closes the screen. setLeftButton(View.OnClickListener)
        // replaces this listener.
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
        View viewB = rootView.findViewById(R.id.layout_bottom);

        // Without a bottom bar, dataVersionDao and bottomView stay null. onResume only touches
        // them when hasBootom is true.
        if (!hasBootom) {
            viewB.setVisibility(View.GONE);
        } else {
            dataVersionDao = new DataVersionDao(context);
            bottomView = (NewBaseBottomView) viewB.findViewById(R.id.view_bottom);
            bottomView.setOnItemClickListener(new BottomItemClickListener(dataVersionDao));
        }

        // The left button's default content is the arrow icon string, shown as text by MyTextView.
        setLeftButton(getResources().getString(R.string.ico_arrows_left));
        // Only the int overload is overridden here, so this resolves to
        // Activity.setContentView(View) and does not recurse.
        setContentView(rootView);

        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.none_img)
                    .showImageOnFail(R.drawable.none_img)
                    .build();
        }
    }

    private void initViewServer() {
        // Paired with removeActivity in onDestroy and setFocusedActivity in onResume.
        ActivityTracker.getInstance(this).addActivity(this);
    }


    public void setLayoutBztj(boolean enable) {
        if (enable) {
            layoutBztj.setVisibility(View.VISIBLE);
        } else {
            layoutBztj.setVisibility(View.GONE);
        }
    }

    public LinearLayout getLayoutBztj() {
        return layoutBztj;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the list ChanelActivity walks to finish every screen on exit.
        if (AppConfig.activityStack != null) {
            AppConfig.activityStack.add(this);
        }
        // Reloaded from the database each time a screen is created.
        listUrlMapping = new UrlMappingDao(this).findAll();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending HTTP requests started with this context; true allows requests
        // already running to be interrupted.
        if (ApiClient.client != null) {
            ApiClient.client.cancelRequests(this, true);
        }
        if (AppConfig.activityStack != null) {
            AppConfig.activityStack.remove(this);
        }
        // Clears the shared bar only while it still points at this screen's bar. If another screen
        // has since claimed it in setContentView or onResume, that screen keeps it.
        if (progressBar != null && AppConfig.progressBar == progressBar) {
            AppConfig.progressBar = null;
        }
        // The loading dialog is app-wide, so destroying any screen closes whichever dialog is
        // showing.
        if (AppConfig.loadingDialog != null && AppConfig.loadingDialog.isShowing()) {
            AppConfig.loadingDialog.dismiss();
            AppConfig.loadingDialog = null;
        }
        super.onDestroy();
        ActivityTracker.getInstance(this).removeActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // layoutTop is non-null only after setContentView has run. When the user returns to this
        // screen, it takes the shared progress bar back.
        if (layoutTop != null) {
            AppConfig.progressBar = progressBar;
        }
        if (hasBootom) {
            // Tabs map 0 to main, 1 to FlashSale, 2 to both VIP screens and 3 to member center.
            // Any other screen leaves the bar's position unchanged.
            if (this instanceof MainV6Activity) {
                bottomView.setPosition(0);
            } else if (this instanceof FlashSaleActivity) {
                bottomView.setPosition(1);
            } else if (this instanceof VipActivity || this instanceof YzlVipActivity) {
                bottomView.setPosition(2);
            } else if (this instanceof MemberCenterActivity) {
                bottomView.setPosition(3);
            }
            if (dataVersionDao == null) {
                dataVersionDao = new DataVersionDao(context);
            }
            // 发现栏目图标红点提示
            boolean hasNewDiscover = dataVersionDao.hasNewVersion("discover_activit_list");
            bottomView.setRedPoint(1, hasNewDiscover);
            // vip栏目图标红点提示
            boolean hasNewVip = dataVersionDao.hasNewVersion("vip_ privilege_list");
            bottomView.setRedPoint(2, hasNewVip);
        }
        ActivityTracker.getInstance(this).setFocusedActivity(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    public void setHasBootom(boolean hasBootom) {
        this.hasBootom = hasBootom;
    }

    public void setTop(final boolean show) {
        // Posting through runOnUiThread lets callers on background threads use this method. On the
        // UI thread the runnable runs at once.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (show) {
                    layoutTop.setVisibility(View.VISIBLE);
                } else {
                    layoutTop.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Clears the title container before adding the inflated view. The view is returned so the
     * caller can find and wire its children.
     */
    public View replaceTop(int resourceId) {
        View view = getLayoutInflater().inflate(resourceId, null);
        layoutTopTitle.removeAllViews();

        if (view != null) {
            layoutTopTitle.addView(view);
        }
        return view;
    }

    @Override
    public void setTitle(int resId) {
        String title = getString(resId);
        setTitle(title);
    }

    /**
     * Null or empty titles are ignored, so the previous text stays. The same holds for the
     * Spannable overload.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public void setTitle(Spannable spannable) {
        if (!TextUtils.isEmpty(spannable)) {
            tvTitle.setText(spannable);
        }
    }

    /**
     * The color is applied only together with a non-empty title; an empty title leaves both text
     * and color unchanged.
     */
    public void setTitle(String title, int resourceId) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setTextColor(getResources().getColor(resourceId));
        }
    }

    @Override
    public void setTitleColor(int resourceId) {
        tvTitle.setTextColor(getResources().getColor(resourceId));
    }

    public void setTitle(Drawable drawable) {
        // Sets the title view's background, not its text.
        tvTitle.setBackgroundDrawable(drawable);
    }

    public void setLeftButton(boolean visible) {
        if (visible) {
            btnLeft.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Applies drawable, listener and text; each setter only touches its own property.
     */
    public void setLeftButton(int color, String text, View.OnClickListener listener) {
        setLeftButton(color);
        setLeftButton(listener);
        setLeftButton(text);
    }

    /**
     * The argument is a drawable resource id. Bounds are set to the drawable's minimum size
     * because setCompoundDrawables uses the bounds already on the drawable.
     */
    public void setLeftButton(int color) {
        Drawable drawable = getResources().getDrawable(color);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnLeft.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * Same as setLeftButton(int), but places the drawable to the right of btnLeft's text.
     */
    public void setLeftButtonForR(int color) {
        Drawable drawable = getResources().getDrawable(color);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnLeft.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Makes btnLeft2 visible with white text taken from a string resource. The color can be
     * changed afterwards with setLeft2ButtonColor.
     */
    public void setLeft2ButtonForR(int resId, View.OnClickListener listener) {
        btnLeft2.setVisibility(View.VISIBLE);
        btnLeft2.setTextColor(getResources().getColor(R.color.white));
        btnLeft2.setText(getResources().getString(resId));
        btnLeft2.setOnClickListener(listener);
    }

    public void setLeft2ButtonColor(int color) {
        btnLeft2.setTextColor(getResources().getColor(color));
    }

    public void setLeftButton(String str) {
        btnLeft.setText(str);
    }

    public void setLeftButtonColor(int color) {
        btnLeft.setTextColor(getResources().getColor(color));
    }

    public void setLeftButton(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnCloseOnClickListener(View.OnClickListener listener) {
        btnClose.setOnClickListener(listener);
    }

    public void setRight1Button(boolean visible) {
        if (visible) {
            btnRight1.setVisibility(View.VISIBLE);
        } else {
            btnRight1.setVisibility(View.GONE);
        }
    }

    public void setBtnCloseShow(boolean show) {
        if (show) {
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the three setters changes an independent property, so the order of the calls does
     * not matter.
     */
    public void setRight1Button(int color, String text, View.OnClickListener listener) {
        setRight1Button(listener);
        setRight1Button(color);
        setRight1Button(text);
    }

    /**
     * The argument is a drawable resource id, placed to the right of the text. The right2 button
     * follows the same pattern.
     */
    public void setRight1Button(int color) {
        Drawable drawable = getResources().getDrawable(color);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnRight1.setCompoundDrawables(null, null, drawable, null);
    }

    public void setRight1Button(String str) {
        btnRight1.setText(str);
    }

    public void setRight1ButtonColor(int color) {
        btnRight1.setTextColor(getResources().getColor(color));
    }

    public void setRight1Button(View.OnClickListener listener) {
        btnRight1.setOnClickListener(listener);
    }

    /**
     * The red dot is drawn by MyTextView itself.
     */
    public void setBtnRight1RedPoint(boolean isShow) {
        btnRight1.setRedPoint(isShow);
    }


    public void setRight2Button(View.OnClickListener listener) {
        btnRight2.setOnClickListener(listener);
    }

    public void setRight2Button(boolean visible) {
        if (visible) {
            btnRight2.setVisibility(View.VISIBLE);
        } else {
            btnRight2.setVisibility(View.GONE);
        }
    }

    public void setRight2ButtonColor(int color) {
        btnRight2.setTextColor(getResources().getColor(color));
    }

    public void setRight2Button(int color, String text, View.OnClickListener listener) {
        setRight2Button(listener);
        setRight2Button(color);
        setRight2Button(text);
    }

    public void setRight2Button(int color) {
        Drawable drawable = getResources().getDrawable(color);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btnRight2.setCompoundDrawables(null, null, drawable, null);
    }

    public void setRight2Button(String str) {
        btnRight2.setText(str);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Returns the shared progress bar to 0 when the reported progress equals the second argument;
     * for example, (100, 100) resets it and (40, 100) does nothing.
     */
    class ProgressListener implements NumberProgressBar.OnProgressBarListener {

        @Override
        public void onProgressReached(int progress, int layoutHeight) {
            if (progress == layoutHeight) {
                AppConfig.progressBar.setProgress(0);
            }
        }

    }

    /**
     * Handles taps on the four bottom tabs. Tapping the tab of the current screen returns early
     * and starts nothing.
     */
    class BottomItemClickListener implements NewBaseBottomView.OnBottomItemClickListener {
        DataVersionDao dataVersionDao;

        public BottomItemClickListener(DataVersionDao dataVersionDao) {
            this.dataVersionDao = dataVersionDao;
        }

        @Override
        public void onItemClick(NewBaseBottomView view, int index, boolean bClick) {
            // Only real clicks (bClick true) clear the tab's red dot.
            if (bClick) {
                view.setRedPoint(index, false);// 消除红点显示
            }
            if (index == 0) {
                if (context instanceof MainV6Activity) {
                    return;
                }
                startActivity(new Intent(context, MainV6Activity.class));
            } else if (index == 1) {
                // Marking the version read before the early return means the discover dot stays
                // off even when FlashSale is already showing.
                dataVersionDao.markVersionRead("discover_activit_list");
                if (context instanceof FlashSaleActivity) {
                    return;
                }
                startActivity(new Intent(context, FlashSaleActivity.class));
            } else if (index == 2) {
                dataVersionDao.markVersionRead("vip_ privilege_list");
                // Only VipActivity counts as already showing, so tapping tab 2 from YzlVipActivity
                // starts VipActivity.
                if (context instanceof VipActivity) {
                    return;
                }
                startActivity(new Intent(context, VipActivity.class));
            } else if (index == 3) {
                if (context instanceof MemberCenterActivity) {
                    return;
                }
                startActivity(new Intent(context, MemberCenterActivity.class));
            }
            // Turns off the transition animation for the screen just started. The early returns
            // skip this line.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Builds an icon from the string resource textId, drawn in the bundled icon font at the given
     * size and color state list, and puts it to the right of the view's text. Each call loads the
     * typeface from assets again. Views that are not TextViews are left unchanged.
     */
    public void setRightDrawable(int textId, View view, int size, int color) {
        IconDrawable drawable = new IconDrawable(context);
        drawable.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/yooyoico.ttf"));
        drawable.setText(getString(textId));
        drawable.setTextSize(size);
        drawable.setTextColor(getResources().getColorStateList(color));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (view instanceof Button) {
            ((Button) view).setCompoundDrawables(null, null, drawable, null);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Same as setRightDrawable, but puts the icon on the left.
     */
    public void setLeftDrawable(int textId, View view, int size, int color) {
        IconDrawable drawable = new IconDrawable(context);
        drawable.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/yooyoico.ttf"));
        drawable.setText(getString(textId));
        drawable.setTextSize(size);
        drawable.setTextColor(getResources().getColorStateList(color));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (view instanceof Button) {
            ((Button) view).setCompoundDrawables(drawable, null, null, null);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawables(drawable, null, null, null);
        }
    }
}
