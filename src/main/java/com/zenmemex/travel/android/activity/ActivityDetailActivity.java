/*
 * Shows the detail screen of one activity: its header, an HTML intro, the price and sign-up
 * button, one comment and up to two travel notes. onCreate builds four cache filters from the
 * activity id, then loadDetail and loadProducts each draw any response cached in CommonDao at once
 * and then post to the server, replacing the cached row when a response arrives. The product
 * request sets productId and signUpProduct, and only after a product arrives, cached or fresh, are
 * the travel notes and comments loaded. The hasCachedDetail and hasCachedProduct flags hide error
 * toasts while cached content is already on screen.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
import com.zenmemex.travel.android.common.RoundImageView;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.listener.HScrollViewOnItemListener;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ActivityDetailResult;
import com.zenmemex.travel.android.vo.ActivityProductResult;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情
 * 
 */
public class ActivityDetailActivity extends ShareDetailActivity {

	public static final String TAG = "ActivityDetailActivity";

	/**
	 * Entity type sent with every comment request and passed on to the comment list and
	 * comment-add screens, so all three refer to the same kind of entity.
	 */
	private static final long commentEntityType = StateConst.CommentEntityType.ACTIVITY.getValue();

	/**
	 * Read from the "id" extra and 0 when it is missing. It keys every cache row of this screen
	 * and both the detail and product requests.
	 */
	private long activityId;

	/**
	 * Id of the first product of the activity, or 0 until the product list has been drawn. The
	 * all-travel button, the comment screens and the comment reload after adding all depend on it.
	 */
	private long productId;

	/**
	 * The first product of the activity. Sign-up refuses with a toast while this is still null.
	 */
	private ActivityProductResult signUpProduct;

	/**
	 * Set by showDetail and read when sharing. They stay null until a detail has been shown.
	 */
	private String activityName;

	private String activityIntro;

	private String activityLogoUrl;

	private RoundImageView headImage;

	private TextView activityTitle;

	private TextView userName;

	private TextView activityTime;

	private TextView activityLocation;

	private LinearLayout contentLayout;

	private WebView contentWebView;

	private TextView priceText;

	private ClickListener clickListener;

	private Button submitButton;

	private LinearLayout commentLayout;

	private LinearLayout noCommentLayout;

	private RelativeLayout noCommentContainer;

	private Button allCommentButton;

	private TextView commentUserName;

	private TextView commentTime;

	private TextView commentContent;

	private GalleryHorizontalScrollView commentGallery;

	private View travelInDetailLayout;

	private LinearLayout travelLayout1;

	private ImageView travelImage1;

	private TextView travelContent1;

	private LinearLayout travelLayout2;

	private ImageView travelImage2;

	private TextView travelContent2;

	private Button allTravelButton;

	private CommonDao cacheStore;

	/**
	 * Read from the "is_history" extra. When true, the title changes and the sign-up button is
	 * disabled instead of listening.
	 */
	private boolean isHistory;

	/**
	 * Set once a cached detail has been drawn. Server or network errors then stay silent, because
	 * the user already sees content.
	 */
	private boolean hasCachedDetail = false;

	private boolean hasCachedProduct = false;

	/**
	 * Column filters used both to find and to delete the cached rows. The detail row is matched by
	 * data_id and the other three by refrence_id, all holding activityId. They are filled in
	 * onCreate before any load runs.
	 */
	Map<String, Object> activityCacheParams = new HashMap<String, Object>();

	Map<String, Object> travelCacheParams = new HashMap<String, Object>();

	Map<String, Object> commentCacheParams = new HashMap<String, Object>();

	Map<String, Object> productCacheParams = new HashMap<String, Object>();

	/**
	 * Handles the share button, the sign-up button, the comment entries and the travel-note
	 * entries of this screen.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_all_travel:
					// A productId of 0 means the product list has not been drawn yet, so there is
					// no product to list travel notes for.
					if (productId == 0) {
						ToastUtils.showToast(context, "未获取到产品id，请稍候重试");
						return;
					}
					Intent allTravelIntent = new Intent();
					allTravelIntent.setClass(ActivityDetailActivity.this, TravelListActivity.class);
					allTravelIntent.putExtra("product_no", productId);
					startActivity(allTravelIntent);
					break;
				case R.id.ll_travel1:
				case R.id.ll_travel2:
					// The tag is the note that showTravelNotes bound to this row.
					TravelNoteListResult result = (TravelNoteListResult) v.getTag();
					Intent travelIntent = new Intent();
					travelIntent.setClass(ActivityDetailActivity.this, TravelDetailActivity.class);
					travelIntent.putExtra("travel_note_id", result.getId());
					startActivity(travelIntent);
					break;
				case R.id.btn_right1:
					// The share link is built only from the activity id. Name, intro and logo come
					// from the last detail shown.
					String url = String.format(AppConfig.activityDetailUrlFormat, String.valueOf(activityId));
					share(url, activityName, activityIntro, activityLogoUrl);
					break;
				case R.id.btn_all_comment:
					Intent commentIntent = new Intent();
					commentIntent.setClass(ActivityDetailActivity.this, CommentListActivity.class);
					commentIntent.putExtra("entity_id", productId);
					commentIntent.putExtra("entity_type_id", commentEntityType);
					startActivity(commentIntent);
					break;
				case R.id.rl_no_comment:
					Intent gotoCommentAddIntent = new Intent();
					// A logged-in user opens comment entry with request 110, which
					// onActivityResult handles. Anyone else goes to login with request 105 and the
					// "trunFlag" extra set to the same value.
					if (ApplicationWeekend.isLogin(context)) {
						gotoCommentAddIntent.setClass(ActivityDetailActivity.this, CommentAddActivity.class);
						gotoCommentAddIntent.putExtra("entity_id", productId);
						gotoCommentAddIntent.putExtra("entity_type_id", commentEntityType);
						startActivityForResult(gotoCommentAddIntent, 110);
					} else {
						gotoCommentAddIntent.setClass(ActivityDetailActivity.this, LoginActivity.class);
						gotoCommentAddIntent.putExtra("trunFlag", 105);
						startActivityForResult(gotoCommentAddIntent, 105);
					}
					break;
				case R.id.btn_submit:
					// Signing up opens the activity's product with the activity id and its SKUs,
					// as a flash-sale product does.
					if (signUpProduct == null) {
						ToastUtils.showToast(context, "未获取到产品id，请稍候重试");
						return;
					}
					// Only the id and base type are copied into the product. The SKU ids and
					// activity id travel as extras on the intent handed to startProductDetail.
					ProductsResult product = new ProductsResult();
					product.setId(signUpProduct.getId());
					product.setBase_type(signUpProduct.getBase_type());
					Intent signUpIntent = new Intent();
					signUpIntent.putExtra("sku_ids", signUpProduct.getSku_ids());
					signUpIntent.putExtra("activity_id", activityId);
					CommonUtils.startProductDetail(signUpIntent, ActivityDetailActivity.this, product);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 110 with RESULT_OK is acted on: after a comment was added, the one-comment
		// preview is fetched again, provided a product id is known.
		if (requestCode == 110) {
			if (resultCode == RESULT_OK) {
				if (productId > 0) {
					loadComments(productId);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		clickListener = new ClickListener();
		// Request 110 with a productId of 0 does nothing.
		activityId = getIntent().getLongExtra("id", 0);
		cacheStore = new CommonDao(this);
		isHistory = getIntent().getBooleanExtra("is_history", false);
		// The four filters must be filled before initViews and the loads, because the loads read
		// the cache through them right away.
		activityCacheParams.put("aty", ActivityDetailActivity.TAG);
		activityCacheParams.put("data_id", activityId);
		activityCacheParams.put("data_type", "activity_detail");
		travelCacheParams.put("aty", ActivityDetailActivity.TAG);
		travelCacheParams.put("refrence_id", activityId);
		travelCacheParams.put("data_type", "activity_travel");
		commentCacheParams.put("aty", ActivityDetailActivity.TAG);
		commentCacheParams.put("refrence_id", activityId);
		commentCacheParams.put("data_type", "activity_comment");
		productCacheParams.put("aty", ActivityDetailActivity.TAG);
		productCacheParams.put("refrence_id", activityId);
		productCacheParams.put("data_type", "activity_product");
		// Views must exist before loading, since a cached response is drawn synchronously inside
		// loadDetail and loadProducts.
		initViews();
		loadDetail(activityId);
		loadProducts(activityId);
	}

	@SuppressLint("ResourceAsColor")
	private void initViews() {
		if (isHistory) {
			setTitle("活动回顾");
		} else {
			setTitle("活动");
		}
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_share));
		setRight1ButtonColor(R.color.green);
		setRight1Button(clickListener);
		headImage = (RoundImageView) findViewById(R.id.iv_head);
		activityTitle = (TextView) findViewById(R.id.tv_activity_title);
		userName = (TextView) findViewById(R.id.tv_user_name);
		activityTime = (TextView) findViewById(R.id.tv_activity_time);
		activityLocation = (TextView) findViewById(R.id.tv_activity_location);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		priceText = (TextView) findViewById(R.id.tv_price);
		submitButton = (Button) findViewById(R.id.btn_submit);
		// A past activity keeps its sign-up button visible but disabled and never attaches the
		// listener.
		if (isHistory) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setOnClickListener(clickListener);
		}

		commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
		noCommentLayout = (LinearLayout) findViewById(R.id.ll_no_comment);
		noCommentContainer = (RelativeLayout) findViewById(R.id.rl_no_comment);
		allCommentButton = (Button) findViewById(R.id.btn_all_comment);
		commentUserName = (TextView) findViewById(R.id.tv_comment_user_name);
		commentTime = (TextView) findViewById(R.id.tv_comment_time);
		commentContent = (TextView) findViewById(R.id.tv_comment_content);
		allCommentButton.setOnClickListener(clickListener);
		noCommentContainer.setOnClickListener(clickListener);

		commentGallery = (GalleryHorizontalScrollView) findViewById(R.id.ghsv_comment);
		commentGallery.setViewCount(4);

		// The WebView is created in code and added to contentLayout with full width and
		// wrap-content height, so the page's own height sizes the section.
		contentWebView = new WebView(context);
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		contentWebView.setHorizontalScrollBarEnabled(false);
		contentWebView.setVerticalScrollBarEnabled(false);
		contentLayout.addView(contentWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		travelImage1 = (ImageView) findViewById(R.id.iv_travel_image1);
		travelImage2 = (ImageView) findViewById(R.id.iv_travel_image2);
		travelContent1 = (TextView) findViewById(R.id.tv_travel_content1);
		travelContent2 = (TextView) findViewById(R.id.tv_travel_content2);
		travelLayout1 = (LinearLayout) findViewById(R.id.ll_travel1);
		travelLayout2 = (LinearLayout) findViewById(R.id.ll_travel2);
		allTravelButton = (Button) findViewById(R.id.btn_all_travel);
		travelLayout1.setOnClickListener(clickListener);
		travelLayout2.setOnClickListener(clickListener);
		allTravelButton.setOnClickListener(clickListener);
		travelInDetailLayout = findViewById(R.id.ll_travel_in_detail);
	}

	/**
	 * Draws the cached detail first, then always posts for a fresh one. When a response arrives it
	 * replaces the cached row and redraws.
	 */
	private void loadDetail(long id) {
		List<CommonVo> list = cacheStore.findByColumns(activityCacheParams);
		// Only the first matching row is read. Later rows are ignored.
		if (list != null && list.size() > 0) {
			String cache = list.get(0).getData();
			if (cache != null) {
				RestResult<ActivityDetailResult> restResult = JsonHelper.fromJsonType(cache, new TypeToken<RestResult<ActivityDetailResult>>() {
				}.getType());
				ActivityDetailResult detailResult = restResult.getData();
				if (detailResult != null) {
					showDetail(detailResult);
					hasCachedDetail = true;
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(id));
		ApiClient.post(this, AppConfig.activityGetUrl, params, new JsonResponseHandler(this, true) {

			@Override
			public void onSuccess(String responseString) {
				super.onSuccess(responseString);
				// The old row is deleted before the response is parsed. A response that reports
				// failure, or has no data, therefore leaves no cached detail for the next visit.
				cacheStore.deleteByColumns(activityCacheParams);
				RestResult<ActivityDetailResult> restResult = JsonHelper.fromJsonType(responseString, new TypeToken<RestResult<ActivityDetailResult>>() {
				}.getType());
				// For example, with no cache and a failed result the server's ret_msg is toasted;
				// with a cached detail already shown nothing is toasted.
				if (restResult.isFailed()) {
					if (!hasCachedDetail) {
						ToastUtils.showToast(context, restResult.getRet_msg());
					}
				} else {
					ActivityDetailResult detailResult = restResult.getData();
					if (detailResult == null) {
						return;
					}
					showDetail(detailResult);
					// Saved under data_id = id with type "activity_detail", the same columns
					// activityCacheParams matches on.
					CommonVo vo = new CommonVo();
					vo.setAty(ActivityDetailActivity.TAG);
					vo.setData(responseString);
					vo.setData_id(id);
					vo.setData_type("activity_detail");
					cacheStore.save(vo);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (!hasCachedDetail) {
					ToastUtils.showToast(context, "获取活动详情失败，请稍候重试");
				}
			}

		});
	}

	/**
	 * Maps tag_name into the user-name view and slogan into the location view. Null text fields
	 * are shown as empty strings. Name, intro and logo are also kept for sharing.
	 */
	private void showDetail(ActivityDetailResult detailResult) {
		String headImageUrl = detailResult.getLogo_rsurl();
		String title = detailResult.getName();
		String userName = detailResult.getTag_name();
		String time = detailResult.getPlay_time();
		String location = detailResult.getSlogan();
		String content = detailResult.getIntro();
		String requirement = detailResult.getRegulation();
		activityName = title;
		activityIntro = detailResult.getIntro();
		activityLogoUrl = detailResult.getLogo_rsurl();
		// The logo goes through withHttpPrefix and is drawn with the inherited display options.
		ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(headImageUrl), headImage, options);
		activityTitle.setText(title == null ? "" : title);
		this.userName.setText(userName == null ? "" : userName);
		activityTime.setText(time == null ? "" : time);
		activityLocation.setText(location == null ? "" : location);
		// Intro and regulation are joined into one HTML page. It is loaded as plain UTF-8 text,
		// not as URL-encoded data.
		contentWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[] { content, requirement }), "text/html", "UTF-8", null);
	}

	/**
	 * Uses only the first product of the list. The cached path and the fresh path each call
	 * loadTravelNotes and loadComments. With both present, those loads run twice per visit, and
	 * each again reads its cache and then posts.
	 */
	private void loadProducts(long id) {
		List<CommonVo> list = cacheStore.findByColumns(productCacheParams);
		if (list != null && list.size() > 0) {
			String cache = list.get(0).getData();
			if (cache != null) {
				RestResult<List<ActivityProductResult>> restResult = JsonHelper.fromJsonType(cache, new TypeToken<RestResult<List<ActivityProductResult>>>() {
				}.getType());
				// A cached result that did not succeed, or has an empty list, is skipped without
				// setting any product fields.
				if (restResult.isSucceed()) {
					List<ActivityProductResult> productList = restResult.getData();
					if (productList != null && productList.size() > 0) {
						ActivityProductResult productResult = productList.get(0);
						if (productResult != null) {
							productId = productResult.getId();
							signUpProduct = productResult;
							// A product id of 0 still sets signUpProduct and the price but loads
							// no notes or comments.
							if (productId != 0) {
								loadTravelNotes(productId);
								loadComments(productId);
							}
							// For example, a sale price of 99.5 becomes the string "99.5" before
							// formatDecimal formats it for the price view.
							priceText.setText(CommonUtils.formatDecimal(String.valueOf(productResult.getSale_price())));
							hasCachedProduct = true;
						}
					}
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("activity_id", String.valueOf(id));
		ApiClient.post(this, AppConfig.activityProductListUrl, params, new JsonResponseHandler() {

			@Override
			public void onSuccess(String responseString) {
				// As in loadDetail, the cached row is gone once any response arrives, even a
				// failed one.
				cacheStore.deleteByColumns(productCacheParams);
				RestResult<List<ActivityProductResult>> restResult = JsonHelper.fromJsonType(responseString, new TypeToken<RestResult<List<ActivityProductResult>>>() {
				}.getType());
				if (restResult.isFailed()) {
					if (!hasCachedProduct) {
						ToastUtils.showToast(context, restResult.getRet_msg());
					}
				} else {
					List<ActivityProductResult> productList = restResult.getData();
					if (productList != null && productList.size() > 0) {
						ActivityProductResult productResult = productList.get(0);
						if (productResult != null) {
							productId = productResult.getId();
							signUpProduct = productResult;
							if (productId != 0) {
								loadTravelNotes(productId);
								loadComments(productId);
							}
							priceText.setText(CommonUtils.formatDecimal(String.valueOf(productResult.getSale_price())));
							CommonVo vo = new CommonVo();
							vo.setAty(ActivityDetailActivity.TAG);
							vo.setData(responseString);
							// Saved with refrence_id set to the activity id, matching
							// productCacheParams, and not to the product id.
							vo.setRefrence_id(id);
							vo.setData_type("activity_product");
							cacheStore.save(vo);
						}
					}
				}
			}

		});
	}

	/**
	 * Requests page 1 with page size 1 for the given product id, so at most one comment comes
	 * back. The session id is sent along with it.
	 */
	private void loadComments(long id) {
		List<CommonVo> list = cacheStore.findByColumns(commentCacheParams);
		if (list != null && list.size() > 0) {
			String cache = list.get(0).getData();
			if (cache != null) {
				RestResult<List<CommentResult>> restResult = JsonHelper.fromJsonType(cache, new TypeToken<RestResult<List<CommentResult>>>() {
				}.getType());
				// The null check covers a cache string that parses to nothing.
				if (restResult != null && restResult.isSucceed()) {
					List<CommentResult> commentList = restResult.getData();
					showComment(commentList);
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "1");
		params.put("entity_type_id", String.valueOf(commentEntityType));
		params.put("entity_id", Long.toString(id));
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
		ApiClient.post(this, AppConfig.commentListUrl, params, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String responseString) {
				super.onSuccess(statusCode, responseString);
				cacheStore.deleteByColumns(commentCacheParams);
				RestResult<List<CommentResult>> restResult = JsonHelper.fromJsonType(responseString, new TypeToken<RestResult<List<CommentResult>>>() {
				}.getType());
				if (restResult != null && restResult.isSucceed()) {
					List<CommentResult> commentList = restResult.getData();
					showComment(commentList);
					CommonVo vo = new CommonVo();
					vo.setAty(ActivityDetailActivity.TAG);
					vo.setData(responseString);
					// The comment cache is keyed by activityId, although the request used the
					// product id, so it matches commentCacheParams.
					vo.setRefrence_id(activityId);
					vo.setData_type("activity_comment");
					cacheStore.save(vo);
				}
			}

		});
	}

	/**
	 * Shows only the first comment. A null or empty list hides the comment block and shows the
	 * no-comment layout, whose container opens comment entry when clicked.
	 */
	private void showComment(List<CommentResult> result) {
		if (result != null && result.size() > 0) {
			CommentResult comment = result.get(0);
			// maskString is called with 1 and 1 on the user name; a null name shows as empty
			// instead.
			commentUserName.setText(comment.getUser_name() == null ? "" : CommonUtils.maskString(comment.getUser_name(), 1, 1));
			commentContent.setText(comment.getContent() == null ? "" : comment.getContent());
			commentTime.setText(CommonUtils.formatRelativeTime(comment.getCreate_time()));
			// The image gallery appears only when the comment has at least one image URL. The same
			// URL list feeds both the adapter and the item-click listener.
			if (comment.getImages() != null && comment.getImages().length != 0) {
				commentGallery.setVisibility(View.VISIBLE);
				List<String> urls = Arrays.asList(comment.getImages());
				GalleryImageAdapter adapter = new GalleryImageAdapter(context, urls, ImageLoader.getInstance());
				commentGallery.setAdapter(adapter);
				commentGallery.setOnItemClickListener(new HScrollViewOnItemListener(ActivityDetailActivity.this, urls));
			} else {
				commentGallery.setVisibility(View.GONE);
			}
			commentLayout.setVisibility(View.VISIBLE);
			noCommentLayout.setVisibility(View.GONE);
		} else {
			commentLayout.setVisibility(View.GONE);
			noCommentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for page 1 with page size 2 for the product, filtered by a state value of 50. Cached
	 * notes are drawn first, as in the other loads.
	 */
	private void loadTravelNotes(long productId) {
		List<CommonVo> list = cacheStore.findByColumns(travelCacheParams);
		if (list != null && list.size() > 0) {
			String cache = list.get(0).getData();
			if (cache != null) {
				RestResult<List<TravelNoteListResult>> restResult = JsonHelper.fromJsonType(cache, new TypeToken<RestResult<List<TravelNoteListResult>>>() {
				}.getType());
				if (restResult != null && restResult.isSucceed()) {
					List<TravelNoteListResult> travelNoteList = restResult.getData();
					showTravelNotes(travelNoteList);
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "2");
		params.put("product_id", productId);
		params.put("states", String.valueOf(50));
		ApiClient.post(this, AppConfig.travelNotesListUrl, params, new JsonResponseHandler() {

			@Override
			public void onSuccess(String responseString) {
				super.onSuccess(responseString);
				cacheStore.deleteByColumns(travelCacheParams);
				RestResult<List<TravelNoteListResult>> restResult = JsonHelper.fromJsonType(responseString, new TypeToken<RestResult<List<TravelNoteListResult>>>() {
				}.getType());
				if (restResult != null && restResult.isSucceed()) {
					List<TravelNoteListResult> travelNoteList = restResult.getData();
					showTravelNotes(travelNoteList);
					CommonVo vo = new CommonVo();
					vo.setAty(ActivityDetailActivity.TAG);
					vo.setData(responseString);
					// Like comments, travel notes are cached under activityId, while the request
					// filters by product id.
					vo.setRefrence_id(activityId);
					vo.setData_type("activity_travel");
					cacheStore.save(vo);
				}
			}

		});
	}

	/**
	 * The first note always fills slot one and becomes the tag of that row for clicks. The second
	 * slot is filled only when exactly two notes come back.
	 */
	private void showTravelNotes(List<TravelNoteListResult> result) {
		if (result != null && result.size() > 0) {
			travelInDetailLayout.setVisibility(View.VISIBLE);
			TravelNoteListResult travelNote1 = result.get(0);
			ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(travelNote1.getLogo_rsurl()), travelImage1, options);
			travelContent1.setText(travelNote1.getTitle() == null ? "" : travelNote1.getTitle());
			travelLayout1.setTag(travelNote1);
			// With one note, slot two becomes INVISIBLE, not GONE, so it keeps its space. With an
			// empty or null list the whole travel section is hidden.
			if (result.size() == 2) {
				travelLayout2.setVisibility(View.VISIBLE);
				TravelNoteListResult travelNote2 = result.get(1);
				ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(travelNote2.getLogo_rsurl()), travelImage2, options);
				travelContent2.setText(travelNote2.getTitle() == null ? "" : travelNote2.getTitle());
				travelLayout2.setTag(travelNote2);
			} else {
				travelLayout2.setVisibility(View.INVISIBLE);
			}
		} else {
			travelInDetailLayout.setVisibility(View.GONE);
		}
	}
}
