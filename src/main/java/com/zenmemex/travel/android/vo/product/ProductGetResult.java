package com.zenmemex.travel.android.vo.product;

import android.util.SparseArray;

import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A product's detail, as the product detail call answers it, with its skus.
 */
public class ProductGetResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** product id */
    private Long id;

    /** product number */
    private String product_no;

    /** product name */
    private String product_name;

    /** product type, e.g. ticket, hotel, package, tour, card, coupon */
    private String base_type;

    /** banner image */
    private String banner_rsurl;

    /** logo image */
    private String logo_rsurl;

    /** comma separated tags */
    private String tags;

    /** sale price */
    private BigDecimal sale_price;

    /** features, HTML */
    private String product_feature;

    /** description, HTML */
    private String product_desc;

    /** what the price includes, HTML */
    private String cost_explain;

    /** what to know before buying, HTML */
    private String buy_know;

    /** warm prompt, HTML */
    private String warm_prompt;

    /** merchant id */
    private Long merchant_id;

    /** merchant address */
    private String merchant_address;

    /** merchant phone number */
    private String merchant_mobile;

    /** latitude of the merchant, a decimal number as text */
    private String latitude;

    /** longitude of the merchant, a decimal number as text */
    private String longitude;

    /** coins a member can use on it */
    private int mem_coin_limit;

    /** coins a VIP can use on it */
    private int vip_coin_limit;

    /** sales occasion id, 0 when none */
    private int sales_occasion_id;

    /** 1 when the member has favoured the product */
    private int is_favored;

    /** number of favourites */
    private int favor_count;

    /** the skus */
    private List<ProductSku> skus;

    /** departures of a tour */
    private List<ProductDepart> departs;

    public Long getId() {
        return id;
    }

    public String getProduct_no() {
        return product_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getBase_type() {
        return base_type;
    }

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getTags() {
        return tags;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public String getProduct_feature() {
        return product_feature;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public String getCost_explain() {
        return cost_explain;
    }

    public String getBuy_know() {
        return buy_know;
    }

    public String getWarm_prompt() {
        return warm_prompt;
    }

    public Long getMerchant_id() {
        return merchant_id;
    }

    public String getMerchant_address() {
        return merchant_address;
    }

    public String getMerchant_mobile() {
        return merchant_mobile;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getMem_coin_limit() {
        return mem_coin_limit;
    }

    public int getVip_coin_limit() {
        return vip_coin_limit;
    }

    public int getSales_occasion_id() {
        return sales_occasion_id;
    }

    public int getIs_favored() {
        return is_favored;
    }

    public void setIs_favored(int is_favored) {
        this.is_favored = is_favored;
    }

    public int getFavor_count() {
        return favor_count;
    }

    public void setFavor_count(int favor_count) {
        this.favor_count = favor_count;
    }

    public List<ProductSku> getSkus() {
        return skus;
    }

    public List<ProductDepart> getDeparts() {
        return departs;
    }

    /**
     * The skus grouped by their group id (a sku without one goes to group 0), groups in
     * ascending id order and the skus of a group in list order. Each call builds a new array;
     * it is empty when there are no skus.
     */
    public SparseArray<List<ProductSku>> getSkuByGroup() {
        SparseArray<List<ProductSku>> groups = new SparseArray<List<ProductSku>>();
        if (skus == null) {
            return groups;
        }
        for (ProductSku sku : skus) {
            if (sku == null) {
                continue;
            }
            int key = sku.getGroup_id() == null ? 0 : sku.getGroup_id();
            List<ProductSku> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<ProductSku>();
                groups.put(key, group);
            }
            group.add(sku);
        }
        return groups;
    }
}
