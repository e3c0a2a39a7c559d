/*
 * Holds one history entry as a serializable value object: its own id, link and description, the
 * ids of the entity it points to, and an embedded HistoryResult with that entity's product and
 * merchant details. Both classes only store what their setters are given. Three string getters in
 * the inner class swap null for an empty string, and the outer class has none that do. Every other
 * getter returns the field as stored, so int fields read 0 when never set.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class HistoryVo extends BaseVo implements Serializable{
	
	
	/**
	 * Its value matches the name of the id field declared below.
	 */
	public static final String ID = "id";
	
	/**
	 * Fixed so that serialized instances stay readable after compatible edits to the class;
	 * changing it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = -696243243515059877L;
	
	

	/**
	 * May stay null, since nothing here creates it; because HistoryResult is an inner class, an
	 * instance can only be built through an enclosing HistoryVo.
	 */
	private HistoryResult entity;
	private int entityId;
	private int entityTypeId;
	private String link;
	/**
	 * Separate from HistoryResult's own id and from entityId; setting one leaves the others
	 * unchanged.
	 */
	private int id;
	private String description;
	

	public HistoryResult getEntity() {
		return entity;
	}

	public void setEntity(HistoryResult entity) {
		this.entity = entity;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(int entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Non-static, so each instance keeps a hidden reference to the HistoryVo that created it, and
	 * serializing it also writes that outer object; it must be created as outerInstance.new
	 * HistoryResult().
	 */
	public class HistoryResult extends BaseVo implements Serializable{

		private static final long serialVersionUID = 701863409199944085L;
		private String banner_rsurl; // 图片
		private String base_type; // 产品类型
		private String buyKnow;
		private String costExplain;
		/**
		 * Boxed, so it is null when never set, unlike the int fields that default to 0; unboxing a
		 * null value into a long throws NullPointerException.
		 */
		private Long createTime;
		private int createUserId;
		private int favor_count;
		private int id;
		private int isHide;
		private int isTest;
		/**
		 * Boxed like createTime, so it can also be null.
		 */
		private Long lastUpdateTime;
		private int lastUpdateUserId;
		private String logo_rsurl;
		/**
		 * Kept apart from merchant_id further down; each has its own accessors, and writing one
		 * does not update the other.
		 */
		private int merchantId;
		private String merchant_name;
		private String productDesc;
		private String productFeature;
		private String product_name;
		private String product_no;
		private int scopeId;
		private String scopeName;
		private String showTags;
		private int state;
		private String warmPrompt;

		private String merchant_coords;
		private String merchant_address;
		/**
		 * BigDecimal keeps the decimal price exact, with no binary floating-point rounding; it
		 * stays null until set, so callers must check it before arithmetic.
		 */
		private BigDecimal sale_price;
		private int merchant_id;
		private int praise_count;
		private int sale_count;
		private String tags;
		private int view_count;
		/**
		 * Both coin limits are plain ints, so a limit that was never set reads as 0 and cannot be
		 * told apart from an explicit zero.
		 */
		private int mem_coin_limit;
		private int vip_coin_limit;
		
		
		public int getMem_coin_limit() {
			return mem_coin_limit;
		}

		public void setMem_coin_limit(int mem_coin_limit) {
			this.mem_coin_limit = mem_coin_limit;
		}

		public int getVip_coin_limit() {
			return vip_coin_limit;
		}

		public void setVip_coin_limit(int vip_coin_limit) {
			this.vip_coin_limit = vip_coin_limit;
		}

		public String getBanner_rsurl() {
			return banner_rsurl;
		}

		public void setBanner_rsurl(String banner_rsurl) {
			this.banner_rsurl = banner_rsurl;
		}

		public String getBase_type() {
			// Returns an empty string in place of null so callers can compare or display the type
			// without a null check; the field itself still holds null.
			if (base_type == null) {
				return "";
			}
			return base_type;
		}

		public void setBase_type(String base_type) {
			this.base_type = base_type;
		}

		public String getBuyKnow() {
			return buyKnow;
		}

		public void setBuyKnow(String buyKnow) {
			this.buyKnow = buyKnow;
		}

		public String getCostExplain() {
			return costExplain;
		}

		public void setCostExplain(String costExplain) {
			this.costExplain = costExplain;
		}

		public Long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(Long createTime) {
			this.createTime = createTime;
		}

		public int getCreateUserId() {
			return createUserId;
		}

		public void setCreateUserId(int createUserId) {
			this.createUserId = createUserId;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getIsHide() {
			return isHide;
		}

		public void setIsHide(int isHide) {
			this.isHide = isHide;
		}

		public int getIsTest() {
			return isTest;
		}

		public void setIsTest(int isTest) {
			this.isTest = isTest;
		}

		public Long getLastUpdateTime() {
			return lastUpdateTime;
		}

		public void setLastUpdateTime(Long lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
		}

		public int getLastUpdateUserId() {
			return lastUpdateUserId;
		}

		public void setLastUpdateUserId(int lastUpdateUserId) {
			this.lastUpdateUserId = lastUpdateUserId;
		}

		public String getLogo_rsurl() {
			return logo_rsurl;
		}

		public void setLogo_rsurl(String logo_rsurl) {
			this.logo_rsurl = logo_rsurl;
		}

		public int getMerchantId() {
			return merchantId;
		}

		public void setMerchantId(int merchantId) {
			this.merchantId = merchantId;
		}

		public String getMerchant_name() {
			// Same null-to-empty rule as getBase_type, applied to the merchant name.
			if (merchant_name == null) {
				return "";
			}
			return merchant_name;
		}

		public void setMerchant_name(String merchant_name) {
			this.merchant_name = merchant_name;
		}

		public String getProductDesc() {
			return productDesc;
		}

		public void setProductDesc(String productDesc) {
			this.productDesc = productDesc;
		}

		public String getProductFeature() {
			return productFeature;
		}

		public void setProductFeature(String productFeature) {
			this.productFeature = productFeature;
		}

		public String getProduct_name() {
			// A null product name also comes back as an empty string.
			if (product_name == null) {
				return "";
			}
			return product_name;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public String getProduct_no() {
			return product_no;
		}

		public void setProduct_no(String product_no) {
			this.product_no = product_no;
		}

		public int getScopeId() {
			return scopeId;
		}

		public void setScopeId(int scopeId) {
			this.scopeId = scopeId;
		}

		public String getScopeName() {
			return scopeName;
		}

		public void setScopeName(String scopeName) {
			this.scopeName = scopeName;
		}

		public String getShowTags() {
			return showTags;
		}

		public void setShowTags(String showTags) {
			this.showTags = showTags;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getWarmPrompt() {
			return warmPrompt;
		}

		public void setWarmPrompt(String warmPrompt) {
			this.warmPrompt = warmPrompt;
		}

		public int getFavor_count() {
			return favor_count;
		}

		public void setFavor_count(int favor_count) {
			this.favor_count = favor_count;
		}

		public String getMerchant_coords() {
			return merchant_coords;
		}

		public void setMerchant_coords(String merchant_coords) {
			this.merchant_coords = merchant_coords;
		}

		public String getMerchant_address() {
			return merchant_address;
		}

		public void setMerchant_address(String merchant_address) {
			this.merchant_address = merchant_address;
		}

		public BigDecimal getSale_price() {
			return sale_price;
		}

		public void setSale_price(BigDecimal sale_price) {
			this.sale_price = sale_price;
		}

		public int getMerchant_id() {
			return merchant_id;
		}

		public void setMerchant_id(int merchant_id) {
			this.merchant_id = merchant_id;
		}

		public int getPraise_count() {
			return praise_count;
		}

		public void setPraise_count(int praise_count) {
			this.praise_count = praise_count;
		}

		public int getSale_count() {
			return sale_count;
		}

		public void setSale_count(int sale_count) {
			this.sale_count = sale_count;
		}

		public String getTags() {
			return tags;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public int getView_count() {
			return view_count;
		}

		public void setView_count(int view_count) {
			this.view_count = view_count;
		}

	
	}
	
	
}
