/*
 * Shows the detail screen for a package product as three swipeable pages (package info, rich-text
 * description, comments), with a tab strip kept in step with the pager. On first resume, InitTask
 * reads the product id and cache flag from the intent on a background thread and fills the cache
 * query maps. Its UI-thread half then builds the views and calls loadProduct, which binds any
 * cached copy before the network reply arrives and binds again on success. bindProduct fills the
 * header, coin limits and HTML blocks, rebuilds the package groups through showSkuGroups, and
 * starts the nearby-products load, which uses the same cache-then-network pattern. Tabs, the
 * share/favorite popup, the supplier row and the notice toggle share one ClickListener; each
 * package's order button gets its own MClickListener.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.NearbyProductAdapter;
import com.zenmemex.travel.android.adapter.PageChangeListener;
import com.zenmemex.travel.android.adapter.PagerViewAdapter;
import com.zenmemex.travel.android.task.CommonVoUpdateTask;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.listener.NearbyItemClickListener;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;
import com.zenmemex.travel.android.vo.product.SkuVirtual;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐产品详情
 */
public class ProductPackageDetailActivty extends ShareDetailActivity {

	/**
	 * Entity type passed with productId to the comment page so it loads comments for this product.
	 */
	private static final long commentType = StateConst.CommentEntityType.PRODUCT.getValue();

	/**
	 * Adapter over nearbyProducts; callers must call notifyDataSetChanged after changing that
	 * list.
	 */
	private NearbyProductAdapter nearbyAdapter;

    private LinearLayout nearbyLayout;

	private MyListView nearbyListView;

	/**
	 * Local cache store for product and nearby responses, created in InitTask before any load
	 * runs.
	 */
	private CommonDao commonVoDao;

	/***** 主页的数据 start ****/
	private TextView tipsView;

	/**
	 * Three pages in fixed order: index 0 is the package view, 1 the description, 2 the comments.
	 * The tab clicks rely on this order.
	 */
	private ViewPager viewPager;

	private TextView productTab, detailTab, commentTab;

	private View productTabLine, detailTabLine, commentTabLine;

	private ImageView bannerView;

    private LinearLayout topLayout, orientationLayout;

    private TextView productNameView;

    private LinearLayout tagsLayout;

    private TextView adultNumView, childNumView;

    private TextView typeView, salePriceView;

    private TextView baseTypeView;

    private TextView productNoView;

    private RelativeLayout supplierLayout, knowLayout;

    private MyTextView favoriteIcon, featureIcon, knowIcon;

    private LinearLayout skuGroupLayout;

	private ScrollView detailScrollView;

    private LinearLayout knowContent, featureLayout;

    private WebView detailWebView, knowWebView, featureWebView;

	/**
	 * Merchant id to the first SkuDetail seen for that merchant. It is rebuilt on every
	 * showSkuGroups call and passed to the supplier screen as a Serializable extra.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long, SkuDetail> skuDetailMap = new HashMap<>();  // 供应商信息
	/***** 主页的数据 end ****/

	private View packageView, detailView, commentView;

	/**
	 * Inflated lazily on the first tap of the right button, then reused. favoriteIcon is only
	 * assigned at that point.
	 */
	private LTriangleWindow popupWindow;

	/**
	 * Created in InitTask.doInBackground, so it is null until that task runs. initViews reads it
	 * afterwards.
	 */
	private ClickListener clickListener;

	private long productId;

	private List<ProductsResult> nearbyProducts = new ArrayList<>();

	/**
	 * Latest product bound to the UI. It comes from the cache in loadProduct and is then replaced
	 * by the server copy. It stays null until one of them succeeds, and the share and popup cases
	 * check for that.
	 */
	private ProductGetResult productResult;

    /**
     * Filters product cache rows by screen key and data_id. It is used to find, delete and update
     * the cached product detail.
     */
    private Map<String, Object> productCacheQuery = new HashMap<>();

    /**
     * Filters nearby cache rows by screen key, refrence_id and data_type. These match the fields
     * set on the CommonVo saved in loadNearbyProducts.
     */
    private Map<String, Object> nearbyCacheQuery = new HashMap<>();

	/**
	 * Set when the cache yielded a product. It decides whether onStart binds early and whether a
	 * network failure leaves the screen.
	 */
	private boolean hasCache;

	/**
	 * Taken from the "no_cache" intent extra. When true, loadProduct neither reads nor writes the
	 * product cache.
	 */
	private boolean noCache;

	/**
	 * Guards onResume so InitTask runs only once per activity instance.
	 */
	private boolean initialized;

	/**
	 * Counts non-zero adult and child counts over all bound packages. It is reset at the start of
	 * each showSkuGroups call.
	 */
	private int usableCount = 0;

	/**
	 * One listener shared by the tabs, the right button, the popup items, the supplier row and the
	 * notice header. It dispatches on the clicked view id.
	 */
	class ClickListener implements View.OnClickListener {

		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {

            // Tab cases select pages by index. The page index in turn drives PageChangeListener,
            // which updates the tab lines and texts.
            switch (v.getId()) {

                case R.id.tv_top_product :
                    viewPager.setCurrentItem(0);
                    break;

                case R.id.tv_top_detail :
                    viewPager.setCurrentItem(1);
                    break;

                case R.id.tv_top_comment :
                    viewPager.setCurrentItem(2);
                    break;

                // Only reachable from the popup, which exists only after productResult was
                // non-null. The null check still returns early before anything is used.
                case R.id.tv_share :
                    if (productResult == null) {
                        return;
                    }
                    // Resets the right-button icon field before sharing. The popup is dismissed
                    // after the share call.
                    rightIconRes = R.string.ico_till;

                    // Builds the public detail URL by filling AppConfig.detailUrlFormat with the
                    // product's base type and id, in that order.
                    String shareUrl = String.format(AppConfig.detailUrlFormat, productResult.getBase_type(), productResult.getId());
                    share(shareUrl, productResult.getProduct_name(), productResult.getProduct_feature(), productResult.getLogo_rsurl());

                    if (popupWindow != null) {
                        popupWindow.dismissPopup();
                    }
                    break;

                // Logged-out users are sent to login. Otherwise the current flag is toggled on the
                // server and the UI is updated only in the callback.
                case R.id.tv_favorites :
                    if (!ApplicationWeekend.isLogin(context)) {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        intent.putExtra("trunFlag", 200);
                        startActivity(intent);
                    } else {
                        // Server flag 1 means favored; any other value is treated as not favored.
                        boolean isFavored = productResult.getIs_favored() == 1 ? true : false;
                        FavoriteUtils.toggleFavorite(isFavored, Long.toString(productId), context, new FavoriteUtils.FavoriteListener() {
                            @Override
                            public void onFavoriteChanged(boolean succeed, boolean favoriteAdded) {

                                // On success the icon, the in-memory flag, other bus subscribers
                                // and the cached detail row are all updated. The cache write runs
                                // on its own thread, off the UI thread.
                                if(succeed) {
                                    setFavoriteState(favoriteAdded);
                                    productResult.setIs_favored(favoriteAdded ? 1 : 0);

                                    //发送事件
                                    BusEvent.FavorEvent e = new BusEvent.FavorEvent();
                                    e.setAdd(favoriteAdded);
                                    e.setProductId(productId);
                                    Bus.getDefault().post(e);

                                    //更新缓存的详情
                                    new Thread(new CommonVoUpdateTask(productResult, commonVoDao, productCacheQuery)).start();
                                }
                            }
                        });

                    }
                    // The popup is dismissed and the right icon restored whether or not login is
                    // needed. The favorite request itself completes later.
                    if(popupWindow != null)
                    {
                        popupWindow.dismissPopup();
                    }
                    setRight1Button(getResources().getString(R.string.ico_till));

                    break;

                // Right button of the title bar. It opens the popup anchored to this view.
                case R.id.btn_right1:

                    if (productResult == null) {
                        return;
                    }
                    // Built once: inflated, styled, and its favorite and share items wired to this
                    // same listener. The favorite icon is set from productResult only here; later
                    // changes come through setFavoriteState.
                    if (popupWindow == null) {
                        // Inflated with a null parent because the window attaches itself to the
                        // anchor view below.
                        popupWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.lvtrianglewindow, null);
                        popupWindow.setRadio(5);
                        popupWindow.setPad(10);

                        favoriteIcon = (MyTextView) popupWindow.findViewById(R.id.tv_favorites);
                        favoriteIcon.setOnClickListener(this);

                        popupWindow.findViewById(R.id.tv_share).setOnClickListener(this);

                        boolean isFavor = productResult.getIs_favored() == 1 ? true : false;
                        setFavoriteState(isFavor);

                    }
                    // Reattaches on every tap, so repeated taps reuse the same window instance.
                    popupWindow.attachToAnchor(v);

                    break;

                case R.id.rl_supplier_info:
                    Intent intent = new Intent();
                    intent.setClass(ProductPackageDetailActivty.this, SupplierInfoActivity.class);
                    // Passes every merchant collected by the last showSkuGroups call. The map is
                    // empty if no package had details.
                    intent.putExtra("all_supplier", (Serializable) skuDetailMap);
                    startActivity(intent);
                    break;

                // Toggles the purchase-notice content and flips the arrow icon to match. It starts
                // from whatever visibility the layout declares.
                case R.id.rl_know:
                    if (knowContent.getVisibility() == View.GONE) {
                        knowContent.setVisibility(View.VISIBLE);
                        knowIcon.setText(getResources().getString(R.string.ico_arrows_up));
                    } else {
                        knowContent.setVisibility(View.GONE);
                        knowIcon.setText(getResources().getString(R.string.ico_arrows_down));
                    }
                    break;
            }
		}
	}

	/**
	 * Only sets the layout. Views are looked up later in initViews, after InitTask, because the
	 * click listener and DAO are created there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail_new);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs again after every return to this screen. The flag limits setup to the
		// first resume.
		if(!initialized)
		{
			initialized = true;
			// Fields are assigned in doInBackground and read in onPostExecute, which AsyncTask
			// runs after doInBackground completes.
			new InitTask().execute();
		}
	}


	/**
	 * Looks up and wires every view used later by bindProduct and showSkuGroups, so it must run
	 * before loadProduct. It also builds the three pager pages and sizes the banner.
	 */
	@SuppressLint({"ResourceAsColor", "InflateParams"})
	private void initViews()
	{
		// Replaces the title bar content with the tab strip layout. The tab views below are found
		// in this returned view.
		View topView = replaceTop(R.layout.view_product_top);

		//初始化右侧按钮1
		setRight1Button(true);
		// Shows the right button, sets its icon, then attaches the shared listener.
		setRight1Button(getResources().getString(R.string.ico_till));
		this.setRight1Button(clickListener);

		productTab = (TextView) topView.findViewById(R.id.tv_top_product);
		detailTab = (TextView) topView.findViewById(R.id.tv_top_detail);
		commentTab = (TextView) topView.findViewById(R.id.tv_top_comment);

		productTabLine = topView.findViewById(R.id.v_top_product);
		detailTabLine = topView.findViewById(R.id.v_top_detail);
		commentTabLine = topView.findViewById(R.id.v_top_comment);

		productTab.setOnClickListener(clickListener);
		detailTab.setOnClickListener(clickListener);
		commentTab.setOnClickListener(clickListener);

		// Lines and texts are listed in page order so PageChangeListener can highlight by page
		// index.
		List<View> tabLines = new ArrayList<View>();
		tabLines.add(productTabLine);
		tabLines.add(detailTabLine);
		tabLines.add(commentTabLine);

		List<TextView> tabTexts = new ArrayList<TextView>();
		tabTexts.add(productTab);
		tabTexts.add(detailTab);
		tabTexts.add(commentTab);

		// ///////////////tab Viewpager///////////////////////

		packageView = getLayoutInflater().inflate(R.layout.activity_product_package_detail, null);
		// The comment page is created in code rather than inflated. It is cast back to
		// ProductCommentListView wherever comments are set or refreshed.
		detailView = getLayoutInflater().inflate(R.layout.view_product_detail, null);
		commentView = new ProductCommentListView(this);

		// The description WebView lives on page 1. The notice views below belong to page 0.
		detailWebView = (WebView) detailView.findViewById(R.id.wv_product_detail);

        // 购买须知
        knowWebView = (WebView) packageView.findViewById(R.id.wv_product_know);
        knowLayout = (RelativeLayout) packageView.findViewById(R.id.rl_know);
        knowLayout.setOnClickListener(clickListener);
        knowContent = (LinearLayout) packageView.findViewById(R.id.ll_know);
        knowIcon = (MyTextView) packageView.findViewById(R.id.tv_ico_know);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<View> pageViewList = new ArrayList<View>();
		pageViewList.add(packageView);
		pageViewList.add(detailView);
		pageViewList.add(commentView);

		PagerViewAdapter commonPagerAdapter = new PagerViewAdapter(pageViewList);
		viewPager.setAdapter(commonPagerAdapter);
		// With three pages and a limit of 3, all pages stay created, so WebView content and
		// comment state survive swiping.
		viewPager.setOffscreenPageLimit(3);
		// Keeps the tab lines and texts in step with swipes as well as tab clicks.
		viewPager.setOnPageChangeListener(new PageChangeListener(this, tabLines, tabTexts));

		// ////////////产品详情页////////////////////////
		topLayout = (LinearLayout) packageView.findViewById(R.id.layout_product_top);

		// Only the height is changed. It takes index 1 of the size computed from the screen width
		// and the 720x405 banner size, which keeps the banner close to that 16:9 ratio at full
		// width.
		bannerView = (ImageView) topLayout.findViewById(R.id.iv_banner);
		// 调整top图片
		int[] size = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 405);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		// The banner's params are assumed to be RelativeLayout params, which means its parent in
		// the layout must be a RelativeLayout.
		params.height = size[1];
		bannerView.setLayoutParams(params);

		orientationLayout = (LinearLayout) packageView.findViewById(R.id.ll_orientation);

		// 商品名称
		productNameView = (TextView) packageView.findViewById(R.id.tv_product_name);

		tagsLayout = (LinearLayout) packageView.findViewById(R.id.ll_tags);

		salePriceView = (TextView) packageView.findViewById(R.id.tv_sale_price);

		// 套餐
		baseTypeView = (TextView) packageView.findViewById(R.id.tv_base_type);
		skuGroupLayout = (LinearLayout) packageView.findViewById(R.id.ll_sku_group);

		adultNumView = (TextView) packageView.findViewById(R.id.tv_adult_num);
		childNumView = (TextView) packageView.findViewById(R.id.tv_child_num);
		typeView = (TextView) packageView.findViewById(R.id.tv_type);
        // This label is fixed here and not taken from the product data.
        baseTypeView.setText("自助游");

		productNoView = (TextView) topLayout.findViewById(R.id.tv_product_no);
		// Raised in z-order so the product number draws above the banner, which shares its parent
		// layout.
		productNoView.bringToFront();

        // 供应商
        supplierLayout = (RelativeLayout) packageView.findViewById(R.id.rl_supplier_info);
        // Opens the supplier screen with skuDetailMap, which holds data only after showSkuGroups
        // has run.
        supplierLayout.setOnClickListener(clickListener);

        // 产品推荐
        featureLayout = (LinearLayout) packageView.findViewById(R.id.ll_feature);
        featureIcon = (MyTextView) packageView.findViewById(R.id.tv_feature_ico);
        // Icon glyph followed by fixed label text in the icon font view.
        featureIcon.setText(getResources().getString(R.string.ico_zan) + " 途悦推荐");

		// 附近产品
        nearbyLayout = (LinearLayout) packageView.findViewById(R.id.ll_near_by);
		nearbyListView = (MyListView) packageView.findViewById(R.id.lv_nearby_product);
		nearbyListView.setOnItemClickListener(new NearbyItemClickListener());
		// The adapter holds a reference to nearbyProducts. loadNearbyProducts changes that list in
		// place rather than replacing it.
		nearbyAdapter = new NearbyProductAdapter(this, nearbyProducts, ImageLoader.getInstance(), options, nearbyLayout);
		nearbyListView.setAdapter(nearbyAdapter);

		detailScrollView = (ScrollView) packageView.findViewById(R.id.sv_detail);
		tipsView = (TextView) packageView.findViewById(R.id.tv_product_tips);

	}

	/**
	 * Rebuilds every package group from scratch: one group view per key of getSkuByGroup, and one
	 * package card per SKU inside it. Each card holds its detail goods, virtual items, people
	 * counts, price and order button. It also refills skuDetailMap, bumps usableCount, and finally
	 * writes the lowest non-null price into the header price field.
	 */
	@SuppressLint("InflateParams")
	private void showSkuGroups(ProductGetResult result) {

        // Clearing here matters because bindProduct can run twice, once from cache and once from
        // the server. Without it, groups, merchants and counts would be duplicated.
        skuGroupLayout.removeAllViews();
        skuDetailMap.clear();
        usableCount = 0;
        List<BigDecimal> prices = new ArrayList<>();

        // SparseArray is iterated by position, so groups appear in ascending key order.
        SparseArray<List<ProductSku>> sparseArray = result.getSkuByGroup();
        for (int i = 0; i < sparseArray.size(); i++) {
            // 动态添加分组布局
            LinearLayout skuGroupItemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_package_sku_group, skuGroupLayout, false);
            TextView groupNameView = skuGroupItemLayout.findViewById(R.id.tv_group_name);
            LinearLayout packageItemsLayout = skuGroupItemLayout.findViewById(R.id.ll_item_package);

            // 套餐
            List<ProductSku> skuList = sparseArray.valueAt(i);

            // The loop variable l is the SKU position within its group. It sets the group name,
            // the letter code, which card starts expanded, and the insert index.
            for (int l = 0; l < skuList.size(); l++) {

            	ProductSku sku = skuList.get(l);

                // The group title comes from the first SKU; later SKUs in the group are assumed to
                // share it.
                if (l == 0) {
                    groupNameView.setText(sku.getGroup_name());
                }

                // 动态添加布局
                View packageViewItem = LayoutInflater.from(context).inflate(R.layout.item_package_view, null);

                // 套餐详情
                MyTextView detailToggleView = (MyTextView) packageViewItem.findViewById(R.id.tv_product_detail);
                // The arrow is set here and again below once it is known whether this is the first
                // card.
                setRightDrawable(R.string.ico_doublearrows_down, detailToggleView, 12, R.color.icon);
                // Final so the toggle listener created later can capture it.
                final LinearLayout detailLayout = packageViewItem.findViewById(R.id.ll_product_detail);

                Button orderBtn = packageViewItem.findViewById(R.id.btn_order);

                TextView codeView = packageViewItem.findViewById(R.id.tv_package_no);
                TextView packageNameView = packageViewItem.findViewById(R.id.tv_name);

                TextView adultView = packageViewItem.findViewById(R.id.tv_adult_num), childView = packageViewItem.findViewById(R.id.tv_child_num);

                TextView salePriceView = packageViewItem.findViewById(R.id.tv_package_sale_price);
                TextView skuDescView = packageViewItem.findViewById(R.id.tv_package_desc);

                LinearLayout priceLayout = packageViewItem.findViewById(R.id.ll_sale_price);
                LinearLayout pkgDescLayout = packageViewItem.findViewById(R.id.ll_desc);

                // hotelLayout is assigned only inside the hotel branch. packageProductLayout holds
                // non-hotel goods and virtual items.
                LinearLayout hotelLayout, packageProductLayout = packageViewItem.findViewById(R.id.ll_package_product);

                // 描述标签宽高取较大值
                TextView descTag = packageViewItem.findViewById(R.id.tv_desc_tag);
                // Measured with UNSPECIFIED specs to get the tag's natural size before layout. A
                // 30x20 tag, for example, becomes 30x30.
                descTag.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int min = Math.max(descTag.getMeasuredWidth(), descTag.getMeasuredHeight());

                ViewGroup.LayoutParams layoutParams = descTag.getLayoutParams();
                layoutParams.width = min;
                layoutParams.height = min;
                descTag.setLayoutParams(layoutParams);

                // 商品
                boolean selfUsing = true;
                // selfUsing (declared just above) stays true unless some detail has base type
                // "hotel". Its negation is passed to the order screen as has_hotel.
                List<SkuDetail> details = sku.getDetails();

                // A null details list skips this loop, and the hotel section is then hidden below.
                for (int j = 0; details != null && j < details.size(); j++) {

                	// 供应商
                    SkuDetail skuDetail = details.get(j);
                    // Keeps the first detail per merchant id across all groups and SKUs. Later
                    // details from the same merchant are ignored.
                    if (!skuDetailMap.containsKey(skuDetail.getMerchant_id())) {
                        skuDetailMap.put(skuDetail.getMerchant_id(), skuDetail);
                    }

                    View productItemView = LayoutInflater.from(context).inflate(R.layout.package_product_view, null);

                    TextView pNameView = productItemView.findViewById(R.id.tv_name);
                    MyTextView pTypeView = productItemView.findViewById(R.id.mtv_base_type);
                    TextView countView = productItemView.findViewById(R.id.tv_count);
                    TextView knowView = productItemView.findViewById(R.id.tv_know);
                    TextView detailDescView = productItemView.findViewById(R.id.tv_desc);

                    //商品名称
                    String productName;
                    // Ticket goods with a count get the count and a unit suffix appended after
                    // four spaces. For example, name "X" with count 2 shows "X    2张". Other types
                    // show the bare name.
                    if (skuDetail.getGoods_name() == null) {
                        productName = "";
                    } else {
                        if ("ticket".equals(skuDetail.getBase_type())) {
                            if (skuDetail.getBs_product_count() == null) {
                                productName = skuDetail.getGoods_name();
                            } else {
                                productName = skuDetail.getGoods_name() + "    " + skuDetail.getBs_product_count().toString() + "张";
                            }

                        } else {
                            productName = skuDetail.getGoods_name();
                        }
                    }
                    countView.setText(productName);

                    // 供给商
                    pNameView.setText((skuDetail.getMerchant_name() == null) ? "" : skuDetail.getMerchant_name());

                    //拿房须知
                    if (skuDetail.getTake_notice() == null) {
                        // Each optional block is shown or hidden explicitly, because the inflated
                        // view is new and its default visibility comes from the layout.
                        productItemView.findViewById(R.id.ll_know).setVisibility(View.GONE);
                    } else {
                        productItemView.findViewById(R.id.ll_know).setVisibility(View.VISIBLE);
                        knowView.setText(skuDetail.getTake_notice());
                    }

                    //商品描述
                    if (skuDetail.getDetail_desc() == null) {
                        productItemView.findViewById(R.id.ll_desc).setVisibility(View.GONE);
                    } else {
                        productItemView.findViewById(R.id.ll_desc).setVisibility(View.VISIBLE);
                        detailDescView.setText(skuDetail.getDetail_desc());
                    }

                    //产品类型图标
                    pTypeView.setText(CommonUtils.getCategoryIcon(getResources(), skuDetail.getBase_type()));


                    // Hotel goods are placed in the hotel section with their own notice label. All
                    // other goods go to the general product list.
                    if ("hotel".equals(skuDetail.getBase_type())) {
                        selfUsing = false;
                        // 酒店拿房须知
                        TextView knowTextView = productItemView.findViewById(R.id.tv_know_text);
                        knowTextView.setText("拿房须知：");

                        // The hotel section is looked up fresh for each hotel detail; it is the
                        // same view within one card.
                        hotelLayout = (LinearLayout) packageViewItem.findViewById(R.id.ll_package_product_hotel);
                        // A child count of 1 means only the section's trailing view is present, so
                        // this is the first hotel item and its divider is hidden. Each item is
                        // then inserted at childCount - 1, which keeps that trailing view last.
                        if (hotelLayout.getChildCount() == 1 ) {
                            productItemView.findViewById(R.id.v_top_line).setVisibility(View.GONE);
                        }

                        // 插入到最后一个子视图之前
                        hotelLayout.addView(productItemView, hotelLayout.getChildCount() - 1);
                        hotelLayout.setVisibility(View.VISIBLE);

                    } else {
                        // The first item in the general list hides its top divider, so lines
                        // appear only between items.
                        if (packageProductLayout.getChildCount() == 0) {
                            productItemView.findViewById(R.id.v_top_line).setVisibility(View.GONE);
                        }
                        packageProductLayout.addView(productItemView);
                    }

                }

                // Cards without any hotel detail hide the hotel section entirely.
                if (selfUsing) {
                    packageViewItem.findViewById(R.id.ll_package_product_hotel).setVisibility(View.GONE);
                }

                // 虚拟商品
                for (SkuVirtual skuVirtual : sku.getVirtuals()) {
                    // Virtual items reuse the goods row layout but never show a take notice. They
                    // share the general list and its divider rule with non-hotel goods.
                    View productItemView = LayoutInflater.from(context).inflate(R.layout.package_product_view, null);

                    TextView pNameView = productItemView.findViewById(R.id.tv_name);
                    MyTextView pTypeView = productItemView.findViewById(R.id.mtv_base_type);
                    TextView countView = productItemView.findViewById(R.id.tv_count);

                    //拿房须知
                    productItemView.findViewById(R.id.ll_know).setVisibility(View.GONE);

                    TextView skuDetailDescView = productItemView.findViewById(R.id.tv_desc);

                    // Null count or name shows as empty text instead of the string "null".
                    countView.setText(skuVirtual.getItem_count() == null ? "" : skuVirtual.getItem_count());
                    pNameView.setText(skuVirtual.getItem_name() == null ? "" : skuVirtual.getItem_name());

                    String remarks = skuVirtual.getRemarks();
                    // Unlike goods details, an empty remarks string also hides the description
                    // block.
                    if (TextUtils.isEmpty(remarks)) {
                        productItemView.findViewById(R.id.ll_desc).setVisibility(View.GONE);
                    } else {
                        productItemView.findViewById(R.id.ll_desc).setVisibility(View.VISIBLE);
                        skuDetailDescView.setText(remarks);
                    }

                    //产品类型图标
                    pTypeView.setText(CommonUtils.getCategoryIcon(getResources(), skuVirtual.getBase_type()));

                    if (packageProductLayout.getChildCount() == 0) {
                        productItemView.findViewById(R.id.v_top_line).setVisibility(View.GONE);
                    }

                    packageProductLayout.addView(productItemView);

                }

                // Letter codes follow the position in the group: 65 is 'A', so l=0 gives A and l=2
                // gives C. The letters restart in each group.
                codeView.setText("套餐" + (char) (65 + l));
                packageNameView.setText((sku.getSku_name() == null) ? "" : sku.getSku_name());

                // 成人
                if (sku.getUsable_adult_count() == 0) {
                    // A zero count hides that view but still sets its text below. usableCount
                    // grows by one for each non-zero adult or child count.
                    adultView.setVisibility(View.GONE);
                } else {
                    usableCount++;
                }
                adultView.setText(Integer.toString(sku.getUsable_adult_count()) + "成人");

                // 儿童
                if (sku.getUsable_child_count() == 0) {
                    childView.setVisibility(View.GONE);
                } else {
                    usableCount++;
                }
                // The child text gets a "+" prefix only when the adult view is still visible. For
                // example, adults 2 and children 1 give "2成人" then "+1儿童"; adults 0 and children 1
                // give only "1儿童".
                childView.setText((adultView.getVisibility() == View.VISIBLE ? "+" : "") + Integer.toString(sku.getUsable_child_count()) + "儿童");


                // 套餐价格
                BigDecimal salePrice = sku.getSale_price();
                // A null price hides the currency icon and shows the no-price string. Only
                // non-null prices go into the list used for the header's lowest price.
                if (salePrice == null) {
                    packageViewItem.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
                    salePriceView.setText(getResources().getString(R.string.product_no_price));
                } else {
                    packageViewItem.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
                    prices.add(salePrice);
                    salePriceView.setText(salePrice.toString());
                }

                // 成人 儿童总数>2竖向排列
                if (usableCount > 2) {
                    // The threshold counts across all cards built so far, not per card. Once more
                    // than two non-zero counts are seen, the header orientation is set to vertical
                    // and never set back here.
                    orientationLayout.setOrientation(LinearLayout.VERTICAL);
                }

                // The description is parsed as HTML. A null value hides the whole block.
                if (sku.getSku_desc() == null) {
                    pkgDescLayout.setVisibility(View.GONE);
                } else {
                    skuDescView.setText(Html.fromHtml(sku.getSku_desc()));
                }

                // Copied to a final local so the anonymous listener can capture it.
                final MyTextView toggleView = detailToggleView;

                // 显示/收起套餐详情
                toggleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips between VISIBLE and GONE and sets the matching arrow. Any other
                        // visibility value is left unchanged.
                        if (detailLayout.getVisibility() == View.VISIBLE) {
                            setRightDrawable(R.string.ico_doublearrows_down, toggleView, 12, R.color.icon);
                            detailLayout.setVisibility(View.GONE);
                        } else if (detailLayout.getVisibility() == View.GONE) {
                            setRightDrawable(R.string.ico_doublearrows_up, toggleView, 12, R.color.icon);
                            detailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // 第一套餐的详情显示
                if (l == 0) {
                    // The first card of each group starts expanded; every other card starts
                    // collapsed.
                    detailLayout.setVisibility(View.VISIBLE);
                    setRightDrawable(R.string.ico_doublearrows_up, toggleView, 12, R.color.icon);
                } else {
                    setRightDrawable(R.string.ico_doublearrows_down, toggleView, 12, R.color.icon);
                    detailLayout.setVisibility(View.GONE);
                }


                // 预订
                orderBtn.setOnClickListener(new MClickListener(sku, !selfUsing));

                // Repeats the orientation check made above; usableCount has not changed in
                // between.
                if (usableCount > 2) {
                    orientationLayout.setOrientation(LinearLayout.VERTICAL);
                }


                // 更新按钮
                if (sku.getIs_need_reserve() == 1) {

                    // Reserve-required SKUs get a green background and a custom label. The salable
                    // flag decides the button state in both branches.
                    orderBtn.setBackgroundResource(R.drawable.btn_login_click_green_drawable);
                    CommonUtils.updateBookButton(orderBtn, sku.isSalable(), false, "    预售    ");

                } else {
                    CommonUtils.updateBookButton(orderBtn, sku.isSalable(), false, null);
                }

                // Inserted at index l, so cards keep their SKU order within the group.
                packageItemsLayout.addView(packageViewItem, l);
            }
            // The group view is attached after all its cards are built.
            skuGroupLayout.addView(skuGroupItemLayout);
        }


        // 最低售价
        BigDecimal lowestPrice = new BigDecimal(0);
        // Finds the minimum; compareTo returning 1 means the current lowest is greater. For
        // example, prices 300, 199, 250 give 199.
        for (int i = 0; i < prices.size(); i++) {
            if ( i == 0 ) {
                lowestPrice = prices.get(0);
            } else if (lowestPrice.compareTo(prices.get(i)) == 1) {
                lowestPrice = prices.get(i);
            }
        }

        // The header price is updated only for a positive minimum. With no priced SKUs,
        // lowestPrice stays 0 and the header keeps its previous text. salePriceView here is the
        // header field, since the loop's local of the same name is out of scope.
        if (lowestPrice.compareTo(new BigDecimal(0)) == 1) {
            salePriceView.setText(lowestPrice.toString());
        }
    }


	/**
	 * 初始化数据
	 */
	class InitTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs off the UI thread. It reads only the intent and creates objects; no views are
		 * touched.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Repeats the flag already set in onResume.
			initialized = true;
			//初始化参数
			productId = getIntent().getLongExtra("productId", 0);
			noCache = getIntent().getBooleanExtra("no_cache", false);
			clickListener = new ClickListener();
			commonVoDao = new CommonDao(context);

			// These keys match the fields saved on the cached CommonVo in loadProduct's success
			// handler, so later lookups and deletes hit the same rows.
			productCacheQuery.put("aty", "product_detail_activity");
            productCacheQuery.put("data_id", productId);

            // Key spelling must match the CommonVo fields set when nearby results are saved.
            nearbyCacheQuery.put("aty", "product_detail_activity");
            nearbyCacheQuery.put("refrence_id", productId);
            nearbyCacheQuery.put("data_type", "product_near_by");

			return null;
		}

		/**
		 * Runs on the UI thread, so views can be built here. Comments are bound to the product id
		 * before any product data arrives.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			//初始化界面
			initViews();
			//加载详情
			loadProduct();

			((ProductCommentListView)commentView).setEntity(productId, commentType);
		}
	}

	/**
	 * Reloads the comment page when request code 110 comes back with RESULT_OK. Other results are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 110 && resultCode == Activity.RESULT_OK)
		{
			((ProductCommentListView)commentView).refresh();
		}
	}

	/**
	 * 加载附近产品列表
     * @param longitude 经度
     * @param latitude 纬度
	 */
	@SuppressWarnings({"serial", "unchecked"})
	private void loadNearbyProducts(String longitude, String latitude) {
		//优先从缓存中加载
		List<CommonVo> listCommon = commonVoDao.findByColumns(nearbyCacheQuery);
		// Shows cached nearby products immediately when a cached row with data exists. Any failed
		// parse or unsuccessful result leaves the list as it was.
		if (listCommon != null && listCommon.size() > 0) {
			String data = listCommon.get(0).getData();
			if(data != null)
			{
				// The TypeToken keeps the generic list type at runtime so the JSON is parsed into
				// ProductsResult items.
				Type type = new TypeToken<RestResult<List<ProductsResult>>>() {}.getType();
				RestResult<List<ProductsResult>> totalResult = JsonHelper.fromJsonType(data, type);

				// The scroll-to-top after refreshing keeps the detail page at its start while the
				// list grows.
				if (totalResult != null && totalResult.isSucceed()) {
					nearbyProducts.clear();
					List<ProductsResult> productList = totalResult.getData();
					if (productList != null) {
						nearbyProducts.addAll(productList);
					}
					nearbyAdapter.notifyDataSetChanged();
					detailScrollView.smoothScrollTo(0, 0);
				}
			}
		}

		// The network request is made only when both coordinates are non-empty. Otherwise only
		// cached data is shown.
		if(!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {

			// Requests the first page of 4 products near the given coordinates.
			Request_Params params = new Request_Params(true);
			params.put("page_no", "1");
			params.put("page_size", "4");
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			ApiClient.post(this, AppConfig.productListUrl, params, new JsonResponseHandler() {

				// The old cached row is deleted before parsing, so a failed parse leaves no cached
				// nearby data. A new row is saved only for a successful result.
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);

					//先删掉添加的缓存
                    commonVoDao.deleteByColumns(nearbyCacheQuery);

					// On a successful result the shown list is replaced. On failure it keeps
					// whatever the cache loaded.
					Type type = new TypeToken<RestResult<List<ProductsResult>>>() {}.getType();
					RestResult<List<ProductsResult>> totalResult = JsonHelper.fromJsonType(response, type);

					if (totalResult != null && totalResult.isSucceed()) {
						nearbyProducts.clear();
						List<ProductsResult> nearProducts = totalResult.getData();
						if (nearProducts != null) {
							nearbyProducts.addAll(nearProducts);
						}

						// Stores the raw response so the cache path above can parse it the same
						// way next time.
						CommonVo common = new CommonVo();
						common.setAty("product_detail_activity");
						common.setData(response);
						common.setRefrence_id(productId);
						common.setData_type("product_near_by");

						commonVoDao.save(common);
					}
				}

				// Runs after success or failure, so the adapter refresh and scroll happen in both
				// cases.
				@Override
				public void onFinish() {
					super.onFinish();
					nearbyAdapter.notifyDataSetChanged();
				detailScrollView.smoothScrollTo(0, 0);
				}
			});

		}
	}


	//加载商品详情页
	@SuppressWarnings({"serial", "unchecked"})
	private void loadProduct()
	{
		// Reads the cached product (unless noCache), then always posts the detail request. A
		// cached copy is bound in onStart so the page fills before the reply. A successful reply
		// replaces the cache and rebinds; an unsuccessful one shows the no-product state.
		hasCache = false;
		// With no_cache set, hasCache stays false. A host-lookup failure then leaves the screen.
		if(!noCache)
		{
			// Only the first matching row is used. A parse result with null data leaves hasCache
			// false.
			List<CommonVo> listCommon = commonVoDao.findByColumns(productCacheQuery);
			if (listCommon != null && listCommon.size() > 0) {
				CommonVo common = listCommon.get(0);
				Type type = new TypeToken<RestResult<ProductGetResult>>() {}.getType();
				RestResult<ProductGetResult> totalResult = JsonHelper.fromJsonType(common.getData(), type);

				if (totalResult != null) {
					productResult = totalResult.getData();
					if (productResult != null) {
						hasCache = true;
					}
				}
			}
		}

		// The session id is sent only when logged in, so the favored flag in the reply reflects
		// the current user.
		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(productId));
		if (ApplicationWeekend.isLogin(this)) {
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		// The handler is built with the activity and true. Their effect is defined inside
		// JsonResponseHandler.
		ApiClient.post(context, AppConfig.productGetUrl, params, new JsonResponseHandler((Activity) context, true) {
			// Binding here runs once the request starts, before any reply arrives.
			@Override
			public void onStart() {
				super.onStart();
				if (hasCache) {
					bindProduct(productResult);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				super.onSuccess(statusCode, headers, response);

				//先删掉添加的缓存
                commonVoDao.deleteByColumns(productCacheQuery);

				// The old cache row is deleted first (whether or not noCache is set), then the
				// reply is parsed. The assignment inside the condition replaces productResult only
				// when the result succeeded.
				Type type = new TypeToken<RestResult<ProductGetResult>>() {}.getType();
				RestResult<ProductGetResult> totalResult = JsonHelper.fromJsonType(response, type);

				// A null parse, an unsuccessful result or null data all lead to the no-product
				// state, even if a cached copy was shown.
				if (totalResult != null && totalResult.isSucceed()
						&& (productResult = totalResult.getData()) != null) {
					bindProduct(productResult);

					// The saved row carries data_id and the screen key, matching productCacheQuery
					// for the next lookup.
					if(!noCache)
					{
						CommonVo common = new CommonVo();
						common.setData_id(productId);
						common.setData(response);
						common.setAty("product_detail_activity");

						commonVoDao.save(common);
					}
				} else {
					// Hides the detail content. A cached copy bound earlier stays in the hidden
					// views.
					showNoProduct();
				}
			}

			// Only a failure whose cause is UnknownHostException is handled here. Other failures
			// leave the current screen unchanged.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (error != null && error.getCause() instanceof UnknownHostException) {
					// With no cached data to show, the screen is replaced by the no-network
					// screen, which receives this screen's intent as an extra.
					if (!hasCache) {
						Intent intent = new Intent(context, NoNetActivity.class);
						intent.putExtra("intent", getIntent());
						startActivity(intent);
						finish();
					}
				}
			}
		});

	}

	// 详情页-绑定商品
	private void bindProduct(ProductGetResult result)
	{
		// Fills every page from one product result. It can run twice per load (cached, then
		// server), so each block either resets its views or reuses views created once. Each call
		// also starts a nearby load with the product's coordinates.
		loadNearbyProducts(result.getLongitude(), result.getLatitude());

		//评论
		((ProductCommentListView)commentView).setEntityId(result.getId());

		//图片
		String bannerUrl = CommonUtils.buildScaledImageUrl(result.getBanner_rsurl(), 720.0F, 405.0F);
		// The banner URL is built for 720x405, the same size used to set the banner height in
		// initViews.
		ImageLoader.getInstance().displayImage(bannerUrl, bannerView, options);

		// 商品名称
		productNameView.setText(result.getProduct_name() == null ? "" : result.getProduct_name());

		// 标签
		if (result.getTags() == null) {
			// A null tag string hides the row. Otherwise it is split on commas and rebuilt from
			// scratch.
			tagsLayout.setVisibility(View.GONE);
		} else {
			tagsLayout.setVisibility(View.VISIBLE);
			// Clearing first keeps a second bind from appending duplicate tags.
			tagsLayout.removeAllViews();

			String[] tags = result.getTags().split(",");

			for (int i = 0; i < tags.length; i++) {
				// At most three tags are shown. For example, "a,b,c,d" shows a, b and c.
				if(i>2)
				{
					break;
				}
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				textView.setLayoutParams(params);
				textView.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
				textView.setText(tags[i]);
				tagsLayout.addView(textView);
			}
		}

		// Maps the product's base type to a display name through StateConst.ProductType.
		typeView.setText(StateConst.ProductType.value(result.getBase_type()).getName());

		// 编号
		productNoView.setText("产品编号：" + result.getProduct_no());

        // 可用币
        TextView biNumView = (TextView) packageView.findViewById(R.id.tv_bi_num);
        TextView biTipsView = (TextView) packageView.findViewById(R.id.tv_bi_msg);
        LinearLayout biAvailableLayout = (LinearLayout) packageView.findViewById(R.id.ll_can_use_coin);

        // Logged-in VIPs use the VIP limit and other logged-in users the member limit. Logged-out
        // users see the VIP limit.
        int canUseCoin;
        if (ApplicationWeekend.isLogin(context)) {
            if (ApplicationWeekend.isVip()) {
                canUseCoin = result.getVip_coin_limit();
            } else {
                canUseCoin = result.getMem_coin_limit();
            }
        } else {
            canUseCoin = result.getVip_coin_limit();
        }

        // A positive limit shows the coin section and hides the seckill section. Zero or less
        // hides both coin views and leaves the seckill section as it was.
        if (canUseCoin > 0) {

            biAvailableLayout.setVisibility(View.VISIBLE);
            packageView.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
            packageView.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);

            biNumView.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(canUseCoin)));
            biTipsView.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(canUseCoin)));
        } else {
            packageView.findViewById(R.id.ll_coin).setVisibility(View.GONE);
            biAvailableLayout.setVisibility(View.GONE);
        }

        // 产品推荐
        String feature = result.getProduct_feature();
        // The feature WebView is created and added once. Later binds only reload its HTML.
        if (featureWebView == null) {
            featureWebView = new WebView(context);
            featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            //隐藏滚动条
            featureWebView.setHorizontalScrollBarEnabled(false);
            featureWebView.setVerticalScrollBarEnabled(false);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            featureLayout.addView(featureWebView, params);
        }

        // CommonUtils.buildHtmlPage wraps the given strings into one page. A null feature is
        // passed through unchanged, unlike the other fields, which default to "".
        String[] featureStrings = new String[] {feature};
        String featureHtmlData = CommonUtils.buildHtmlPage(featureStrings);
        featureWebView.loadDataWithBaseURL(null, featureHtmlData, "text/html", "UTF-8", null);

        // Package groups are rebuilt after the feature block. This also recomputes skuDetailMap
        // for the supplier row.
        showSkuGroups(result);

		// Tab2 描述
		String content = result.getProduct_desc() == null ? "" : result.getProduct_desc();
		// A null description becomes "" so the page is built from an empty body.
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		String[] contentValues = new String[] {content};
		String htmlData = CommonUtils.buildHtmlPage(contentValues);
		detailWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);

		// 购买须知
        String cost_explain = (result.getCost_explain() == null ? "" : result.getCost_explain());
        String buy_know = (result.getBuy_know() == null ? "" : result.getBuy_know());
        String warm_prompt = (result.getWarm_prompt() == null ? "" : result.getWarm_prompt());

        // The three notice parts are combined in a fixed order: cost explanation, buying notice,
        // warm prompt.
        knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        String[] knowValues = new String[] { cost_explain, buy_know, warm_prompt };

        String knowData = CommonUtils.buildHtmlPage(knowValues);
        knowWebView.loadDataWithBaseURL(null, knowData, "text/html", "UTF-8", null);

	}

	/**
	 * Requires favoriteIcon, which exists only after the popup has been inflated. Its two callers
	 * both run after that.
	 */
	public void setFavoriteState(boolean isFavored) {
		if(isFavored) {
			favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
		} else {
			favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
		}
	}

    /**
     * Per-card order listener. It captures the SKU and whether the card included any hotel goods,
     * and opens the package order screen with both values.
     */
    class MClickListener implements View.OnClickListener {
        private ProductSku sku;
        private boolean hasHotel;

        public MClickListener(ProductSku sku, boolean hasHotel) {
            this.sku = sku;
            this.hasHotel = hasHotel;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("sku_id", sku.getId());
            intent.putExtra("has_hotel", hasHotel);
            intent.setClass(context, ProductPackageOrderActivity.class);
            startActivity(intent);
        }
    }
    
	/**
	 * 显示商品已下架
	 */
	private void showNoProduct()
	{
		// Turns off the right button and shows the view that ships with the package page for this
		// case. Other pages are left as they are.
		setTitle("无产品");
		setRight1Button(false);
		detailScrollView.setVisibility(View.GONE);
		packageView.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}

}
