package com.zenmemex.travel.android.old_order;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Serializable value object. Everything it reaches, including orders and product_info, must also
 * be Serializable or writing it fails.
 */
public class TradeResultParam implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 7511011620931234523L;
	/** 交易编号 系统的交易ID **/
	private Long trade_id;

	/** 交易流水号 **/
	private String trade_no;

	/** 产品名称 **/
	private String trade_name;

	/** 金额 **/
	private BigDecimal total_price;

	/** 金额 **/
	private BigDecimal pay_price;

	/** 产品类型：金票 1, 普通产品：2 **/
	private Integer is_pack;

	/** 过期时间(小时) 最晚支付时间 **/
	private Integer pay_end_time;

	/** 订单数 **/
	private Integer order_count;

	/** 当为普通产品时: 交易状态 20:待处理,21:预定成功，22：预定失败, 30：有效，31：过期，32：退款中，33：退款，
	 * 当为金票时，state值变化有: 20:待处理,21:预定处理, 30:正常,31:过期,32:退款中,33:退款,34:消费
	 * state 订单状态*/
	private Integer state;

	/** 支付状态 0：未支付，1：已支付 2：待确认支付 **/
	private Integer pay_state;
	
	/** 下单时间 **/
	private  Date order_time;
	
	/** 订单列表(多个) **/
	private List<OrderResultVo> orders;
	
	/** 联系人姓名 **/
	private  String link_man_name;
	
	/** 联系人手机 **/
	private  String link_man_mobile;
	
	/** 状态文字描述 **/
	private  String state_str;
	
	private Integer member_state;
	
	private String member_state_str;

	private ProductInfo product_info;
	private String buyer_message;


	/**
	 * @return the pay_price
	 */
	public BigDecimal getPay_price() {
		// The payable amount, kept separately from total_price. Both are nullable BigDecimal.
		return pay_price;
	}



	/**
	 * @param pay_price the pay_price to set
	 */
	public void setPay_price(BigDecimal pay_price) {
		this.pay_price = pay_price;
	}



	/**
	 * @return the member_state
	 */
	public Integer getMember_state() {
		return member_state;
	}



	/**
	 * @param member_state the member_state to set
	 */
	public void setMember_state(Integer member_state) {
		this.member_state = member_state;
	}



	/**
	 * @return the member_state_str
	 */
	public String getMember_state_str() {
		return member_state_str;
	}



	/**
	 * @param member_state_str the member_state_str to set
	 */
	public void setMember_state_str(String member_state_str) {
		this.member_state_str = member_state_str;
	}



	/**
	 * @return the trade_id
	 */
	public Long getTrade_id() {
		return trade_id;
	}

	/**
	 * @param trade_id
	 *            the trade_id to set
	 */
	public void setTrade_id(Long trade_id) {
		this.trade_id = trade_id;
	}

	/**
	 * @return the trade_no
	 */
	public String getTrade_no() {
		return trade_no;
	}

	/**
	 * @param trade_no
	 *            the trade_no to set
	 */
	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	/**
	 * @return the trade_name
	 */
	public String getTrade_name() {
		// "" instead of null, for direct display.
		if(trade_name == null){
			return "";
		}else{
			return trade_name;
		}
	}

	/**
	 * @param trade_name
	 *            the trade_name to set
	 */
	public void setTrade_name(String trade_name) {
		this.trade_name = trade_name;
	}

	/**
	 * @return the total_price
	 */
	public BigDecimal getTotal_price() {
		return total_price;
	}

	/**
	 * @param total_price
	 *            the total_price to set
	 */
	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}

	/**
	 * @return the state
	 */
	public Integer getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(Integer state) {
		this.state = state;
	}

	/**
	 * @return the pay_state
	 */
	public Integer getPay_state() {
		return pay_state;
	}

	/**
	 * @param pay_state
	 *            the pay_state to set
	 */
	public void setPay_state(Integer pay_state) {
		this.pay_state = pay_state;
	}

	/**
	 * @return the order_time
	 */
	public Date getOrder_time() {
		return order_time;
	}

	/**
	 * @param order_time the order_time to set
	 */
	public void setOrder_time(Date order_time) {
		this.order_time = order_time;
	}

	/**
	 * @return the orders
	 */
	public List<OrderResultVo> getOrders() {
		// The list is returned as held, not copied, and may be null when no orders were set.
		return orders;
	}

	/**
	 * @param orders the orders to set
	 */
	public void setOrders(List<OrderResultVo> orders) {
		this.orders = orders;
	}

	/**
	 * @return the is_pack
	 */
	public Integer getIs_pack() {
		return is_pack;
	}

	/**
	 * @param is_pack the is_pack to set
	 */
	public void setIs_pack(Integer is_pack) {
		this.is_pack = is_pack;
	}

	/**
	 * @return the order_count
	 */
	public Integer getOrder_count() {
		return order_count;
	}

	/**
	 * @param order_count the order_count to set
	 */
	public void setOrder_count(Integer order_count) {
		this.order_count = order_count;
	}

	/**
	 * @return the pay_end_time
	 */
	public Integer getPay_end_time() {
		return pay_end_time;
	}

	/**
	 * @param pay_end_time the pay_end_time to set
	 */
	public void setPay_end_time(Integer pay_end_time) {
		this.pay_end_time = pay_end_time;
	}

	/**
	 * @return the link_man_mobile
	 */
	public String getLink_man_mobile() {
		// "" instead of null, so the mobile number can be shown or concatenated without a check.
		if(link_man_mobile == null){
			return "";
		}else{
			return link_man_mobile;
		}
	}

	/**
	 * @param link_man_mobile the link_man_mobile to set
	 */
	public void setLink_man_mobile(String link_man_mobile) {
		this.link_man_mobile = link_man_mobile;
	}

	/**
	 * @return the link_man_name
	 */
	public String getLink_man_name() {
		// "" instead of null, for direct display.
		if(link_man_name == null){
			return "";
		}else{
			return link_man_name;
		}
	}

	/**
	 * @param link_man_name the link_man_name to set
	 */
	public void setLink_man_name(String link_man_name) {
		this.link_man_name = link_man_name;
	}

	/**
	 * @return the state_str
	 */
	public String getState_str() {
		// "" instead of null. The numeric state is separate and can still be null.
		if(state_str==null){
			return "";
		}else{
			return state_str;
		}
	}

	/**
	 * @param state_str the state_str to set
	 */
	public void setState_str(String state_str) {
		this.state_str = state_str;
	}

	public ProductInfo getProduct_info() {
		return product_info;
	}

	public void setProduct_info(ProductInfo product_info) {
		this.product_info = product_info;
	}

	public String getBuyer_message() {
		return buyer_message;
	}

	public void setBuyer_message(String buyer_message) {
		this.buyer_message = buyer_message;
	}

	/** 商品信息 */
	public class ProductInfo implements Serializable{

		/**
		 * ProductInfo is a non-static inner class, so serializing it also writes the enclosing
		 * TradeResultParam instance.
		 */
		private static final long serialVersionUID = 4768263408266003759L;
		/** 产品ID **/
		private long product_id;
		/** 产品名称 **/
		private String product_name;
		/** 产品基本类型 **/
		private String base_type;
		/** 产品封面照片 **/
		private String logo_rsurl;
		/** 产品封面照片（大） **/
		private String banner_rsurl;
		/** 产品标签(,分割)  P3,HOT,LOW **/
		private  String tags;
		/**
		 * This is a primitive long, so it reads 0 when no value was set, unlike the nullable Long
		 * trade_id.
		 */
		public long getProduct_id() {
			return product_id;
		}
		public void setProduct_id(long product_id) {
			this.product_id = product_id;
		}
		public String getProduct_name() {
			// "" instead of null, for direct display.
			if(product_name == null){
				return "";
			}else{
				return product_name;
			}
		}
		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}
		public String getBase_type() {
			return base_type;
		}
		public void setBase_type(String base_type) {
			this.base_type = base_type;
		}
		public String getLogo_rsurl() {
			// "" instead of null, so it can go straight to an image loader or display.
			if(logo_rsurl == null){
				return "";
			}else{
				return logo_rsurl;
			}
		}
		public void setLogo_rsurl(String logo_rsurl) {
			this.logo_rsurl = logo_rsurl;
		}
		/**
		 * Unlike the product name and logo, this may return null.
		 */
		public String getBanner_rsurl() {
			return banner_rsurl;
		}
		public void setBanner_rsurl(String banner_rsurl) {
			this.banner_rsurl = banner_rsurl;
		}
		/**
		 * The raw comma-separated string, e.g. "P3,HOT,LOW". It is not split here and may be null.
		 */
		public String getTags() {
			return tags;
		}
		public void setTags(String tags) {
			this.tags = tags;
		}
	}
}
