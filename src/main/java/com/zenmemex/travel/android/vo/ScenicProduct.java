/*
 * Serializable line item for a scenic-spot product in an order, holding quantity, name, market
 * price, discount rates, favor details, a condition and the amount. Every money and rate value is
 * kept as a String, so no arithmetic, rounding or validation happens here. Whoever fills the
 * object decides the formatting, and whoever reads it must parse the values.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class ScenicProduct implements Serializable {
	/**
	 * Fixed serial id; changing it makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 7671489246793843790L;
	// 产品数量
	private int quantity;
	private String product_name;
	//市场价
	private String market_price; 
	private String adult_discount;
	//成人折扣
	private String adult_discount_rate; 
	private String car_discount_rate;
	private String per_money;
	
	//优惠
	private String discount_name;
	
	//优惠
	private String favor_money;
	private String condition;
	// 产品金额
	private String amount;

	/**
	 * quantity is a primitive int, so it reads 0 when never set, while the String fields read
	 * null.
	 */
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Returns the stored text unchanged; it is never recomputed from quantity, per_money or any
	 * discount.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAdult_discount_rate() {
		return adult_discount_rate;
	}

	public void setAdult_discount_rate(String adult_discount_rate) {
		this.adult_discount_rate = adult_discount_rate;
	}

	public String getFavor_money() {
		return favor_money;
	}

	public void setFavor_money(String favor_money) {
		this.favor_money = favor_money;
	}

	public String getDiscount_name() {
		return discount_name;
	}

	public void setDiscount_name(String discount_name) {
		this.discount_name = discount_name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getCar_discount_rate() {
		return car_discount_rate;
	}

	public void setCar_discount_rate(String car_discount_rate) {
		this.car_discount_rate = car_discount_rate;
	}

	public String getPer_money() {
		return per_money;
	}

	public void setPer_money(String per_money) {
		this.per_money = per_money;
	}

	public String getAdult_discount() {
		return adult_discount;
	}

	public void setAdult_discount(String adult_discount) {
		this.adult_discount = adult_discount;
	}

}
