package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A trade (order) of the member's order list, cached in the database by TradeDao per list
 * (use_state) and page (page_no). Queries use the column names order_no and use_state.
 */
@DatabaseTable(tableName = "trade_result")
public class TradeResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** primary key, assigned by the database */
    @DatabaseField(generatedId = true)
    private Long id;

    /** id of the trade on the server */
    @DatabaseField
    private Long trade_id;

    /** order number */
    @DatabaseField
    private String order_no;

    /** state of the trade, -1 once cancelled */
    @DatabaseField
    private Integer state;

    /** text of the state */
    @DatabaseField
    private String state_label;

    /** text of the state as the member sees it */
    @DatabaseField
    private String member_state_str;

    /** the order list the trade was cached for; only kept locally */
    @DatabaseField
    private String use_state;

    /** the page of that list; only kept locally */
    @DatabaseField
    private int page_no;

    /** product name */
    @DatabaseField
    private String product_name;

    /** product logo */
    @DatabaseField
    private String logo_rsurl;

    /** total price */
    @DatabaseField
    private BigDecimal total_price;

    /** time the order was placed */
    @DatabaseField
    private Date create_time;

    public Long getTrade_id() {
        return trade_id;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setState_label(String state_label) {
        this.state_label = state_label;
    }

    public void setMember_state_str(String member_state_str) {
        this.member_state_str = member_state_str;
    }

    public void setUse_state(String use_state) {
        this.use_state = use_state;
    }

    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getState_label() {
        return state_label;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public BigDecimal getTotal_price() {
        return total_price;
    }

    public Date getCreate_time() {
        return create_time;
    }
}
