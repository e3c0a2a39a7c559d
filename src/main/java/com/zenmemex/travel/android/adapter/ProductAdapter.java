/*
 * Backs a product list in which each ProductsResult becomes either an advert banner row or a full
 * product card, chosen per position by its base type. Product cards show prices, sales, tags,
 * favorite state and the distance from the app's last known location. Tapping a card's favorite
 * area posts an add or delete request; on success the card's views, the in-memory list entry, the
 * stored product row and the favorites table are updated together. The adapter also receives
 * favorite events from the default Bus, adjusts the matching product and queues the event on
 * FavorSyncThread. The constructor registers with the bus, so callers must call unregisterBus when
 * the adapter is discarded.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.FavoritesDao;
import com.zenmemex.travel.android.db.ProductsDao;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.task.FavorSyncThread;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAdapter extends BaseAdapter {

    /**
     * Backing list, held by reference; onFavorEvent and sendFavorRequest change its elements in
     * place, so the caller's list sees the same changes.
     */
    private List<ProductsResult> products;

    private Activity activity;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros; it formats the
     * distance, e.g. 3.14159 shows as "3.14" and 2.5 as "2.5".
     */
    private DecimalFormat priceFormat;

    /**
     * Local database access, kept in step with server-confirmed favorite changes in
     * sendFavorRequest.
     */
    private ProductsDao productDao;
    private FavoritesDao favoritesDao;

    public ProductAdapter(Activity activity, List<ProductsResult> products, ImageLoader imageLoader,
            DisplayImageOptions displayOptions) {
        this.products = products;
        this.activity = activity;
        this.priceFormat = new DecimalFormat("#.##");
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        productDao = new ProductsDao(activity);
        favoritesDao = new FavoritesDao(activity);
        // From here on this instance receives @BusReceiver events, and it stays registered until
        // unregisterBus is called.
        Bus.getDefault().register(this);
    }
    
    public void unregisterBus() {
        Bus.getDefault().unregister(this);
    }
    
    /**
     * Walks the list for the product whose id matches the event and stops at the first match; an
     * id not in the list is ignored. The count and flag change only when the state really flips,
     * so an add for a product already favored leaves its count alone and does not redraw. In every
     * matched case the event is stamped with the product's current count and queued on the shared
     * FavorSyncThread.
     */
    @BusReceiver
    public void onFavorEvent(BusEvent.FavorEvent event) {
        Logger.logError("isFavor: " + event.isAdd() + " productId: " + event.getProductId());
        for (ProductsResult product : products) { 
            if (event.getProductId() != product.getId()) {
                continue;
            }
            if (event.isAdd() && product.getIs_favored() != 1) {
                product.setFavor_count(product.getFavor_count() + 1);
                product.setIs_favored(1);
                this.notifyDataSetChanged();
            } else if (!event.isAdd() && product.getIs_favored() == 1) {
                product.setFavor_count(product.getFavor_count() - 1);
                product.setIs_favored(0);
                this.notifyDataSetChanged();
            }
            FavorSyncThread syncThread = FavorSyncThread.getInstance();
            // The count written into the event is the value after the update, e.g. 4 favorites
            // plus an add gives 5.
            event.setFavorCount(product.getFavor_count());
            syncThread.addEvent(event);
            if (!syncThread.isAlive()) {
                syncThread.run();
            }
            break;
        }
    }
    
    /**
     * Two row layouts: type 0 for advert rows and type 1 for product cards, matching
     * getItemViewType so the list recycles each layout only into rows of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int getCount() {
        return products.size();
    }

    public Object getItem(int position) {
        return products.get(position);
    }

    /**
     * The id is simply the position, not the product's id.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "ViewHolder" })
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because views are recycled per type, a non-null convertView here always carries a holder
        // whose fields for this same type were filled when it was first inflated.
        int type = getItemViewType(position);
        View view = null;
        if (1 == type) {
            // 产品列表的item视图
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.item_product_view, null);
                holder.bannerImage = (ImageView) view.findViewById(R.id.iv_banner);
                // 首页图标按720*405的比例加载
                int[] _214Scale = CommonUtils.computeScaledSize(CommonUtils.screenWidth,
                        CommonUtils.screenWidth, 720, 405);
                // Only the height from the computed size is applied to the banner's layout params;
                // the width is left as the layout defines it.
                RelativeLayout.LayoutParams iParam = (RelativeLayout.LayoutParams) holder.bannerImage.getLayoutParams();
                iParam.height = _214Scale[1];
                holder.bannerImage.setLayoutParams(iParam);

                holder.praiseView = (MyTextView) view.findViewById(R.id.mtv_praise);
                holder.productNoView = (TextView) view.findViewById(R.id.tv_product_no);
                holder.saleCountView = (TextView) view.findViewById(R.id.tv_sale_count);
                holder.productNameView = (TextView) view.findViewById(R.id.tv_product_name);
                holder.marketPriceView = (MyTextView) view.findViewById(R.id.tv_market_price);
                holder.salePriceView = (TextView) view.findViewById(R.id.tv_sale_price);
                holder.praiseCountView = (TextView) view.findViewById(R.id.tv_praise);
                holder.flagView = (TextView) view.findViewById(R.id.tv_flag);
                holder.favoriteLayout = (LinearLayout) view.findViewById(R.id.ll_favorite);
                holder.favorableLayout = (LinearLayout) view.findViewById(R.id.ll_favorable);
                holder.distanceLayout = (LinearLayout) view.findViewById(R.id.ll_distance);
                holder.distanceView = (TextView) view.findViewById(R.id.tv_distance);
                holder.merchantCityView = (TextView) view.findViewById(R.id.tv_merchant_city);
                holder.enableTodayView = (TextView) view.findViewById(R.id.tv_enable_today);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            ProductsResult product = products.get(position);
            String url = CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(), 720, 405);
            // Loads through ImageLoader.getInstance() rather than the imageLoader field, using the
            // options passed to the constructor.
            ImageLoader.getInstance().displayImage(url, holder.bannerImage, displayOptions);
            // 收藏数
            int praiseCount = product.getFavor_count();
            holder.praiseCountView.setText(String.valueOf(praiseCount));
            // 产品编码
            String productNo = product.getProduct_no();
            // A null product number leaves the text empty instead of showing the prefix alone.
            holder.productNoView.setText(productNo == null ? "" : ("产品编号 " + productNo));

            // 已售
            int saleCount = product.getSale_count();
            holder.saleCountView.setText(("已售" + saleCount + "份"));

            // 产品名字
            String productName = product.getProduct_name();
            holder.productNameView.setText(productName == null ? "" : productName);

            // 市场价
            BigDecimal marketPrice = product.getMarket_price();
            if (marketPrice != null) {
                holder.marketPriceView.setText((activity.getResources()
                        .getString(R.string.renminbi)
                        + marketPrice.toString()));
                // 中划线
                holder.marketPriceView.getPaint().setFlags(holder.marketPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.marketPriceView.setText("");
            }

            // 销售价
            BigDecimal salePrice = product.getSale_price();
            if (salePrice == null) {
                // INVISIBLE rather than GONE keeps the price block's space in the layout.
                holder.favorableLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.favorableLayout.setVisibility(View.VISIBLE);
                holder.salePriceView.setText(salePrice.toString());
            }
            String tagText = product.getTags();
            // The badge shows when the tag string contains the marker anywhere; a null tag string
            // hides it.
            if ((tagText != null) && tagText.indexOf("今日可订") != -1) {
                holder.enableTodayView.setVisibility(View.VISIBLE);
            } else {
                holder.enableTodayView.setVisibility(View.GONE);
            }
            // A fresh listener is set on every bind, so a recycled row always acts on the product
            // now at this position.
            holder.favoriteLayout.setOnClickListener(new ClickListener(holder, position, product));
            // 初始化收藏按钮状态
            if (product.getIs_favored() == 1) {
                holder.praiseView.setText(activity.getResources().getString(
                        R.string.ico_favorites_sel));
                holder.flagView.setText("1");
            } else {
                holder.praiseView.setText(activity.getResources().getString(
                        R.string.ico_favorites));
                holder.flagView.setText("0");
            }

            // 商家城市
            holder.merchantCityView.setText(product.getMerchant_city() != null ? product
                    .getMerchant_city() : "");

            // 添加距离计算公式
            double distanceTemp = 0;
            try {
                BDLocation bdLocation = ApplicationWeekend.getInstance().getLocation();
                if (bdLocation != null) {
                    LatLng latlngStart = new LatLng(bdLocation.getLatitude(),
                            bdLocation.getLongitude());
                    if (product != null && product.getLatitude() != null
                            && product.getLongitude() != null) {
                        LatLng latlngEnd = new LatLng(Double
                                .parseDouble(product.getLatitude()), Double
                                        .parseDouble(product.getLongitude()));
                        distanceTemp = DistanceUtil.getDistance(latlngStart, latlngEnd) / 1000;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A distance of 0, including a product at the user's exact spot, hides the distance
            // row.
            if (distanceTemp > 0) {
                holder.distanceLayout.setVisibility(View.VISIBLE);
                holder.distanceView.setText(this.priceFormat.format(distanceTemp) + "km");
            } else {
                holder.distanceLayout.setVisibility(View.GONE);
            }

        } else if (type == 0) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.item_main_new_advert_in_list, null);
                holder.advertImage = (ImageView) view.findViewById(R.id.iv_advert_in_item);             
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Advert rows request the banner at 720x450, a different ratio from product cards.
            String url = CommonUtils.buildScaledImageUrl(products.get(position).getBanner_rsurl(),
                    720, 450);
            ImageLoader.getInstance().displayImage(url, holder.advertImage, displayOptions);
        } else {
            // getItemViewType only yields 0 or 1, so this branch just passes convertView through.
            view = convertView;
        }

        return view;
    }

    /**
     * One holder class serves both row types: product rows fill every field but advertImage,
     * advert rows fill only advertImage.
     */
    class ViewHolder {
        ImageView bannerImage;
        
        MyTextView praiseView;

        TextView productNoView;

        TextView saleCountView;

        TextView productNameView;

        MyTextView marketPriceView;

        TextView salePriceView;

        TextView praiseCountView;

        TextView flagView;

        LinearLayout favoriteLayout;

        LinearLayout favorableLayout;

        LinearLayout distanceLayout;

        TextView distanceView;

        TextView merchantCityView;

        // 今日可订标签
        TextView enableTodayView;
        
        ImageView advertImage;

    }

    // 处理用户点击收藏事件
    class ClickListener implements View.OnClickListener {
        /**
         * Captures the holder, position and product as they were at bind time.
         */
        private ViewHolder holder;

        private int position;

        private ProductsResult product;

        public ClickListener(ViewHolder holder, int position, ProductsResult product) {
            this.holder = holder;
            this.position = position;
            this.product = product;
        }

        public void onClick(View v) {
            // A user who is not logged in is sent to LoginActivity with extra "trunFlag" set to
            // 200, and no request is made.
            if (!ApplicationWeekend.isLogin(activity)) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                intent.putExtra("trunFlag", 200);
                activity.startActivity(intent);
            } else {
                // The hidden flag picks the request: "0" means add, any other number means delete.
                int favorType = Integer.parseInt(holder.flagView.getText().toString());
                // 防多次点击
                holder.favoriteLayout.setEnabled(false);
                sendFavorRequest(this.position, holder.favoriteLayout, favorType, product,
                        holder.praiseView, holder.praiseCountView, holder.flagView);
            }
        }
    }

    /**
     * favorType 0 posts to the add URL with entity type "1"; any other value posts to the delete
     * URL. On success the passed views, the list entry at position, the stored product row and the
     * favorites table are all updated; every outcome re-enables favoritesButton.
     */
    private void sendFavorRequest(final int position, final LinearLayout favoritesButton, final int favorType,
            final ProductsResult product, final MyTextView praiseBgView, final TextView praiseCountView,
            final TextView flagView) {
        Request_Params params = new Request_Params(false);
        String favoritesUrl = "";
        if (favorType == 0) {
            params.put("entity_id", product.getId() + "");
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity));
            params.put("entity_type_id", "1");
            favoritesUrl = AppConfig.favoritesAddUrl;
        } else {
            params.put("entity_id", product.getId() + "");
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity));
            favoritesUrl = AppConfig.favoritesDeleteUrl;
        }
        ApiClient.post(activity, favoritesUrl, params, new JsonResponseHandler(activity, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // The anonymous TypeToken subclass keeps the full generic type RestResult<Object>
                // for the JSON parser.
                Type resultType = new TypeToken<RestResult<Object>>() {
                }.getType();
                RestResult<Object> result = JsonHelper.fromJsonType(
                        content, resultType);
                // A null result, when the body cannot be parsed, counts as a failure like a failed
                // result: only the button is re-enabled and no state changes.
                if (result != null && !result.isFailed()) {
                    // The new count starts from the product captured at click time, plus or minus
                    // one, e.g. 7 becomes 8 on add or 6 on delete; the same value goes to the
                    // count text, the list entry and the stored row.
                    int praiseCount = product.getFavor_count();
                    // 收藏
                    if (favorType == 0) {
                        praiseBgView.setText(activity.getResources().getString(
                                R.string.ico_favorites_sel));
                        praiseCount = praiseCount + 1;
                        praiseCountView.setText(praiseCount + "");
                        flagView.setText("1");
                        products.get(position).setFavor_count(praiseCount);
                        products.get(position).setIs_favored(1);
                        FavoritesVo favoritesVo = new FavoritesVo();
                        favoritesVo.setDescription("");
                        favoritesVo.setType_id(1);
                        favoritesVo.setObject_id(product.getId());
                        favoritesVo.setObject(product);
                        // 数据库中收藏数加1
                        Map<String, Object> qParam = new HashMap<String, Object>();
                        qParam.put("id", product.getId());
                        // Only the first stored row with this id is updated; if none is stored,
                        // the product table is left alone while the favorite is still saved.
                        List<ProductsResult> trips = productDao.findByColumns(qParam);
                        if (trips != null && trips.size() > 0) {
                            ProductsResult p = trips.get(0);
                            p.setFavor_count(praiseCount);
                            p.setIs_favored(1);
                            productDao.update(p);
                        }
                        favoritesDao.save(favoritesVo);
                        ToastUtils.showToast(activity, "收藏成功");
                    } else {
                        // 取消收藏
                        ToastUtils.showToast(activity, "取消收藏成功");
                        praiseBgView.setText(activity.getResources().getString(R.string.ico_favorites));
                        praiseCount = praiseCount - 1;
                        praiseCountView.setText(praiseCount + "");
                        flagView.setText("0");
                        products.get(position).setFavor_count(praiseCount);
                        products.get(position).setIs_favored(0);
                        // 数据库中收藏数减1
                        Map<String, Object> qParam = new HashMap<String, Object>();
                        qParam.put("id", product.getId());
                        List<ProductsResult> trips = productDao.findByColumns(qParam);
                        if (trips != null && trips.size() > 0) {
                            ProductsResult p = trips.get(0);
                            p.setFavor_count(praiseCount);
                            p.setIs_favored(0);
                            productDao.update(p);
                        }
                        // The same id-keyed map serves as the delete criteria for the favorites
                        // table.
                        favoritesDao.deleteByColumns(qParam);

                    }
                    favoritesButton.setEnabled(true);
                } else {
                    Logger.logInfo("失败： " + (result == null ? null : result.getRet_msg()));
                    favoritesButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure only re-enables the button, leaving the views and data as they
                // were before the tap.
                favoritesButton.setEnabled(true);
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Rows whose base type equals "advert" are type 0; all others, including a null base type, are
     * type 1.
     */
    @Override
    public int getItemViewType(int position) {
        ProductsResult res = (ProductsResult) this.getItem(position);
        if ("advert".equals(res.getBase_type()))
            return 0;
        else
            return 1;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
