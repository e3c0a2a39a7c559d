package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of the value objects. Rows cached in the database carry the id of the member that was
 * signed in when they were made (column "uId"), so that queries can keep one member's rows apart.
 */
public class BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** id of the signed-in member, null when nobody is signed in */
    private static String currentUId;

    @DatabaseField
    private String uId = currentUId;

    public static String getuId() {
        return currentUId;
    }

    public static void setuId(String uId) {
        currentUId = uId;
    }
}
