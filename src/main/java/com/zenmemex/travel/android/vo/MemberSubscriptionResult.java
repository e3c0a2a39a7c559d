/*
 * Read-only holder of a followed column's id and name, filled from outside; it has no setters.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A column (主题) the member follows.
 */
public class MemberSubscriptionResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int, so a missing id reads 0, not null.
     */
    private int entity_id; // 栏目id
    private String entity_name; // 栏目名称

    public int getEntity_id() {
        return entity_id;
    }

    public String getEntity_name() {
        return entity_name;
    }
}
