package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the login, registration and verification-code calls: the session id and, when the
 * mobile number belongs to several partners, the partners to choose from.
 */
public class LoginResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** session id */
    private String zenmemex_sessid;

    /** partners the member can log in with */
    private List<PartnerType> partners;

    public String getZenmemex_sessid() {
        return zenmemex_sessid;
    }

    public List<PartnerType> getPartners() {
        return partners;
    }

    /**
     * A partner (channel) a member can belong to.
     */
    public static class PartnerType implements Serializable {

        private static final long serialVersionUID = 1L;

        /** partner id */
        private long partner_id;

        /** partner name */
        private String partner_name;

        public long getPartner_id() {
            return partner_id;
        }

        public String getPartner_name() {
            return partner_name;
        }
    }
}
