package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the sign-in call: data versions, server settings, URL mapping rules, the member and the
 * app version.
 */
public class SigninVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** versions and badges of the server data */
    private List<DataVersionVo> data_versions;

    /** server settings */
    private ConfigVo server_config;

    /** URL mapping rules */
    private List<UrlMappingVo> mapping_rules;

    /** the signed-in member, null when nobody is signed in */
    private MemberInfoMode user_detail;

    /** version of the app on the server */
    private UpdateVo app_version;

    public List<DataVersionVo> getData_versions() {
        return data_versions;
    }

    public ConfigVo getServer_config() {
        return server_config;
    }

    public List<UrlMappingVo> getMapping_rules() {
        return mapping_rules;
    }

    public MemberInfoMode getUser_detail() {
        return user_detail;
    }

    public UpdateVo getApp_version() {
        return app_version;
    }
}
