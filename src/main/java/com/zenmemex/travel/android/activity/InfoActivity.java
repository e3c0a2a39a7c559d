/*
 * Shows the discover screen: for a user on a first visit who is logged out or has no stored
 * subscriptions, a guide grid of child columns to pick and save; otherwise a list with an advert
 * carousel and a row of column tabs headed by a 推荐 tab. exitApp picks between showGuide and
 * showTopView from the first_read_discover flag, login state and the subscriptions in the stored
 * member_info JSON. showTopView builds the header and list, fills childColumns according to its
 * type and loads adverts. childColumns is shared state: the guide grid, the tabs, the recommend
 * request's column ids and the ThemeAddActivity extra all read it. Recommend and advert data are
 * shown from a CommonDao cache first and then replaced by the network reply, and replies for a tab
 * the user has left are dropped by comparing currentColumnId.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.discover.InfoDetailActivity;
import com.zenmemex.travel.android.activity.discover.MultipleImgActivity;
import com.zenmemex.travel.android.activity.discover.ThemeAddActivity;
import com.zenmemex.travel.android.activity.discover.VideoInfoActivity;
import com.zenmemex.travel.android.adapter.InfoListAdapter;
import com.zenmemex.travel.android.adapter.InfoThemeAdapter;
import com.zenmemex.travel.android.common.mygallery.AutoPlayHelper;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.ChildColumnResponse;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.MemberSubscriptionResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐列表
 */
public class InfoActivity extends ChanelActivity implements View.OnClickListener {

    /**
     * Columns shown as tabs after the 推荐 tab. This list is also the guide grid's data, the source
     * of the column_id[i] parameters of the recommend request, and the list handed to
     * ThemeAddActivity. The 推荐 item is never added to it.
     */
    private List<ChildColumnResponse> childColumns = new ArrayList<>();
    /**
     * Columns ticked in the guide grid. The list is replaced wholesale on every selection change
     * and sent by saveThemes as entity_ids.
     */
    private List<ChildColumnResponse> selectedColumns = new ArrayList<>();
    private RadioGroup themeGroup;
    /**
     * One LayoutParams object is shared by every tab after the first, giving each of them a left
     * margin of largeSpacing.
     */
    private RadioGroup.LayoutParams tabLayoutParams;
    /**
     * Pixel values for 16dp and 8dp, set in onCreate and used for tab margins and padding.
     */
    private int largeSpacing, smallSpacing;
    private CommonDao cacheDao;
    private AutoPlayHelper carouselController;
    private RelativeLayout firstViewLayout;
    private GridView themeGrid;
    private InfoThemeAdapter themeAdapter;
    private Button startButton;
    private PullToRefreshListView listView;
    private InfoListAdapter contentAdapter;
    private List<ContentVo> contentList;
    /**
     * Paging applies to column lists only. pageNo is the next page to request and goes back to 1
     * on each tab change; the recommend list is fetched in one request and never pages.
     */
    private int pageNo = 1, pageSize = 10;
    /**
     * Turns false when a column page returns fewer than pageSize items, or none.
     */
    private boolean hasMore = true;
    /**
     * True while a column page request is in flight, so the end-of-list handler does not request
     * the same page again.
     */
    private boolean loading;
    /**
     * -1 means the recommend list is showing; any other value is the column whose pages are
     * showing. Reply callbacks compare against it to drop responses for a tab the user has left.
     */
    private int currentColumnId = -1;
    private List<UrlMappingVo> urlMappings;
    private String cityName;
    private List<MemberSubscriptionResult> subscriptions = new ArrayList<>();
    /**
     * Read from the first_read_discover preference and true when unset. showGuide stores false, so
     * later launches take the non-guide branch of exitApp.
     */
    private boolean firstRead = true;
    /**
     * Cache lookup key for the recommend list. aty is set once in onCreate and data_type on each
     * loadRecommendList, and the same map is used to find and to delete the cached row.
     */
    Map<String, Object> queryParams = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        UrlMappingDao urlMappingDao = new UrlMappingDao(this);
        // Loaded once here; passed to CommonUtils.openUrl on advert clicks and to the carousel
        // with each advert list.
        urlMappings = urlMappingDao.findAll();
        cacheDao = new CommonDao(context);
        queryParams.put("aty", "info_list");
        tabLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        largeSpacing = CommonUtils.dpToPx(this, 16);
        smallSpacing = CommonUtils.dpToPx(this, 8);

        tabLayoutParams.leftMargin = largeSpacing;
        cityName = (String) PreferenceUtils.getPreference(this, "city_name");
        firstRead = (boolean) PreferenceUtils.getPreferenceOrDefault(context, "first_read_discover", true);
        // Runs last because it reads firstRead, cityName, urlMappings and cacheDao, all set above,
        // and every branch in it ends in showGuide or showTopView.
        exitApp();
    }

    /**
     * Chooses the first screen. With firstRead set, being logged out, having no stored member_info
     * or having no subscriptions shows the guide; otherwise the subscriptions become childColumns
     * and showTopView(4) uses them. Without firstRead the same empty cases go to showTopView(3),
     * which fetches hot columns instead. Example: a logged-in user on a later launch with
     * subscriptions A and B gets the tabs 推荐, A, B.
     */
    private void exitApp() {
        // Looked up here because both showGuide and showTopView change its visibility.
        firstViewLayout = (RelativeLayout) findViewById(R.id.rl_first_view);
        if (firstRead) {
            boolean isLogin = ApplicationWeekend.isLogin(this);
            if (!isLogin) {
                showGuide();
            } else {
                String memberString = (String) PreferenceUtils.getPreference(context, "member_info");
                if (memberString != null) {
                    // member_info holds the raw JSON body of the member request as stored by
                    // loadMemberInfo, so it is parsed with the same RestResult wrapper.
                    RestResult<MemberInfoMode> result = JsonHelper.fromJsonType(memberString, new TypeToken<RestResult<MemberInfoMode>>() {
                    }.getType());
                    MemberInfoMode memberInfo = result.getData();
                    subscriptions = memberInfo.getSubscriptions();
                    if (subscriptions == null || (subscriptions != null && subscriptions.size() < 1)) {
                        showGuide();
                    } else {
                        // Each subscription's entity id and name become a column, so the tabs and
                        // the requests treat subscribed entities as columns.
                        for (MemberSubscriptionResult s : subscriptions) {
                            ChildColumnResponse c = new ChildColumnResponse();
                            c.setColumn_id(s.getEntity_id());
                            c.setColumn_name(s.getEntity_name());
                            childColumns.add(c);
                        }
                        showTopView(4);
                    }
                } else {
                    showGuide();
                }
            }
        } else {
            boolean isLogin = ApplicationWeekend.isLogin(this);
            if (!isLogin) {
                showTopView(3);
            } else {
                String memberString = (String) PreferenceUtils.getPreference(context, "member_info");
                if (memberString != null) {
                    RestResult<MemberInfoMode> result = JsonHelper.fromJsonType(memberString, new TypeToken<RestResult<MemberInfoMode>>() {
                    }.getType());
                    MemberInfoMode memberInfo = result.getData();
                    subscriptions = memberInfo.getSubscriptions();
                    if (subscriptions == null || (subscriptions != null && subscriptions.size() <= 0)) {
                        showTopView(3);
                    } else {
                        for (MemberSubscriptionResult s : subscriptions) {
                            ChildColumnResponse c = new ChildColumnResponse();
                            c.setColumn_id(s.getEntity_id());
                            c.setColumn_name(s.getEntity_name());
                            childColumns.add(c);
                        }
                        showTopView(4);
                    }
                } else {
                    showTopView(3);
                }
            }
        }
    }

    /**
     * Shows the full-screen guide with the header hidden. The grid starts empty and fills when
     * loadColumns(1) answers.
     */
    private void showGuide() {
        setTop(false);//隐藏头部
        firstViewLayout.setVisibility(View.VISIBLE);
        themeGrid = (GridView) findViewById(R.id.gv_theme);
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        findViewById(R.id.ll_pass).setOnClickListener(this);

        // The adapter holds childColumns itself, so addAll followed by notifyDataSetChanged in
        // loadColumns refreshes the grid.
        themeAdapter = new InfoThemeAdapter(childColumns, context, true, new InfoThemeAdapter.ThemeSelectListener() {
            @Override
            public void onItemsSelected(List<ChildColumnResponse> childColumnResponses) {
                super.onItemsSelected(childColumnResponses);
                selectedColumns.clear();
                selectedColumns.addAll(childColumnResponses);

                // The start button is enabled only while at least one column is ticked; with none
                // it is disabled and greyed.
                if (selectedColumns.size() < 1) {
                    startButton.setEnabled(false);
                    startButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gray_rounded_drawble_1));
                } else {
                    startButton.setEnabled(true);
                    startButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_login_click_orange_drawable));
                }
            }

            @Override
            public void onItemSelected(ChildColumnResponse childColumnResponse) {
                super.onItemSelected(childColumnResponse);
            }
        });
        themeGrid.setAdapter(themeAdapter);
        loadColumns(1);
        // Stored as soon as the guide shows, not when the user saves, so leaving through 跳过 also
        // ends the guide for later launches.
        PreferenceUtils.putPreferences(context, new Object[]{"first_read_discover", false});
    }

    /**
     * Both types append to childColumns; type 1 only while the guide is showing. Callers using
     * type 2 clear the list first, so the tabs do not repeat columns.
     */
    private void loadColumns(final int columnType) {
        // parent_id is a fixed value. Type 2 also asks for hot_type 1, the same flag that
        // loadRecommendList sends.
        Request_Params params = new Request_Params(false);
        params.put("parent_id", "6200000");
        if (columnType == 2) {
            params.put("hot_type", 1);
        }
        ApiClient.get(this, AppConfig.columnChildrenUrl, params, new JsonResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult<List<ChildColumnResponse>> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<List<ChildColumnResponse>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    // If the user pressed 跳过 before this reply, the guide is gone and
                    // showTopView(1) has already cleared childColumns and started a type 2 load.
                    // Dropping this reply keeps guide columns out of the tabs.
                    if (columnType == 1 && firstViewLayout.getVisibility() == View.VISIBLE) {
                        childColumns.addAll(result.getData());
                        themeAdapter.notifyDataSetChanged();
                    } else if (columnType == 2) {
                        // After the hot columns are added, the tabs are rebuilt and the recommend
                        // request is sent with these columns' ids.
                        childColumns.addAll(result.getData());
                        buildColumnTabs(childColumns);
                        loadRecommendList();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 显示顶部文章列表
     */
    private void showTopView(int type) {
        setTop(true);//显示头部
        setLeftButton(false);
        setTitle("发现精彩");
        firstViewLayout.setVisibility(View.GONE);
        // Inflated with a null parent and added as the list's header view, so the carousel and the
        // tab row scroll with the list.
        View topView = getLayoutInflater().inflate(R.layout.view_info_top, null);
        LinearLayout layoutCarousel = (LinearLayout) topView.findViewById(R.id.ll_carousel);
        themeGroup = (RadioGroup) topView.findViewById(R.id.rg_theme);
        topView.findViewById(R.id.tv_add).setOnClickListener(this);
        // The header is added before setAdapter further down; older ListView versions reject
        // headers added after an adapter is set.
        listView = (PullToRefreshListView) findViewById(R.id.prl_info);
        ((ListView) listView.getRefreshableView()).addHeaderView(topView);

        //添加广告轮播widgets
        NetworkImageIndicatorView carouselView = new NetworkImageIndicatorView(this) {
            @Override
            public void onAdvertClick(AdvertResult advert) {
                String url = advert.getClick_url();
                CommonUtils.openUrl(InfoActivity.this, url, urlMappings);
            }
        };
        // Only the second value of the result is used, as the height of both the carousel view and
        // its container; the width matches the parent.
        int[] scaledSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 328);
        carouselView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaledSize[1]));

        LinearLayout.LayoutParams carouselParams = (LinearLayout.LayoutParams) layoutCarousel.getLayoutParams();
        carouselParams.height = scaledSize[1];
        layoutCarousel.setLayoutParams(carouselParams);
        // Old children are removed so that only this carousel sits in the container.
        layoutCarousel.removeAllViews();
        layoutCarousel.addView(carouselView);

        carouselView.setImageLoader(ImageLoader.getInstance(), options);

        // The helper drives the carousel, switching every 3000 ms. showCarousel later reads the
        // view back through getIndicator and starts playback once adverts arrive.
        carouselController = new AutoPlayHelper(carouselView);
        carouselController.setAutoPlay(true);
        carouselController.setDelays(3000L, 3000L);


        contentList = new ArrayList<>();
        contentAdapter = new InfoListAdapter(context, contentList);
        // Pull gestures are off; more data comes only from reaching the last item, which
        // LastItemVisibleHandler handles.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnLastItemVisibleListener(new LastItemVisibleHandler());
        listView.setAdapter(contentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions are read through the list's own adapter, which counts header views.
                // Those positions return null and are ignored.
                ContentVo contentVo = (ContentVo) adapterView.getAdapter().getItem(i);
                if (contentVo == null) {
                    return;
                }
                // Type 1 opens the text detail, 2 the image set and 3 the video page; any other
                // type does nothing.
                int consult_type = contentVo.getConsult_type();
                if (consult_type == 1) {
                    Intent intent = new Intent();
                    intent.setClass(context, InfoDetailActivity.class);
                    intent.putExtra("title", contentVo.getTitle());
                    intent.putExtra("source", contentVo.getIntro1());
                    String createTime = CommonUtils.formatDateTime(contentVo.getCreate_time());
                    intent.putExtra("create_time", createTime);
                    intent.putExtra("content", contentVo.getContent());
                    startActivity(intent);
                } else if (consult_type == 2) {
                    Intent intent = new Intent();
                    intent.setClass(context, MultipleImgActivity.class);
                    intent.putExtra("imgs", contentVo.getImages());
                    intent.putExtra("content", contentVo.getContent());
                    startActivity(intent);
                } else if (consult_type == 3) {
                    Intent intent = new Intent();
                    intent.setClass(context, VideoInfoActivity.class);
                    intent.putExtra("url", contentVo.getPic_rsurl());
                    intent.putExtra("content", contentVo.getContent());
                    startActivity(intent);
                }
            }
        });

        // Type 1 comes from 跳过, 2 from a successful save, 3 from entry without subscriptions, and
        // 4 when exitApp has already put the subscriptions into childColumns. Types 1 and 3 show
        // only the 推荐 tab until the hot columns load.
        if (type == 1) {//点击跳过栏目
            childColumns.clear();
            buildColumnTabs(childColumns);
            loadColumns(2);
        } else if (type == 2) {
            // Reads the member_info that loadMemberInfo(1) stored just before calling here. If no
            // value is stored, no tabs are built and no list is requested, and only the adverts
            // load.
            String memberString = (String) PreferenceUtils.getPreference(context, "member_info");
            if (memberString != null) {
                RestResult<MemberInfoMode> result = JsonHelper.fromJsonType(memberString, new TypeToken<RestResult<MemberInfoMode>>() {
                }.getType());
                MemberInfoMode memberInfo = result.getData();
                List<MemberSubscriptionResult> subscriptions = memberInfo.getSubscriptions();
                if (subscriptions != null && subscriptions.size() > 0) {
                    childColumns.clear();
                    for (MemberSubscriptionResult s : subscriptions) {
                        ChildColumnResponse c = new ChildColumnResponse();
                        c.setColumn_id(s.getEntity_id());
                        c.setColumn_name(s.getEntity_name());
                        childColumns.add(c);
                    }
                    buildColumnTabs(childColumns);
                    loadRecommendList();
                } else {
                    // A save that left no subscriptions falls back to hot columns, as type 3 does.
                    childColumns.clear();
                    buildColumnTabs(childColumns);
                    loadColumns(2);
                }
            }
        } else if (type == 3) {//直接进入
            childColumns.clear();
            buildColumnTabs(childColumns);
            loadColumns(2);
        } else if (type == 4) {// 已经关注----显示
            // childColumns is not cleared here because exitApp filled it with the subscriptions.
            buildColumnTabs(childColumns);
            loadRecommendList();
        }
        // Runs for every type, independent of the column and list requests.
        loadAdverts("mis_top_carousel");//加载广告
    }

    /**
     * Returns a new list with an entry named 推荐 first, with only its name set, followed by the
     * given columns. childColumns itself stays without that entry, and null or empty input gives a
     * one-item list.
     */
    private List<ChildColumnResponse> addRecommendColumn(List<ChildColumnResponse> cList) {
        List<ChildColumnResponse> columnList = new ArrayList<>();
        ChildColumnResponse recommendColumn = new ChildColumnResponse();
        recommendColumn.setColumn_name("推荐");
        columnList.add(recommendColumn);
        if (cList != null && cList.size() > 0) {
            columnList.addAll(cList);
        }
        return columnList;
    }

    /**
     * 创建栏目tab
     */
    private void buildColumnTabs(List<ChildColumnResponse> cList) {
        themeGroup.removeAllViews();//先清除所有tab
        // Example: childColumns [A, B] gives the tabs 推荐, A, B; an empty list gives only 推荐.
        List<ChildColumnResponse> colums = addRecommendColumn(cList);
        for (int i = 0; i < colums.size(); i++) {
            ChildColumnResponse current = colums.get(i);
            RadioButton radioButton = new RadioButton(this);
            themeGroup.addView(radioButton);
            radioButton.setTag(current);
            Drawable emptyDrawable = new BitmapDrawable((Bitmap) null);
            radioButton.setButtonDrawable(emptyDrawable);//隐藏单选图标
            radioButton.setPadding(smallSpacing, largeSpacing, smallSpacing, largeSpacing);
            radioButton.setTextSize(16);
            String column_name = current.getColumn_name();
            radioButton.setText(column_name);
            // The first tab keeps default params and is checked; it is already in the group, which
            // gives it the id that check uses. The listener is attached after this, so checking
            // the first tab loads nothing, and callers follow with loadRecommendList or
            // loadColumns(2) themselves.
            if (i > 0) {
                radioButton.setLayoutParams(tabLayoutParams);
            } else {
                themeGroup.check(radioButton.getId());
            }
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the newly checked tab acts; the tab being unchecked also fires, with
                    // false.
                    if (isChecked) {
                        ChildColumnResponse column = (ChildColumnResponse) buttonView.getTag();
                        String column_name = column.getColumn_name();
                        // The 推荐 tab is recognised by its name, since addRecommendColumn sets
                        // nothing else on it. Both branches reset paging, so a new tab starts from
                        // page 1.
                        if (column_name.equals("推荐")) {
                            pageNo = 1;
                            hasMore = true;
                            loadRecommendList();//展示推荐内容
                        } else {//展示其他内容
                            pageNo = 1;
                            hasMore = true;
                            loadColumnContent(column.getColumn_id());
                        }
                    }
                }
            });
            radioButton.setTextColor(this.getResources().getColorStateList(R.color.text_color_city_in_vip_more));
        }
    }

    /**
     * 加载推荐内容
     */
    private void loadRecommendList() {
        // Marks the recommend list as current first, so in-flight column replies and the
        // end-of-list handler stop acting.
        currentColumnId = -1;
        contentList.clear();
        contentAdapter.notifyDataSetChanged();

        //先加载缓存
        queryParams.put("data_type", "recommend_list");
        // The cached body is the full JSON of the last successful reply. It is shown first so that
        // the list is not empty while the request runs.
        List<CommonVo> carouseCache = cacheDao.findByColumns(queryParams);
        if (carouseCache != null && carouseCache.size() > 0) {
            CommonVo commonVo = carouseCache.get(0);
            String content = commonVo.getData();
            if (content != null) {
                RestResult<Map<String, List<ContentVo>>> resultData = JsonHelper.fromJsonType(content, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                }.getType());
                if (resultData != null && resultData.isSucceed()) {
                    Map<String, List<ContentVo>> map = resultData.getData();
                    // The reply maps keys to lists of items; all lists are merged into one and
                    // sorted by create_time, newest first. Example: items at times 300, 100 and
                    // 200 show as 300, 200, 100, and equal times keep their merged order.
                    for (Map.Entry<String, List<ContentVo>> entry : map.entrySet()) {
                        contentList.addAll(entry.getValue());
                    }
                    Collections.sort(contentList, new Comparator<ContentVo>() {
                        @Override
                        public int compare(ContentVo obj1, ContentVo obj2) {
                            return compareContents(obj1, obj2);
                        }

                        public int compareContents(ContentVo content1, ContentVo content2) {
                            long time1 = content1.getCreate_time().getTime();
                            long time2 = content2.getCreate_time().getTime();
                            if (time1 > time2) {
                                return -1;
                            } else if (time1 < time2) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    contentAdapter.notifyDataSetChanged();
                }
            }
        }


        Request_Params params = new Request_Params(false);
        params.put("city_name", cityName);
        params.put("hot_type", 1);
        // Each column is sent as column_id[0], column_id[1], and so on; with no columns, no
        // column_id is sent.
        if (childColumns.size() > 0) {
            for (int i = 0; i < childColumns.size(); i++) {
                params.put("column_id[" + i + "]", childColumns.get(i).getColumn_id());
            }
        }
        ApiClient.get(this, AppConfig.contentBatchListUrl, params, new JsonResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                if (currentColumnId != -1) {//如果当前的列表，发生了栏目切换，则取消当前的请求
                    return;
                }
                RestResult<Map<String, List<ContentVo>>> resultData = JsonHelper.fromJsonType(content, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                }.getType());
                if (resultData != null) {
                    // A failed result keeps whatever the cache already put in the list.
                    if (resultData.isFailed()) {
                        listView.onRefreshComplete();
                        return;
                    }
                    // The cached items are replaced, not merged. An empty or missing map leaves
                    // the list empty, and that reply is still cached.
                    contentList.clear();
                    if (resultData.getData() != null && resultData.getData().size() > 0) {
                        Map<String, List<ContentVo>> map = resultData.getData();
                        for (Map.Entry<String, List<ContentVo>> entry : map.entrySet()) {
                            contentList.addAll(entry.getValue());
                        }
                        Collections.sort(contentList, new Comparator<ContentVo>() {
                            @Override
                            public int compare(ContentVo obj1, ContentVo obj2) {
                                return compareContents(obj1, obj2);
                            }

                            public int compareContents(ContentVo content1, ContentVo content2) {
                                long time1 = content1.getCreate_time().getTime();
                                long time2 = content2.getCreate_time().getTime();
                                if (time1 > time2) {
                                    return -1;
                                } else if (time1 < time2) {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                    }
                    contentAdapter.notifyDataSetChanged();
                    // The old cache row for queryParams is deleted before the new reply is saved,
                    // so findByColumns above reads this reply next time.
                    cacheDao.deleteByColumns(queryParams);
                    CommonVo cacheInfo = new CommonVo();
                    cacheInfo.setAty("info_list");
                    cacheInfo.setData(content);
                    cacheInfo.setData_type("recommend_list");
                    cacheDao.save(cacheInfo);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 加载栏目列表
     */
    private void loadColumnContent(final int columnId) {
        // Page 1 clears the list at once, so the old tab's items do not stay on screen while the
        // first page loads.
        if (pageNo == 1) {
            contentList.clear();
            contentAdapter.notifyDataSetChanged();
        }
        // Set before the request so that onSuccess can tell this reply apart from an older reply
        // for another column.
        currentColumnId = columnId;
        Request_Params params = new Request_Params(false);
        params.put("city_name", cityName);
        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        params.put("column_id", columnId);
        loading = true;
        ApiClient.get(this, AppConfig.contentListUrl, params, new JsonResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                if (currentColumnId != columnId) {//如果当前的列表，发生了栏目切换，则取消当前的请求
                    return;
                }
                RestResult<List<ContentVo>> resultData = JsonHelper.fromJsonType(content, new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
                if (resultData != null) {
                    if (resultData.isFailed()) {
                        listView.onRefreshComplete();
                        return;
                    }
                    if (pageNo == 1) {
                        contentList.clear();
                    }
                    if (resultData.getData() != null) {
                        if (resultData.getData().size() > 0) {
                            // A page shorter than pageSize is the last one. Example with pageSize
                            // 10: 10 items set hasMore and move pageNo from 1 to 2; 4 items are
                            // appended and clear hasMore; 0 items clear hasMore and leave pageNo
                            // unchanged.
                            hasMore = (resultData.getData().size() < pageSize) ? false : true;
                            pageNo++;
                            contentList.addAll(resultData.getData());
                        } else {
                            hasMore = false;
                        }
                    }
                    contentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A reply for a column the user has left does not clear the flag, which by then
                // belongs to the current column's request.
                if (currentColumnId == columnId) {
                    loading = false;
                }
            }
        });
    }

    /**
     * 保存主题栏目
     */
    private void saveThemes() {
        Request_Params params = new Request_Params(true);
        boolean isLogin = ApplicationWeekend.isLogin(this);
        if (isLogin) {
            String sessionId = ApplicationWeekend.getSessionId(this);
            // The session id is sent only when logged in; onClick calls this method only after
            // finding a non-empty session id.
            params.put("zenmemex_sessid", sessionId);
        }
        int entityTypeId = 21;//栏目
        // Selected columns are sent as entity_ids[0], entity_ids[1], and so on; the start button
        // is enabled only when at least one is selected.
        if (selectedColumns.size() > 0) {
            for (int i = 0; i < selectedColumns.size(); i++) {
                params.put("entity_ids[" + i + "]", selectedColumns.get(i).getColumn_id());
            }
        }
        params.put("entity_type_id", entityTypeId);
        ApiClient.post(this, AppConfig.subscriptionSaveUrl, params, new JsonResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult result = JsonHelper.fromJsonType(content, new TypeToken<RestResult>() {
                }.getType());
                if (result != null) {
                    if (result.isSucceed()) {
                        ToastUtils.showToast(context, "保存成功");
                        // The guide is hidden at once; the tabs appear after loadMemberInfo(1) has
                        // fetched the saved subscriptions.
                        firstViewLayout.setVisibility(View.GONE);
                        loadMemberInfo(1);//刷新登陆用户信息
                    } else {
                        // On a failed save the guide stays, so the user can press start again.
                        ToastUtils.showToast(context, result.getRet_msg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fetches the member for the current session and stores it both through ApiHelper and as raw
     * JSON under member_info. Type 1 follows a guide save and calls showTopView(2); type 2 follows
     * ThemeAddActivity and rebuilds the tabs in place. The preference must be written before
     * showTopView(2), because that method reads member_info rather than this reply.
     */
    private void loadMemberInfo(final int type) {
        final String sessionId = ApplicationWeekend.getSessionId(this);
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", sessionId);
        ApiClient.get(this, AppConfig.memberGetUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<MemberInfoMode> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<MemberInfoMode>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    MemberInfoMode memberDetail = result.getData();
                    ApiHelper.saveMemberInfo(InfoActivity.this, sessionId, memberDetail);

                    String member_info = "member_info";
                    PreferenceUtils.putStringPreferences(context, new String[]{member_info, content});
                    if (type == 1) {
                        showTopView(2);
                    } else if (type == 2) {//从更多主题的栏目返回
                        // A fresh list avoids working on a null subscriptions field. childColumns
                        // then holds exactly the member's subscriptions, and with none only the 推荐
                        // tab remains.
                        subscriptions = new ArrayList<>();
                        childColumns.clear();
                        if (memberDetail.getSubscriptions() != null) {
                            subscriptions.addAll(memberDetail.getSubscriptions());
                        }
                        for (MemberSubscriptionResult s : subscriptions) {
                            ChildColumnResponse c = new ChildColumnResponse();
                            c.setColumn_id(s.getEntity_id());
                            c.setColumn_name(s.getEntity_name());
                            childColumns.add(c);
                        }
                        buildColumnTabs(childColumns);
                        // Paging is reset because the rebuilt tabs start at 推荐.
                        pageNo = 1;
                        loadRecommendList();
                    }

                } else {
                    // Failures are only logged and no view is changed.
                    Logger.logInfo("获取会员信息失败： " + (result != null ? result.getRet_msg() : null));
                }
            }
        });
    }

    /**
     * 加载广告轮推列表
     */
    private void loadAdverts(final String ccode) {
        // The cache key pairs aty info_list with the advert code as data_type, so each code has
        // its own row.
        final Map<String, Object> queryMap = new HashMap<String, Object>();
        queryMap.put("aty", "info_list");
        queryMap.put("data_type", ccode);
        // Cached adverts are shown first. The reply map is keyed by code, so only the list under
        // ccode is used.
        List<CommonVo> carouseCache = cacheDao.findByColumns(queryMap);
        if (carouseCache != null && carouseCache.size() > 0) {
            CommonVo commonVo = carouseCache.get(0);
            String content = commonVo.getData();
            if (content != null) {
                RestResult<Map<String, List<AdvertResult>>> resultData = JsonHelper.fromJsonType(content, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
                if (resultData != null && resultData.isSucceed()) {
                    Map<String, List<AdvertResult>> data = resultData.getData();
                    if (data != null) {
                        List<AdvertResult> aList = data.get(ccode);
                        showCarousel(aList);
                    }
                }
            }
        }

        Request_Params params = new Request_Params(false);
        params.put("ccodes", ccode);
        ApiClient.get(this, AppConfig.advertsListUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The cached row is deleted as soon as any reply arrives, before the reply is
                // checked; only a successful reply is saved back.
                cacheDao.deleteByColumns(queryMap);
                RestResult<Map<String, List<AdvertResult>>> resultData = JsonHelper.fromJsonType(content, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
                if (resultData != null && resultData.isSucceed()) {
                    Map<String, List<AdvertResult>> data = resultData.getData();
                    if (data != null) {
                        List<AdvertResult> aList = data.get(ccode);
                        showCarousel(aList);
                    }
                    CommonVo cacheInfo = new CommonVo();
                    cacheInfo.setAty("info_list");
                    cacheInfo.setData(content);
                    cacheInfo.setData_type(ccode);
                    cacheDao.save(cacheInfo);
                }
            }
        });
    }

    /**
     * An empty or null list clears the carousel by passing nulls, and start is called in both
     * cases. loadAdverts may call this twice, once from the cache and once from the network.
     */
    private void showCarousel(List<AdvertResult> aList) {
        if (aList != null && aList.size() != 0) {
            ((NetworkImageIndicatorView) carouselController.getIndicator()).setAdverts(aList, urlMappings);
        } else {
            ((NetworkImageIndicatorView) carouselController.getIndicator()).setAdverts((List<AdvertResult>) null, null);
        }
        carouselController.start();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front and used by whichever branch starts an activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_start:
                String sessionId = ApplicationWeekend.getSessionId(context);
                if (StringUtils.isEmpty(sessionId)) {//去登陆
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("trunFlag", 105);
                    startActivity(intent);
                } else {//保存
                    saveThemes();
                }
                break;
            case R.id.ll_pass:
                showTopView(1);//跳过
                break;
            case R.id.tv_add:
                boolean isLogin = ApplicationWeekend.isLogin(this);
                if (!isLogin) {
                    intent.setClass(this, LoginActivity.class);
                    intent.putExtra("trunFlag", 105);
                    startActivity(intent);
                } else {
                    intent.setClass(this, ThemeAddActivity.class);
                    // The tabs' columns, without 推荐, go to ThemeAddActivity; request code 100 is
                    // matched in onActivityResult.
                    intent.putExtra("theme_list", (Serializable) childColumns);
                    startActivityForResult(intent, 100);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from ThemeAddActivity reloads the member, whose subscriptions then
        // become the new tabs.
        if (resultCode == RESULT_OK && requestCode == 100) {
            loadMemberInfo(2);
        }
    }

    /**
     * Loads the next page of the selected column when the end of the list shows and no page is on
     * its way. The recommend list has no further pages.
     */
    public class LastItemVisibleHandler implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            if (hasMore) {
                // On the 推荐 tab, or while a page request is still running, the call is ignored.
                if (currentColumnId == -1 || loading) {
                    return;
                }
                loadColumnContent(currentColumnId);
            } else {
                // With no more pages, the refresh state is ended on a later main-loop pass rather
                // than inside the list callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
            }
        }
    }
}
