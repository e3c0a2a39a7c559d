/*
 * Shows the products of one flash-sale activity, the one whose id is AppConfig.panicActivityId. It
 * posts for the activity detail, merges the products of every module into one list, and inflates
 * one row per product. Each row has a countdown view, and its time range and state listener decide
 * whether the order button shows, what it says and whether it is enabled. Tapping a row opens
 * product detail. Tapping the button goes straight to single-SKU ordering when exactly one SKU id
 * is listed, and to product detail otherwise.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.TimeDownV6;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ActivityDetailResult;
import com.zenmemex.travel.android.vo.ActivityProductResult;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The members context and options, used for navigation and image loading, are not declared here,
 * so they come from ChanelActivity.
 */
public class FlashSaleActivity extends ChanelActivity implements OnClickListener {

    private RelativeLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_sale);
        initViews();
    }

    private void initViews() {
        setTop(false);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        // The top bar is 48 dp tall, with a top margin equal to the status bar height so that it
        // sits below the status bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 48.0F));
        lp.setMargins(0, CommonUtils.getStatusBarHeight(this), 0, 0);
        topLayout.setLayoutParams(lp);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);

        container = (LinearLayout) findViewById(R.id.ll_container);

        loadActivityDetail();
    }


    private LinearLayout container;

    private void loadActivityDetail() {
        Request_Params params = new Request_Params(false);
        params.put("id", AppConfig.panicActivityId);
        ApiClient.post(this, AppConfig.activityGetUrl, params, new JsonResponseHandler((Activity) context, true) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int code, String resultJson) {
                RestResult<ActivityDetailResult> result = JsonHelper.fromJsonType(resultJson, new TypeToken<RestResult<ActivityDetailResult>>() {
                }.getType());

                // A failed result shows the server's message and builds no rows.
                if (result.isFailed()) {
                    ToastUtils.showToast(FlashSaleActivity.this.context, result.getRet_msg());
                } else {

                    // Products are merged in module order and then product order, and modules with
                    // null or empty product lists are skipped. Modules holding 2, 0 and 3 products
                    // give 5 rows.
                    List<ActivityProductResult> productList = new ArrayList<ActivityProductResult>();
                    int moduleSize = result.getData().getModules().size();
                    for (int i = 0; i < moduleSize; i++) {
                        List<ActivityProductResult> activityProductResults = result.getData().getModules().get(i).getProducts();
                        if (activityProductResults != null && activityProductResults.size() > 0) {
                            productList.addAll(result.getData().getModules().get(i).getProducts());
                        }
                    }

                    showProducts(productList);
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

    private void showProducts(List<ActivityProductResult> products) {
        // Existing rows are removed first, so loading again replaces the rows instead of adding to
        // them.
        container.removeAllViews();
        final Date currentDate = new Date();
        for (int i = 0; i < products.size(); i++) {

            // The row is inflated without attaching and then added, so the container's layout
            // params apply to it.
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_flash_sale_product, container, false);
            container.addView(item);

            LinearLayout layout = (LinearLayout) item.findViewById(R.id.ll_root);
            ImageView iv_product_logo = (ImageView) item.findViewById(R.id.iv_product_logo);
            TextView tv_product_name = (TextView) item.findViewById(R.id.tv_product_name);
            TextView tv_quota_count = (TextView) item.findViewById(R.id.tv_quota_count);
            TextView tv_product_price = (TextView) item.findViewById(R.id.tv_product_price);
            Button btn_seckill_order = (Button) item.findViewById(R.id.btn_seckill_order);

            final ActivityProductResult activityProductResult = products.get(i);
            // Salability is read once per row, and the later state listener reuses this captured
            // value.
            final boolean canBuy = activityProductResult.isSalable();
            final TimeDownV6 timedown = (TimeDownV6) item.findViewById(R.id.td_time_down);

            timedown.setLayout(R.layout.view_time_down_in_main);

            timedown.setMessageSize(CommonUtils.spToPx(context, 12.0F));

            timedown.setIsDoingMsg("距结束");
            timedown.setIsNotBeginMsg("距开始");
            timedown.setIsEndMsg("本场已结束");

            // An empty logo URL shows a placeholder image. Otherwise the URL gets an HTTP prefix
            // from CommonUtils before loading.
            String url = activityProductResult.getLogo_rsurl();
            if (StringUtils.isEmpty(url)) {
                iv_product_logo.setImageResource(R.drawable.none_img);
            } else {
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(url), iv_product_logo, options);
            }

            tv_product_name.setText(activityProductResult.getProduct_name());
            tv_product_price.setText(activityProductResult.getSale_price() + "");

            // All three times come from the product record, so "current" is the server's time, not
            // the device clock.
            final Date currentTime = activityProductResult.getCurrent_system_time();
            final Date beginTime = activityProductResult.getNext_seckill_start_time();
            final Date endTime = activityProductResult.getNext_seckill_end_time();

            // Without both a begin time and an end time, the row hides its countdown and its order
            // button.
            if (beginTime != null) {
                if (endTime != null) {
                    timedown.setTimeRange(currentTime, beginTime, endTime);

                    // The calendar day (year and day of year) is compared, in the device time zone.
                    // A current time on 5 March and a begin time on 5 April count as different days.
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.setTime(currentTime);
                    // Day of year never exceeds 366, so year * 1000 + day gives a unique number
                    // per calendar day. Day 65 of year Y becomes Y * 1000 + 65.
                    final int timeDay = tempCal.get(Calendar.YEAR) * 1000 + tempCal.get(Calendar.DAY_OF_YEAR);

                    tempCal.setTime(beginTime);
                    final int startDay = tempCal.get(Calendar.YEAR) * 1000 + tempCal.get(Calendar.DAY_OF_YEAR);

                    // The comparisons are strict. A current time exactly equal to the begin time,
                    // or a start on a later day, falls to the hidden branch.
                    if (currentTime.after(beginTime) && currentTime.before(endTime)) {
                        //分类商品已经开始
                        timedown.setVisibility(View.VISIBLE);
                        btn_seckill_order.setVisibility(View.VISIBLE);
                        btn_seckill_order.setEnabled(true);
                        btn_seckill_order.setText("立即抢购");
                        if (!canBuy) {
                            btn_seckill_order.setEnabled(false);
                            btn_seckill_order.setText("已售罄");
                        }
                    } else if (currentTime.before(beginTime) && (timeDay == startDay)) {
                        //分类商品还没开始，判定当天是否有秒杀
                        timedown.setVisibility(View.VISIBLE);
                        btn_seckill_order.setVisibility(View.VISIBLE);
                        btn_seckill_order.setText("即将开抢");
                    } else {
                        //秒杀已经结束或者不是当天做秒杀准备
                        timedown.setVisibility(View.GONE);
                        btn_seckill_order.setVisibility(View.GONE);
                    }


                    // Visibility and text follow the countdown state: IS_DOING shows the buy
                    // button, and any later state hides it. The enabled state is true only while
                    // IS_DOING and the product is salable.
                    final boolean[] started = {false};
                    timedown.setOnStateListener(new TimeDownV6.StateListener() {
                        @Override
                        public void onStateChanged(TimeDownV6.State state, View v) {

                            btn_seckill_order.setEnabled(state == TimeDownV6.State.IS_DOING && canBuy);

                            if (state == TimeDownV6.State.IS_DOING) {
                                //分类商品已经开始
                                started[0] = true;
                                timedown.setVisibility(View.VISIBLE);
                                btn_seckill_order.setVisibility(View.VISIBLE);
                                btn_seckill_order.setText("立即抢购");
                                if (!canBuy) {
                                    btn_seckill_order.setText("已售罄");
                                }
                            } else if (!started[0] && currentTime.before(beginTime) && (timeDay == startDay)) {
                                //分类商品还没开始，判定当天是否有秒杀
                                timedown.setVisibility(View.VISIBLE);
                                btn_seckill_order.setVisibility(View.VISIBLE);
                                btn_seckill_order.setText("即将开抢");
                            } else {
                                //秒杀已经结束或者不是当天做秒杀准备
                                timedown.setVisibility(View.GONE);
                                btn_seckill_order.setVisibility(View.GONE);
                            }
                        }
                    });

                    // The countdown is started only when it is not already running.
                    if (!timedown.isRunning()) {
                        timedown.run();
                    }
                } else {
                    timedown.setVisibility(View.GONE);
                    btn_seckill_order.setVisibility(View.GONE);
                }
            } else {
                timedown.setVisibility(View.GONE);
                btn_seckill_order.setVisibility(View.GONE);
            }

            // A count above 9999 hides the quota label. For example, 10000 hides it and 9999 shows
            // "仅限9999份".
            if (activityProductResult.getTotal_count() > 9999) {
                tv_quota_count.setVisibility(View.GONE);
            } else {
                tv_quota_count.setVisibility(View.VISIBLE);
                tv_quota_count.setText("仅限" + activityProductResult.getTotal_count() + "份");
            }

            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the id and base_type are filled into a new ProductsResult. The SKU ids
                    // and activity id travel as extras to the product detail screen.
                    if (activityProductResult != null) {
                        final String sku_ids = activityProductResult.getSku_ids();
                        final long productId = activityProductResult.getId();
                        final String baseType = activityProductResult.getBase_type();
                        final ProductsResult temp = new ProductsResult();
                        temp.setId(productId);
                        temp.setBase_type(baseType);

                        Intent intent = new Intent();
                        intent.putExtra("sku_ids", sku_ids);
                        intent.putExtra("activity_id", AppConfig.panicActivityId);
                        CommonUtils.startProductDetail(intent, context, temp);
                    }
                }
            });

            btn_seckill_order.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (activityProductResult != null) {
                        final String sku_ids = activityProductResult.getSku_ids();
                        // Empty pieces are not counted. "12,34" counts 2 and goes to detail, ",12"
                        // counts 1 with "12" kept, and "12," counts 1 because split drops trailing
                        // empty strings.
                        final String[] skuList = sku_ids.split(",");
                        String sku_id_single = "";
                        int skuCount = 0;
                        for (int i = 0; i < skuList.length; i++) {
                            if (!skuList[i].equals("")) {
                                if (sku_id_single.equals("")) {
                                    sku_id_single = skuList[i];
                                }
                                skuCount++;
                            }
                        }

                        if (skuCount == 1) {
                            Intent intent2 = new Intent();
                            intent2.setClass(FlashSaleActivity.this.context, ProductSingleOrderActivty.class);
                            // The single SKU id is parsed as a long. The is_hotel flag is true
                            // only when base_type equals "hotel".
                            intent2.putExtra("sku_id", Long.valueOf(sku_id_single).longValue());
                            intent2.putExtra("is_hotel", "hotel".equals(activityProductResult.getBase_type()));
                            intent2.putExtra("activity_id", AppConfig.panicActivityId);
                            startActivity(intent2);
                        } else {
                            // With zero or several SKU ids, the flow falls back to the same
                            // product detail navigation that a row tap uses.
                            final long productId = activityProductResult.getId();
                            final String baseType = activityProductResult.getBase_type();
                            final ProductsResult temp = new ProductsResult();
                            temp.setId(productId);
                            temp.setBase_type(baseType);

                            Intent intent = new Intent();
                            intent.putExtra("sku_ids", sku_ids);
                            intent.putExtra("activity_id", AppConfig.panicActivityId);
                            CommonUtils.startProductDetail(intent, context, temp);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

}
