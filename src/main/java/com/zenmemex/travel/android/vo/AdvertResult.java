package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * An advert (banner, tile or carousel image), as the server sends it.
 */
public class AdvertResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** title text */
    private String content;

    /** description text */
    private String describe;

    /** image */
    private String file_rsurl;

    /** link the advert opens */
    private String click_url;

    public String getContent() {
        return content;
    }

    public String getDescribe() {
        return describe;
    }

    public String getFile_rsurl() {
        return file_rsurl;
    }

    public String getClick_url() {
        return click_url;
    }
}
