/*
 * Serializable query parameters for a member's trades: an optional state filter and trade id, a
 * page number with a page size that starts at 10, and the caller's session id.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class MemberTradeParam implements Serializable {

	private static final long serialVersionUID = 4198409084676657623L;
	private String state;
	/** 定单号 */
	private Long   trade_id;
	/** 当前页号 */
	private Integer page_no;
	/** 每页记录数，默认10条 */
	private Integer page_size = 10;
	/** 客户所提供的sessionId */
	private String zenmemex_sessid;

	public Long getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(Long trade_id) {
		this.trade_id = trade_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getPage_no() {
		return page_no;
	}

	public void setPage_no(Integer page_no) {
		this.page_no = page_no;
	}

	public Integer getPage_size() {
		return page_size;
	}

	/**
	 * Passing null clears the default of 10 rather than restoring it, so getPage_size can then
	 * return null.
	 */
	public void setPage_size(Integer page_size) {
		this.page_size = page_size;
	}

	public String getZenmemex_sessid() {
		return zenmemex_sessid;
	}

	public void setZenmemex_sessid(String zenmemex_sessid) {
		this.zenmemex_sessid = zenmemex_sessid;
	}

}
