/*
 * Shows the review page for a past activity: banner, review text, HTML body, price, the latest
 * comment and up to two travel notes, with share, comment and travel-note navigation. onCreate
 * builds four cache queries from the "id" extra, binds the views, then starts the detail load and
 * the product load. Each load first renders any row cached in CommonDao, then posts to the server
 * and, on success, replaces the cached row with the raw response and renders again. The product
 * load is what sets productId; comments and travel notes are fetched only once it finds a product
 * with a non-zero id, and the click handlers and onActivityResult read that same productId.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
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
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivityActivity extends ShareDetailActivity {

    /**
     * Taken from the "id" intent extra and 0 when the extra is missing. It is sent with the detail
     * and product requests and is the cache key in all four query maps.
     */
    private long activityId;
    /**
     * Id of the first product returned for the activity. It stays 0 until a product load succeeds,
     * and while it is 0 the comment and travel-note loads and the all-travel button do nothing.
     */
    private long productId;
    /**
     * These three are set by showActivityDetail and passed to share(), so they are still null if
     * the share button is pressed before any detail has been shown.
     */
    private String activityName;
    private String activityReview;
    private String activityLogoUrl;
    private LinearLayout activityContentLayout;
    private WebView contentWebView;
    private ImageView bannerImage;
    private TextView activityPriceText, priceText, reviewText, commentContentText, commentTimeText, commentUserNameText;
    private LinearLayout commentLayout, travelLayout1, travelLayout2, noCommentLayout;
    private View travelSection;
    private RelativeLayout noCommentPrompt;
    private GalleryHorizontalScrollView commentGallery;
    private ImageView travelImage1, travelImage2;
    private TextView travelTitle1, travelTitle2;
    private Button allCommentButton, allTravelButton;
    private ClickListener clickListener;
    private CommonDao cacheDao;
    /**
     * Set once a cached detail has been rendered. The network callbacks then skip their error
     * toasts, because content is already on screen.
     */
    private boolean detailLoaded = false;

    /**
     * Column filters for CommonDao lookups and deletes. All four file rows under
     * ActivityDetailActivity.TAG. The detail row is keyed by data_id and the other three by
     * refrence_id, and the CommonVo saved in each success callback sets the same fields, so the
     * next lookup finds it.
     */
    Map<String, Object> detailQuery = new HashMap<String, Object>();
    Map<String, Object> travelQuery = new HashMap<String, Object>();
    Map<String, Object> commentQuery = new HashMap<String, Object>();
    Map<String, Object> productQuery = new HashMap<String, Object>();

    /**
     * Entity type sent with comment requests and passed on to the comment list and comment add
     * screens.
     */
    private static final long entityTypeId = StateConst.CommentEntityType.ACTIVITY.getValue();
    /**
     * Same role as detailLoaded, for the product list.
     */
    private boolean productLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_activity);
        // Created before initViews because initViews attaches it to the share button and to the
        // comment and travel views.
        clickListener = new ClickListener();
        activityId = getIntent().getLongExtra("id", 0);
        cacheDao = new CommonDao(this);
        detailQuery.put("aty", ActivityDetailActivity.TAG);
        detailQuery.put("data_id", activityId);
        detailQuery.put("data_type", "activity_detail");

        travelQuery.put("aty", ActivityDetailActivity.TAG);
        travelQuery.put("refrence_id", activityId);
        travelQuery.put("data_type", "activity_travel");

        commentQuery.put("aty", ActivityDetailActivity.TAG);
        commentQuery.put("refrence_id", activityId);
        commentQuery.put("data_type", "activity_comment");

        productQuery.put("aty", ActivityDetailActivity.TAG);
        productQuery.put("refrence_id", activityId);
        productQuery.put("data_type", "activity_product");
        // The views must exist before the loads start, because each load may render cached data
        // synchronously before its request is sent.
        initViews();
        loadActivityDetail(activityId);
        // The two loads are independent. Comments and travel notes are chained from the product
        // load, not from the detail load.
        loadProducts(activityId);
    }
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("活动回顾");

        //设置分享按钮
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_share));
        setRight1ButtonColor(R.color.green);
        // Presses on this button reach clickListener, whose btn_right1 case builds the share link.
        setRight1Button(clickListener);

        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        activityPriceText = (TextView) findViewById(R.id.tv_activity_price);
        activityContentLayout = (LinearLayout) findViewById(R.id.ll_activity_content);
        priceText = (TextView) findViewById(R.id.tv_price);
        reviewText = (TextView) findViewById(R.id.tv_content);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        noCommentLayout = (LinearLayout) findViewById(R.id.ll_no_comment);
        noCommentPrompt = (RelativeLayout) findViewById(R.id.rl_no_comment);
        allCommentButton = (Button) findViewById(R.id.btn_all_comment);
        commentUserNameText = (TextView) findViewById(R.id.tv_comment_user_name);
        commentTimeText = (TextView) findViewById(R.id.tv_comment_time);
        commentContentText = (TextView) findViewById(R.id.tv_comment_content);
        allCommentButton.setOnClickListener(clickListener);
        noCommentPrompt.setOnClickListener(clickListener);

        commentGallery = (GalleryHorizontalScrollView) findViewById(R.id.ghsv_comment);
        commentGallery.setViewCount(4);

        // The body WebView is built in code rather than looked up, with UTF-8 to match
        // loadDataWithBaseURL. It is appended to ll_activity_content at full width with wrapped
        // height.
        contentWebView = new WebView(context);
        WebSettings settings = contentWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setVerticalScrollBarEnabled(false);
        activityContentLayout.addView(contentWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        travelImage1 = (ImageView) findViewById(R.id.iv_travel_image1);
        travelImage2 = (ImageView) findViewById(R.id.iv_travel_image2);
        travelTitle1 = (TextView) findViewById(R.id.tv_travel_content1);
        travelTitle2 = (TextView) findViewById(R.id.tv_travel_content2);
        travelLayout1 = (LinearLayout) findViewById(R.id.ll_travel1);
        travelLayout2 = (LinearLayout) findViewById(R.id.ll_travel2);
        allTravelButton = (Button) findViewById(R.id.btn_all_travel);
        travelLayout1.setOnClickListener(clickListener);
        travelLayout2.setOnClickListener(clickListener);
        allTravelButton.setOnClickListener(clickListener);

        // The whole travel block, hidden by showTravelNotes when no notes come back.
        travelSection = findViewById(R.id.ll_travel_in_detail);
    }

    /**
     * Cache first, then network. Only the first cached row is used, and a cached row whose data is
     * null renders nothing and leaves detailLoaded false, so a later network error still shows a
     * toast.
     */
    private void loadActivityDetail(long activityId) {

        List<CommonVo> vos = cacheDao.findByColumns(detailQuery);
        if (vos != null && vos.size() > 0) {
            String jsonString = vos.get(0).getData();
            if (jsonString != null) {
                RestResult<ActivityDetailResult> restResult = JsonHelper.<RestResult<ActivityDetailResult>>fromJsonType(jsonString, new TypeToken<RestResult<ActivityDetailResult>>() {
                }.getType());
                ActivityDetailResult result = restResult.getData();
                if (result != null) {
                    showActivityDetail(result);
                    detailLoaded = true;
                }
            }
        }

        Request_Params request_params = new Request_Params(true);
        request_params.put("id", String.valueOf(activityId));
        ApiClient.post(this, AppConfig.activityGetUrl, request_params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The old row is removed before the response is checked, so after a failed or
                // empty response the next visit finds no cached detail.
                cacheDao.deleteByColumns(detailQuery);
                RestResult<ActivityDetailResult> restResult = JsonHelper.<RestResult<ActivityDetailResult>>fromJsonType(content, new TypeToken<RestResult<ActivityDetailResult>>() {
                }.getType());
                // When a cached detail is already on screen, the server's failure message is not
                // shown.
                if (restResult.isFailed()) {
                    if (!detailLoaded) {
                        ToastUtils.showToast(HistoryActivityActivity.this.context, restResult.getRet_msg());
                    }
                    return;
                }
                ActivityDetailResult result = restResult.getData();
                if (result == null) {
                    return;
                }
                showActivityDetail(result);
                // The raw response text is stored rather than the parsed object, so the cache path
                // parses it back with the same TypeToken.
                CommonVo vo = new CommonVo();
                vo.setAty(ActivityDetailActivity.TAG);
                vo.setData(content);
                vo.setData_id(HistoryActivityActivity.this.activityId);
                vo.setData_type("activity_detail");
                cacheDao.save(vo);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error,content);
                if (!detailLoaded) {
                    ToastUtils.showToast(HistoryActivityActivity.this.context, "获取活动详情失败，请稍候重试");
                }
            }
        });
    }

    /**
     * Also records the name, review and logo URL for the share action. Each "/r/n" in the review
     * becomes a <br/> tag, and Html.fromHtml(...).toString() turns the result into plain text, so
     * tags are dropped and <br/> becomes a line break; a null review yields an empty string. The
     * body HTML is wrapped by CommonUtils.buildHtmlPage and loaded with a null base URL.
     */
    private void showActivityDetail(ActivityDetailResult result) {
        String bannerUrl = result.getBanner_rsurl();
        String review = result.getReview();
        String content = result.getContent();
        activityName = result.getName();
        activityReview = review;
        activityLogoUrl = result.getLogo_rsurl();
        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(bannerUrl), bannerImage, options);
        reviewText.setText(Html.fromHtml(review == null ? "" : review.replace("/r/n", "<br/>")).toString());
        contentWebView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{content}), "text/html", "UTF-8", null);
    }

    /**
     * Same cache-then-network pattern as loadActivityDetail, but only the first product in the
     * list is used. Its id drives the comment and travel-note loads, and its sale_price fills both
     * price views.
     */
    private void loadProducts(long activityId) {
        List<CommonVo> vos = cacheDao.findByColumns(productQuery);
        if (vos != null && vos.size() > 0) {
            String jsonString = vos.get(0).getData();
            if (jsonString != null) {
                RestResult<List<ActivityProductResult>> restResult = JsonHelper.<RestResult<List<ActivityProductResult>>>fromJsonType(jsonString, new TypeToken<RestResult<List<ActivityProductResult>>>() {
                }.getType());
                if (restResult.isSucceed()) {
                    List<ActivityProductResult> products = restResult.getData();
                    if (products != null && products.size() > 0) {
                        ActivityProductResult product = products.get(0);
                        if (product != null) {
                            //如果该活动下面有旅游产品，根据该产品获取评论列表和旅游记录列表
                            productId = product.getId();
                            // A zero id gives comments and notes nothing to attach to, so both
                            // loads are skipped while the price is still shown.
                            if (productId != 0) {
                                loadTravelNotes(productId);
                                loadComments(productId);
                            }
                            // The sale price is passed through String.valueOf and
                            // CommonUtils.formatDecimal. The activity price view shows the same
                            // text with the renminbi string resource in front of it.
                            String price = CommonUtils.formatDecimal(String.valueOf(product.getSale_price()));
                            priceText.setText(price);
                            activityPriceText.setText(getResources().getString(R.string.renminbi) + price);
                            productLoaded = true;
                        }
                    }
                }
            }

        }

        Request_Params request_params = new Request_Params(true);
        request_params.put("activity_id", String.valueOf(activityId));
        ApiClient.post(this, AppConfig.activityProductListUrl, request_params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                cacheDao.deleteByColumns(productQuery);
                RestResult<List<ActivityProductResult>> restResult = JsonHelper.<RestResult<List<ActivityProductResult>>>fromJsonType(content, new TypeToken<RestResult<List<ActivityProductResult>>>() {
                }.getType());
                // A failed result shows a toast only when no cached product has been shown, and
                // the cached row has already been removed above.
                if (restResult.isFailed()) {
                    if (!productLoaded) {
                        ToastUtils.showToast(HistoryActivityActivity.this.context, restResult.getRet_msg());
                    }
                    return;
                }
                List<ActivityProductResult> products = restResult.getData();
                // An empty list or a null first entry ends here. productId keeps whatever the
                // cache path set, and nothing is cached again.
                if (products == null || products.size() == 0) {
                    return;
                }
                ActivityProductResult product = products.get(0);
                if (product == null) {
                    return;
                }

                //如果该活动下面有旅游产品，根据该产品获取评论列表和旅游记录列表
                productId = product.getId();
                // If a cached product already started these loads, they run a second time here, so
                // comments and travel notes may be requested twice: once from the cached product
                // and once from the network one.
                if (productId != 0) {
                    loadTravelNotes(productId);
                    loadComments(productId);
                }

                String price = CommonUtils.formatDecimal(String.valueOf(product.getSale_price()));
                priceText.setText(price);
                activityPriceText.setText(getResources().getString(R.string.renminbi) + price);
                CommonVo vo = new CommonVo();
                vo.setAty(ActivityDetailActivity.TAG);
                vo.setData(content);
                vo.setRefrence_id(HistoryActivityActivity.this.activityId);
                vo.setData_type("activity_product");
                cacheDao.save(vo);
            }
        });
    }

    /**
     * Fetches only the newest comment (page 1, size 1) for the product, sending the activity
     * entity type and the session id. The cache row is keyed by activityId through commentQuery,
     * not by the productId argument, so the cached comment belongs to the activity.
     */
    private void loadComments(long productId) {

        List<CommonVo> vos = cacheDao.findByColumns(commentQuery);
        if (vos != null && vos.size() > 0) {
            String jsonString = vos.get(0).getData();
            if (jsonString != null) {
                RestResult<List<CommentResult>> restResult = JsonHelper.<RestResult<List<CommentResult>>>fromJsonType(jsonString, new TypeToken<RestResult<List<CommentResult>>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    showComments(restResult.getData());
                }
            }
        }

        Request_Params request_params = new Request_Params(true);
        request_params.put("page_no", "1");
        request_params.put("page_size", "1");
        request_params.put("entity_type_id", String.valueOf(entityTypeId));
        request_params.put("entity_id", Long.toString(productId));
        request_params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));

        ApiClient.post(this, AppConfig.commentListUrl, request_params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, String content) {
                super.onSuccess(i, content);
                cacheDao.deleteByColumns(commentQuery);
                RestResult<List<CommentResult>> restResult = JsonHelper.<RestResult<List<CommentResult>>>fromJsonType(content, new TypeToken<RestResult<List<CommentResult>>>() {
                }.getType());
                // A null or unsuccessful result leaves any cached comment on screen, although its
                // cached row has already been deleted.
                if (restResult == null || !restResult.isSucceed()) {
                    return;
                }
                List<CommentResult> comments = restResult.getData();
                showComments(comments);

                CommonVo vo = new CommonVo();
                vo.setAty(ActivityDetailActivity.TAG);
                vo.setData(content);
                vo.setRefrence_id(activityId);
                vo.setData_type("activity_comment");
                cacheDao.save(vo);
            }
        });
    }

    /**
     * Shows only the first comment. A null or empty list switches to the no-comment layout, whose
     * prompt starts the add-comment flow. The user name goes through CommonUtils.maskString(name,
     * 1, 1) and the time through formatRelativeTime.
     */
    private void showComments(List<CommentResult> comments) {
        if (comments != null && comments.size() > 0) {
            CommentResult comment = comments.get(0);
            commentUserNameText.setText(comment.getUser_name() == null ? "" : CommonUtils.maskString(comment.getUser_name(), 1, 1));
            commentContentText.setText(comment.getContent() == null ? "" : comment.getContent());
            commentTimeText.setText(CommonUtils.formatRelativeTime(comment.getCreate_time()));

            //加载comment图片
            if (comment.getImages() != null&&comment.getImages().length!=0) {
                commentGallery.setVisibility(View.VISIBLE);
                // Arrays.asList wraps the image array, so the adapter and the item-click listener
                // share one list of URLs. With no images the gallery is GONE, and no adapter is
                // set.
                List<String> commentImages = Arrays.asList(comment.getImages());
                GalleryImageAdapter commentGalleryImageAdapter = new GalleryImageAdapter(context, commentImages, ImageLoader.getInstance());
                commentGallery.setAdapter(commentGalleryImageAdapter);
                commentGallery.setOnItemClickListener(new HScrollViewOnItemListener(this, commentImages));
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
     * Requests up to two travel notes for the product: page 1, size 2, states "50". The two slots
     * in showTravelNotes match that page size. As with comments, the cache row is keyed by
     * activityId.
     */
    private void loadTravelNotes(long productId) {

        List<CommonVo> vos = cacheDao.findByColumns(travelQuery);
        if (vos != null && vos.size() > 0) {
            String jsonString = vos.get(0).getData();
            if (jsonString != null) {
                RestResult<List<TravelNoteListResult>> restResult = JsonHelper.<RestResult<List<TravelNoteListResult>>>fromJsonType(jsonString, new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    showTravelNotes(restResult.getData());
                }
            }
        }

        Request_Params request_params = new Request_Params(true);
        request_params.put("page_no", "1");
        request_params.put("page_size", "2");
        request_params.put("product_id", productId);
        request_params.put("states", "50");
        ApiClient.post(this, AppConfig.travelNotesListUrl, request_params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                cacheDao.deleteByColumns(travelQuery);
                RestResult<List<TravelNoteListResult>> restResult = JsonHelper.<RestResult<List<TravelNoteListResult>>>fromJsonType(content, new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType());
                // A failed reply keeps what the cache path rendered, but the cached row was
                // deleted just above.
                if (restResult == null || !restResult.isSucceed()) {
                    return;
                }
                List<TravelNoteListResult> travelNotes = restResult.getData();
                showTravelNotes(travelNotes);

                CommonVo vo = new CommonVo();
                vo.setAty(ActivityDetailActivity.TAG);
                vo.setData(content);
                vo.setRefrence_id(activityId);
                vo.setData_type("activity_travel");
                cacheDao.save(vo);
            }
        });
    }

    /**
     * Slot 1 always gets the first note. Slot 2 is shown only when exactly two notes came back;
     * otherwise it is set INVISIBLE, so the row keeps its layout space. For example, with one note
     * the second slot stays blank but still takes room. Each slot's layout carries its note as a
     * tag, which ClickListener reads to open that note.
     */
    private void showTravelNotes(List<TravelNoteListResult> travelNotes) {
        if (travelNotes != null && travelNotes.size() > 0) {
            travelSection.setVisibility(View.VISIBLE);
            TravelNoteListResult note = travelNotes.get(0);
            ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(note.getLogo_rsurl()), travelImage1, options);
            travelTitle1.setText(note.getTitle() == null ? "" : note.getTitle());
            travelLayout1.setTag(note);

            if (travelNotes.size() == 2) {
                travelLayout2.setVisibility(View.VISIBLE);
                TravelNoteListResult note2 = travelNotes.get(1);
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(note2.getLogo_rsurl()), travelImage2, options);
                travelTitle2.setText(note2.getTitle() == null ? "" : note2.getTitle());
                travelLayout2.setTag(note2);
            } else {
                travelLayout2.setVisibility(View.INVISIBLE);
            }
        } else {
            travelSection.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 110 is the one used to start CommentAddActivity from the no-comment prompt. On
     * RESULT_OK, with a known product, the single shown comment is reloaded. The 105 login request
     * is handled only by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && resultCode == Activity.RESULT_OK && productId > 0) {
            loadComments(productId);
        }
    }

    /**
     * A single listener for the share button, both comment views and the three travel views,
     * dispatched by view id.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btn_right1:
                    // The share link comes from formatting activityDetailUrlFormat with the
                    // activity id. The name, review and logo come from the last showActivityDetail
                    // call.
                    share(String.format(AppConfig.activityDetailUrlFormat, String.valueOf(activityId)), activityName, activityReview, activityLogoUrl);
                    break;
                case R.id.btn_all_comment:
                    intent = new Intent();
                    intent.setClass(HistoryActivityActivity.this, CommentListActivity.class);
                    intent.putExtra("entity_id", productId);
                    intent.putExtra("entity_type_id", entityTypeId);
                    startActivity(intent);
                    break;
                case R.id.rl_no_comment:
                    intent = new Intent();
                    // When the user is not logged in, the login screen opens with "trunFlag" and
                    // request code 105, and the add-comment screen is not reached. Otherwise
                    // CommentAddActivity starts with code 110, so onActivityResult can refresh the
                    // comment.
                    if (!ApplicationWeekend.isLogin(context)) {
                        intent.setClass(HistoryActivityActivity.this, LoginActivity.class);
                        intent.putExtra("trunFlag", 105);
                        startActivityForResult(intent, 105);
                        return;
                    }
                    intent.setClass(HistoryActivityActivity.this, CommentAddActivity.class);
                    intent.putExtra("entity_id", productId);
                    intent.putExtra("entity_type_id", entityTypeId);
                    startActivityForResult(intent, 110);
                    break;
                case R.id.btn_all_travel:
                    // A productId of 0 means the product load has not yet produced an id, so the
                    // user is asked to retry and the travel list is not opened.
                    if (productId == 0) {
                        ToastUtils.showToast(context, "未获取到产品id，请稍候重试");
                        return;
                    }
                    intent = new Intent();
                    intent.setClass(HistoryActivityActivity.this, TravelListActivity.class);
                    intent.putExtra("product_no", productId);
                    startActivity(intent);
                    break;
                case R.id.ll_travel1:
                case R.id.ll_travel2:
                    // The tag is the TravelNoteListResult that showTravelNotes set on this layout,
                    // and its id is passed on as "travel_note_id".
                    TravelNoteListResult note = (TravelNoteListResult) v.getTag();
                    intent = new Intent();
                    intent.setClass(HistoryActivityActivity.this, TravelDetailActivity.class);
                    intent.putExtra("travel_note_id", note.getId());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
