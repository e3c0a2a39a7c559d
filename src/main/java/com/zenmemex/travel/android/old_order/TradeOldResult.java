package com.zenmemex.travel.android.old_order;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenmemex.travel.android.vo.BaseVo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 旧版交易的信息
 * 
 */
@DatabaseTable(tableName = "trade_result_old")
public class TradeOldResult extends BaseVo implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite uses the field name as the column name when none is given. These constants must
	 * therefore match the field names, and renaming a field breaks queries that use them.
	 */
	public static final String ID = "id";

	public static final String TRADE_ID = "trade_id";

	public static final String MEMBER_STATE_STR = "member_state_str";

	public static final String STATE = "state";

	/** 标识 交易流水号 **/
	public static final String TRADE_NO = "trade_no";

	public static final String USE_STATE = "use_state";

	/**
	 * The database assigns this on save, so leave it null for new rows. findPage sorts by this
	 * column.
	 */
	@DatabaseField(generatedId = true, unique = true)
	private Long id;

	/** 交易编号 系统的交易ID **/
	@DatabaseField
	private Long trade_id;

	/** 交易流水号 **/
	@DatabaseField
	private String trade_no;

	/** 产品名称 **/
	@DatabaseField
	private String trade_name;

	/** logo图 **/
	@DatabaseField
	private String trade_logo;

	/** 金额 **/
	@DatabaseField
	private BigDecimal total_price;

	/** 产品类型：金票 1, 普通产品：2 **/
	@DatabaseField
	private Integer is_pack;

	/** 订单数 **/
	@DatabaseField
	private Integer order_count;

	/** 支付金额(应付款) **/
	@DatabaseField
	private BigDecimal pay_price;

	/** 支付状态 0：未支付，1：已支付 2：待确认支付 **/
	@DatabaseField
	private Integer pay_state;

	/**
	 * 当为普通产品时: 交易状态 20:待处理,21:预定成功，22：预定失败, 30：有效，31：过期，32：退款中，33：退款，
	 * 当为金票时，state值变化有: 20:待处理,21:预定处理, 30:正常,31:过期,32:退款中,33:退款,34:消费 state 订单状态
	 **/
	@DatabaseField
	private Integer state;

	/** 状态文字描述 **/
	@DatabaseField
	private String state_str;

	@DatabaseField
	private Integer member_state;

	@DatabaseField
	private String member_state_str;

	@DatabaseField
	private Integer trade_type;

	/**
	 * saveTrades overwrites this on every row it saves, so any value set earlier is lost.
	 */
	@DatabaseField
	private String use_state;

	public String getUse_state() {
		return use_state;
	}

	public void setUse_state(String use_state) {
		this.use_state = use_state;
	}

	/**
	 * 获取 主键
	 * 
	 * @return id 主键
	 */
	public Long getId() {
		return id;
	}

	/**
	 * 设置 主键
	 * 
	 * @param id
	 *            主键
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the trade_logo
	 */
	public String getTrade_logo() {
		return trade_logo;
	}

	/**
	 * @param trade_logo
	 *            the trade_logo to set
	 */
	public void setTrade_logo(String trade_logo) {
		this.trade_logo = trade_logo;
	}

	/**
	 * @return the trade_type
	 */
	public Integer getTrade_type() {
		return trade_type;
	}

	/**
	 * @param trade_type
	 *            the trade_type to set
	 */
	public void setTrade_type(Integer trade_type) {
		this.trade_type = trade_type;
	}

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

	/**
	 * 获取 交易编号 系统的交易ID
	 * 
	 * @return trade_id 交易编号 系统的交易ID
	 */
	public Long getTrade_id() {
		return trade_id;
	}

	/**
	 * 设置 交易编号 系统的交易ID
	 * 
	 * @param trade_id
	 *            交易编号 系统的交易ID
	 */
	public void setTrade_id(Long trade_id) {
		this.trade_id = trade_id;
	}

	/**
	 * 获取 交易流水号
	 * 
	 * @return trade_no 交易流水号
	 */
	public String getTrade_no() {
		return trade_no;
	}

	/**
	 * 设置 交易流水号
	 * 
	 * @param trade_no
	 *            交易流水号
	 */
	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	/**
	 * 获取 产品名称
	 * 
	 * @return trade_name 产品名称
	 */
	public String getTrade_name() {
		// Returns "" instead of null so callers can display the name without a check. The stored
		// field can still be null.
		if (trade_name == null) {
			return "";
		} else {
			return trade_name;
		}
	}

	/**
	 * 设置 产品名称
	 * 
	 * @param trade_name
	 *            产品名称
	 */
	public void setTrade_name(String trade_name) {
		this.trade_name = trade_name;
	}

	/**
	 * 获取 金额
	 * 
	 * @return total_price 金额
	 */
	public BigDecimal getTotal_price() {
		return total_price;
	}

	/**
	 * 设置 金额
	 * 
	 * @param total_price
	 *            金额
	 */
	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}

	/**
	 * 获取 当为普通产品时: 交易状态 20:待处理,21:预定成功，22：预定失败, 30：有效，31：过期，32：退款中，33：退款， 当为金票时，state值变化有:
	 * 20:待处理,21:预定处理, 30:正常,31:过期,32:退款中,33:退款,34:消费 state 订单状态
	 * 
	 * @return state 当为普通产品时: 交易状态 20:待处理,21:预定成功，22：预定失败, 30：有效，31：过期，32：退款中，33：退款，
	 *         当为金票时，state值变化有: 20:待处理,21:预定处理, 30:正常,31:过期,32:退款中,33:退款,34:消费 state
	 *         订单状态
	 */
	public Integer getState() {
		// The meaning depends on is_pack. 21 means booked for a normal product but pending for a
		// 金票, and 34 occurs only for a 金票, so read state together with is_pack.
		return state;
	}

	/**
	 * 设置 当为普通产品时: 交易状态 20:待处理,21:预定成功，22：预定失败, 30：有效，31：过期，32：退款中，33：退款， 当为金票时，state值变化有:
	 * 20:待处理,21:预定处理, 30:正常,31:过期,32:退款中,33:退款,34:消费 state 订单状态
	 * 
	 * @param state
	 *            当为普通产品时: 交易状态 20:待处理,21:预定成功，22：预定失败, 30：有效，31：过期，32：退款中，33：退款，
	 *            当为金票时，state值变化有: 20:待处理,21:预定处理, 30:正常,31:过期,32:退款中,33:退款,34:消费
	 *            state 订单状态
	 */
	public void setState(Integer state) {
		this.state = state;
	}

	/**
	 * 获取 支付状态 0：未支付，1：已支付 2：待确认支付
	 * 
	 * @return pay_state 支付状态 0：未支付，1：已支付 2：待确认支付
	 */
	public Integer getPay_state() {
		return pay_state;
	}

	/**
	 * 设置 支付状态 0：未支付，1：已支付 2：待确认支付
	 * 
	 * @param pay_state
	 *            支付状态 0：未支付，1：已支付 2：待确认支付
	 */
	public void setPay_state(Integer pay_state) {
		this.pay_state = pay_state;
	}

	/**
	 * 获取 产品类型：金票 1, 普通产品：2
	 * 
	 * @return is_pack 产品类型：金票 1, 普通产品：2
	 */
	public Integer getIs_pack() {
		return is_pack;
	}

	/**
	 * 设置 产品类型：金票 1, 普通产品：2
	 * 
	 * @param is_pack
	 *            产品类型：金票 1, 普通产品：2
	 */
	public void setIs_pack(Integer is_pack) {
		this.is_pack = is_pack;
	}

	/**
	 * 获取 订单数
	 * 
	 * @return order_count 订单数
	 */
	public Integer getOrder_count() {
		return order_count;
	}

	/**
	 * 设置 订单数
	 * 
	 * @param order_count
	 *            订单数
	 */
	public void setOrder_count(Integer order_count) {
		this.order_count = order_count;
	}

	/**
	 * @return the pay_price
	 */
	public BigDecimal getPay_price() {
		return pay_price;
	}

	/**
	 * @param pay_price
	 *            the pay_price to set
	 */
	public void setPay_price(BigDecimal pay_price) {
		this.pay_price = pay_price;
	}

	/**
	 * @return the state_str
	 */
	public String getState_str() {
		// Same rule as the name: "" for display, null still possible in storage.
		if (state_str == null) {
			return "";
		} else {
			return state_str;
		}
	}

	/**
	 * @param state_str
	 *            the state_str to set
	 */
	public void setState_str(String state_str) {
		this.state_str = state_str;
	}

	@Override
	public String toString() {
		// The log text starts with "TradeResult", not the class name, so log searches must use
		// that label.
		return "TradeResult [id=" + id + ", trade_id=" + trade_id + ", trade_no=" + trade_no + ", trade_name=" + trade_name + ", trade_logo=" + trade_logo + ", total_price=" + total_price + ", is_pack=" + is_pack + ", order_count=" + order_count + ", pay_price=" + pay_price + ", pay_state="
				+ pay_state + ", state=" + state + ", member_state=" + member_state + ", member_state_str=" + member_state_str + ", state_str=" + state_str + ", trade_type=" + trade_type + ", use_state=" + use_state + "]";
	}

}
