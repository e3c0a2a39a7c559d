package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Answer of a successful member login: the session id and the member.
 */
public class LoginResp extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** session id */
    private String zenmemex_sessid;

    /** the member */
    private MemberInfoMode member;

    public String getZenmemex_sessid() {
        return zenmemex_sessid;
    }

    public MemberInfoMode getMember() {
        return member;
    }
}
