/*
 * Shows a paged list of travel itineraries that match search criteria passed in the launching
 * intent. onCreate picks coordinates from the app's stored location, or from saved preferences if
 * there is none, then initViews reads the criteria, builds the summary header, wires up the list
 * and requests the first page. loadData posts the criteria with pageNo, converts each returned
 * itinerary through toResultVos and appends it to the list behind the adapter. pageNo, hasMore and
 * loading are shared with LoadMoreListener, which asks for the next page when the last row becomes
 * visible, and tapping a row opens CustomizationEditActivity with that itinerary and the criteria.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.CustomizationResultAdapter;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.CustomizationResultVo;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.TravelItinerary.Item;
import com.zenmemex.travel.android.vo.TravelItinerary.Sku;
import com.zenmemex.travel.android.vo.TravelItinerary.Travel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CustomizationSearchActivity extends DetailActivity {
	
	private PullToRefreshListView listView;
	
	private CustomizationResultAdapter adapter;
	
	/**
	 * Handed to the adapter in initViews; loadData changes it in place with clear and addAll and
	 * then calls notifyDataSetChanged, so it should not be replaced by a new list.
	 */
	private List<CustomizationResultVo> results;
	
	//显示产品总数
	private TextView totalCountView;
	
	//显示搜索范围
	private TextView distanceView;
	
	//显示搜索条件
	private TextView driveView;
	
	//显示产品等级
	private TextView levelView;
	
	//显示搜索标签
	private TextView tagsView;
	
	//显示搜索日期
	private TextView setupDateView;
	
	//修改条件
	private TextView changeButton;
	
	/**
	 * Distance criterion from the intent, sent with every request and passed on to the edit
	 * screen; distanceTitle is only shown in the header.
	 */
	private String distance;
	
	private String distanceTitle;
	
	private String drive;
	
	private String driveTitle;
	
	private String tags;
	
	private String setupDate;
	
	private String classifyTags;
	
	/**
	 * Next page to request, starting at 1; it only advances after a non-empty page, and page 1
	 * replaces the list instead of appending to it.
	 */
	private int pageNo = 1;
	
	/**
	 * Set to true before each request and cleared only when a non-empty page holds fewer than
	 * pageSize items.
	 */
	private boolean hasMore;
	
	/**
	 * True while a request is in flight so that scrolling cannot start a second one; onFinish
	 * clears it.
	 */
	private boolean loading;
	
	private int pageSize = 10;
	
	/**
	 * Zero means no known position, and in that case loadData sends no coordinates.
	 */
	private double longitude;
	
	private double latitude;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization_search);
        //获取应用中存储的地理位置信息
    	BDLocation location = ApplicationWeekend.getInstance().getLocation();
        // A missing location becomes 0, which sends the code into the preference fallback below.
        longitude = location == null ? 0 : location.getLongitude();
        latitude = location == null ? 0 : location.getLatitude();
        //如果应用中没有定位数据再从偏好设置中获取
        if(longitude == Double.MIN_VALUE || longitude == 0){
        	String lng = (String) PreferenceUtils.getPreference(context, "lng_selected_city");
            String lat = (String) PreferenceUtils.getPreference(context, "lat_selected_city");
            // The latitude preference is only read when a longitude preference exists.
            if(lng != null){
            	longitude = Double.valueOf(lng);
            	latitude = Double.valueOf(lat); 
            }
        }
        
        initViews();
	}
	
	private void initViews(){
		setTitle("定制结果");
		
		distance = getIntent().getStringExtra("distance");
		distanceTitle = getIntent().getStringExtra("distance_title");
		drive = getIntent().getStringExtra("drive");
		driveTitle = getIntent().getStringExtra("drive_title");
		tags = getIntent().getStringExtra("tags");
		setupDate = getIntent().getStringExtra("setupDate");
		classifyTags = getIntent().getStringExtra("classify_tags");
		
		View headerView = getLayoutInflater().inflate(R.layout.view_diy_search_top, null);
		totalCountView = (TextView) headerView.findViewById(R.id.activity_customization_search_tv_product_account);
		distanceView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_distance);
		// Labels come straight from the intent extras, so a missing extra shows as the text
		// "null".
		distanceView.setText(distanceTitle + "km");
		driveView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_drive);
		driveView.setText("(" + driveTitle + ")");
		levelView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_level);
		// A null or empty hotel level or tag list shows the "unlimited" label instead.
		levelView.setText(classifyTags==null || "".equals(classifyTags) ? "不限" : classifyTags);
		tagsView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_tags);
		tagsView.setText(tags==null || "".equals(tags) ? "不限" : tags);
		setupDateView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_setup_date);
		setupDateView.setText(setupDate == null ? "" : setupDate);
		changeButton = (TextView) headerView.findViewById(R.id.activity_customization_detail_btn_change);
		changeButton.setOnClickListener(changeClickListener);
		
		listView = (PullToRefreshListView) findViewById(R.id.prl);
		((ListView)listView.getRefreshableView()).addHeaderView(headerView);
		results = new ArrayList<CustomizationResultVo>();
		adapter = new CustomizationResultAdapter(context, results);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below 2 are header rows, including the search summary inflated above,
				// so tapping them does nothing.
				if(position < 2){
					return;
				}
				// The item is taken from the parent's adapter, which accounts for the header rows,
				// rather than by indexing results directly.
				CustomizationResultVo vo = (CustomizationResultVo)parent.getAdapter().getItem(position);
				Intent intent = new Intent(CustomizationSearchActivity.this, CustomizationEditActivity.class);
				intent.putExtra("id", vo.getId());
				intent.putExtra("position", position);
				intent.putExtra("distance", distance);
				intent.putExtra("setupDate", setupDate);
				intent.putExtra("tags", tags);
				intent.putExtra("price", vo.getPrice());
				//搜索结果中的标记
				intent.putExtra("from", 1);
				if(classifyTags!=null && !"".equals(classifyTags)){
					intent.putExtra("classify_tags", classifyTags);
				}
				// These are the same day objects that toResultVos sorted by cur_day, so the edit
				// screen receives them in day order.
				intent.putExtra("travels", (Serializable)vo.getTravels());
				startActivity(intent);
			}
		});
		// Only pulling from the end is enabled; new pages are loaded by LoadMoreListener when the
		// last row shows.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnLastItemVisibleListener(new LoadMoreListener());
		loadData();
	}
	
	@SuppressWarnings("unchecked")
	private void loadData(){
		Request_Params params = new Request_Params(false);
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);
		params.put("distance", distance);
		// Coordinates are only sent when both are non-zero, that is, when a location or a saved
		// city was found.
		if(longitude != 0 && latitude != 0){
			params.put("longitude", longitude);
			params.put("latitude", latitude);
		}
		if(setupDate != null){
			params.put("tour_date", setupDate);
		}
		if(tags != null && !"".equals(tags)){
			params.put("tags", tags);
		}
		if(classifyTags != null && !"".equals(classifyTags)){
			params.put("hotel_level", classifyTags);
		}
		// Both flags are set before posting, so LoadMoreListener will not start another request
		// until onFinish runs.
		hasMore = true;
		loading = true;
		ApiClient.post(this, AppConfig.travelSearchUrl, params, new JsonResponseHandler((Activity)context, pageNo == 1) {
			@Override
			public void onSuccess(int statusCode, String content) {
				// The TypeToken keeps the nested generic type so that Gson can build
				// List<TravelItinerary> inside RestResult.
				Type type=new TypeToken<RestResult<List<TravelItinerary>>>(){}.getType();
				RestResult<List<TravelItinerary>> result = JsonHelper.fromJsonType(content, type);
				// A response that cannot be parsed is dropped without any message; a failed one
				// shows the server's message.
				if(result==null){
					return;
				}else if(result.isFailed()){
					ToastUtils.showToast(CustomizationSearchActivity.this.context, result.getRet_msg());
					return;
				}
				if(pageNo == 1){
					results.clear();
				}
				List<TravelItinerary> list = result.getData();
				if(list!=null && list.size() > 0){
					// With pageSize 10, a page of 7 items turns hasMore off and a page of 10 keeps
					// it on.
					hasMore = list.size() < pageSize ? false : true;
					pageNo++;
					results.addAll(toResultVos(list));
					// The count shown is the server's total, not the number of rows loaded so far.
					totalCountView.setText(result.getTotal_count().toString());
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			@Override
			public void onFinish() {
				// Runs whether the request worked or not, so the list can load again and the pull
				// indicator is reset.
				loading = false;
				listView.onRefreshComplete();
				super.onFinish();
			}
		});
	}
	
	/**
	 * Builds one list row per itinerary: the first ticket name, a city, up to four logos, the
	 * ticket count, the total price and text for the first two days.
	 */
	private List<CustomizationResultVo> toResultVos(List<TravelItinerary> list){
		List<CustomizationResultVo> results = new ArrayList<CustomizationResultVo> ();
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				CustomizationResultVo vo = new CustomizationResultVo();
				//行程ID
				vo.setId(list.get(i).getTravel_id());
				//行程标题
				vo.setTitle(list.get(i).getTitle());
				//每天的行程
				List<Travel> travels = list.get(i).getTravels();
				vo.setTravels(travels);
				//门票数量
				int count = 0;
				double price=0;//所有项目销售价格之和
				boolean isSsName = false;
				boolean isMerchantCity = false;
				//显示logo信息
				int logoIndex = 4;
				for(Travel trv : travels){
					if(trv == null || trv.getItems() == null){
						continue;
					}
					for (Item item : trv.getItems()) {
						if(item == null){
							continue;
						}
						//获取风景名称，只获取第一个
						if(item.getTheme()!=null && item.getTheme().equals("ticket") && !isSsName){
							vo.setSs_name(item.getTitle());
							isSsName = true;
						}
						//获取酒店所在城市
						if(item.getTheme()!=null && item.getTheme().equals("hotel") && !isMerchantCity){
							vo.setMerchant_city(item.getMerchant_city());
							isMerchantCity = true;
						}
						//保空填满4张logo地址
						if(logoIndex == 4){
							if(item.getBanner_rsurl()!= null && !"".equals(item.getBanner_rsurl())){
								vo.setLogo_1(item.getBanner_rsurl());
								logoIndex--;
							}
						}else if(logoIndex == 3){
							if(item.getBanner_rsurl()!= null && !"".equals(item.getBanner_rsurl())){
								vo.setLogo_2(item.getBanner_rsurl());
								logoIndex--;
							}
						}else if(logoIndex == 2){
							if(item.getBanner_rsurl()!= null && !"".equals(item.getBanner_rsurl())){
								vo.setLogo_3(item.getBanner_rsurl());
								logoIndex--;
							}
						}else if(logoIndex == 1){
							if(item.getBanner_rsurl()!= null && !"".equals(item.getBanner_rsurl())){
								vo.setLogo_4(item.getBanner_rsurl());
								logoIndex--;
							}
						}
						// The price adds up the sale price of every item on every day, not only
						// the tickets.
						Sku sku = item.getSku();
						if(sku!=null && sku.getSale_price()!=null){
							price+=sku.getSale_price().doubleValue();
						}
						//统计门票数量
						if(item.getTheme()!=null && item.getTheme().equals("ticket")){
							count++;
						}
					}
				}
				//获取酒店所在城市，如果行程中没有酒店则再搜索门票
				for(Travel trv : travels){
					if(trv == null || trv.getItems() == null || isMerchantCity){
						continue;
					}
					for (Item item : trv.getItems()) {
						//取门票所在城市
						if(item!=null && item.getTheme()!=null && item.getTheme().equals("ticket") && !isMerchantCity){
							vo.setMerchant_city(item.getMerchant_city());
							isMerchantCity = true;
							break;
						}
					}
				}
				vo.setSs_count(count);
				//销售价格总和，保留两位小数
				vo.setPrice("" + Double.valueOf(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(price)).doubleValue());
				
				//对行程按天数数据排序，保证行程显示顺序
				Collections.sort(travels, new Comparator<Travel>() {
					@Override
					public int compare(Travel lhs, Travel rhs) {
						return compareCurDay(lhs, rhs);
					}
					public int compareCurDay(Travel t1, Travel t2) {
						int curDay1 = t1.getCur_day();
						int curDay2 = t2.getCur_day();
						if (curDay1 < curDay2) {
							return -1;
						} else if (curDay1 > curDay2) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				
				//行程显示：只显示前两天的景点
				for(int m = 0; m < travels.size(); m++){
					StringBuffer sb = new StringBuffer();
					Travel tv = travels.get(m);
					if(tv == null || tv.getItems()==null){
						continue;
					}
					// Item titles are joined with " > ", so items A, B and C give "A > B > C".
					for (int j = 0; j < tv.getItems().size(); j++) {
						Item item = tv.getItems().get(j);
						if(j==0){
							sb.append(item.getTitle());
						}else{
							sb.append(" > "+item.getTitle());
						}
					}
					//第一天行程
					if(m == 0){
						vo.setItineraryDayOne(sb.toString());
					}else if(m == 1){
						vo.setItineraryDayTwo(sb.toString());
					}
				}
				results.add(vo);
			}
		}
		return results;
	}
	
	/**
	 * 改变查询条件按钮点击事件
	 */
	private View.OnClickListener changeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			switch(v.getId()){
			case R.id.activity_customization_detail_btn_change:
				// Closing this screen is the only action the change button has; no new criteria
				// are returned.
				finish();
				break;
			}
		}
	};
	
	/**
	 * Loads the next page when the last row becomes visible, provided more pages are expected and
	 * no request is running.
	 */
	public class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener{
		@Override
		public void onLastItemVisible() {
			if(hasMore){
				if(!loading){
					loadData();
				}
			}else{
				// When nothing more is expected, the refresh indicator is reset through a post to
				// the current thread's queue, so it runs after this callback returns.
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
