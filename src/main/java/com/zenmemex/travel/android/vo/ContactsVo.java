package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A saved contact or traveller (常用联系人/旅客) of the member. Two contacts are equal when they have
 * the same non-null id, so list lookups find a contact again after it went through an Intent.
 */
public class ContactsVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 联系人id
    private String name; // 姓名
    private String mobile; // 手机号
    private String gender_label; // 性别, "男" or "女"
    private Integer id_card_type; // 证件类型, 1 = 身份证
    private String id_card_no; // 证件号码

    /**
     * For Gson.
     */
    public ContactsVo() {
    }

    public ContactsVo(Long id, String name, String mobile, String gender_label, Integer id_card_type, String id_card_no) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.gender_label = gender_label;
        this.id_card_type = id_card_type;
        this.id_card_no = id_card_no;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGender_label() {
        return gender_label;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactsVo)) {
            return false;
        }
        ContactsVo other = (ContactsVo) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
