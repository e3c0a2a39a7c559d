package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product of a product list, as the server sends it. ProductsDao caches the rows keyed by the
 * product id (column "id").
 */
@DatabaseTable(tableName = "products_result")
public class ProductsResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** product id from the server, the primary key */
    @DatabaseField(id = true)
    private Long id;

    /** product id, as the older list answers name it */
    @DatabaseField
    private Long product_id;

    /** product type, e.g. ticket, hotel, package, tour, card; "advert" for an advert row */
    @DatabaseField
    private String base_type;

    /** product number */
    @DatabaseField
    private String product_no;

    /** product name */
    @DatabaseField
    private String product_name;

    /** banner image */
    @DatabaseField
    private String banner_rsurl;

    /** comma separated tags */
    @DatabaseField
    private String tags;

    /** market price */
    @DatabaseField
    private BigDecimal market_price;

    /** sale price */
    @DatabaseField
    private BigDecimal sale_price;

    /** number sold */
    @DatabaseField
    private int sale_count;

    /** number of favourites */
    @DatabaseField
    private int favor_count;

    /** number of favourites, as the older list answers name it */
    @DatabaseField
    private int favorites;

    /** 1 when the member has favoured the product */
    @DatabaseField
    private int is_favored;

    /** merchant name */
    @DatabaseField
    private String merchant_name;

    /** merchant city */
    @DatabaseField
    private String merchant_city;

    /** latitude of the merchant, a decimal number as text */
    @DatabaseField
    private String latitude;

    /** longitude of the merchant, a decimal number as text */
    @DatabaseField
    private String longitude;

    /** link an advert row opens */
    @DatabaseField
    private String target_url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** For callers holding a primitive id (int or long). */
    public void setId(long id) {
        this.id = id;
    }

    public Long getProduct_id() {
        return product_id;
    }

    public String getBase_type() {
        return base_type;
    }

    public void setBase_type(String base_type) {
        this.base_type = base_type;
    }

    public String getProduct_no() {
        return product_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public String getTags() {
        return tags;
    }

    public BigDecimal getMarket_price() {
        return market_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public int getSale_count() {
        return sale_count;
    }

    public int getFavor_count() {
        return favor_count;
    }

    public void setFavor_count(int favor_count) {
        this.favor_count = favor_count;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getIs_favored() {
        return is_favored;
    }

    public void setIs_favored(int is_favored) {
        this.is_favored = is_favored;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTarget_url() {
        return target_url;
    }
}
