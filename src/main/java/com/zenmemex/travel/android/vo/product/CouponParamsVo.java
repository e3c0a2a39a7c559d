package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.CircusDataResult;
import com.zenmemex.travel.android.vo.OrderPriceResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * What the coupon picker needs to price an order: the sku, the promotions and the order's
 * selections.
 */
public class CouponParamsVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** id of the sku */
    private Long skuId;

    /** product type of the sku */
    private String baseType;

    /** the promotions of the current price */
    private List<OrderPriceResult.Promotion> promotions;

    /** the coin promotion, when coins are used */
    private OrderPriceResult.Promotion coin;

    /** the chosen coupon promotion */
    private OrderPriceResult.Promotion coupon;

    /** number ordered */
    private String order_count;

    /** number of adults */
    private String adult_count;

    /** number of children */
    private String child_count;

    /** date of the tour, yyyy-MM-dd */
    private String tour_date;

    /** check-in date of a hotel, yyyy-MM-dd */
    private String checkin_time;

    /** check-out date of a hotel, yyyy-MM-dd */
    private String checkout_time;

    /** count of each chosen add item, by item id */
    private Map<Integer, Integer> items;

    /** the chosen departure */
    private ProductDepart depart;

    /** the chosen show session */
    private CircusDataResult circus;

    /** the chosen show session of each sku detail, by detail id */
    private Map<Long, CircusDataResult> circusMap;

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public void setPromotions(List<OrderPriceResult.Promotion> promotions) {
        this.promotions = promotions;
    }

    public void setCoin(OrderPriceResult.Promotion coin) {
        this.coin = coin;
    }

    public void setCoupon(OrderPriceResult.Promotion coupon) {
        this.coupon = coupon;
    }

    public void setOrder_count(String order_count) {
        this.order_count = order_count;
    }

    public void setAdult_count(String adult_count) {
        this.adult_count = adult_count;
    }

    public void setChild_count(String child_count) {
        this.child_count = child_count;
    }

    public void setTour_date(String tour_date) {
        this.tour_date = tour_date;
    }

    public void setCheckin_time(String checkin_time) {
        this.checkin_time = checkin_time;
    }

    public void setCheckout_time(String checkout_time) {
        this.checkout_time = checkout_time;
    }

    public void setItems(Map<Integer, Integer> items) {
        this.items = items;
    }

    public void setDepart(ProductDepart depart) {
        this.depart = depart;
    }

    public void setCircus(CircusDataResult circus) {
        this.circus = circus;
    }

    public void setCircusMap(Map<Long, CircusDataResult> circusMap) {
        this.circusMap = circusMap;
    }
}
