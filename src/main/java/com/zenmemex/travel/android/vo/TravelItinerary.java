/*
 * Holds one itinerary as a tree: the itinerary keeps a list of days, each day a list of places,
 * and each place at most one chosen SKU, beside a separate list of highlights. Server data fills
 * most fields, while each place also carries client-side fields for its time slot, edit button and
 * distance from the previous place, which are changed through setters. Getters hand back the
 * stored lists, arrays and Dates themselves, not copies, so a caller's edits change the itinerary
 * in place. The travels and items lists start empty; points and Sku.details have no initial value
 * and may be null.
 */
package com.zenmemex.travel.android.vo;

import com.zenmemex.travel.android.vo.product.SkuDetail;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * An itinerary (行程): its days (Travel), each with its places (Item), and the highlights (Point).
 */
public class TravelItinerary extends BaseVo implements Serializable {

    /**
     * A fixed stream version; changing it makes itineraries serialized earlier with Java
     * serialization fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long travel_id; // 行程id
    private String title; // 行程标题
    /**
     * Starts empty, so looping over an itinerary with no days runs zero times; there is no setter,
     * so any change to the days goes through the returned list.
     */
    private List<Travel> travels = new ArrayList<Travel>(); // 每天的行程
    private String point_intro; // 亮点简介
    private String point_desc; // 亮点详情
    /**
     * Unlike travels it has no initial list, so check it for null before looping.
     */
    private List<Point> points; // 亮点

    public long getTravel_id() {
        return travel_id;
    }

    public String getTitle() {
        return title;
    }

    public List<Travel> getTravels() {
        return travels;
    }

    public String getPoint_intro() {
        return point_intro;
    }

    public String getPoint_desc() {
        return point_desc;
    }

    public List<Point> getPoints() {
        return points;
    }

    /**
     * One day of the itinerary.
     */
    public static class Travel implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Counts from 1 while TimerVo.day counts from 0, so the second day is cur_day 2 but day 1;
         * boxed, so a missing value is null and unboxing it throws.
         */
        private Integer cur_day; // 第几天, 1-based
        private String address; // 当天所在城市
        /**
         * Starts empty, but setItems can replace it with any list, null included, so code after a
         * setItems call cannot assume it is non-null.
         */
        private List<Item> items = new ArrayList<Item>(); // 当天的地点

        public Integer getCur_day() {
            return cur_day;
        }

        public String getAddress() {
            return address;
        }

        public List<Item> getItems() {
            return items;
        }

        /**
         * Stores the given list itself, so later edits to that list show up in this day.
         */
        public void setItems(List<Item> items) {
            this.items = items;
        }
    }

    /**
     * A place of a day (景点, 美食, 酒店...), with the SKU bought for it. The fields after sku are
     * kept on the client for the itinerary screens.
     */
    public static class Item implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long id; // 地点id
        private String title; // 名称
        private String theme; // 类型: "ticket", "hotel", "food"...
        /**
         * Paired with timer_index, where 上午 goes with 1 and 晚上 with 5; setTimer leaves the index
         * unchanged, so the two can drift apart unless both are set.
         */
        private String timer; // 时段: "上午", "中午", "下午", "傍晚", "晚上"
        private String banner_rsurl; // 图片
        private String remark; // 简介
        private String content; // 详情(html)
        private String latitude; // 纬度
        private String longitude; // 经度
        private String merchant_city; // 所在城市
        /**
         * Boxed, so null is a third state beside true and false, and unboxing it without a check
         * throws NullPointerException.
         */
        private Boolean bool1; // 是否收费
        private String stra; // 游玩时长
        private String stra2; // 开放时间
        private String stra3; // 景区等级
        /**
         * setNearbyPoi stores the array as given, without copying it or checking its length.
         */
        private String[] nearbyPoi; // 周边好玩的, up to four names
        /**
         * Check for null before reading any SKU field.
         */
        private Sku sku; // 购买的规格, null when none
        /**
         * An int, so an item never given a slot reads 0, outside the 1-to-5 range.
         */
        private int timer_index; // 时段序号, 1 (上午) to 5 (晚上)
        private boolean showFunc; // 是否显示编辑按钮
        /**
         * This and the three fields after it are not computed in this class; their values come
         * only through the setters.
         */
        private String aboveLat; // 上一地点纬度
        private String aboveLng; // 上一地点经度
        private String distanceToAbove; // 与上一地点的距离
        private String durationToAbove; // 与上一地点的驾车时间
        /**
         * Display text, not a number, so sorting or comparing places by it needs parsing first.
         */
        private String distance; // 离出发地的距离, e.g. "离北京1.5km"

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTheme() {
            return theme;
        }

        public String getTimer() {
            return timer;
        }

        public void setTimer(String timer) {
            this.timer = timer;
        }

        public String getBanner_rsurl() {
            return banner_rsurl;
        }

        public String getRemark() {
            return remark;
        }

        public String getContent() {
            return content;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getMerchant_city() {
            return merchant_city;
        }

        public Boolean getBool1() {
            return bool1;
        }

        public String getStra() {
            return stra;
        }

        public String getStra2() {
            return stra2;
        }

        public String getStra3() {
            return stra3;
        }

        public String[] getNearbyPoi() {
            return nearbyPoi;
        }

        public void setNearbyPoi(String[] nearbyPoi) {
            this.nearbyPoi = nearbyPoi;
        }

        public Sku getSku() {
            return sku;
        }

        public int getTimer_index() {
            return timer_index;
        }

        public void setTimer_index(int timer_index) {
            this.timer_index = timer_index;
        }

        public boolean isShowFunc() {
            return showFunc;
        }

        public void setShowFunc(boolean showFunc) {
            this.showFunc = showFunc;
        }

        public String getAboveLat() {
            return aboveLat;
        }

        public void setAboveLat(String aboveLat) {
            this.aboveLat = aboveLat;
        }

        public String getAboveLng() {
            return aboveLng;
        }

        public void setAboveLng(String aboveLng) {
            this.aboveLng = aboveLng;
        }

        public String getDistanceToAbove() {
            return distanceToAbove;
        }

        public void setDistanceToAbove(String distanceToAbove) {
            this.distanceToAbove = distanceToAbove;
        }

        public String getDurationToAbove() {
            return durationToAbove;
        }

        public void setDurationToAbove(String durationToAbove) {
            this.durationToAbove = durationToAbove;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }
    }

    /**
     * The SKU chosen for an itinerary item.
     */
    public static class Sku implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long id; // 规格id
        private Long product_id; // 产品id
        private String product_name; // 产品名称
        private String base_type; // 产品类型, e.g. "hotel"
        private String logo_rsurl; // 规格logo
        private String address; // 地址
        /**
         * BigDecimal keeps the decimal price exact, unlike the double totals in
         * TradePriceResult.PricesBean.
         */
        private BigDecimal sale_price; // 销售价
        /**
         * Boxed, so null means the saleability was not given, distinct from false.
         */
        private Boolean salable; // 是否可售
        /**
         * Date is mutable and the getter returns the stored object, so changing it through a
         * caller changes this SKU.
         */
        private Date first_salable_date; // 最早可售日期
        /**
         * Boxed; a missing minimum is null, so unboxing to int needs a null check first.
         */
        private Integer min_order_count; // 最少购买数量
        private List<SkuDetail> details; // 规格明细

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getProduct_id() {
            return product_id;
        }

        public void setProduct_id(Long product_id) {
            this.product_id = product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getBase_type() {
            return base_type;
        }

        public void setBase_type(String base_type) {
            this.base_type = base_type;
        }

        public String getLogo_rsurl() {
            return logo_rsurl;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public BigDecimal getSale_price() {
            return sale_price;
        }

        public void setSale_price(BigDecimal sale_price) {
            this.sale_price = sale_price;
        }

        public Boolean getSalable() {
            return salable;
        }

        public void setSalable(Boolean salable) {
            this.salable = salable;
        }

        public Date getFirst_salable_date() {
            return first_salable_date;
        }

        public void setFirst_salable_date(Date first_salable_date) {
            this.first_salable_date = first_salable_date;
        }

        public Integer getMin_order_count() {
            return min_order_count;
        }

        public void setMin_order_count(Integer min_order_count) {
            this.min_order_count = min_order_count;
        }

        public List<SkuDetail> getDetails() {
            return details;
        }

        /**
         * Stores the list as given, null included, with no copy.
         */
        public void setDetails(List<SkuDetail> details) {
            this.details = details;
        }
    }

    /**
     * A highlight (亮点) of the itinerary.
     */
    public static class Point implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A highlight holds only a title and an image, with no link to any day or place of the
         * itinerary.
         */
        private String title; // 标题
        private String banner_rsurl; // 图片

        public String getTitle() {
            return title;
        }

        public String getBanner_rsurl() {
            return banner_rsurl;
        }
    }
}
