package com.zenmemex.travel.android.vo;

import com.zenmemex.travel.android.vo.product.ProductSku;

import java.io.Serializable;

/**
 * A hotel room SKU row of the hotel SKU picker, with its selected state.
 */
public class HotelSkuItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private ProductSku productSku; // 房型规格
    private boolean select; // 是否选中

    public ProductSku getProductSku() {
        return productSku;
    }

    public void setProductSku(ProductSku productSku) {
        this.productSku = productSku;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
