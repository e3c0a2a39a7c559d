package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * An uploaded resource (e.g. a comment image).
 */
public class ResourceResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 资源id

    public Long getId() {
        return id;
    }
}
