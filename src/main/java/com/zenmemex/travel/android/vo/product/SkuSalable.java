package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Whether a sku can be sold, and its first salable price.
 */
public class SkuSalable extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** id of the sku */
    private long sku_id;

    /** true when the sku can be sold */
    private boolean salable;

    /** price on the first salable date */
    private BigDecimal first_salable_price;

    public long getSku_id() {
        return sku_id;
    }

    public boolean isSalable() {
        return salable;
    }

    public BigDecimal getFirst_salable_price() {
        return first_salable_price;
    }
}
