/*
 * Shows an image captcha with an input field and fetches the image from AppConfig.captchaImageUrl
 * when created, unless ApplicationWeekend.isRequestBlocked is true for the context. Tapping the
 * image fetches it again. A successful response replaces the image and stores the sign value and
 * time. Callers read these with getSign_value and getTime, together with the typed text from
 * getCode, to submit the answer. On any failure the image shows a refresh drawable and a toast
 * explains the error.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ImageResult;

import cz.msebera.android.httpclient.Header;

/**
 * 描述     图文验证码自定义view
 */
public class CheckCodeView extends LinearLayout {
    private EditText codeInput;
    private ImageView codeImage;
    /**
     * Both stay null until the first successful fetch, and a failed fetch leaves the values from
     * an earlier success in place.
     */
    private String signValue;
    private Long timestamp;
    private View topLine, bottomLine;


    public Long getTime() {
        return timestamp;
    }

    public CheckCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CheckCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CheckCodeView(Context context) {
        super(context);
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // The layout is inflated without a parent and then added as the only child, so it gets
        // this LinearLayout's default layout params.
        View checkCodeView = LayoutInflater.from(getContext()).inflate(R.layout.view_image_code, null);
        codeInput = (EditText) checkCodeView.findViewById(R.id.et_check_code);
        codeImage = (ImageView) checkCodeView.findViewById(R.id.iv_code);
        topLine = checkCodeView.findViewById(R.id.top_line);
        bottomLine = checkCodeView.findViewById(R.id.bottom_line);
        ClickListener listener = new ClickListener();
        codeImage.setOnClickListener(listener);
        addView(checkCodeView);
        if (!ApplicationWeekend.isRequestBlocked(getContext())) {
            getValidateImageCode();
        }
    }

    /**
     * 获取图文验证码信息
     */
    public void getValidateImageCode() {
        // Sends the requested image width, height, background color and code length as request
        // parameters.
        Request_Params params = new Request_Params();
        params.put("width", "140");
        params.put("height", "50");
        params.put("bg_color", "50,60,70");
        params.put("length", "4");
        ApiClient.post( getContext(),  AppConfig.captchaImageUrl, params, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode,headers,responseString);
                RestResult<ImageResult> restResult = JsonHelper.fromJsonType(responseString, new TypeToken<RestResult<ImageResult>>() {
                }.getType());
                // An unparsable body, an unsuccessful result and missing data are all handled the
                // same way, with the server's ret_msg preferred for the toast.
                if (restResult == null || !restResult.isSucceed() || restResult.getData() == null) {
                    if (restResult != null && restResult.getRet_msg() != null) {
                        ToastUtils.showToast(getContext(), restResult.getRet_msg());
                    } else {
                        ToastUtils.showToast(getContext(), "获取图文验证码失败，点击重新获取");
                    }
                    codeImage.setImageResource(R.drawable.sx);
                    return;
                }
                // The image arrives as a base64 string and is decoded to a bitmap. The sign value
                // and time are stored only after the image is set.
                codeImage.setImageBitmap(CommonUtils.decodeBase64Bitmap(restResult.getData().getImage().toString()));
                signValue = restResult.getData().getSign_value();
                timestamp = restResult.getData().getTime();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                codeImage.setImageResource(R.drawable.sx);
                ToastUtils.showToast(getContext(), "网络异常，请检查网络连接");
            }


        });
    }

    public String getCode() {
        // Surrounding whitespace is trimmed, so an entry of only spaces returns an empty string.
        return codeInput.getText().toString().trim();
    }

    public String getSign_value() {
        return signValue;
    }


    /**
     * 设置底部分隔线左右的margin值
     *
     * @param margin (单位：dp)
     */
    public void setBottomLineMargin(int margin) {
        int marginSize = CommonUtils.dpToPx(getContext(), margin);
        // Replaces the line's params outright with full width and 0.5dp height, so any other
        // margins or sizes from XML are dropped.
        LinearLayout.LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(getContext(), 0.5f));
        lineParams.leftMargin = marginSize;
        lineParams.rightMargin = marginSize;
        bottomLine.setLayoutParams(lineParams);
    }

    /**
     * 设置验证码输入框左侧的margin值
     *
     * @param margin (单位：dp)
     */
    public void setCheckCodeLeftMargin(int margin) {
        int marginSize = CommonUtils.dpToPx(getContext(), margin);
        // The input's parent in view_image_code must be a RelativeLayout; otherwise this cast
        // throws ClassCastException.
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) codeInput.getLayoutParams();
        lineParams.leftMargin = marginSize;
        codeInput.setLayoutParams(lineParams);
    }

    public void clearCode() {
        codeInput.setText("");
    }


    class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the captcha image uses this listener, so a tap fetches a fresh image.
            switch (v.getId()) {
                case R.id.iv_code:
                    getValidateImageCode();
                    break;
            }
        }
    }
}
