/*
 * Wraps the products found on one page of a search.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a product search.
 */
public class SearchResultVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so a page with no products returns an empty list rather than null
     * unless the field is overwritten.
     */
    private List<ProductsResult> products = new ArrayList<ProductsResult>(); // 搜索到的产品

    public List<ProductsResult> getProducts() {
        return products;
    }
}
