/*
 * Lets the user write a comment, optionally with images, on the entity given by the entity_id and
 * entity_type_id extras, and posts it to the comment endpoint. Picked images come back through
 * onActivityResult under request code 111. There the image is decoded at reduced size and passed
 * to the current ImageUploadView to upload. ImageUploadView keeps static shared state, so it is
 * reset both on create and on destroy. The top bar's right button submits only when no upload is
 * running. On success the comment list is flagged for refresh and the screen finishes with
 * RESULT_OK.
 */
package com.zenmemex.travel.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CommentResult;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;

import rx.functions.Action1;

public class CommentAddActivity extends DetailActivity {

    private ClickListener clickListener;
    private long entityId;
    private long entityTypeId;
    private String uploadDir;
    private HorizontalScrollView hsvUpload;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_add);

        clickListener = new ClickListener();
        // Missing extras default to 0, which is sent to the server unchanged.
        entityId = getIntent().getLongExtra("entity_id", 0);
        entityTypeId = getIntent().getLongExtra("entity_type_id", 0);
        ImageUploadView.reset();
        // 上传图片缓存路径
        uploadDir = (String) PreferenceUtils.getPreference(context, AppConfig.imgCacheDirName);

        initViews();
        // Asked on every creation. If the user denies it, a dialog appears, and both answers
        // finish this screen; confirming first opens the app's system settings.
        RxPermissions.getInstance(this).request(new String[]{Manifest.permission.CAMERA}).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                onPermissionResult(aBoolean);
            }

            public void onPermissionResult(Boolean granted) {
                if (!granted) {
                    String msg = "在设置-应用-" + getResources().getString(R.string.app_name) + "中开启相机权限，以正常使用" + getResources().getString(R.string.app_name) + "功能";
                    DialogHelper.showPermissionRequestDialog(CommentAddActivity.this, msg, new DialogHelper.PermissionCallback() {
                        @Override
                        public void onResult(boolean confirmed) {
                            if (confirmed) {
                                CommonUtils.openAppSettings(CommentAddActivity.this);
                                finish();
                            } else {
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("评论");
        // Turns the top right button into the publish button, with green text and this screen's
        // click handler.
        setRight1Button(true);
        setRight1Button("发布");
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);
        etContent = (EditText) findViewById(R.id.et_content);
        hsvUpload = (HorizontalScrollView) findViewById(R.id.hsv_upload);
        hsvUpload.setPadding(CommonUtils.dpToPx(this, 10.0F), 0, CommonUtils.dpToPx(this, 10.0F), 0);
    }

    private void submitComment() {
        String conent = etContent.getText().toString();

        // Empty text is rejected before any request is built or upload is checked.
        if (TextUtils.isEmpty(conent)) {
            ToastUtils.showToast(context, "请输入评论内容");
            return;
        }

        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("entity_type_id", String.valueOf(entityTypeId));
        params.put("entity_id", Long.toString(entityId));
        params.put("content", conent);

        // Checks again for running uploads, since this method can be reached while the upload set
        // in the click handler is empty but a view still reports uploading.
        for (Iterator<ImageUploadView> iterator = ImageUploadView.getViewMap().keySet().iterator(); iterator.hasNext(); ) {
            ImageUploadView view = iterator.next();
            if (view.isUploading()) {
                ToastUtils.showToast(context, "图片正在上传，请稍候");
                return;
            }
        }

        // Each finished image's id is sent as an indexed field in the map's key order. For
        // example, two views give image_ids[0] and image_ids[1].
        int j = 0;
        for (Iterator<ImageUploadView> iterator = ImageUploadView.getViewMap().keySet().iterator(); iterator.hasNext(); j++) {
            ImageUploadView view = iterator.next();
            params.put("image_ids[" + j + "]", ImageUploadView.getViewMap().get(view).getId());
        }

        ApiClient.post(this, AppConfig.commentAddUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                RestResult<CommentResult> restResult = JsonHelper.fromJsonType(responseString, new TypeToken<RestResult<CommentResult>>() {
                }.getType());
                // On a server-side failure the server's message is shown and the screen stays
                // open, so the user can retry.
                if (restResult.isFailed()) {
                    ToastUtils.showToast(CommentAddActivity.this.context, restResult.getRet_msg());
                } else {
                    // The flag is set before finishing so the comment list reloads when it is
                    // shown again.
                    CommentListActivity.needRefresh = true;
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(CommentAddActivity.this.context, "发表评论失败，请稍候重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111
                && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            Bitmap bitmap = null;
            try {
                // Decodes to about a third of the screen in each dimension to limit memory use.
                bitmap = CommonUtils.decodeBitmapFromUri(context, selectedImageUri, CommonUtils.screenWidth / 3, CommonUtils.screenHeight / 3);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                ImageUploadView view = ImageUploadView.getCurrentView();
                view.setImage(bitmap);
                // Posted so the scroll runs after layout has measured the new image; the view then
                // scrolls to its right end.
                hsvUpload.post(new Runnable() {
                    @Override
                    public void run() {
                        hsvUpload.fullScroll(View.FOCUS_RIGHT);
                    }
                });

                String fileName = CommonUtils.getFilePath(context, selectedImageUri);

                // Type 1 re-encodes the bitmap and saves it in uploadDir under the source file's
                // name. For example, "/storage/a/photo.jpg" becomes "photo.jpg", while a path with
                // no slash or only a leading slash becomes "upload.jpg".
                if (view.getUploadType() == 1) {
                    int pos = fileName.lastIndexOf("/");
                    String newSuffix;
                    if (pos > 0) {
                        newSuffix = fileName.substring(pos + 1);
                    } else {
                        newSuffix = "upload.jpg";
                    }
                    InputStream is = CommonUtils.bitmapToStream(bitmap);
                    File file = CommonUtils.saveStreamToFile(uploadDir, newSuffix, is);

                    view.setCompressed(true);
                    view.upload(1L, 2L, 0L, file, false);
                } else if (view.getUploadType() == 0) {
                    // Type 0 uploads the original file without compression. Any other type uploads
                    // nothing.
                    File file = new File(fileName);
                    view.setCompressed(false);
                    view.upload(1L, 2L, 0L, file, false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared after the screen is torn down so the next screen that uses ImageUploadView
        // starts empty.
        ImageUploadView.reset();
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_right1) {
                // Blocks publishing while any image is still uploading; submitComment repeats this
                // check per view.
                if (ImageUploadView.getUploading().size() > 0) {
                    ToastUtils.showToast(context, "图片正在上传，请稍等");
                } else {
                    submitComment();
                }
            }
        }
    }
}
