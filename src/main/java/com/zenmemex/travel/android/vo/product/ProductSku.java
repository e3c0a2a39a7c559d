package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.ProductActivity;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A sku (a sellable variant) of a product, as the server sends it: what it includes, how it is
 * sold and booked, and what can be added to an order of it.
 */
public class ProductSku extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** sku id */
    private long id;

    /** id of the product the sku belongs to */
    private Long product_id;

    /** name of that product */
    private String product_name;

    /** sku name */
    private String sku_name;

    /** description, HTML */
    private String sku_desc;

    /** product type of the sku, e.g. ticket, hotel, set, package, tour, card */
    private String base_type;

    /** logo image */
    private String logo_rsurl;

    /** address (of the hotel) */
    private String address;

    /** sale price */
    private BigDecimal sale_price;

    /** true when the sku can be sold */
    private boolean salable;

    /** first date the sku can be sold for */
    private Date first_salable_date;

    /** start of the sale */
    private Date sale_start_time;

    /** end of the sale */
    private Date sale_end_time;

    /** first day a reservation can be made for */
    private Date reserve_start_date;

    /** last day a reservation can be made for */
    private Date reserve_end_date;

    /** 1 when the sku is sold ahead and reserved later (presale) */
    private int is_need_reserve;

    /** 1 when the tickets must be claimed ahead */
    private Integer is_need_claim;

    /** what the reservation is for: 0 the sku's own details, 1 one of the target skus */
    private int reserve_target_type;

    /** skus a reservation can be made for */
    private List<ProductSku> target_skus;

    /** how to reserve */
    private String reserve_explain;

    /** days ahead the tickets must be claimed */
    private Integer ahead_days_claim;

    /** days ahead for claims done T+N */
    private Integer ahead_days_claim_done;

    /** time limit for claims done T+N */
    private Integer ahead_times_claim_done;

    /** smallest count that can be ordered */
    private Integer min_order_count;

    /** adults one unit is for */
    private int usable_adult_count;

    /** children one unit is for */
    private int usable_child_count;

    /** id of the sku group the sku is shown in */
    private Integer group_id;

    /** name of that group */
    private String group_name;

    /** city of departure of a tour */
    private String depart_city;

    /** frequently asked questions, HTML */
    private String faq;

    /** products the sku includes */
    private List<SkuDetail> details;

    /** virtual items the sku includes */
    private List<SkuVirtual> virtuals;

    /** departures of a tour */
    private List<ProductDepart> departs;

    /** add items that can be bought with the sku */
    private List<AddItem> additems;

    /** insurances that can be bought with the sku */
    private List<Insurance> insurances;

    /** messages the buyer fills in when ordering */
    private List<ProductMessage> messages;

    /** activities (promotions) the sku takes part in */
    private List<ProductActivity> activitys;

    /** itineraries of a travel sku */
    private List<TravelItinerary> travel_itinerarys;

    /** true while the sku is the selected one in a list; only kept locally */
    private boolean select;

    public long getId() {
        return id;
    }

    public Long getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getSku_name() {
        return sku_name;
    }

    public String getSku_desc() {
        return sku_desc;
    }

    public String getBase_type() {
        return base_type;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getAddress() {
        return address;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public boolean isSalable() {
        return salable;
    }

    public void setSalable(boolean salable) {
        this.salable = salable;
    }

    public Date getFirst_salable_date() {
        return first_salable_date;
    }

    public Date getSale_start_time() {
        return sale_start_time;
    }

    public Date getSale_end_time() {
        return sale_end_time;
    }

    public Date getReserve_start_date() {
        return reserve_start_date;
    }

    public Date getReserve_end_date() {
        return reserve_end_date;
    }

    public int getIs_need_reserve() {
        return is_need_reserve;
    }

    public Integer getIs_need_claim() {
        return is_need_claim;
    }

    public int getReserve_target_type() {
        return reserve_target_type;
    }

    public List<ProductSku> getTarget_skus() {
        return target_skus;
    }

    public String getReserve_explain() {
        return reserve_explain;
    }

    public Integer getAhead_days_claim() {
        return ahead_days_claim;
    }

    public Integer getAhead_days_claim_done() {
        return ahead_days_claim_done;
    }

    public Integer getAhead_times_claim_done() {
        return ahead_times_claim_done;
    }

    public Integer getMin_order_count() {
        return min_order_count;
    }

    public int getUsable_adult_count() {
        return usable_adult_count;
    }

    public int getUsable_child_count() {
        return usable_child_count;
    }

    /** The group key ProductGetResult.getSkuByGroup sorts the sku under. */
    Integer getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getDepart_city() {
        return depart_city;
    }

    public String getFaq() {
        return faq;
    }

    public List<SkuDetail> getDetails() {
        return details;
    }

    public List<SkuVirtual> getVirtuals() {
        return virtuals;
    }

    public List<ProductDepart> getDeparts() {
        return departs;
    }

    public List<AddItem> getAdditems() {
        return additems;
    }

    public List<Insurance> getInsurances() {
        return insurances;
    }

    public List<ProductMessage> getMessages() {
        return messages;
    }

    public List<ProductActivity> getActivitys() {
        return activitys;
    }

    public List<TravelItinerary> getTravel_itinerarys() {
        return travel_itinerarys;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * A message (a form field) the buyer fills in when ordering the sku.
     */
    public static class ProductMessage implements Serializable {

        private static final long serialVersionUID = 1L;

        /** field title, also the key of the answer */
        private String title;

        /** kind of field: text, number, textarea, select or datetime */
        private String input_type;

        /** comma separated options of a select field */
        private String input_options;

        /** 1 when the field must be filled in */
        private int is_required;

        public String getTitle() {
            return title;
        }

        public String getInput_type() {
            return input_type;
        }

        public String getInput_options() {
            return input_options;
        }

        public int getIs_required() {
            return is_required;
        }
    }
}
