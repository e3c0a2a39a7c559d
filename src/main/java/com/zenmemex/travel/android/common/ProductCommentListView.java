/*
 * A LinearLayout that shows the comments of one entity in a pull-to-refresh list, with an empty
 * view and a button to add a comment. Every load, whether from setEntity, refresh, a pull-down or
 * reaching the last item, goes through loadComments. It first shows the page cached by CommonDao
 * under queryParams, then posts for the same page. The response rebuilds the shown list, replaces
 * that page's cache row and moves pageNo on. The fields pageNo, fromCache, hasMore and requestSeq
 * are shared between a request and its callback, and only the newest request's success may change
 * the list.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.CommentAddActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.adapter.GalleryImageAdapter;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.listener.HScrollViewOnItemListener;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnPullRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.CommonVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表
 * **/
public class ProductCommentListView extends LinearLayout {
	/**
	 * Rows received from the network, page after page; a page-1 response clears it before
	 * appending.
	 */
	private List<CommentResult>	allComments			= new ArrayList<CommentResult>();
	/**
	 * The list instance the adapter holds, so it is changed in place and never reassigned; cache
	 * hits append to it directly, and each network success rebuilds it from allComments.
	 */
	private List<CommentResult>	displayedComments	= new ArrayList<CommentResult>();
	/**
	 * Column values used both to look up and to delete the cached page; loadComments sets
	 * data_page_no on it before each lookup.
	 */
	private Map<String, Object> queryParams;
	private RelativeLayout emptyView;
	private CommentAdapter commentAdapter;
	private PullToRefreshListView pullRefreshListView;
	private Context context;
	/**
	 * Next page to load: after any load, cached or network, it sits one past the page just
	 * fetched.
	 */
	private int pageNo;
	private long entityId;
	private long entityTypeId;
	private CommonDao commonDao;
	/**
	 * Set when the current page was already served from cache, in which case pageNo was advanced
	 * early and the network page is pageNo - 1.
	 */
	private boolean fromCache = false;
	private CountListener countListener;
	private View rootView;
	private LayoutInflater inflater;
	private Button addCommentImage;
	/**
	 * Gates last-item paging; it starts false, so scrolling to the end loads nothing until a
	 * response or failure sets it.
	 */
	private boolean hasMore;
	/**
	 * Counter stamped on each request so that a callback from an older request can tell it is
	 * stale.
	 */
	private int requestSeq;
	
	public ProductCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	public ProductCommentListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ProductCommentListView(Context context) {
		this(context, null);
	}
	
	/**
	 * The layout is inflated without a parent, so its root layout params are replaced below with
	 * MATCH_PARENT in both directions.
	 */
	@SuppressLint("InflateParams")
	private void init(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.view_product_comment_list, null);
		pageNo = 1;
		commonDao = new CommonDao(context);
		queryParams = new HashMap<String, Object>();
		queryParams.put("aty", "comment_list_activity");
		queryParams.put("data_type", "comment_list");
		
		emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_no_content);
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.prl_comment_list);
		lastItemListener = new LastItemListener();
		// The adapter works on displayedComments itself, so the list changes made in loadComments
		// show after notifyDataSetChanged.
		pullRefreshListView.setAdapter(commentAdapter = new CommentAdapter(displayedComments));
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshListView.setOnItemClickListener(null);
		pullRefreshListView.setOnRefreshListener(new RefreshListener());
		pullRefreshListView.setPullToRefreshOverScrollEnabled(false);
		// No empty view is set on the list; CommentAdapter.notifyDataSetChanged switches between
		// the list and rl_no_content itself.
		pullRefreshListView.setEmptyView(null);
		pullRefreshListView.setOnLastItemVisibleListener(lastItemListener);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);
		addCommentImage = (Button) rootView.findViewById(R.id.btn_add);
		addCommentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Both branches cast context to Activity, so this view must be created with an
				// Activity context; results come back to that Activity with request code 105
				// (login) or 110 (comment added).
				if(!ApplicationWeekend.isLogin(context)){
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 105);
					((Activity)context).startActivityForResult(intent, 105);
				} else {
					intent.setClass(context, CommentAddActivity.class);
					intent.putExtra("entity_id", entityId);
					intent.putExtra("entity_type_id", entityTypeId);
					((Activity)context).startActivityForResult(intent, 110);
				}
			}
		});
		addView(rootView);
	}
	
	/**
	 * Loads at the current pageNo without resetting it, which is 1 on a new view; unlike
	 * setEntityId it also records the entity type sent as entity_type_id.
	 */
	public void setEntity(long entityId, long entityTypeId){
		this.entityId = entityId;
		this.entityTypeId = entityTypeId;
		queryParams.put("refrence_id", entityId);
		loadComments(entityId);
	}
	/**
	 * The id of the loaded detail; the list reloads only when it differs from the one in use.
	 */
	public void setEntityId(long entityId){
		if(this.entityId != entityId){
			this.entityId = entityId;
			queryParams.put("refrence_id", entityId);
			refresh();
		}
	}
	/**
	 * Restarts paging from page 1; a page-1 result clears both lists before it is added.
	 */
	public void refresh(){
		pageNo = 1;
		loadComments(this.entityId);
	}
	
	/**
	 * referenceId is not read; the request uses the entityId field.
	 */
	private void loadComments(long referenceId) {
		//先从缓存中获取数据，然后从网络中获取数据。
		queryParams.put("data_page_no", pageNo);
		List<CommonVo> data = commonDao.findByColumns(queryParams);
		fromCache = false;
		if(data != null && data.size() >0){
			CommonVo vo = data.get(0);
			String jsonString = vo.getData();
			if(jsonString != null){
				RestResult<List<CommentResult>> rest = JsonHelper.fromJsonType(jsonString, new TypeToken<RestResult<List<CommentResult>>>(){}.getType());
				if(rest != null && rest.isSucceed() && rest.getData() != null){
					List<CommentResult> results = rest.getData();
					if(countListener != null){
						countListener.onTotalCount(rest.getTotal_count());
					}
					// Only page 1 clears the lists; later cached pages are appended below what is
					// shown.
					if(pageNo == 1){
						displayedComments.clear();
						allComments.clear();
					}
					displayedComments.addAll(results);
					commentAdapter.notifyDataSetChanged();
					// Example: with pageNo 1 and a cache hit, page 1 is shown, pageNo becomes 2,
					// and the request below still asks for page 1.
					pageNo ++ ;
					fromCache = true;
				}
			}
		} 
		
		Request_Params params = new Request_Params(true);
		params.put("page_no", String.valueOf(fromCache?pageNo-1 : pageNo));
		params.put("page_size", "10");
		params.put("entity_type_id", String.valueOf(entityTypeId));
		params.put("entity_id", Long.toString(entityId));
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
		// Cleared until the response arrives, so a last-item scroll while the request is in flight
		// starts no other load.
		hasMore = false;
		// Each call takes a new number; callbacks compare it with requestSeq, so after two quick
		// loads only the second one's response is applied.
		final int seq = ++requestSeq;
		ApiClient.post(context, AppConfig.commentListUrl, params, new JsonResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String body) {
				super.onSuccess(statusCode, body);
				// A stale response is dropped before it can change hasMore, the lists, the cache
				// or pageNo.
				if(seq != requestSeq) return;
				RestResult<List<CommentResult>> rest = JsonHelper.fromJsonType(body, new TypeToken<RestResult<List<CommentResult>>>(){}.getType());
				// Example: total_count 25 with page 2 just loaded gives 25 > 20, so more remains;
				// after page 3, 25 > 30 is false and paging stops.
				if(rest != null && rest.isSucceed()){
					// True while the pages loaded so far hold fewer rows than total_count.
					hasMore = rest.getTotal_count() > (long)(fromCache?pageNo-1 : pageNo) * 10;
					if(countListener != null){
						countListener.onTotalCount(rest.getTotal_count());
					}
					List<CommentResult> results = rest.getData();
					if(results != null){
						// The page this response answers, the same value sent as page_no.
						int pn = fromCache?pageNo-1 : pageNo;
						if(pn ==1){
							displayedComments.clear();
							allComments.clear();
						}
						// The shown list is rebuilt from allComments, so cached rows shown for
						// this page are replaced by the network rows.
						allComments.addAll(results);
						displayedComments.clear();
						displayedComments.addAll(allComments);
						
						// The old cache row for this page (matched on queryParams) is removed
						// before the raw response body is stored under the same page number.
						commonDao.deleteByColumns(queryParams);
						//将数据保存到数据库缓存中
						CommonVo vo = new CommonVo();
						vo.setData_page_no(fromCache?pageNo-1 : pageNo);
						vo.setAty("comment_list_activity");
						vo.setData(body);
						vo.setData_type("comment_list");
						vo.setRefrence_id(entityId);
						commonDao.save(vo);
						// On a cache hit pageNo was already advanced, so it moves only here when
						// the page came from the network.
						if(!fromCache) pageNo++;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed load leaves the next last-item scroll free to ask again.
				if(seq == requestSeq) hasMore = true;
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs whether or not the response was stale or failed, so the refresh indicator
				// always stops and the empty state is rechecked.
				commentAdapter.notifyDataSetChanged();
				pullRefreshListView.onRefreshComplete();
			}
		});
	}
	public void setCountListener(CountListener countListener) {
		this.countListener = countListener;
	}
	
	class RefreshListener extends OnPullRefreshListener<ListView>{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always fetches page 1, which clears both lists when it arrives.
			pageNo = 1;
			loadComments(entityId);
		}
	}
	

	private LastItemListener lastItemListener;
	public class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener{
		@Override
		public void onLastItemVisible() {
			// Advances paging only when the last response reported more rows; loadComments clears
			// the flag again until its response comes back.
			if(hasMore){
				loadComments(entityId);
			}
		}
	}
	
	//显示评论数
	public interface CountListener {
		/**
		 * Called with total_count from the cached page and again from the network response, so one
		 * load can report twice.
		 */
		void onTotalCount(long totalCount);
	}
	
	/**
	 * Binds CommentResult rows to recycled item_comment views through a view holder kept in the
	 * view tag.
	 */
	class CommentAdapter extends BaseAdapter {
		private List<CommentResult>	comments;
		private LinearLayout.LayoutParams itemParams;
		private int padding;
		public CommentAdapter(List<CommentResult> comments) {
			this.comments = comments;
			// 16 dp margin applied on all four sides of each row's ll_item when the row is first
			// inflated.
			padding = CommonUtils.dpToPx(context, 16.0F);
			itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemParams.bottomMargin = (CommonUtils.dpToPx(context, 6.0F));
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, so ids are not stable when the list is rebuilt.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			CommentViewHolder rowHolder;
			// Views are looked up and margins set only when a row is inflated; recycled rows reuse
			// the holder from the tag.
			if (convertView == null) {
				rowHolder = new CommentViewHolder();
				rowView = inflater.inflate(R.layout.item_comment, null);
				rowHolder.itemLayout = (LinearLayout) rowView.findViewById(R.id.ll_item);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rowHolder.itemLayout.getLayoutParams();
				lp.bottomMargin = lp.topMargin = lp.leftMargin = lp.rightMargin = padding; 
				rowHolder.itemLayout.setLayoutParams(lp);
				rowHolder.userNameView = (TextView) rowView.findViewById(R.id.tv_comment_user_name);
				rowHolder.timeView = (TextView) rowView.findViewById(R.id.tv_comment_time);
				rowHolder.contentView = (TextView) rowView.findViewById(R.id.tv_comment_content);
				rowHolder.imageGallery = (GalleryHorizontalScrollView) rowView.findViewById(R.id.ghsv_comment);
				rowHolder.imageGallery.setViewCount(4);
				rowHolder.childLayout = (LinearLayout) rowView.findViewById(R.id.ll_child);
				rowHolder.childTimeView = (TextView) rowView.findViewById(R.id.tv_child_time);
				rowHolder.childContentView = (TextView) rowView.findViewById(R.id.tv_child_content);
				rowHolder.zanLayout = (LinearLayout) rowView.findViewById(R.id.ll_zan);
				rowHolder.zanCountView = (TextView) rowView.findViewById(R.id.tv_zan);
				rowHolder.zanIconView = (MyTextView) rowView.findViewById(R.id.tv_ico_zan);
				rowView.setTag(rowHolder);
			} else {
				rowHolder = (CommentViewHolder) rowView.getTag();
			}
			CommentResult entity = comments.get(position);
			// A null user name or content shows as empty text, so maskString never receives null.
			rowHolder.userNameView.setText(entity.getUser_name() == null ? "" : CommonUtils.maskString(entity.getUser_name(), 1, 1));
			rowHolder.contentView.setText(entity.getContent() == null ? "" : entity.getContent());
			rowHolder.timeView.setText(CommonUtils.formatRelativeTime(entity.getCreate_time()));
			
			// The gallery shows only with at least one image, and gets a new adapter each bind, so
			// a recycled row does not keep the images of its previous comment.
			if(entity.getImages() != null && entity.getImages().length != 0){
				rowHolder.imageGallery.setVisibility(View.VISIBLE);
				List<String> images = Arrays.asList(entity.getImages());
				GalleryImageAdapter imageAdapter = new GalleryImageAdapter(context, images, ImageLoader.getInstance());
				rowHolder.imageGallery.setAdapter(imageAdapter);
				rowHolder.imageGallery.setOnItemClickListener(new HScrollViewOnItemListener((Activity) context, images));
			} else {
				rowHolder.imageGallery.setVisibility(View.GONE);
			}
			rowHolder.zanCountView.setText(String.valueOf(entity.getPraise_num()));
			List<CommentResult> children = entity.getChildren();
			// Hidden first because rows are recycled; it is shown again only if a child with
			// user_id 0 exists. If several match, the last one's time and content remain.
			rowHolder.childLayout.setVisibility(View.GONE);
			for(int i=0; children != null && i<children.size(); i++){
				CommentResult child = children.get(i);
				if(child.getUser_id() == 0){
					rowHolder.childLayout.setVisibility(View.VISIBLE);
					rowHolder.childTimeView.setText(CommonUtils.formatRelativeTime(child.getCreate_time()));
					rowHolder.childContentView.setText(child.getContent() == null ? "" : child.getContent());
				}
			}
			return rowView;
		}
		
		/**
		 * Besides refreshing the list, this shows rl_no_content when there are no comments and
		 * hides the list, and does the reverse otherwise.
		 */
		@Override
		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
			if(comments != null && comments.size() != 0){
				emptyView.setVisibility(View.GONE);
				pullRefreshListView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				pullRefreshListView.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Holds the row's views so a recycled row needs no further findViewById calls.
		 */
		class CommentViewHolder {
			LinearLayout itemLayout;
			TextView userNameView;
			TextView timeView;
			TextView contentView;
			GalleryHorizontalScrollView imageGallery;
			LinearLayout childLayout;
			TextView childTimeView;
			TextView childContentView;
			LinearLayout zanLayout;
			TextView zanCountView;
			MyTextView zanIconView;
		}
	}
}
