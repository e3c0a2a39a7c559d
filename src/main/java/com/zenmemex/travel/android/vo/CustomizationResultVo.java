/*
 * Plain mutable holder that a screen fills through its setters and then shows as one result row.
 * It is Serializable but not a BaseVo, so it can be put whole into a Bundle or Intent extra. No
 * field is computed from another. The day strings, logo slots, ticket count and price are stored
 * as given, so whoever builds the row must keep them consistent with travels.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the customization (定制行程) search result, built on the client from a
 * TravelItinerary.
 */
public class CustomizationResultVo implements Serializable {

    /**
     * Fixed version id: changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long id; // 行程id
    private String title; // 行程标题
    /**
     * The setter keeps the given list itself rather than a copy, so later changes to that list
     * show up here.
     */
    private List<TravelItinerary.Travel> travels; // 每天的行程
    private String ss_name; // 第一个景点名称
    private String merchant_city; // 酒店(或景点)所在城市
    /**
     * Four separate slots rather than a list, so a row carries at most four logos and unused slots
     * stay null.
     */
    private String logo_1; // 第一张logo
    private String logo_2; // 第二张logo
    private String logo_3; // 第三张logo
    private String logo_4; // 第四张logo
    private int ss_count; // 门票数量
    /**
     * Kept as text, so no arithmetic happens here, and the sum must be formatted before it is set.
     */
    private String price; // 销售价格之和
    private String itineraryDayOne; // 第一天行程, e.g. "A > B"
    private String itineraryDayTwo; // 第二天行程

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TravelItinerary.Travel> getTravels() {
        return travels;
    }

    public void setTravels(List<TravelItinerary.Travel> travels) {
        this.travels = travels;
    }

    public String getSs_name() {
        return ss_name;
    }

    public void setSs_name(String ss_name) {
        this.ss_name = ss_name;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    public String getLogo_1() {
        return logo_1;
    }

    public void setLogo_1(String logo_1) {
        this.logo_1 = logo_1;
    }

    public String getLogo_2() {
        return logo_2;
    }

    public void setLogo_2(String logo_2) {
        this.logo_2 = logo_2;
    }

    public String getLogo_3() {
        return logo_3;
    }

    public void setLogo_3(String logo_3) {
        this.logo_3 = logo_3;
    }

    public String getLogo_4() {
        return logo_4;
    }

    public void setLogo_4(String logo_4) {
        this.logo_4 = logo_4;
    }

    public int getSs_count() {
        return ss_count;
    }

    public void setSs_count(int ss_count) {
        this.ss_count = ss_count;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItineraryDayOne() {
        return itineraryDayOne;
    }

    public void setItineraryDayOne(String itineraryDayOne) {
        this.itineraryDayOne = itineraryDayOne;
    }

    public String getItineraryDayTwo() {
        return itineraryDayTwo;
    }

    public void setItineraryDayTwo(String itineraryDayTwo) {
        this.itineraryDayTwo = itineraryDayTwo;
    }
}
