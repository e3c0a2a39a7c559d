package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Price quote of an order (order price request): the prices, the cost breakdown and the
 * promotions that apply. The lists are never null when the answer leaves them out.
 */
public class OrderPriceResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal market_price; // 市场价
    private BigDecimal sale_price; // 销售单价
    private BigDecimal total_price; // 总价
    private BigDecimal pay_price; // 实付价格
    private List<OrderGetResult.CostDetail> details = new ArrayList<OrderGetResult.CostDetail>(); // 价格明细
    private List<Promotion> promotions = new ArrayList<Promotion>(); // 优惠列表

    public BigDecimal getMarket_price() {
        return market_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public BigDecimal getTotal_price() {
        return total_price;
    }

    public BigDecimal getPay_price() {
        return pay_price;
    }

    public List<OrderGetResult.CostDetail> getDetails() {
        return details;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * A promotion rule of the quote. Type 1 is the coupon rule (with its usable coupons), type 2
     * the coin rule; other types are plain promotions that count when they match.
     */
    public static class Promotion implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long id; // 规则id (rule_id)
        private int type; // 类型: 1 优惠券, 2 金币, 其他 优惠活动
        private boolean match; // 是否满足条件
        private int usable_coin; // 可用金币
        private int coin_limit; // 金币使用上限
        private List<Coupon> coupons = new ArrayList<Coupon>(); // 可用优惠券

        public Long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public boolean isMatch() {
            return match;
        }

        public int getUsable_coin() {
            return usable_coin;
        }

        public int getCoin_limit() {
            return coin_limit;
        }

        public List<Coupon> getCoupons() {
            return coupons;
        }
    }

    /**
     * A coupon of the member usable for the quoted order.
     */
    public static class Coupon implements Serializable {

        private static final long serialVersionUID = 1L;

        private long id; // 优惠券id
        private BigDecimal amount; // 面额

        public long getId() {
            return id;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }
}
