/*
 * Shows a paged list of one-yuan flash-sale products under a header with a countdown that tracks
 * the sale's state. onCreate builds the views and calls loadProducts, which posts one request for
 * a product page and another for the sale's current, start and end times. Pull-down and pull-up
 * gestures call loadProducts again with a reset or advanced pageNo. The sale times feed
 * TimeTextView1, whose state changes come back through SnappStateListener into updateSnapState,
 * which rewrites the header and the buttons of visible rows. The products list and the snapping
 * flag are shared between the activity and ProductAdapter2.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.TimeTextView1;
import com.zenmemex.travel.android.common.TimeTextView1.SnappState;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase.Mode;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.ColumnUtils;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SnappTimeVo;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnappingActivity extends DetailActivity {// 一元秒杀

	private PullToRefreshListView refreshList;
	private TimeTextView1 timeView;
	private MyTextView statusText;
	private RelativeLayout hintLayout;
	private RelativeLayout seckillLayout;
	private ProductAdapter2 adapter;
	/**
	 * Last page returned by the server; the pull-up handler reads it to decide whether another
	 * page exists and which page number to ask for.
	 */
	private Page<ProductsResult> page;
	/**
	 * The same list instance is handed to the adapter, so clearing or appending here and then
	 * calling notifyDataSetChanged is what updates the rows.
	 */
	private List<ProductsResult> products = new ArrayList<ProductsResult>();
	
	/**
	 * Whether the sale is currently running; the adapter reads it to enable or disable each row's
	 * buy button.
	 */
	private boolean snapping = false;
	
	private int pageNo;
	/**
	 * Keeps the final page from being appended twice when the server keeps reporting the same page
	 * number as next.
	 */
	private boolean lastPageLoaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snapping_preferential);
		
		initViews();
		
		pageNo = 1;
		// Only this first load passes loadSnapTime true, so later refreshes fetch product pages
		// without resetting the countdown.
		loadProducts(true, false);
	}

	/**
	 * Requests page pageNo of ten products for occasion 3, narrowed to the stored city when one is
	 * set, and merges the result into products. It also always requests the sale times, but
	 * applies them only when loadSnapTime is true. refresh marks a pull-down that must replace the
	 * list instead of appending to it.
	 */
	private void loadProducts(
			final boolean loadSnapTime, final boolean refresh) {
		Request_Params params = new Request_Params(false);
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(10));
		params.put("occasion_id", "3");
		String regionName = (String)PreferenceUtils.getPreference(SnappingActivity.this, "city_name");
		if(!StringUtils.isEmpty(regionName)){
			params.put("region_name", regionName);
		}
		
		ApiClient.post(SnappingActivity.this, AppConfig.productListUrl, params,
				new JsonResponseHandler((Activity)context, true) {
					public void onSuccess(int statusCode, String response) {
						super.onSuccess(statusCode, response);

						Type type = new TypeToken<RestResult<Page<ProductsResult>>>() {}.getType();
						RestResult result = JsonHelper.fromJsonType(response, type);
						if (!result.isFailed()) {
							page = (Page<ProductsResult>) result.getData();
							// With nothing to show at all, the list is hidden and the hint layout
							// takes its place; an empty page that arrives after items are already
							// listed falls through and keeps the list.
							if (page.getResult() == null || (page.getResult().size() < 1 && products.size() <= 0)) {
								setRight1Button(false);
								refreshList.setVisibility(View.GONE);
								hintLayout.setVisibility(View.VISIBLE);
							} else {
								if (page == null
										|| page.isHasNext(pageNo == 1)
										|| refresh) {
									// On refresh the old items are dropped. If the server's next
									// page equals the current one (for example pageNo 1 and next
									// page 1), there is nothing more to load; otherwise pageNo
									// moves to the next page number.
									if (refresh) {
										products.clear();
										if (pageNo == page.getNextPage()) {
											lastPageLoaded = true;
										}
										else {
											lastPageLoaded = false;
											pageNo = page.getNextPage();
										}
									}
									products.addAll(page.getResult());
									adapter.notifyDataSetChanged();
								}
								else if(page.getNextPage() != pageNo) {
									pageNo = page.getNextPage();
									products.addAll(page.getResult());
									adapter.notifyDataSetChanged();
								}
								else {
									// Next page equals pageNo, meaning this is the last page; it
									// is appended only the first time, so a repeated request for,
									// say, page 3 of 3 does not duplicate its items.
									if (!lastPageLoaded) {
										products.addAll(page.getResult());
										adapter.notifyDataSetChanged();
										lastPageLoaded = true;
									}
								}
							}
						}
					};
					
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
					
					@Override
					public void onFinish() {
						// Runs after both success and failure, so the pull-to-refresh indicator is
						// always stopped.
						refreshList.onRefreshComplete();
						super.onFinish();
					}
				});
		
		// 请求秒杀时间
		Request_Params params2 = new Request_Params();
		params2.put("type", "2");

		ApiClient.post(this, "", params2, 
				new JsonResponseHandler((Activity)context,true) {
					
					@Override
					public void onSuccess(int statusCode, String response) {
						Type type = new TypeToken<RestResult<SnappTimeVo>>() {}.getType();
						RestResult result = JsonHelper.fromJsonType(response, type);
						if(!result.isFailed()){
							SnappTimeVo vo = (SnappTimeVo) result.getData();
							if (loadSnapTime) {
								applySnapTime(vo, null, true);
							}
						}
						super.onSuccess(statusCode, response);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
			
		});
	}
	
	@SuppressLint({"InflateParams","ResourceAsColor"})
	private void initViews(){
		setTitle("一元秒杀");
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_info));
		setRight1ButtonColor(R.color.green);
		setRight1Button(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CommonUtils.getNetworkType(context) == -1) {
					ToastUtils.showToast(context, "没有网络信号");
					return;
				}
				
				ColumnUtils.loadColumns(context, "5400000", new ColumnUtils.ColumnListener() {
					
					@Override
					public void onColumnsLoaded(String columnId_List) {
						Type type=new TypeToken<RestResult<List<ContentVo>>>() {}.getType();
						RestResult result=JsonHelper.fromJsonType(columnId_List, type);
						if(!result.isFailed()){
							List<ContentVo> list=(List<ContentVo>)result.getData();
							if(list != null && list.size() > 0){
								ContentVo contentVo = list.get(0);
								Intent intent=new Intent();
								intent.setClass(context, XieyiInfoActivity.class);
								intent.putExtra("content", contentVo.getContent());
								intent.putExtra("only_content", true);
								intent.putExtra("title", "活动规则");
								startActivity(intent);
							}
						}
						else {
							ToastUtils.showToast(context, result.getRet_msg());
						}
					}
					
					@Override
					public void onColumnsFailed(String error) {
						ToastUtils.showToast(context, "服务条款：" + error);
					}
				});
			}
			
		});
		
		// The countdown header is added as a list header view, so list positions include header
		// rows and must be offset when mapping them to products.
		View header = LayoutInflater.from(context).inflate(R.layout.view_seckill, null);
		refreshList = (PullToRefreshListView) findViewById(R.id.prl_snapping_preferential);
		hintLayout = (RelativeLayout) findViewById(R.id.activity_snapping_preferential_rl_hint);
		
		adapter = new ProductAdapter2(products);
		((ListView)refreshList.getRefreshableView()).addHeaderView(header);
		refreshList.setAdapter(adapter);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page), both handled by
		// RefreshListener.
		refreshList.setMode(Mode.BOTH);
		refreshList.setOnItemClickListener(new ItemClickListener());
		refreshList.setOnRefreshListener(new RefreshListener());
		refreshList.setPullToRefreshOverScrollEnabled(false);
		refreshList.setEmptyView(null);
		refreshList.setOnScrollListener(null);
		
		statusText = (MyTextView) header.findViewById(R.id.tv1_viewseckill);
		setLeftDrawable(R.string.ico_miaosha, statusText, 20, R.color.white);
		timeView = (TimeTextView1) header.findViewById(R.id.mttv);
		seckillLayout = (RelativeLayout) header.findViewById(R.id.rl_miaosha);
	}
	
	/**
	 * Maps the state to the header status text, background, countdown message and button label,
	 * sets snapping, and starts the timer if it has stopped. A state other than the three handled
	 * leaves the texts empty. Only rows currently on screen are patched directly; other rows pick
	 * up the new label and enabled state when getView next binds them.
	 */
	public void updateSnapState(SnappState state, boolean run) {
		String str = "";
		String btnStr = "";
		if(state == SnappState.END) {
			snapping = false;
			statusText.setText("抢购已结束");
			seckillLayout.setBackgroundResource(R.drawable.miaosha_grey_bg);
			str = "下轮开始时间";
			btnStr = "已抢光";
		}
		else if (state == SnappState.NOT_BEGIN) {
			snapping = false;
			statusText.setText("抢购倒数中");
			seckillLayout.setBackgroundResource(R.drawable.miaosha_grey_bg);
			str = "距秒杀开始";
			btnStr = "即将上线";
		}
		else if (state == SnappState.IS_DOING) {
			snapping = true;
			statusText.setText("抢购进行中");
			seckillLayout.setBackgroundResource(R.drawable.miaosha_bg);
			str = "距秒杀结束还有";
			btnStr = "立即抢购";
		}
		timeView.setMessage(str);
		if (!timeView.isRunning()) {
			timeView.run();
		}
		
		ListView list = (ListView) refreshList.getRefreshableView();
		// Visible positions include header rows, so subtracting the header count gives adapter
		// positions; a negative value for a header row simply finds no cached view.
		int first = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
		int last = list.getLastVisiblePosition() - list.getHeaderViewsCount();
		adapter.updateButtons(first, last, btnStr, run);
	}
	
	class ItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 1 is ignored. Other positions are looked up through the parent, which
			// accounts for the header rows.
			if(position == 1) return;
			if(products.size() > 0){
				ProductsResult product = (ProductsResult)parent.getItemAtPosition(position);
				openProduct(product);
			}
		}
		
	}
	
	/**
	 * Opens the product detail with a fresh object that carries only the id and base type; a null
	 * product or a missing id opens nothing.
	 */
	private void openProduct(ProductsResult product) {
		if (product == null) {
			return;
		}
		
		Long id = product.getId();
		if (id == null) {
			return;
		}
		
		String base_type = product.getBase_type();
		
		ProductsResult vo = new ProductsResult();
		vo.setId(id);
		vo.setBase_type(base_type);
		CommonUtils.openProductDetail(context, vo);
	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts from page 1 and asks loadProducts to replace the list.
			pageNo = 1;
			loadProducts(false, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-up with no further page issues no request; the indicator is stopped through
			// post, so it runs after this callback returns.
			if(page != null && !page.isHasNext()) {
				refreshList.post(new Runnable() {
					
					@Override
					public void run() {
						refreshList.onRefreshComplete();
					}
				});
			}
			else {
				if (page != null) {
					// Before the first response arrives, page is null, so pageNo is kept as it is.
					pageNo = page.getNextPage();
				}
				loadProducts(false, false);
			}
		}
	}
	
	private void applySnapTime(final SnappTimeVo vo, final SnappState currentState, final boolean run){
		String curTime=vo.getCur_time();
		String startTime=vo.getStart_time();
		String endTime=vo.getEnd_time();
		// The result of updateTimes becomes the snapping flag; then the listener is attached and
		// the header is redrawn for the state the timer computed.
		snapping = timeView.updateTimes(curTime, startTime, endTime);
		SnappStateListener listener = new SnappStateListener();
		timeView.setListener(listener);
		updateSnapState(timeView.getCurrentState(), run);
	}
	
	/**
	 * Moves the countdown forward when a phase ends: a finished running phase becomes END, and a
	 * finished waiting phase becomes IS_DOING, while END itself triggers nothing. Each transition
	 * restarts the timer if needed and passes false as run.
	 */
	class SnappStateListener implements TimeTextView1.StateListener {

		@Override
		public void onStateChanged(SnappState snapState) {
			if(snapState == SnappState.IS_DOING){
				timeView.setCurrentState(SnappState.END);
				if(!timeView.isRunning()){
					timeView.run();
				}
				updateSnapState(SnappState.END, false);
			}
			else if(snapState == SnappState.NOT_BEGIN){
				timeView.setRun(false);
				timeView.setCurrentState(SnappState.IS_DOING);
				if(!timeView.isRunning()){
					timeView.run();
				}
				updateSnapState(SnappState.IS_DOING, false);
			}
		}
	}
	
	@SuppressLint("InflateParams")
	class ProductAdapter2 extends BaseAdapter{
		
		private List<ProductsResult> products;
		/**
		 * Holds one view per position for the adapter's lifetime; getView ignores convertView and
		 * reuses these, which lets updateButtons reach rows by position.
		 */
		private Map<Integer, View> viewCache;
		private String buttonText;
		private boolean snapStarted;

		public ProductAdapter2(List<ProductsResult> products) {
			viewCache = new HashMap<Integer, View>();
			this.products = products;
		}
		
		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}
		
		public ProductsResult getProduct(int position){
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Stores the label for rows bound later and relabels the cached rows from first to last
		 * inclusive; the enabled state follows the activity's snapping flag rather than
		 * snapStarted.
		 */
		public void updateButtons(int first, int last, String buttonText, boolean snapStarted) {
			this.snapStarted = snapStarted;
			this.buttonText = buttonText;
			for(int i = first; i <= last; i++) {
				View view = viewCache.get(i);
				if (view != null) {
					Button btn = (Button) view.findViewById(R.id.btn_snapping);
					if (btn != null) {
						btn.setEnabled(snapping);
						btn.setText(buttonText);
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cached view is reused with the holder from its tag; otherwise a row is inflated,
			// its holder filled, and the view cached under this position.
			View view = viewCache.get(position);
			ProductViewHolder holder = null;
			if(view == null){
				holder = new ProductViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_vip_product_view, null);
				
				holder.collectIcon = (MyTextView) view.findViewById(R.id.mtv_collect);
				holder.priceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
				holder.nameText = (TextView) view.findViewById(R.id.tv_product_name);
				holder.snapButton = (Button) view.findViewById(R.id.btn_snapping);
				holder.introText = (TextView) view.findViewById(R.id.tv_introduce);
				holder.supplierText = (TextView) view.findViewById(R.id.tv_supplier_name);
				holder.salePriceText = (TextView) view.findViewById(R.id.tv_sale_price);
				holder.marketPriceText = (TextView) view.findViewById(R.id.tv_market_price);
				// The market price is drawn struck through so it reads as the original price next
				// to the sale price.
				holder.marketPriceText.getPaint().setFlags(holder.marketPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
				view.setTag(holder);
				viewCache.put(position, view);
			}
			else{
				view = viewCache.get(position);
				holder = (ProductViewHolder) view.getTag();
			}
			
			// Each call rebinds the product at this position, so cached views stay correct after
			// the list is cleared and refilled.
			final ProductsResult product = products.get(position);
			if (holder.snapButton != null) {
				holder.snapButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openProduct(product);
					}
				});
			}
			holder.snapButton.setEnabled(snapping);
			holder.snapButton.setText(buttonText);
			BigDecimal market_price = product.getMarket_price();
			if (market_price != null) {
				String priceText = getResources().getString(R.string.renminbi) + CommonUtils.formatDecimal(market_price.toString()); 
				holder.marketPriceText.setText(priceText);
				holder.marketPriceText.setVisibility(View.VISIBLE);
			}
			else {
				holder.marketPriceText.setVisibility(View.GONE);
			}
			holder.bannerImage=(ImageView) view.findViewById(R.id.iv_banner);
			// The name, collect icon and price block of the shared row layout are hidden on this
			// screen; the product name is shown in the intro text instead.
			holder.collectIcon.setVisibility(View.GONE);
			holder.priceLayout.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
			
			if(product != null){
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.displayImage(CommonUtils.withHttpPrefix(product.getBanner_rsurl()), holder.bannerImage,options);
				holder.introText.setText(product.getProduct_name());
				holder.supplierText.setText(product.getMerchant_name());
			}
			
			// Every item shows a sale price of 1.
			holder.salePriceText.setText("1");
			
			if (view != null) {
				Button btn = (Button) view.findViewById(R.id.btn_snapping);
				if (btn != null) {
					btn.setEnabled(snapping);
				}
			}

			return view;
		}
		
		class ProductViewHolder{
			TextView nameText;
			MyTextView collectIcon;
			LinearLayout priceLayout;
			TextView introText;
			TextView supplierText;
			TextView salePriceText;
			TextView marketPriceText;
			ImageView bannerImage;
			Button snapButton;
		}
		
	}

}
