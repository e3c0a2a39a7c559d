/*
 * Serializable result of a trade query. It holds ids and name, prices as BigDecimal, several
 * integer state codes with a display string for the member state, order time, payment deadline,
 * packaging flag, order count, the contained orders and a contact mobile. Each getter and setter
 * reads or writes its field directly, with no checks.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class TradeResultParam implements Serializable {

	private static final long serialVersionUID = 7511011620931234523L;
	private Long trade_id;
	private String trade_no;
	/**
	 * 还需支付的价格
	 */
	private BigDecimal pay_price;

	private String trade_name;
	private BigDecimal total_price;
	private Integer member_state;
	private String member_state_str;
	private Integer state;
	private Integer pay_state;
	/**
	 * Date is mutable and the getter returns this same instance, so a caller that modifies it also
	 * changes this object.
	 */
	private Date order_time;
	// 最迟支付时间
	private Integer pay_end_time;
	private Integer is_pack;
	/** 产品数量 */
	private Integer order_count;
	/** 订单 */
	private List<OrderResultVo> orders;
	private String link_man_mobile;

	/**
	 * Amount still to pay, kept apart from total_price; neither value is derived from the other
	 * here.
	 */
	public BigDecimal getPay_price() {
		return pay_price;
	}

	public void setPay_price(BigDecimal pay_price) {
		this.pay_price = pay_price;
	}

	/**
	 * Numeric code stored separately from member_state_str; setting one never updates the other.
	 */
	public Integer getMember_state() {
		return member_state;
	}

	public void setMember_state(Integer member_state) {
		this.member_state = member_state;
	}

	public String getMember_state_str() {
		return member_state_str;
	}

	public void setMember_state_str(String member_state_str) {
		this.member_state_str = member_state_str;
	}

	public Long getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(Long trade_id) {
		this.trade_id = trade_id;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getTrade_name() {
		return trade_name;
	}

	public void setTrade_name(String trade_name) {
		this.trade_name = trade_name;
	}

	public BigDecimal getTotal_price() {
		return total_price;
	}

	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getPay_state() {
		return pay_state;
	}

	public void setPay_state(Integer pay_state) {
		this.pay_state = pay_state;
	}

	public Date getOrder_time() {
		return order_time;
	}

	public void setOrder_time(Date order_time) {
		this.order_time = order_time;
	}

	/**
	 * Returns the stored list itself, or null if never set. Serializing this object also writes
	 * the list, so the list and every OrderResultVo in it must be serializable, or
	 * NotSerializableException is thrown.
	 */
	public List<OrderResultVo> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderResultVo> orders) {
		this.orders = orders;
	}

	public Integer getIs_pack() {
		return is_pack;
	}

	public void setIs_pack(Integer is_pack) {
		this.is_pack = is_pack;
	}

	/**
	 * Set directly, not counted from orders, so it need not equal orders.size().
	 */
	public Integer getOrder_count() {
		return order_count;
	}

	public void setOrder_count(Integer order_count) {
		this.order_count = order_count;
	}

	public Integer getPay_end_time() {
		return pay_end_time;
	}

	public void setPay_end_time(Integer pay_end_time) {
		this.pay_end_time = pay_end_time;
	}

	public String getLink_man_mobile() {
		return link_man_mobile;
	}

	public void setLink_man_mobile(String link_man_mobile) {
		this.link_man_mobile = link_man_mobile;
	}

}
