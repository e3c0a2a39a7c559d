/*
 * A list panel of scenic items loaded page by page from the travel item search endpoint, inside a
 * multi-state container with an empty-result layout. setSearchParams stores the query, resets
 * paging to page 1 and calls requestPage; reaching the last visible row calls requestPage again
 * while more pages are expected. Each successful page may get a distance label, is appended to the
 * shared item list, refreshes the adapter and is passed to the MapListener. Tapping an item
 * returns it as the result of the hosting screen.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ScenicSpotAdapter;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.TravelItinerary.Item;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ScenicSpotListView extends LinearLayout {
	
	
	/**
	 * One-based number of the next page to request; setSearchParams resets it to 1 and each
	 * non-empty successful page increments it.
	 */
	private int pageNo = 1;
	
	private int pageSize = 10;
	
	private ScenicSpotAdapter adapter;
	
	private MultiStateView multiStateView;
	
	private LinearLayout emptyLayout;
	
	private TextView emptyText;
	
	private PullToRefreshListView listView ;
	
	private Context context;
	
	private List<Item> items;
	
	/**
	 * Set from the last non-empty page: true when that page was full, so another request may
	 * return more.
	 */
	private boolean hasMore;
	
	/**
	 * True from request start until onFinish, so scrolling to the end cannot send a second request
	 * while one is pending.
	 */
	private boolean loading;
	
	private String baseType;
	
	private MapListener mapListener;
	
	private String destName;
	
	private String region;
	
	private String tags;
	
	private String tourDate;
	
	private String sortOrder;
	
	private double latitude;
	
	private double longitude;
	
	private String origin;
	
	/**
	 * When true, or when origin is null, the distance labels on loaded items are not recomputed.
	 */
	private boolean skipDistance;
	
	/**
	 * Text placed between the leading character and the number in each distance label.
	 */
	private String distanceFrom;
	

	/**
	 * The listener is stored after initViews, which is fine because it is only read when a
	 * response arrives.
	 */
	public ScenicSpotListView(Context context,MapListener mapListener) {
		super(context);
		initViews(context);
		this.mapListener = mapListener;
	}
	
	
	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void initViews(Context context) {
		this.context = context;
		// Inflated without a parent and then attached with addView at the end of initViews.
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_scenic_spot_listview, null);
		multiStateView=(MultiStateView)view.findViewById(R.id.view_multiState);
		multiStateView.setRefreshListener(new ClickListener());
		emptyLayout=(LinearLayout)view.findViewById(R.id.ll_null);
		emptyText=(TextView)view.findViewById(R.id.tv_null);
		listView = (PullToRefreshListView)view
				.findViewById(R.id.lv_scenic_spot);
		items = new ArrayList<Item>();
		// The adapter wraps the same list object that responses clear and append to, so
		// notifyDataSetChanged is enough to show changes.
		adapter = new ScenicSpotAdapter(context, items,new ScenicSpotAdapter.ItemClickListener() {
			@Override
			public void onItemClick(Item item) {
				  Intent intent = new Intent();
	              Bundle bundle = new Bundle();
	              bundle.putSerializable("travelItineraryPoint", item);
	              intent.putExtras(bundle);
	              // The hosting context must be a ScenicSpotChangeActivity, or this cast throws.
	              // The chosen item travels back under the "travelItineraryPoint" key.
	              ScenicSpotChangeActivity sa=(ScenicSpotChangeActivity)context;
	              sa.setResult(Activity.RESULT_OK, intent); 
	              sa.finish();   //go back
			}
		});
		// Pull gestures are turned off; further pages come only from the last-item-visible
		// callback.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnLastItemVisibleListener(new LastItemVisibleListener());
		listView.setAdapter(adapter);
		addView(view);
	}
		
	    public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {

	        @Override
	        public void onLastItemVisible() {
	            if (hasMore) {
	            	if (!loading) {
	            		requestPage(baseType);
	            	}
	            } else {
	    			// When nothing more is expected, the list's refresh state is ended on a later
	    			// main-thread pass rather than inside the callback.
	    			new Handler().post(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
						}
	    				
	    			});
	            }
	        }
	    }
	    
	    
	    /**
	     * 搜索
	     */
	    public void setSearchParams(String base, 
	    		String destname,
	    		String region,
	    		String tags,String  tourDate,double latitude,double longitude,
	    		String origin,
	    		boolean skipDistance,String sortOrder,
	    		String distanceFrom) {
	        // Every call starts a new search from page 1; the first page's response clears the
	        // previously shown items.
	        this.baseType = base;
	        this.pageNo = 1;
	        this.destName=destname;
	        emptyText.setText("暂无任何"+destname+"哦~");
	        this.region=region;
	        this.tags = tags ;
	        this.tourDate = tourDate;
	        this.latitude=latitude;
	        this.longitude=longitude;
	        this.origin = origin;
	        this.skipDistance=skipDistance;
	        this.sortOrder = sortOrder;
	        this.distanceFrom = distanceFrom;
	        requestPage(base);
	    }
	    
	    class ClickListener implements OnClickListener {
		    @Override
			public void onClick(View v) {
		    	
			}}
	    
	    /**
	     * 请求列表
	     */
	    private void requestPage(String base) {
	    	
	        Request_Params params = new Request_Params(false);
			// page_no and page_size come from the paging fields; tour_date and tags are added only
			// when present, tags only when non-empty.
			params.put("page_no",pageNo);
			params.put("page_size",pageSize);
			params.put("distance", "0-10");
			if (tourDate != null) {
				params.put("tour_date", tourDate);
			}
			if (tags != null && !"".equals(tags)) {
				params.put("tags", tags);
			}
			params.put("base_type", base);
			// Coordinates are sent only when both are non-zero, so a zero value in either omits
			// both.
			if(longitude!=0&&latitude!=0){
				params.put("longitude", longitude);
				params.put("latitude",latitude);
			}
	        loading = true;
	        // The handler's flag is true only for the first page of a search.
	        ApiClient.post(context, AppConfig.travelItemSearchUrl, params, new JsonResponseHandler((Activity)context,pageNo ==1?true:false ) {


				@Override
				public void onSuccess(int statusCode, String content) {
					RestResult<List<Item>> result = JsonHelper.fromJsonType(content, new TypeToken<RestResult<List<Item>>>(){}.getType());
			    	if(result!=null){
			    		if(result.isSucceed()){
			    			// Clearing happens only once the first page succeeds, so old results
			    			// stay visible while it loads.
			    			if(pageNo==1){
			    				items.clear();
			    				adapter.notifyDataSetChanged();
			    				emptyLayout.setVisibility(View.GONE);
			    			}
			    		 	if(result.getData().size()>0){
			    		 		// With pageSize 10, a page of 10 items sets hasMore true and a
			    		 		// page of 7 sets it false.
			    		 		hasMore=result.getData().size()>=pageSize?true:false;
			 	                pageNo++;
					    	      /**
					    	       * 计算离出发地距离
					    	       * */
								 if(!skipDistance){
									 if (origin != null) {
										 
										 for (Item item : result.getData()) {
											 // -1 marks "no distance": it stays so when the view's
											 // coordinates are zero or the item lacks coordinates,
											 // giving an empty label.
											 double distance = -1;
												LatLng locationA = null;
												 LatLng locationB = null;
												 try {
														if(latitude!=0&&longitude!=0){
															locationA = new LatLng(latitude, longitude);
															if (item != null && item.getLatitude() != null
																	&& item.getLongitude() != null) {
																locationB = new LatLng(Double.parseDouble(item
																		.getLatitude()), Double.parseDouble(item
																		.getLongitude()));
																// DistanceUtil returns meters, so dividing by 1000
																// gives km, e.g. 12345 m becomes 12.345.
																distance = DistanceUtil.getDistance(locationA, locationB) / 1000;
															}
														}
												 } catch (Exception e) {
													e.printStackTrace();
													// A failure such as an unparsable item coordinate
													// sets 0, so that item gets a 0 km label, not an
													// empty one.
													distance = 0;
												}
											    if(distance>=0.0){
													// "#.##" keeps at most two decimals and drops
													// trailing zeros: 12.345 prints as 12.35 and 3.0 as
													// 3.
													DecimalFormat df1 = new DecimalFormat("#.##"); 
													String dis="离"+distanceFrom+df1.format(distance)+"km";
													item.setDistance(dis);
												}else{
													item.setDistance("");
												}
											}
									 }
								 }
								 items.addAll(result.getData());
								 adapter.notifyDataSetChanged();
								 // The listener receives the whole accumulated list, not only the
								 // newly loaded page.
								 if(mapListener!=null)
								    mapListener.onItemsChanged(items);
			    		 	}else{
			    		 		// An empty later page leaves the existing rows as they are; only
			    		 		// an empty first page shows the empty layout.
			    		 		if(pageNo==1){
			    		 			emptyLayout.setVisibility(View.VISIBLE);
			    		 		}
	    		 		}
			    		
			    	}else{
									multiStateView.setViewStateWithTitle(1,StringUtils.isEmpty(result.getRet_msg())?"获取"+destName+"失败":result.getRet_msg());
			    	}
			    }
			}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					multiStateView.setViewState(4);
				}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, allowing the next page request.
				loading = false;
			};
			
			});
	    }
	    
	    
		/**
		 * Callback told about the full item list each time a non-empty page is appended.
		 */
		public abstract static class MapListener {
			public abstract void onItemsChanged(List<Item> items);
		}
		
		
		public void setSelectionTo(int position){
		    ListView actualListView = listView.getRefreshableView();
         	actualListView.setSelection(position);
         	// Scrolls the inner ListView to the given row, then invalidates the adapter's data so
         	// all rows are rebuilt.
         	adapter.notifyDataSetInvalidated();
		}
		

		public MapListener getMapListener() {
			return mapListener;
		}


		public void setMapListener(MapListener mapListener) {
			this.mapListener = mapListener;
		}
		
}
