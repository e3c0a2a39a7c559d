package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Server settings sent in the sign-in answer (server_config); AppConfig takes its addresses from
 * it.
 */
public class ConfigVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** base address of the API */
    private String interface_base_url;

    /** base address of images */
    private String img_base_url;

    /** base address of the mobile web site */
    private String wap_base_url;

    /** domain suffix */
    private String domain;

    /** address of the update check */
    private String update_url;

    /** common problems page (telecom) */
    private String yzl_common_problems;

    /** common problems page (insurer) */
    private String picc_common_problems;

    /** common problems page (bank) */
    private String cgb_common_problems;

    /** common problems page (mobile) */
    private String cmcc_common_problems;

    /** common problems page (regional) */
    private String guilin_common_problems;

    /** common problems page (carrier) */
    private String unicom_common_problems;

    /** number SMS are sent to */
    private String sms_number;

    /** page of the VIP privileges */
    private String vip_prerogative_url_1;

    /** address of the partner app version check */
    private String check_partner_app_version;

    /** page of the club */
    private String club_url;

    /** page of the flash sale */
    private String flash_sale_url;

    /** id of the flash sale activity */
    private long panic_activity_id;

    /** id of the flash sale module */
    private long panic_module_id;

    public String getInterface_base_url() {
        return interface_base_url;
    }

    public String getImg_base_url() {
        return img_base_url;
    }

    public void setImg_base_url(String img_base_url) {
        this.img_base_url = img_base_url;
    }

    public String getWap_base_url() {
        return wap_base_url;
    }

    public String getDomain() {
        return domain;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getYzl_common_problems() {
        return yzl_common_problems;
    }

    public String getPicc_common_problems() {
        return picc_common_problems;
    }

    public String getCgb_common_problems() {
        return cgb_common_problems;
    }

    public String getCmcc_common_problems() {
        return cmcc_common_problems;
    }

    public String getGuilin_common_problems() {
        return guilin_common_problems;
    }

    public String getUnicom_common_problems() {
        return unicom_common_problems;
    }

    public String getSms_number() {
        return sms_number;
    }

    public String getVip_prerogative_url_1() {
        return vip_prerogative_url_1;
    }

    public String getCheck_partner_app_version() {
        return check_partner_app_version;
    }

    public String getClub_url() {
        return club_url;
    }

    public String getFlash_sale_url() {
        return flash_sale_url;
    }

    public long getPanic_activity_id() {
        return panic_activity_id;
    }

    public long getPanic_module_id() {
        return panic_module_id;
    }
}
