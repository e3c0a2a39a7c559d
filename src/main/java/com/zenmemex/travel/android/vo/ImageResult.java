package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A picture check code (图文验证码): the Base64 image and the values sent back with the answer.
 */
public class ImageResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String image; // 验证码图片, Base64
    private String sign_value; // 签名
    private Long time; // 时间戳

    public String getImage() {
        return image;
    }

    public String getSign_value() {
        return sign_value;
    }

    public Long getTime() {
        return time;
    }
}
