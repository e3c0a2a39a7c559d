/*
 * Loads one travel note by id and fills the title, the text and one image row per picture, then on
 * the save button posts everything back as a draft. showTravel fills imageUrls and imageDescEdits
 * in the same order, and saveTravel relies on that to pair each url with its description. The
 * loaded flag blocks saving until a successful load has filled the form, so an empty form cannot
 * be saved over the note. On a successful save, the two static needRefresh flags are set before
 * the screen closes.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑游记: the member's own draft or refused note (extra "travel_note_id", a long). The title,
 * the text and each image's description can be changed; "保存" saves it as a draft (state 10),
 * after which the note screen and the member's list reload.
 */
public class TravelEditActivity extends DetailActivity implements View.OnClickListener {
    private long travelId;
    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout imageContainer;
    /**
     * Parallel to imageDescEdits: the url at index i belongs to the description field at index i.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private List<EditText> imageDescEdits = new ArrayList<EditText>();
    /**
     * Set only at the end of showTravel; a failed load leaves it false, and the save button then
     * does nothing.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_edit);
        setTitle("编辑游记");
        // A missing extra gives 0, which is still sent as the id.
        travelId = getIntent().getLongExtra("travel_note_id", 0);

        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        imageContainer = (LinearLayout) findViewById(R.id.ll_images);

        setRight1Button(true);
        setRight1Button("保存");
        setRight1ButtonColor(R.color.green);
        setRight1Button(this);

        loadTravel();
    }

    private void loadTravel() {
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(travelId));
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        ApiClient.get(this, AppConfig.travelNotesGetUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                RestResult<TravelNoteListResult> result = JsonHelper.fromJsonType(response,
                        new TypeToken<RestResult<TravelNoteListResult>>() {
                        }.getType());
                // Null data is checked before isFailed, so a failed reply that carries no data
                // gets the fixed message rather than its ret_msg.
                if (result == null || result.getData() == null) {
                    ToastUtils.showToast(context, "获取游记详情失败");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, StringUtils.isEmpty(result.getRet_msg()) ? "获取游记详情失败" : result.getRet_msg());
                } else {
                    showTravel(result.getData());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "网络异常，请检查网络连接");
            }
        });
    }

    private void showTravel(TravelNoteListResult travel) {
        titleEdit.setText(travel.getTitle() == null ? "" : travel.getTitle());
        // The stored content is HTML; Html.fromHtml turns it into trimmed plain text for editing,
        // and that plain text is what a save sends back.
        contentEdit.setText(travel.getContent() == null ? "" : Html.fromHtml(travel.getContent()).toString().trim());
        // Clearing the views and both lists first keeps them in step if showTravel runs more than
        // once.
        imageContainer.removeAllViews();
        imageUrls.clear();
        imageDescEdits.clear();
        List<TravelNoteListResult.Image> images = travel.getImages();
        if (images != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (TravelNoteListResult.Image image : images) {
                // Images without a url get no row and no list entry, so they are left out of the
                // next save.
                if (image == null || image.getUrl() == null) {
                    continue;
                }
                View itemView = inflater.inflate(R.layout.item_travel_edit_image, imageContainer, false);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_image);
                EditText descEdit = (EditText) itemView.findViewById(R.id.et_image_desc);
                // Only the displayed picture uses the 720 by 405 scaled address; the original url
                // is the one kept for saving.
                ImageLoader.getInstance().displayImage(CommonUtils.buildScaledImageUrl(image.getUrl(), 720, 405), imageView, options);
                descEdit.setText(image.getDescribe() == null ? "" : Html.fromHtml(image.getDescribe()).toString().trim());
                imageUrls.add(image.getUrl());
                imageDescEdits.add(descEdit);
                imageContainer.addView(itemView);
            }
        }
        loaded = true;
    }

    private void saveTravel() {
        String title = titleEdit.getText().toString().trim();
        // Only the title is required; the content may be empty.
        if (StringUtils.isEmpty(title)) {
            ToastUtils.showToast(context, "请输入游记标题");
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("id", String.valueOf(travelId));
        params.put("title", title);
        params.put("content", contentEdit.getText().toString());
        // Images go as indexed fields, so two images give images[0].url, images[0].describe,
        // images[1].url and images[1].describe; each description is the field's current text,
        // untrimmed.
        for (int i = 0; i < imageUrls.size(); i++) {
            params.put("images[" + i + "].url", imageUrls.get(i));
            params.put("images[" + i + "].describe", imageDescEdits.get(i).getText().toString());
        }
        // 保存为草稿, 发布仍在游记页
        params.put("state", String.valueOf(10));
        ApiClient.post(this, AppConfig.travelNotesSaveUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                RestResult<Object> result = JsonHelper.fromJsonType(response, new TypeToken<RestResult<Object>>() {
                }.getType());
                // A reply that cannot be parsed is treated like a failed one and falls to the
                // error toast.
                if (result != null && result.isSucceed()) {
                    ToastUtils.showToast(context, "保存成功");
                    TravelDetailActivity.needRefresh = true;
                    MemberTravelListActivity.needRefresh = true;
                    finish();
                } else {
                    ToastUtils.showToast(context, result == null || StringUtils.isEmpty(result.getRet_msg())
                            ? "保存游记失败，请稍候重试" : result.getRet_msg());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "保存游记失败，请稍候重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right1) {
            // Taps made before a successful load are ignored without a message.
            if (loaded) {
                saveTravel();
            }
        }
    }
}
