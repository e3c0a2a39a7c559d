package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Price quote of a shopping cart (trade price request): the total, the price of each SKU and the
 * promotions. The lists are never null when the answer leaves them out.
 */
public class TradePriceResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal total_price; // 总价
    private List<PricesBean> prices = new ArrayList<PricesBean>(); // 各规格价格
    private List<Promotion> promotions = new ArrayList<Promotion>(); // 优惠列表

    public BigDecimal getTotal_price() {
        return total_price;
    }

    public List<PricesBean> getPrices() {
        return prices;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * The price of one SKU of the cart.
     */
    public static class PricesBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String sku_id; // 规格id
        private double total_price; // 该规格总价

        public String getSku_id() {
            return sku_id;
        }

        public double getTotal_price() {
            return total_price;
        }
    }

    /**
     * A promotion rule of the quote; types 1 (coupon) and 2 (coin) are not sent with the trade.
     */
    public static class Promotion implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long id; // 规则id (rule_id)
        private int type; // 类型: 1 优惠券, 2 金币, 其他 优惠活动
        private boolean match; // 是否满足条件

        public Long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public boolean isMatch() {
            return match;
        }
    }
}
