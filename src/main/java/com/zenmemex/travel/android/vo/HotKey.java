package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Hot search words of the search screen.
 */
public class HotKey extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> host_words; // 热门搜索词

    public List<String> getHost_words() {
        return host_words;
    }
}
