package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Version of the app on the server (app_version in the sign-in answer).
 */
public class UpdateVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** id the download is registered under */
    private String register_id;

    /** address of the apk */
    private String download_url;

    /** version code of the newest app */
    private int version_code;

    /** lowest version code still supported, null when there is none */
    private Integer min_version_code;

    /** true when the update must be installed */
    private boolean force_update;

    /** text shown in the update dialog */
    private String content;

    public String getRegister_id() {
        return register_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getVersion_code() {
        return version_code;
    }

    public Integer getMin_version_code() {
        return min_version_code;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
