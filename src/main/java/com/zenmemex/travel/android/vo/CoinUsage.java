/*
 * Holds one coin usage record as a serializable value object: an int operation code, a coin count,
 * the time and order number as strings, and a description, each stored and read through plain
 * accessors.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class CoinUsage implements Serializable {

	private static final long serialVersionUID = 5141438477531631341L;
	private int operation;
	private int usage_coin;
	private String usage_time;
	private String usage_order_no;
	private String operation_desc;

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getUsage_coin() {
		return usage_coin;
	}

	public void setUsage_coin(int usage_coin) {
		this.usage_coin = usage_coin;
	}

	public String getUsage_time() {
		return usage_time;
	}

	public void setUsage_time(String usage_time) {
		this.usage_time = usage_time;
	}

	public String getUsage_order_no() {
		return usage_order_no;
	}

	public void setUsage_order_no(String usage_order_no) {
		this.usage_order_no = usage_order_no;
	}

	public String getOperation_desc() {
		// A null description comes back as an empty string, while the stored field itself stays
		// null.
		if (operation_desc == null) {
			return "";
		}
		return operation_desc;
	}

	public void setOperation_desc(String operation_desc) {
		this.operation_desc = operation_desc;
	}

}
