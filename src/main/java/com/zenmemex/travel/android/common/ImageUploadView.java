package com.zenmemex.travel.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ResourceResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 上传图片的格子: an empty slot shows "+"; tapping it picks a picture (the host activity gets
 * request 111 and hands the picture back through getCurrentView().setImage, then upload).
 * A slot that gets its picture adds a new empty slot after itself in the same row.
 * The uploaded slots and their resources are kept statically (getViewMap), so the form can send
 * the resource ids; reset() clears them for the next form.
 */
public class ImageUploadView extends FrameLayout {

    /** 选图片的请求码, answered in the host activity's onActivityResult */
    private static final int REQUEST_PICK = 111;

    // 已上传: 格子 -> 资源, in the order the pictures were added
    private static final Map<ImageUploadView, ResourceResult> viewMap = new LinkedHashMap<ImageUploadView, ResourceResult>();
    // 上传中的格子
    private static final Set<ImageUploadView> uploading = new LinkedHashSet<ImageUploadView>();
    // 最近一次点击选图的格子
    private static ImageUploadView currentView;
    // reset() 的次数, so an upload started before the last reset() is not kept
    private static int generation;

    private ImageView imageView;
    private TextView stateText;
    private boolean hasImage;
    private boolean isUploading;
    private boolean compressed;
    private File uploadFile;
    // 1: 上传压缩后的图片, 0: 上传原图
    private int uploadType = 1;

    public ImageUploadView(Context context) {
        this(context, null);
    }

    public ImageUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.parseColor("#EEEEEE"));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateText.setTextColor(Color.parseColor("#999999"));
        stateText.setTextSize(30);
        stateText.setText("+");
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
    }

    public static void reset() {
        viewMap.clear();
        uploading.clear();
        currentView = null;
        generation++;
    }

    public static Map<ImageUploadView, ResourceResult> getViewMap() {
        return viewMap;
    }

    public static Collection<ImageUploadView> getUploading() {
        return uploading;
    }

    public static ImageUploadView getCurrentView() {
        return currentView;
    }

    private void pickImage() {
        // 只有空格子选图; 已有图片的格子不响应
        if (hasImage || !(getContext() instanceof Activity)) {
            return;
        }
        currentView = this;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Shows the picture in this slot; the first picture of a slot adds the next empty slot.
     */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        stateText.setText("");
        if (!hasImage) {
            hasImage = true;
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                ImageUploadView next = new ImageUploadView(getContext());
                next.uploadType = uploadType;
                ViewGroup.LayoutParams params = getLayoutParams();
                parent.addView(next, parent.indexOfChild(this) + 1, params);
            }
        }
    }

    public int getUploadType() {
        return uploadType;
    }

    /**
     * true when the file to upload is a re-encoded copy; the copy is deleted after the upload.
     */
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isUploading() {
        return isUploading;
    }

    /**
     * Uploads the file (emall.upload.save). On success this slot and its resource go into
     * getViewMap(); on failure the slot is removed, so the form never sends a picture the server
     * does not have.
     *
     * @param typeId        资源类型
     * @param categoryId    资源分类
     * @param entityId      所属对象 id (0: 尚未创建)
     * @param file          the picture file
     * @param showDialog    show the loading dialog while uploading
     */
    public void upload(long typeId, long categoryId, long entityId, File file, boolean showDialog) {
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(getContext()));
        params.put("type_id", String.valueOf(typeId));
        params.put("category_id", String.valueOf(categoryId));
        params.put("entity_id", String.valueOf(entityId));
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            uploadFailed("图片不存在");
            return;
        }
        uploadFile = file;
        isUploading = true;
        uploading.add(this);
        stateText.setTextSize(12);
        stateText.setTextColor(Color.WHITE);
        stateText.setBackgroundColor(Color.parseColor("#66000000"));
        stateText.setText("上传中");

        final int uploadGeneration = generation;
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        ApiClient.post(getContext(), AppConfig.uploadSaveUrl, params, new JsonResponseHandler(activity, showDialog) {
            @Override
            public void onSuccess(String content) {
                RestResult<ResourceResult> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<ResourceResult>>() {
                        }.getType());
                if (result != null && result.isSucceed() && result.getData() != null) {
                    if (uploadGeneration == generation) {
                        viewMap.put(ImageUploadView.this, result.getData());
                    }
                    stateText.setBackgroundColor(Color.TRANSPARENT);
                    stateText.setText("");
                } else {
                    uploadFailed(result != null ? result.getRet_msg() : null);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                uploadFailed(null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isUploading = false;
                uploading.remove(ImageUploadView.this);
                if (compressed && uploadFile != null) {
                    uploadFile.delete();
                }
            }
        });
    }

    private void uploadFailed(String msg) {
        ToastUtils.showToast(getContext(), msg == null || msg.length() == 0 ? "图片上传失败" : msg);
        viewMap.remove(this);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
