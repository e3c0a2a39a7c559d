package com.zenmemex.travel.android.utils;

import java.util.List;

/**
 * 分页结果: 服务端返回的一页数据(data 为 {page_no, page_size, total_count, result})。
 */
public class Page<T> {
    /** 当前页码, 从 1 开始 */
    private int page_no = 1;
    /** 每页条数 */
    private int page_size;
    /** 总条数 */
    private long total_count;
    /** 本页数据 */
    private List<T> result;

    public List<T> getResult() {
        return result;
    }

    /**
     * 是否还有下一页: 已取到的条数少于总条数。
     */
    public boolean isHasNext() {
        return page_size > 0 && (long) page_no * page_size < total_count;
    }

    /**
     * 第一页总要显示; 之后的页只有还有下一页时才算有新数据。
     */
    public boolean isHasNext(boolean firstPage) {
        return firstPage || isHasNext();
    }

    /**
     * 下一页页码; 没有下一页时仍是当前页。
     */
    public int getNextPage() {
        return isHasNext() ? page_no + 1 : page_no;
    }
}
