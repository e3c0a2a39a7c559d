/*
 * Shows one travel note whose id comes from the launching intent. Both the note and its comment
 * preview load the same way: a copy cached in CommonDao is drawn first, then the server is asked,
 * and a usable reply replaces the cached row. The note's numeric state decides the title-bar
 * buttons and whether the comment section appears. One shared ClickListener routes every tap by
 * view id, and its default branch reloads the note. The static needRefresh flag lets other screens
 * ask for a reload on the next onResume.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.GalleryImageAdapter;
import com.zenmemex.travel.android.common.GalleryHorizontalScrollView;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.RoundImageView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.listener.HScrollViewOnItemListener;
import com.zenmemex.travel.android.listener.ImageShowClickListener;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelDetailActivity extends ShareDetailActivity {

	/**
	 * Read from the "travel_note_id" extra, or 0 when the extra is absent. It is used in every
	 * request, in both cache queries and in every intent this screen starts.
	 */
	private long travelId;
	private String travelTitle;
	/**
	 * Holds the state of the note most recently drawn. ClickListener reads it at tap time, so the
	 * right button does what showTravelDetail last set it up for.
	 */
	private int travelState;

	private LayoutInflater inflater;
	private TravelNoteListResult travelNote;

	private static final long commentEntityType = StateConst.CommentEntityType.TRAVEL.getValue();

	private RoundImageView headImage;
	private TextView titleText;
	private TextView authorText;
	private TextView contentText;
	private MyTextView timeText;
	private LinearLayout imageContainer;
	private LinearLayout commentSection;

	private LinearLayout commentContainer;
	private LinearLayout noCommentContainer;

	private RelativeLayout noCommentLayout;
	private Button allCommentButton;
	private TextView commentUserText;
	private TextView commentTimeText;
	private TextView commentContentText;
	private TextView emptyCommentText;
	private ClickListener clickListener;
	private GalleryHorizontalScrollView commentGallery;

	private MultiStateView stateView;

	/**
	 * Static, so every instance shares it. Another screen sets it true, and onResume clears it
	 * before reloading, so each request causes one reload.
	 */
	public static boolean needRefresh;

	private CommonDao cacheDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_detail);
		clickListener = new ClickListener();
		inflater = LayoutInflater.from(context);

		travelId = getIntent().getLongExtra("travel_note_id", 0);
		// Reset here so a flag left set earlier does not start a second load in the onResume that
		// follows onCreate.
		needRefresh = false;
		
		cacheDao = new CommonDao(this);
		// Both query maps must be filled before the first load, because the cache lookups and
		// deletes use them as column filters. Detail rows match on data_id and comment rows on
		// refrence_id.
		detailQuery.put("aty", "travel_detail_activity");
		detailQuery.put("data_id", travelId);
		detailQuery.put("data_type", "travel_detail");
		
		commentQuery.put("aty", "travel_detail_activity");
		commentQuery.put("refrence_id", travelId);
		commentQuery.put("data_type", "travel_detail");
		

		// Must run before loading, since loadTravelDetail writes to stateView and to the text
		// views bound here.
		initViews();

		loadTravelDetail(travelId, true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (needRefresh) {
			needRefresh = false;
			loadTravelDetail(travelId, false);
		}
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void initViews() {
		this.setTitle("游记");
		stateView = (MultiStateView) findViewById(R.id.view_multiState);
		stateView.setRefreshListener(clickListener);

		imageContainer = (LinearLayout) findViewById(R.id.ll_images);
		headImage = (RoundImageView) findViewById(R.id.iv_head);
		titleText = (TextView) findViewById(R.id.tv_travel_title);
		authorText = (TextView) findViewById(R.id.tv_user_name);
		timeText = (MyTextView) findViewById(R.id.tv_time);
		contentText = (TextView) findViewById(R.id.tv_content);
		imageContainer.removeAllViews();

		commentSection = (LinearLayout) findViewById(R.id.ly_comment);
		commentContainer = (LinearLayout) findViewById(R.id.ll_comment);
		noCommentContainer = (LinearLayout) findViewById(R.id.ll_no_comment);
		noCommentLayout = (RelativeLayout) findViewById(R.id.rl_no_comment);
		allCommentButton = (Button) findViewById(R.id.btn_all_comment);
		commentUserText = (TextView) findViewById(R.id.tv_comment_user_name);
		commentTimeText = (TextView) findViewById(R.id.tv_comment_time);
		commentContentText = (TextView) findViewById(R.id.tv_comment_content);
		allCommentButton.setOnClickListener(clickListener);
		noCommentLayout.setOnClickListener(clickListener);
		commentGallery = (GalleryHorizontalScrollView) findViewById(R.id.ghsv_comment);
		commentGallery.setViewCount(4);
		emptyCommentText = (TextView) findViewById(R.id.tv_no_text);
		emptyCommentText.setText("发表一下您宝贵的评论");

	}

	Map<String, Object> detailQuery = new HashMap<String, Object>();
	/**
	 * Set true only when a cached copy was drawn during the current load. onFailure reads it so a
	 * network error does not cover content already on screen.
	 */
	private boolean fromCache = false;

	private void loadTravelDetail(long travelId, final boolean isFirst) {

		// Only first loads, including the retry from the state view, switch stateView to 3. A
		// refresh from onResume keeps the current content visible while the request runs.
		if (isFirst) {
			stateView.setViewState(3);
		}
		
		// The cached row holds a full earlier response, so it is parsed with the same RestResult
		// envelope as the network reply. It is drawn with fromCache true, which keeps the publish
		// and edit buttons hidden until the server answers.
		List<CommonVo> cacheVos = cacheDao.findByColumns(detailQuery);
		fromCache = false;
		if (cacheVos != null && cacheVos.size() > 0) {
			String jsonStr = cacheVos.get(0).getData();
			if (jsonStr != null) {
				RestResult<TravelNoteListResult> result = JsonHelper.fromJsonType(jsonStr,
						new TypeToken<RestResult<TravelNoteListResult>>() {
						}.getType());
				if (result != null && result.isSucceed()) {
					
					stateView.setViewState(0);

					travelNote = result.getData();
					travelTitle = travelNote.getTitle();
					showTravelDetail(travelNote, true);
					fromCache = true;
				}
			}
		}

		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(travelId));

		ApiClient.get(this, AppConfig.travelNotesGetUrl, params, new JsonResponseHandler(this, !isFirst) {

			@Override
			public void onSuccess( String response) {
				super.onSuccess( response);

				// The old row is deleted as soon as any reply arrives, before parsing. A new row
				// is saved only when the reply succeeds with non-null data, so an unusable reply
				// leaves nothing cached for the next visit.
				cacheDao.deleteByColumns(detailQuery);
				RestResult<TravelNoteListResult> result = JsonHelper.fromJsonType(response,
						new TypeToken<RestResult<TravelNoteListResult>>() {
						}.getType());
				if (result == null) {
					stateView.setViewStateWithTitle(1, "获取游记详情失败");
				} else {
					if (result.isSucceed()) {
						stateView.setViewState(0);

						travelNote = result.getData();
						if (travelNote != null) {
							travelTitle = travelNote.getTitle();
							showTravelDetail(travelNote, false);
							
							//缓存
							CommonVo vo = new CommonVo();
							vo.setAty("travel_detail_activity");
							vo.setData(response);
							vo.setData_id(travelId);
							vo.setData_type("travel_detail");
							cacheDao.save(vo);
						} else {
							stateView.setViewStateWithTitle(1, "获取游记详情失败");
						}
					} else {
						// The server's message is shown when it is non-empty, otherwise the
						// generic failure text.
						stateView.setViewStateWithTitle(1, StringUtils.isEmpty(result.getRet_msg()) ? "获取游记详情失败"
								: result.getRet_msg());
					}
				}
			}

			@Override
			public void onFailure( Throwable error, String content) {
				super.onFailure( error, content);
				
				// State 4 is shown only on a first load with nothing drawn from cache. For
				// example, when offline with a cached copy, that copy stays visible.
				if ( isFirst && !fromCache) {
					stateView.setViewState(4);
				}
			}
		});
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	private void showTravelDetail(TravelNoteListResult travel, boolean fromCache) {

		// Buttons and the comment section are hidden first, so redrawing after a state change
		// leaves nothing from the previous state. Only state 50 shows the section again and loads
		// comments.
		setRight1Button( false);
		setRight2Button( false);

		travelState = travel.getState();

		commentSection.setVisibility(View.GONE);

		if (travelState == 50) {

			// The overloads set, in order, visibility, label text, colour and the click handler.
			// The same handler later decides by travelState whether a tap shares or publishes.
			setRight1Button( true);
			setRight1Button( getResources().getString(R.string.ico_share));
			setRight1ButtonColor( R.color.green);
			setRight1Button( clickListener);

			commentSection.setVisibility(View.VISIBLE);
			loadComments(travelId);

		} else if (travelState == 0) {
			setRight1Button( false);
		} else if (travelState == 10 || travelState == -25) {

			// For states 10 and -25 the publish and edit buttons appear only for a note from the
			// network. Cached data alone never enables them.
			if (!fromCache) {
				setRight1Button( true);
				setRight1Button( "发布");
				setRight1ButtonColor( R.color.green);
				setRight1Button( clickListener);

				setRight2Button( true);
				setRight2Button( "编辑");
				setRight2ButtonColor( R.color.green);
				setRight2Button( clickListener);
			}
		}
		// The avatar is requested as a square 48dp wide, converted to pixels, so its size matches
		// the view on any screen density.
		int width = CommonUtils.dpToPx(TravelDetailActivity.this, 48);
		int height = width;

		ImageLoader.getInstance().displayImage(CommonUtils.buildScaledImageUrl(travel.getLogo_rsurl(), width, height), headImage, options);

		titleText.setText(travel.getTitle() == null ? "" : travel.getTitle());
		// The author name falls back in order: user_name masked with (1, 1), then intro3 masked
		// with (4, 2), then an empty string.
		authorText.setText("作者  "
				+ (travel.getUser_name() == null ? (travel.getIntro3() == null ? ""
						: CommonUtils.maskString(travel.getIntro3(), 4, 2)) : CommonUtils.maskString(travel.getUser_name(), 1, 1)));
		timeText.setText(travel.getCreate_time() == null ? "" : getResources().getString(R.string.ico_pc_seckill) + " "
				+ CommonUtils.formatDate(travel.getCreate_time(), "yyyy.MM.dd  EEEE"));
		contentText.setText(travel.getContent() == null ? "" : Html.fromHtml(travel.getContent()));

		// Cleared before rebuilding because the cached draw and the network draw both run. Without
		// this, each load would append a second set of image rows.
		imageContainer.removeAllViews();
		List<TravelNoteListResult.Image> images = travel.getImages();
		if (images != null && images.size() > 0) {
			for (TravelNoteListResult.Image image : images) {
				// Null entries are skipped. Every other image gets its own inflated row, with a
				// URL scaled to 720x405, and is tappable only when its URL is non-null.
				if (image == null)
					continue;
				View itemView = inflater.inflate(R.layout.item_travel_detail_image, null);
				ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_image);
				TextView descText = (TextView) itemView.findViewById(R.id.tv_image_desc);
				ImageLoader.getInstance().displayImage(CommonUtils.buildScaledImageUrl(image.getUrl(), 720, 405), imageView, options);
				descText.setText(image.getDescribe() == null ? "" : Html.fromHtml(image.getDescribe()));

				if (image.getUrl() != null) {
					imageView.setOnClickListener(new ImageShowClickListener(this, image.getUrl()));
				}

				imageContainer.addView(itemView);
			}
		}

	}

	/**
	 * Posts the note id with state 2 and the session id to the save URL. On success it flags
	 * MemberTravelListActivity for a refresh and closes this screen instead of reloading it.
	 */
	private void publishTravel() {

		Request_Params params = new Request_Params(true);
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
		params.put("id", String.valueOf(travelId));
		params.put("state", String.valueOf(2));

		ApiClient.post(this, AppConfig.travelNotesSaveUrl, params, new JsonResponseHandler(this, true) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				super.onSuccess(statusCode, headers, response);
				RestResult<Object> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<Object>>() {
				}.getType());
				if (result != null && result.isSucceed()) {
					ToastUtils.showToast(context, "发布游记成功");
					MemberTravelListActivity.needRefresh = true;
					finish();
				} else {
					// A reply that fails to parse shows the generic retry text. A parsed failure
					// shows the server's message.
					ToastUtils.showToast(context, result == null ? "发布游记失败，请稍候重试" : result.getRet_msg());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtils.showToast(context, "发布游记失败，请稍候重试");
			}

		});
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			// Dispatches by view id. Any id not listed, such as the state view's refresh, falls to
			// default and runs a first-time reload with the loading state.
			switch (v.getId()) {
			case R.id.btn_right1:

				// The same button acts by the state at tap time: it shares the public link for 50
				// and publishes for 10 or -25. Other states do nothing.
				if (travelState == 50) {
					String link = String.format(AppConfig.travelNotesUrlFormat, String.valueOf(travelId));
					share(link, travelTitle, "", "");
				} else if (travelState == 10 || travelState == -25) {
					publishTravel();
				}

				break;
			case R.id.btn_right2:
				intent = new Intent();
				// 带ID
				intent.putExtra("travel_note_id", travelId);
				intent.setClass(TravelDetailActivity.this, TravelEditActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_all_comment:
				intent = new Intent();
				intent.setClass(TravelDetailActivity.this, CommentListActivity.class);
				intent.putExtra("entity_id", travelId);
				intent.putExtra("entity_type_id", commentEntityType);
				startActivity(intent);
				break;
			// A user who is not logged in goes to login with request code 105. A logged-in user
			// goes to comment entry with 110.
			case R.id.rl_no_comment:
				intent = new Intent();
				if (!ApplicationWeekend.isLogin(context)) {
					intent.setClass(TravelDetailActivity.this, LoginActivity.class);
					intent.putExtra("trunFlag", 105);
					startActivityForResult(intent, 105);
				} else {
					intent.setClass(TravelDetailActivity.this, CommentAddActivity.class);
					intent.putExtra("entity_id", travelId);
					intent.putExtra("entity_type_id", commentEntityType);
					startActivityForResult(intent, 110);
				}
				break;
			default:
				loadTravelDetail(travelId, true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 110 with RESULT_OK reloads the comment preview. A return from login (105)
		// is not handled, so the user has to tap again to comment.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK) { // 评论成功
			loadComments(travelId);
		}
	}
	Map<String, Object> commentQuery = new HashMap<String, Object>();

	/**
	 * Draws the cached first comment, then requests page 1 with page size 1. The server therefore
	 * returns at most the single comment the preview shows, and that reply replaces the comment
	 * cache row.
	 */
	private void loadComments(long travelId) {
		List<CommonVo> cacheVos = cacheDao.findByColumns(commentQuery);
		if (cacheVos != null && cacheVos.size() > 0) {
			String jsonStr = cacheVos.get(0).getData();
			if (jsonStr != null) {
				RestResult<List<CommentResult>> result = JsonHelper.fromJsonType(jsonStr,
						new TypeToken<RestResult<List<CommentResult>>>() {
						}.getType());
				List<CommentResult> data = result.getData();
				showComments(data);
			}
		}
		
		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "1");
		params.put("entity_type_id", String.valueOf(commentEntityType));
		params.put("entity_id", Long.toString(travelId));
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));

		ApiClient.get(this, AppConfig.commentListUrl, params, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				
				// Deleted before parsing, as in the detail load, so a failed reply leaves the
				// comment cache empty.
				cacheDao.deleteByColumns(commentQuery);

				RestResult<List<CommentResult>> result = JsonHelper.fromJsonType(response,
						new TypeToken<RestResult<List<CommentResult>>>() {
						}.getType());

				if (result != null && result.isSucceed()) {
					List<CommentResult> data = result.getData();
					showComments(data);
					
					CommonVo vo = new CommonVo();
					vo.setAty("travel_detail_activity");
					vo.setData(response);
					vo.setRefrence_id(TravelDetailActivity.this.travelId);
					vo.setData_type("travel_detail");
					cacheDao.save(vo);
				}
			}
		});
	}

	/**
	 * Only the first element is shown. A null or empty list hides the comment block and shows the
	 * prompt to add a comment.
	 */
	private void showComments(List<CommentResult> result) {
		if (result != null && result.size() > 0) {
			CommentResult firstComment = result.get(0);
			commentUserText.setText(firstComment.getUser_name() == null ? "" : CommonUtils.maskString(firstComment.getUser_name(), 1, 1));
			commentContentText.setText(firstComment.getContent() == null ? "" : firstComment.getContent());
			commentTimeText.setText(CommonUtils.formatRelativeTime(firstComment.getCreate_time()));

			// The gallery shows only when the comment has at least one image. One URL list is
			// passed to both the adapter and the item listener, so a tap at position i opens the
			// image drawn at position i.
			if (firstComment.getImages() != null && firstComment.getImages().length != 0) {
				commentGallery.setVisibility(View.VISIBLE);
				List<String> urls = Arrays.asList(firstComment.getImages());
				GalleryImageAdapter imageAdapter = new GalleryImageAdapter(context, urls, ImageLoader.getInstance());
				commentGallery.setAdapter(imageAdapter);
				commentGallery.setOnItemClickListener(new HScrollViewOnItemListener(this, urls));
			} else {
				commentGallery.setVisibility(View.GONE);
			}

			commentContainer.setVisibility(View.VISIBLE);
			noCommentContainer.setVisibility(View.GONE);
		} else {
			commentContainer.setVisibility(View.GONE);
			noCommentContainer.setVisibility(View.VISIBLE);
		}
	}
}
