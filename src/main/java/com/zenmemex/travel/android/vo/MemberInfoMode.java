package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in member, as the server sends it (user_detail, member). One row is kept in the
 * database, keyed by the member id.
 */
@DatabaseTable(tableName = "member_info")
public class MemberInfoMode extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** member id, the primary key */
    @DatabaseField(id = true)
    private Integer id;

    /** member name */
    @DatabaseField
    private String name;

    /** mobile number */
    @DatabaseField
    private String mobile;

    /** member type: "1" card member, "2" VIP */
    @DatabaseField
    private String user_type;

    /** member uid */
    @DatabaseField
    private String zenmemex_uid;

    /** member user id */
    @DatabaseField
    private String zenmemex_user_id;

    /** avatar image */
    @DatabaseField
    private String avatar_rsurl;

    /** city */
    @DatabaseField
    private String city;

    /** 1 when the real name is certified */
    @DatabaseField
    private Integer is_certified;

    /** state of the real-name check: 0 under review, -50 refused */
    @DatabaseField
    private Integer real_state;

    /** partner the member belongs to */
    @DatabaseField
    private Long partner_id;

    /** name of that partner */
    @DatabaseField
    private String partner_name;

    /** the member's subscriptions; not stored */
    private List<MemberSubscriptionResult> subscriptions;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getZenmemex_uid() {
        return zenmemex_uid;
    }

    public String getZenmemex_user_id() {
        return zenmemex_user_id;
    }

    public String getAvatar_rsurl() {
        return avatar_rsurl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getIs_certified() {
        return is_certified;
    }

    public Integer getReal_state() {
        return real_state;
    }

    public Long getPartner_id() {
        return partner_id;
    }

    public String getPartner_name() {
        return partner_name;
    }

    public List<MemberSubscriptionResult> getSubscriptions() {
        return subscriptions;
    }
}
