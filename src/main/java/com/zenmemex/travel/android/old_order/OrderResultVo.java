/*
 * Holds one order for display: its header fields, prices and counts, plus lists of bills, hotel
 * stays, travellers, insurances and upgrade items, each a nested type. Every type implements
 * Serializable, so a whole order, nested lists included, can be written with Java serialization,
 * for example into an Intent extra. Most members are plain accessors. A few getters derive or
 * normalize their result: getBase_type never returns null, HotelResult recomputes its night count
 * from its dates, and TouristerResult maps its card type code to a display name.
 */
package com.zenmemex.travel.android.old_order;

import com.zenmemex.travel.android.utils.StateConst;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class OrderResultVo implements Serializable {

    /**
     * An explicit UID keeps serialized instances readable without relying on a value computed from
     * the class's member layout.
     */
    private static final long serialVersionUID = 1L;
    private Long order_id;
    private String order_no;
    private String order_name;
    private String order_logo;
    private Integer order_count;
    private BigDecimal total_price;
    private Integer state;
    private Long product_id;
    /**
     * The four lists and upgradeItems are public as well as exposed through getters, so callers
     * may read or replace them either way; each stays null until set.
     */
    public List<BillResult> bills;
    public List<HotelResult> hotels;
    public List<TouristerResult> travellers;
    public List<InsuranceResult> insurances;
    private String base_type;
    /**
     * No getter here combines the unit prices with adult_count and child_count; total_price is
     * stored on its own rather than derived from them.
     */
    private BigDecimal adult_price;
    private BigDecimal child_price;
    /**
     * Primitive counts and discount_price read as 0 when never set, whereas the boxed fields stay
     * null.
     */
    private int adult_count;
    private int child_count;
    private String tour_date;//出发日期
    private int discount_price;//优惠价格
    public List<UpgradeItems> upgradeItems;

    public Long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Long order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public String getOrder_logo() {
        return order_logo;
    }

    public void setOrder_logo(String order_logo) {
        this.order_logo = order_logo;
    }

    public Integer getOrder_count() {
        return order_count;
    }

    public void setOrder_count(Integer order_count) {
        this.order_count = order_count;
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

    public Long getProduct_id() {
        return product_id;
    }

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public List<BillResult> getBills() {
        return bills;
    }

    public void setBills(List<BillResult> bills) {
        this.bills = bills;
    }

    public List<HotelResult> getHotels() {
        return hotels;
    }

    public void setHotels(List<HotelResult> hotels) {
        this.hotels = hotels;
    }

    public List<TouristerResult> getTravellers() {
        return travellers;
    }

    public void setTravellers(List<TouristerResult> travellers) {
        this.travellers = travellers;
    }

    public List<InsuranceResult> getInsurances() {
        return insurances;
    }

    public void setInsurances(List<InsuranceResult> insurances) {
        this.insurances = insurances;
    }


    public String getBase_type() {
        // A null base type is reported as an empty string, so callers can compare or concatenate
        // without a null check; the field itself keeps null.
        return base_type == null ? "" : base_type;
    }

    public void setBase_type(String base_type) {
        this.base_type = base_type;
    }

    public BigDecimal getAdult_price() {
        return adult_price;
    }

    public void setAdult_price(BigDecimal adult_price) {
        this.adult_price = adult_price;
    }

    public BigDecimal getChild_price() {
        return child_price;
    }

    public void setChild_price(BigDecimal child_price) {
        this.child_price = child_price;
    }

    public int getAdult_count() {
        return adult_count;
    }

    public void setAdult_count(int adult_count) {
        this.adult_count = adult_count;
    }

    public int getChild_count() {
        return child_count;
    }

    public void setChild_count(int child_count) {
        this.child_count = child_count;
    }

    public int getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(int discount_price) {
        this.discount_price = discount_price;
    }

    public List<UpgradeItems> getUpgradeItems() {
        return upgradeItems;
    }

    public void setUpgradeItems(List<UpgradeItems> upgradeItems) {
        this.upgradeItems = upgradeItems;
    }

    public String getTour_date() {
        return tour_date;
    }

    public void setTour_date(String tour_date) {
        this.tour_date = tour_date;
    }

    /**
     * One bill of the order, with its number, bill_pwd, name, start and end times, the
     * bill_generate value and the product count it belongs to.
     */
    public static class BillResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private Integer bill_generate; //凭证是否生成

        /**
         * The stored Date object itself is returned, so a caller that mutates it changes this
         * bill's start time; the same holds for the end time.
         */
        public Date getStart_time() {
            return start_time;
        }

        public void setStart_time(Date start_time) {
            this.start_time = start_time;
        }

        public Date getEnd_time() {
            return end_time;
        }

        public void setEnd_time(Date end_time) {
            this.end_time = end_time;
        }

        private Date start_time;
        private Date end_time;
        private String bill_no;
        private String bill_pwd;
        private String bill_name;
        private Integer order_product_count;  //此凭证归属的产品数量

        public String getBill_no() {
            return bill_no;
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

        public String getBill_name() {
            return bill_name;
        }

        public void setBill_name(String bill_name) {
            this.bill_name = bill_name;
        }

        public Integer getOrder_product_count() {
            return order_product_count;
        }

        public void setOrder_product_count(Integer order_product_count) {
            this.order_product_count = order_product_count;
        }

        public Integer getBill_generate() {
            return bill_generate;
        }

        public void setBill_generate(Integer bill_generate) {
            this.bill_generate = bill_generate;
        }
    }

    /**
     * One hotel stay: check-in and check-out dates, hotel and room type names, room count, people
     * names and a night count derived from the dates when both are present.
     */
    public static class HotelResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private Date check_in_time;  //"入住日期",
        private Date check_out_time;  //"退房日期",
        private String hotel_name;  //"酒店名称",
        private String room_type_name;  //"房型名称",
        private Integer night_num;  //"住几晚",
        private Integer room_amount;  //"房间数",
        private String people_names;  //"人数名称",

        public Integer getNight_num() {
            // When both dates are set, the stored night count is overwritten on every call, so a
            // value given through setNight_num only survives while a date is missing.
            if (this.check_out_time != null && check_in_time != null) {
                // The millisecond gap is divided by 86,400,000 and truncated toward zero. Check-in
                // at 14:00 and check-out at 12:00 two days later is 46 hours, or 165,600,000 ms,
                // which gives 1 night rather than 2.
                this.night_num = (int) ((this.check_out_time.getTime() - this.check_in_time.getTime()) / (1000 * 60 * 60 * 24));
            }
            return night_num;
        }

        public Date getCheck_in_time() {
            return check_in_time;
        }

        public void setCheck_in_time(Date check_in_time) {
            this.check_in_time = check_in_time;
        }

        public Date getCheck_out_time() {
            return check_out_time;
        }

        public void setCheck_out_time(Date check_out_time) {
            this.check_out_time = check_out_time;
        }

        public String getHotel_name() {
            return hotel_name;
        }

        public void setHotel_name(String hotel_name) {
            this.hotel_name = hotel_name;
        }

        public String getRoom_type_name() {
            return room_type_name;
        }

        public void setRoom_type_name(String room_type_name) {
            this.room_type_name = room_type_name;
        }

        public void setNight_num(Integer night_num) {
            this.night_num = night_num;
        }

        public Integer getRoom_amount() {
            return room_amount;
        }

        public void setRoom_amount(Integer room_amount) {
            this.room_amount = room_amount;
        }

        public String getPeople_names() {
            return people_names;
        }

        public void setPeople_names(String people_names) {
            this.people_names = people_names;
        }

    }

    /**
     * One traveller with name, card type code, card number and mobile. As an inner class rather
     * than a static nested one, each instance is bound to an enclosing OrderResultVo and needs one
     * to be constructed, and Java serialization writes that enclosing order along with it.
     */
    public class TouristerResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private Integer id_card_type;  //证件类型
        private String id_card_number;   //证件号码
        private String mobile;  //手机号码
        private String id_card_type_str;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getId_card_type() {
            return id_card_type;
        }

        public void setId_card_type(Integer id_card_type) {
            this.id_card_type = id_card_type;
        }

        public String getId_card_number() {
            return id_card_number;
        }

        public void setId_card_number(String id_card_number) {
            this.id_card_number = id_card_number;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getId_card_type_str() {
            // When a type code is present, the display name is looked up through
            // StateConst.IdCardType and cached in the field, replacing any value set earlier;
            // without a code, the stored string is returned as it is, possibly null.
            if (getId_card_type() != null) {
                id_card_type_str = StateConst.IdCardType.valueOf(getId_card_type().intValue()).getName();
            }
            return id_card_type_str;
        }

        public void setId_card_type_str(String id_card_type_str) {
            this.id_card_type_str = id_card_type_str;
        }
    }

    /**
     * One insurance line: its name, the number of people covered and the total fee.
     */
    public static class InsuranceResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private String insurance_name;
        /**
         * Boxed, so this count may be null, unlike the int counts on the order.
         */
        private Integer people_count;
        private BigDecimal total_fee;

        public String getInsurance_name() {
            return insurance_name;
        }

        public void setInsurance_name(String insurance_name) {
            this.insurance_name = insurance_name;
        }

        public Integer getPeople_count() {
            return people_count;
        }

        public void setPeople_count(Integer people_count) {
            this.people_count = people_count;
        }

        public BigDecimal getTotal_fee() {
            return total_fee;
        }

        public void setTotal_fee(BigDecimal total_fee) {
            this.total_fee = total_fee;
        }
    }

    /**
     * One upgrade item of the order, with its type, name, per-adult and per-child prices and a
     * count that defaults to 0 when never set.
     */
    public static class UpgradeItems implements Serializable {
        private static final long serialVersionUID = 1L;
        private String item_type;
        private String item_name;  //名称
        private BigDecimal child_price;
        private BigDecimal adult_price;
        private int order_count;

        public String getItem_type() {
            return item_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public BigDecimal getChild_price() {
            return child_price;
        }

        public void setChild_price(BigDecimal child_price) {
            this.child_price = child_price;
        }

        public BigDecimal getAdult_price() {
            return adult_price;
        }

        public void setAdult_price(BigDecimal adult_price) {
            this.adult_price = adult_price;
        }

        public int getOrder_count() {
            return order_count;
        }

        public void setOrder_count(int order_count) {
            this.order_count = order_count;
        }

    }
}
