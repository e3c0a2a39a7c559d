/*
 * Holds one order for display: header fields for the app, partner, member, receiver, invoice,
 * product and prices, plus five lists of child records held in nested classes. Setters store
 * values exactly as given, while many getters swap a null for a display default: "" for most
 * strings, "--" for the outer base type, 0 for the count and a zero BigDecimal for the total. A
 * value read back can therefore differ from the one that was set. The child lists start as empty
 * ArrayLists and are handed out and replaced by reference, so anyone holding a list shares it with
 * this order.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Because this class is Serializable, serializing an instance also writes every reachable field
 * type, including the nested child records. For the four inner child classes it also writes the
 * enclosing order each of them is bound to.
 */
public class OrderGetResult implements Serializable {
    /**
     * A fixed serialVersionUID keeps streams written earlier readable after compatible edits to
     * the class. Changing the number makes Java serialization reject those older streams with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3204834695736765468L;

    /**
     * Ids use the wrapper Long rather than long, so an id that was never set reads back as null.
     * None of the id getters supplies a default, so callers must check for null before unboxing.
     */
    private Long app_id;
    private String app_name;
    private Long partner_id;
    private String partner_name;
    private Long scope_id;
    private String scope_name;
    private Long occasion_id;
    private String occasion_name;
    private Long member_id;
    private String member_name;
    private String member_mobile;
    private String member_message;

    /**
     * Receiver and invoice strings get "" from their getters when unset. is_express,
     * express_price, is_invoice, invoice_deliver_type and certificate_type are returned as stored,
     * which may be null.
     */
    private String receiver_email;
    private String receiver_name;
    private String receiver_mobile;
    private String receiver_zip;
    private String receiver_address;
    /**
     * These Integer flags and type codes are kept as raw numbers; nothing in this class maps them
     * to labels or checks their range.
     */
    private Integer is_express;
    private BigDecimal express_price;
    private Integer is_invoice;
    private String invoice_title;
    private String invoice_details;
    private Integer invoice_deliver_type;
    private Integer certificate_type;
    private String certificate_no;

    /**
     * Core order header. The state and pay_state codes travel beside separate label strings. The
     * label getters default to "", while the numeric codes stay nullable.
     */
    private Long id;
    private String order_no;
    private String out_order_no;
    private String base_type;
    private Long product_id;
    private String product_name;
    private Long sku_id;
    private String sku_name;
    private String order_name;
    private Date order_time;
    private String logo_rsurl;
    private Integer order_count;
    /**
     * Market, sale, total, pay and discount prices are independent BigDecimals. No method here
     * derives one from another, so code that changes one must keep the others consistent itself.
     */
    private BigDecimal market_price;
    private BigDecimal sale_price;
    private BigDecimal total_price;
    private BigDecimal pay_price;
    private BigDecimal discount_price;
    /**
     * state and state_label are set separately and never checked against each other, so a label
     * can disagree with its code.
     */
    private Integer state;
    private String state_label;
    private Integer pay_state;
    private String pay_state_label;
    private Date expire_time;
    private String order_remark;
    private Date create_time;

    /**支付渠道**/
    private String[] pay_channels;

    /**
     * Returns the stored array itself, not a copy, so writing an element through the result
     * changes this order's channels. Returns null if no array was ever set.
     */
    public String[] getPay_channels() {
        return pay_channels;
    }

    /**
     * Keeps the caller's array by reference, so later changes the caller makes to that array show
     * up here too.
     */
    public void setPay_channels(String[] pay_channels) {
        this.pay_channels = pay_channels;
    }

    /**
     * Returns null when no group order id was set. The backing field is declared below its
     * accessors, which Java allows for fields.
     */
    public Long getActivity_group_order_id() {
        return activity_group_order_id;
    }

    public void setActivity_group_order_id(Long activity_group_order_id) {
        this.activity_group_order_id = activity_group_order_id;
    }

    //伙拼单标识
    private Long activity_group_order_id;

    //---------详细信息----------
    private List<OrderDetail> details = new ArrayList<>();
    /**
     * Each child list starts empty, so a freshly built result can be iterated without a null
     * check. The setters further down accept null, and after that the matching getter returns null
     * instead of an empty list.
     */
    private List<Tourist> tourists = new ArrayList<>();
    private List<AddItem> additems = new ArrayList<AddItem>();
    private List<CostDetail> costs = new ArrayList<CostDetail>();
    private List<Insurance> insurances = new ArrayList<Insurance>();

    /**
     * The reservation window is stored and returned as given. Nothing checks that the start time
     * comes before the end time, or that either one is set.
     */
    private Date reserve_end_time;
    private Date reserve_start_time;


    public Date getReserve_end_time() {
        return reserve_end_time;
    }

    public void setReserve_end_time(Date reserve_end_time) {
        this.reserve_end_time = reserve_end_time;
    }

    public Date getReserve_start_time() {
        return reserve_start_time;
    }

    public void setReserve_start_time(Date reserve_start_time) {
        this.reserve_start_time = reserve_start_time;
    }

    /**
     * Tags are kept as one String. Any separator or format inside it is left to whoever fills it
     * and is not parsed here.
     */
    private String product_tags;

    public String getProduct_tags() {
        return product_tags;
    }

    public void setProduct_tags(String product_tags) {
        this.product_tags = product_tags;
    }

    public Long getApp_id() {
        return app_id;
    }

    /**
     * This is the pattern used by most string getters: the field itself stays null and only the
     * returned value is replaced. For example, after setApp_name(null), getApp_name() returns ""
     * while app_name is still null. Serialization or field-level reflection therefore sees null,
     * not "".
     */
    public String getApp_name() {
        return app_name == null ? "" : app_name;
    }

    public Long getPartner_id() {
        return partner_id;
    }

    public String getPartner_name() {
        return partner_name == null ? "" : partner_name;
    }

    public Long getScope_id() {
        return scope_id;
    }

    public String getScope_name() {
        return scope_name == null ? "" : scope_name;
    }

    public Long getOccasion_id() {
        return occasion_id;
    }

    public String getOccasion_name() {
        return occasion_name == null ? "" : occasion_name;
    }

    public Long getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name == null ? "" : member_name;
    }

    public String getMember_mobile() {
        return member_mobile == null ? "" : member_mobile;
    }

    public String getMember_message() {
        return member_message == null ? "" : member_message;
    }

    public String getReceiver_email() {
        return receiver_email == null ? "" : receiver_email;
    }

    public String getReceiver_name() {
        return receiver_name == null ? "" : receiver_name;
    }

    public String getReceiver_mobile() {
        return receiver_mobile == null ? "" : receiver_mobile;
    }

    public String getReceiver_zip() {
        return receiver_zip == null ? "" : receiver_zip;
    }

    public String getReceiver_address() {
        return receiver_address == null ? "" : receiver_address;
    }

    public Integer getIs_express() {
        return is_express;
    }

    /**
     * Unlike getTotal_price, this has no zero fallback, so arithmetic on the shipping price must
     * handle null.
     */
    public BigDecimal getExpress_price() {
        return express_price;
    }

    public Integer getIs_invoice() {
        return is_invoice;
    }

    public String getInvoice_title() {
        return invoice_title == null ? "" : invoice_title;
    }

    public String getInvoice_details() {
        return invoice_details == null ? "" : invoice_details;
    }

    public Integer getInvoice_deliver_type() {
        return invoice_deliver_type;
    }

    public Integer getCertificate_type() {
        return certificate_type;
    }

    public String getCertificate_no() {
        return certificate_no == null ? "" : certificate_no;
    }

    public Long getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no == null ? "" : order_no;
    }

    public String getOut_order_no() {
        return out_order_no == null ? "" : out_order_no;
    }

    /**
     * A missing base type becomes "--" here rather than the "" used by the sibling getters, so it
     * can fill a display slot directly. Any non-null value is returned unchanged. The nested
     * OrderDetail has its own base_type with no such fallback.
     */
    public String getBase_type() {
        if (base_type == null) {
            return "--";
        }
        return base_type;
    }

    public Long getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name == null ? "" : product_name;
    }

    public Long getSku_id() {
        return sku_id;
    }

    public String getSku_name() {
        return sku_name == null ? "" : sku_name;
    }

    public String getOrder_name() {
        return order_name == null ? "" : order_name;
    }

    public Date getOrder_time() {
        return order_time;
    }

    public String getLogo_rsurl() {
        return logo_rsurl == null ? "" : logo_rsurl;
    }

    /**
     * Returns 0 when the count is unset. A missing count and an explicit zero therefore look the
     * same to callers, even though the declared return type is the nullable Integer.
     */
    public Integer getOrder_count() {
        return order_count == null ? 0 : order_count;
    }

    public BigDecimal getMarket_price() {
        return market_price;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    /**
     * When the total is null, each call builds a new BigDecimal(0) with scale 0. That value
     * matches a stored 0.00 under compareTo (result 0) but not under equals, because equals also
     * compares scale. Compare totals with compareTo.
     */
    public BigDecimal getTotal_price() {
        return total_price == null ? new BigDecimal(0) : total_price;
    }

    /**
     * The pay, discount, market and sale prices all come back null when unset, unlike the total
     * just above, so only the total can be used in sums without a null check.
     */
    public BigDecimal getPay_price() {
        return pay_price;
    }

    public BigDecimal getDiscount_price() {
        return discount_price;
    }

    public Integer getState() {
        return state;
    }

    public String getState_label() {
        return state_label == null ? "" : state_label;
    }

    public Integer getPay_state() {
        return pay_state;
    }

    public String getPay_state_label() {
        return pay_state_label == null ? "" : pay_state_label;
    }

    public Date getExpire_time() {
        return expire_time;
    }

    public String getOrder_remark() {
        return order_remark == null ? "" : order_remark;
    }

    public Date getCreate_time() {
        return create_time;
    }

    /**
     * Returns the live list, so adding to or removing from the result changes this order's
     * details. The other list getters behave the same way.
     */
    public List<OrderDetail> getDetails() {
        return details;
    }

    public List<Tourist> getTourists() {
        return tourists;
    }

    public List<AddItem> getAdditems() {
        return additems;
    }

    public List<Insurance> getInsurances() {
        return insurances;
    }

    /**
     * Replaces the list reference outright. The list passed in becomes shared with the caller, and
     * null is accepted.
     */
    public void setInsurances(List<Insurance> insurances) {
        this.insurances = insurances;
    }

    public List<CostDetail> getCosts() {
        return costs;
    }

    public void setApp_id(Long app_id) {
        this.app_id = app_id;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setPartner_id(Long partner_id) {
        this.partner_id = partner_id;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public void setScope_id(Long scope_id) {
        this.scope_id = scope_id;
    }

    public void setScope_name(String scope_name) {
        this.scope_name = scope_name;
    }

    public void setOccasion_id(Long occasion_id) {
        this.occasion_id = occasion_id;
    }

    public void setOccasion_name(String occasion_name) {
        this.occasion_name = occasion_name;
    }

    public void setMember_id(Long member_id) {
        this.member_id = member_id;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setMember_mobile(String member_mobile) {
        this.member_mobile = member_mobile;
    }

    public void setMember_message(String member_message) {
        this.member_message = member_message;
    }

    public void setReceiver_email(String receiver_email) {
        this.receiver_email = receiver_email;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        this.receiver_mobile = receiver_mobile;
    }

    public void setReceiver_zip(String receiver_zip) {
        this.receiver_zip = receiver_zip;
    }

    public void setReceiver_address(String receiver_address) {
        this.receiver_address = receiver_address;
    }

    public void setIs_express(Integer is_express) {
        this.is_express = is_express;
    }

    public void setExpress_price(BigDecimal express_price) {
        this.express_price = express_price;
    }

    public void setIs_invoice(Integer is_invoice) {
        this.is_invoice = is_invoice;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public void setInvoice_details(String invoice_details) {
        this.invoice_details = invoice_details;
    }

    public void setInvoice_deliver_type(Integer invoice_deliver_type) {
        this.invoice_deliver_type = invoice_deliver_type;
    }

    public void setCertificate_type(Integer certificate_type) {
        this.certificate_type = certificate_type;
    }

    public void setCertificate_no(String certificate_no) {
        this.certificate_no = certificate_no;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOut_order_no(String out_order_no) {
        this.out_order_no = out_order_no;
    }

    public void setBase_type(String base_type) {
        this.base_type = base_type;
    }

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setSku_id(Long sku_id) {
        this.sku_id = sku_id;
    }

    public void setSku_name(String sku_name) {
        this.sku_name = sku_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public void setOrder_time(Date order_time) {
        this.order_time = order_time;
    }

    public void setLogo_rsurl(String logo_rsurl) {
        this.logo_rsurl = logo_rsurl;
    }

    /**
     * The value is stored as given, including null. The null-to-0 conversion happens only in
     * getOrder_count.
     */
    public void setOrder_count(Integer order_count) {
        this.order_count = order_count;
    }

    public void setMarket_price(BigDecimal market_price) {
        this.market_price = market_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    /**
     * Storing null here is not visible through getTotal_price, which then reports zero.
     */
    public void setTotal_price(BigDecimal total_price) {
        this.total_price = total_price;
    }

    public void setPay_price(BigDecimal pay_price) {
        this.pay_price = pay_price;
    }

    public void setDiscount_price(BigDecimal discount_price) {
        this.discount_price = discount_price;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setState_label(String state_label) {
        this.state_label = state_label;
    }

    public void setPay_state(Integer pay_state) {
        this.pay_state = pay_state;
    }

    public void setPay_state_label(String pay_state_label) {
        this.pay_state_label = pay_state_label;
    }

    public void setExpire_time(Date expire_time) {
        this.expire_time = expire_time;
    }

    public void setOrder_remark(String order_remark) {
        this.order_remark = order_remark;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    /**
     * Passing null undoes the empty default from the field initializer, so getDetails then returns
     * null.
     */
    public void setDetails(List<OrderDetail> details) {
        this.details = details;
    }

    public void setTourists(List<Tourist> tourists) {
        this.tourists = tourists;
    }

    public void setAdditems(List<AddItem> additems) {
        this.additems = additems;
    }

    public void setCosts(List<CostDetail> costs) {
        this.costs = costs;
    }


    //-------------------详细信息 start-----------------

    public class OrderDetail implements Serializable {
        /**
         * OrderDetail is a non-static inner class. It can only be created through an existing
         * order, as order.new OrderDetail(). Each instance keeps a hidden reference to that order,
         * which is serialized along with it.
         */
        private static final long serialVersionUID = 56659689960087726L;

        private Long sku_detail_id;
        private String sku_detail_name;
        private Long merchant_id;
        private String merchant_name;
        private String base_type;
        /**
         * total_product_count is a primitive int, so unlike the Integer fields around it, it
         * starts at 0 and can never be null.
         */
        private int total_product_count;
        private String store_model;
        private String take_address;
        private String take_notice;
        private Integer state;
        private String state_label;
        private Date tour_date;

        /**
         * Among the bill fields, only bill_no defaults to "" in its getter. bill_pwd and both bill
         * dates come back null when unset. bill_not_use_dates is a single String, not a parsed
         * list of dates.
         */
        private String bill_no;
        private String bill_pwd;
        private Date bill_end_date;
        private Date bill_start_date;
        private String bill_not_use_dates;

        private Date screening_start_time;
        private Date screening_end_time;
        /**
         * The check-in and check-out times and checkin_days are stored separately. checkin_days is
         * not computed from the two dates, so the three values can disagree.
         */
        private Date checkin_time;
        private Date checkout_time;
        private Integer checkin_days;
        private Integer day_num;

        /**
         * Electronic-contract fields are plain values with no defaults; all four getters can
         * return null.
         */
        private Integer is_econtract;
        private String econtract_no;
        private String econtract_token;
        private String econtract_state;

        /**
         * The depart id, date and the adult and child counts are all nullable. No total head count
         * is derived from adult_count and child_count here.
         */
        private Long dapart_id;
        private Date depart_date;
        private Integer adult_count;
        private Integer child_count;

        public Long getSku_detail_id() {
            return sku_detail_id;
        }

        public void setSku_detail_id(Long sku_detail_id) {
            this.sku_detail_id = sku_detail_id;
        }

        public String getSku_detail_name() {
            return sku_detail_name == null ? "" : sku_detail_name;
        }

        public void setSku_detail_name(String sku_detail_name) {
            this.sku_detail_name = sku_detail_name;
        }

        public Long getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(Long merchant_id) {
            this.merchant_id = merchant_id;
        }

        public String getMerchant_name() {
            return merchant_name == null ? "" : merchant_name;
        }

        public void setMerchant_name(String merchant_name) {
            this.merchant_name = merchant_name;
        }

        /**
         * Unlike the outer getBase_type, this returns null when unset, with neither "--" nor ""
         * substituted.
         */
        public String getBase_type() {
            return base_type;
        }

        public void setBase_type(String base_type) {
            this.base_type = base_type;
        }

        /**
         * Returns 0 for a detail whose count was never set, because the field is a primitive int.
         */
        public int getTotal_product_count() {
            return total_product_count;
        }

        public void setTotal_product_count(int total_product_count) {
            this.total_product_count = total_product_count;
        }

        public String getStore_model() {
            return store_model;
        }

        public void setStore_model(String store_model) {
            this.store_model = store_model;
        }

        public String getTake_address() {
            return take_address;
        }

        public void setTake_address(String take_address) {
            this.take_address = take_address;
        }

        public String getTake_notice() {
            return take_notice;
        }

        public void setTake_notice(String take_notice) {
            this.take_notice = take_notice;
        }

        public Integer getState() {
            return state;
        }

        public void setState(Integer state) {
            this.state = state;
        }

        /**
         * Defaults to "" like the outer state label, while getState on this detail may return
         * null.
         */
        public String getState_label() {
            return state_label == null ? "" : state_label;
        }

        public void setState_label(String state_label) {
            this.state_label = state_label;
        }

        public Date getTour_date() {
            return tour_date;
        }

        public void setTour_date(Date tour_date) {
            this.tour_date = tour_date;
        }

        public String getBill_no() {
            return bill_no == null ? "" : bill_no;
        }

        public void setBill_no(String bill_no) {
            this.bill_no = bill_no;
        }

        public String getBill_pwd() {
            return bill_pwd;
        }

        public void setBill_pwd(String bill_pwd) {
            this.bill_pwd = bill_pwd;
        }

        public Date getBill_end_date() {
            return bill_end_date;
        }

        public void setBill_end_date(Date bill_end_date) {
            this.bill_end_date = bill_end_date;
        }

        public Date getBill_start_date() {
            return bill_start_date;
        }

        public void setBill_start_date(Date bill_start_date) {
            this.bill_start_date = bill_start_date;
        }

        public String getBill_not_use_dates() {
            return bill_not_use_dates;
        }

        public void setBill_not_use_dates(String bill_not_use_dates) {
            this.bill_not_use_dates = bill_not_use_dates;
        }

        public Date getScreening_start_time() {
            return screening_start_time;
        }

        public void setScreening_start_time(Date screening_start_time) {
            this.screening_start_time = screening_start_time;
        }

        public Date getScreening_end_time() {
            return screening_end_time;
        }

        public void setScreening_end_time(Date screening_end_time) {
            this.screening_end_time = screening_end_time;
        }

        public Date getCheckin_time() {
            return checkin_time;
        }

        public void setCheckin_time(Date checkin_time) {
            this.checkin_time = checkin_time;
        }

        public Date getCheckout_time() {
            return checkout_time;
        }

        public void setCheckout_time(Date checkout_time) {
            this.checkout_time = checkout_time;
        }

        public Integer getCheckin_days() {
            return checkin_days;
        }

        public void setCheckin_days(Integer checkin_days) {
            this.checkin_days = checkin_days;
        }

        public Integer getDay_num() {
            return day_num;
        }

        public void setDay_num(Integer day_num) {
            this.day_num = day_num;
        }

        public Integer getIs_econtract() {
            return is_econtract;
        }

        public void setIs_econtract(Integer is_econtract) {
            this.is_econtract = is_econtract;
        }

        public String getEcontract_no() {
            return econtract_no;
        }

        public void setEcontract_no(String econtract_no) {
            this.econtract_no = econtract_no;
        }

        public String getEcontract_token() {
            return econtract_token;
        }

        public void setEcontract_token(String econtract_token) {
            this.econtract_token = econtract_token;
        }

        public String getEcontract_state() {
            return econtract_state;
        }

        public void setEcontract_state(String econtract_state) {
            this.econtract_state = econtract_state;
        }

        public Long getDapart_id() {
            return dapart_id;
        }

        public void setDapart_id(Long dapart_id) {
            this.dapart_id = dapart_id;
        }

        public Date getDepart_date() {
            return depart_date;
        }

        public void setDepart_date(Date depart_date) {
            this.depart_date = depart_date;
        }

        public Integer getAdult_count() {
            return adult_count;
        }

        public void setAdult_count(Integer adult_count) {
            this.adult_count = adult_count;
        }

        public Integer getChild_count() {
            return child_count;
        }

        public void setChild_count(Integer child_count) {
            this.child_count = child_count;
        }
    }

    /**
     * Tourist is also an inner class bound to an enclosing order. It must be created as order.new
     * Tourist(), and serializing it also serializes that order.
     */
    public class Tourist implements Serializable {
        private static final long serialVersionUID = 1364856813892598124L;

        private String name;
        private String people_type;
        private String id_card_type;
        private String id_card_number;
        private String gender_label;
        private String mobile;
        /**
         * Birthday is kept as a String, not a Date, so nothing here parses or validates its
         * format.
         */
        private String birthday;

        /**
         * name, id_card_number and mobile default to "". people_type, id_card_type, gender_label
         * and birthday are returned as stored and may be null.
         */
        public String getName() {
            return name == null ? "" : name;
        }

        public String getPeople_type() {
            return people_type;
        }

        public String getId_card_type() {
            return id_card_type;
        }

        public String getId_card_number() {
            return id_card_number == null ? "" : id_card_number;
        }

        public String getGender_label() {
            return gender_label;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPeople_type(String people_type) {
            this.people_type = people_type;
        }

        public void setId_card_type(String id_card_type) {
            this.id_card_type = id_card_type;
        }

        public void setId_card_number(String id_card_number) {
            this.id_card_number = id_card_number;
        }

        public void setGender_label(String gender_label) {
            this.gender_label = gender_label;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

    }

    /**
     * AddItem holds its prices as Strings rather than BigDecimal, so callers must parse them
     * before doing any arithmetic. It is an inner class tied to an enclosing order.
     */
    public class AddItem implements Serializable {
        private static final long serialVersionUID = 3572835057303812149L;
        private String item_name;
        private String item_price;
        private String total_price;
        private String base_type;
        private String remark;
        private Integer item_count;

        /**
         * item_count is a nullable Integer. No total is computed from it and item_price;
         * total_price is stored on its own.
         */
        public Integer getItem_count() {
            return item_count;
        }

        public String getItem_name() {
            return item_name == null ? "" : item_name;
        }

        /**
         * item_price defaults to "" while getTotal_price below can return null, so the two price
         * strings differ in how they report a missing value.
         */
        public String getItem_price() {
            return item_price == null ? "" : item_price;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getBase_type() {
            return base_type;
        }

        public String getRemark() {
            return remark;
        }

        public void setItem_count(Integer item_count) {
            this.item_count = item_count;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public void setItem_price(String item_price) {
            this.item_price = item_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        public void setBase_type(String base_type) {
            this.base_type = base_type;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * CostDetail is static, unlike its siblings. It can be built without an order, as new
     * OrderGetResult.CostDetail(), and serializing it does not carry any order along.
     */
    public static class CostDetail implements Serializable {

        /**
         * A fixed UID of 1L, so serialized cost records stay readable only while this number is
         * unchanged.
         */
        private static final long serialVersionUID = 1L;

        /**
         * 费用名称
         **/
        private String cost_name;

        /**
         * 费用类型
         **/
        private Integer cost_type;

        /**
         * 费用总额
         **/
        private BigDecimal cost_amount;

        /**
         * 费用单价
         **/
        private BigDecimal cost_price;

        /**
         * 数量(份数)
         **/
        private Integer cost_count;

        /**
         * cost_type_label is a display label for cost_type. Its getter returns "" when unset,
         * while cost_type itself stays nullable.
         */
        private String cost_type_label;

        public String getCost_name() {
            return cost_name == null ? "" : cost_name;
        }

        public void setCost_name(String cost_name) {
            this.cost_name = cost_name;
        }

        public Integer getCost_type() {
            return cost_type;
        }

        public void setCost_type(Integer cost_type) {
            this.cost_type = cost_type;
        }

        /**
         * Returns the amount as stored; it is not recomputed from price and count. With a price of
         * 50 and a count of 3, the amount is whatever was set, not necessarily 150.
         */
        public BigDecimal getCost_amount() {
            return cost_amount;
        }

        public void setCost_amount(BigDecimal cost_amount) {
            this.cost_amount = cost_amount;
        }

        public BigDecimal getCost_price() {
            return cost_price;
        }

        public void setCost_price(BigDecimal cost_price) {
            this.cost_price = cost_price;
        }

        public Integer getCost_count() {
            return cost_count;
        }

        public void setCost_count(Integer cost_count) {
            this.cost_count = cost_count;
        }

        public String getCost_type_label() {
            return cost_type_label == null ? "" : cost_type_label;
        }

        public void setCost_type_label(String cost_type_label) {
            this.cost_type_label = cost_type_label;
        }
    }

    /**
     * Insurance is an inner class, so an instance needs an enclosing order and is serialized with
     * it. Its id, prices and count are independent of the order's own fields.
     */
    public class Insurance implements Serializable {
        private static final long serialVersionUID = 3139988841391211265L;
        private Long id;
        private String name;
        private String type;
        private Integer count;
        private BigDecimal total_price;
        private BigDecimal sale_price;
        private String descs;

        /**
         * Only the name defaults to "". type, descs, count and both prices come back null when
         * unset.
         */
        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        /**
         * This total belongs to a single insurance entry and has no zero fallback. Unlike the
         * order's getTotal_price, it returns null when unset.
         */
        public BigDecimal getTotal_price() {
            return total_price;
        }

        public void setTotal_price(BigDecimal total_price) {
            this.total_price = total_price;
        }

        public BigDecimal getSale_price() {
            return sale_price;
        }

        public void setSale_price(BigDecimal sale_price) {
            this.sale_price = sale_price;
        }

        public String getDescs() {
            return descs;
        }

        public void setDescs(String descs) {
            this.descs = descs;
        }
    }
    //-------------------详细信息 end-----------------
}
