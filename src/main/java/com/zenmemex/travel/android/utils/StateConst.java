/*
 * Groups enums that translate backend integer or string codes into display labels, plus app and
 * partner identifiers. Most enums pair a code with a name and offer a static lookup that scans
 * values() linearly. The lookup returns a fixed fallback constant instead of null when no code
 * matches. Several also build a fresh code-to-label HashMap on every call. Different enums reuse
 * the same numbers with different meanings, so a code is only meaningful together with its enum.
 */
package com.zenmemex.travel.android.utils;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class StateConst {

  /**
   * Carries only a numeric code. It has no reverse lookup and no label.
   */
  public enum CommentEntityType{
    PRODUCT(1), TRAVEL(2), COMMENT(3), ACTIVITY(4);

    private int value;

    private CommentEntityType(int i) {  value = i;  }

    public int getValue(){ return value;  }
  };

  /**
   * Each entry pairs a numeric code with a display name and an Android package id.
   */
  public enum AppPackageName{
    ZENMEMEX_WEEKEND(100,"优游旅行","com.zenmemex.travel.android"),
    ZENMEMEX_YZL(10,"优游旅行(翼之旅)","com.yzl.main"),
    ZENMEMEX_GUANGFA(16,"优游旅行(广发版)","com.xc.gfyyt"),
    ZENMEMEX_RENBAO(14,"优游旅行(人保版)","com.yzl.rbb")
    ;

    private int value;
    private String name;
    private String packageName;

    private AppPackageName(int i, String name, String packageName) {
      value = i;
      this.name = name;
      this.packageName = packageName;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }

    public String getPackageName() {
      return packageName;
    }

    /**
     * This overloads the built-in valueOf(String). Unknown codes map to ZENMEMEX_GUANGFA, not to this
     * app's own entry.
     */
    public static AppPackageName valueOf(int i) {
      // Linear scan over values(); the first constant with an equal code is returned.
      for (AppPackageName pName : values()) {
        if (i == pName.value)
          return pName;
      }
      return ZENMEMEX_GUANGFA;
    }
  };

  /**
   * Several constants share a label, for example SET, JOURNEY and TRAVEL. The label alone cannot
   * tell them apart, so identify a type by its value.
   */
  public enum ProductType{
    TICKET("ticket","门票"), STICKET("sticket","门票"), HOTEL("hotel","酒店"), FOOD("food","美食"), JOY("joy","娱乐"), SH0P("shop","购物"), SET("set","套票"), JOURNEY("journey","套票"),TRAVEL("travel","套票"),NONE("none","")
    ;
    private final String value;
    private final String name;

    ProductType(String value, String name) {
      this.value = value;
      this.name = name;
    }

    public String getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
    /**
     * Exact, case-sensitive match on the string code. An unknown code gives NONE, and a null
     * argument throws NullPointerException because equals is called on it.
     */
    public static ProductType value(String i) {
      for (ProductType bType : values()) {
        if (i.equals(bType.value))
          return bType;
      }
      return NONE;
    }

    @SuppressLint("UseSparseArrays")
    public static Map<String, String> getMap(){
      // The codes are all distinct, so the map has one entry per constant, ten in total, including
      // "none" mapped to an empty label.
      Map<String, String> langMap = new HashMap<String, String>();
      for (ProductType lang : ProductType.values())
        langMap.put(lang.value, lang.name);
      return langMap;
    }

  };

  /**
   * Labels repeat across codes: 1 and 2 both read "WIFI", and 4 and 5 both read "宽带". Reverse
   * lookup from a label is therefore ambiguous.
   */
  public enum BroadbandType{
    MIAN(1,"WIFI"), SHOU(2,"WIFI"), WUKUANDAI(3,"无宽带"), MIANFEIKUANDAI(4,"宽带"), SHOUFEIKUANDAI(5,"宽带"), WEIZHI(-100,"未知")
    ;
    private final int value;
    private final String name;

    BroadbandType(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
    /**
     * Example: valueOf(2) returns SHOU, whose name is "WIFI". Any code not declared, such as 7,
     * returns WEIZHI (-100).
     */
    public static BroadbandType valueOf(int i) {
      for (BroadbandType bType : values()) {
        if (i == bType.value)
          return bType;
      }
      return WEIZHI;
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getMap(){
      // Returns a new mutable map on every call; callers that cache it must not assume it tracks
      // the enum.
      Map<Integer, String> langMap = new HashMap<Integer, String>();
      for (BroadbandType lang : BroadbandType.values())
        langMap.put(lang.value, lang.name);
      return langMap;
    }

  };

  public enum BreakfastType{
    WU(1,"无早"), DAN(2,"单早"), SHUANG(3,"双早"), QITA(4,"其他"), SANZAO(5,"三早"), ANCHUANGWEI(6,"按床位"), WEIZHI(-100,"未知")
    ;

    private final int value;
    private final String name;

    BreakfastType(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
    /**
     * Codes 1 to 6 map directly; everything else, including 0, falls back to WEIZHI.
     */
    public static BreakfastType valueOf(int i) {
      for (BreakfastType bType : values()) {
        if (i == bType.value)
          return bType;
      }
      return WEIZHI;
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getMap(){
      Map<Integer, String> langMap = new HashMap<Integer, String>();
      for (BreakfastType lang : BreakfastType.values())
        langMap.put(lang.value, lang.name);
      return langMap;
    }

  };

  public enum RoomBedType{
    DA(1,"大床"),SHUANG(2,"双床"),SAN(3,"三床"),DASHUANG(4,"大床/双床"),QITA(5,"其他"), WEIZHI(-100,"未知")
    ;

    private final int value;
    private final String name;


    RoomBedType(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
    /**
     * A code of -100 and any unknown code both resolve to WEIZHI, so the result cannot tell them
     * apart.
     */
    public static RoomBedType valueOf(int i) {
      for (RoomBedType bType : values()) {
        if (i == bType.value)
          return bType;
      }
      return WEIZHI;
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getMap(){
      Map<Integer, String> langMap = new HashMap<Integer, String>();
      for (RoomBedType lang : RoomBedType.values())
        langMap.put(lang.value, lang.name);
      return langMap;
    }

  };

  //资源来源
  public enum ResourceType{
    /**
     * Codes 10, 14 and 16 are the same numbers as ZENMEMEX_YZL, ZENMEMEX_RENBAO and ZENMEMEX_GUANGFA in
     * AppPackageName.
     */
    YZL(10,"电信翼之旅"), YYT(12,"移动优游通"), PICC(14,"人保优游通"), CGBCHINA(16,"广发优游通"), UNICOM(18,"联通优游通"),ZENMEMEX(100,"优游通"),CAROWNER( 101,"贵州中行优游通"), GUILIN(102,"桂林银行优游通"), JIANHANG(103,"建行优游通"), SHANGJING(104,"尚景优游通"), WEIZHI(-100,"未知")
    ;

    private final int value;
    private final String name;

    ResourceType(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
    /**
     * Unknown partner codes, such as 11, resolve to WEIZHI. This differs from AppPackageName,
     * which never falls back to an "unknown" entry.
     */
    public static ResourceType valueOf(int i) {
      for (ResourceType bType : values()) {
        if (i == bType.value)
          return bType;
      }
      return WEIZHI;
    }

    public static Map<Integer, String> getMap(){
      Map<Integer, String> langMap = new HashMap<Integer, String>();
      for (ResourceType lang : ResourceType.values())
        langMap.put(lang.value, lang.name);
      return langMap;
    }

  };



  //证件类别
  public enum IdCardType {
    /**
     * Codes 1 to 9 are declared. Any other code falls back to TYPE_9, whose label is the generic
     * "证件".
     */
    TYPE_1(1, "身份证"), TYPE_2(2, "护照"), TYPE_3(3, "军官证"), TYPE_4(
        4, "回乡证"), TYPE_5(5, "台胞证"), TYPE_6(6, "国际海员证"), TYPE_7(
        7, "外国人永久居留证"), TYPE_8(8, "学生证"), TYPE_9(9, "证件");

    private final int value;
    private final String name;

    IdCardType(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
    /**
     * IdCardType has no getMap; its labels come only through valueOf(int).getName().
     */
    public static IdCardType valueOf(int i) {
      for (IdCardType cType : values()) {
        if (i == cType.value)
          return cType;
      }
      return TYPE_9;
    }
  };

  /**
   * Unknown codes resolve to QITA (7), so the result is the same as for a real code 7.
   */
  public enum ItemState{
    FANGCHA(1,"房差"),ZAOCAN(2,"早餐"),WUCAN(3,"午餐"),WANCAN(4,"晚餐"),MENPIAO(5,"门票"),ERTONG(6,"儿童差价"),QITA(7,"其他")
    ;

    private final int value;
    private final String name;

    ItemState(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
    public static ItemState valueOf(int i) {
      for (ItemState sType : values()) {
        if (i == sType.value)
          return sType;
      }
      return QITA;
    }

    public static Map<Integer, String> getMap(){
      Map<Integer, String> langMap = new HashMap<Integer, String>();
      for (ItemState lang : ItemState.values())
        langMap.put(lang.value, lang.name);
      return langMap;
    }

  };


  //购物订单交易状态常量
  public enum TradeState {
    /**
     * Negative codes are cancellation and refund states. -1 to -4 share one label, so use the
     * code, not the text, to tell who cancelled.
     */
    WUZHUANGTAI(0,""),DAICHULI(1,"订单待处理"),DAIFUKUAN(2,"订单待付款"),DAIQUEREN(3,"订单已付款，待确认"),DAISHIYONG(4,"订单已付款，待使用"),JIAOYIWANCHENG(50,"交易完成"),
    YONGHUQUXIAO(-1,"订单已取消"),KEFUQUXIAO(-2,"订单已取消"),XITONGQUXIAO(-3,"订单已取消"),GAIDANZUOFEI(-4,"订单已取消"),SHENQINGTUIKUAN(-5,"订单退款中"),TUIKUANSHENHE(-6,"订单退款中，已冻结"),QUERENTUIKUAN(-7,"订单已退款"),TUIKUANSHIBAI(-8,"订单退款失败"),TUIDANHUISHOU(-9,"交易完成"),YIWANCHENG(-100,"已完成");

    private final int value;
    private final String name;

    TradeState(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }
    /**
     * Unknown codes fall back to YIWANCHENG (-100). For example, valueOf(-3) gives XITONGQUXIAO,
     * while valueOf(5) gives YIWANCHENG.
     */
    public static TradeState valueOf(int i) {
      for (TradeState sType : values()) {
        if (i == sType.value)
          return sType;
      }
      return YIWANCHENG;
    }

    public static Map<Integer, String> getMap(){
      Map<Integer, String> langMap = new HashMap<Integer, String>();
      // All 16 codes are distinct, so the map holds 16 entries. Both 50 and -9 map to "交易完成".
      for (TradeState lang : TradeState.values())
        langMap.put(lang.value, lang.name);
      return langMap;
    }

  };

  /**
   * Same names as TradeState but different codes: DAIFUKUAN is 0 here but 2 there, and DAICHULI is
   * 5 here but 1 there. Values from one enum must not be decoded with the other.
   */
  public static enum HotelTicketState{

    DAICHULI(5, "待处理"), DAIFUKUAN(0, "待付款"), DAIQUEREN(2, "已付款，待确认"), DAISHIYONG(3,
            "已付款，待使用"), JIAOYIWANCHENG(4, "交易完成"),

    YIQUXIAO_7(-7,"已过期"),
    YIQUXIAO_6(-6, "退款中，已冻结"), YIQUXIAO_5(-5, "已取消"), YIQUXIAO_4(-4,
            "已取消"), YIQUXIAO_3(-3, "已取消"), YIQUXIAO_2(-2, "已取消"), YIQUXIAO(-1,
            "已取消"), YIWANCHENG(-100, "已完成");

    private final int value;
    private final String name;

    HotelTicketState(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public int getValue() {
      return value;
    }

    public String getName() {
      return name;
    }

    /**
     * Declaration order does not follow the codes; matching is by code alone. An unknown code
     * returns YIWANCHENG.
     */
    public static HotelTicketState valueOf(int i) {
      for (HotelTicketState tType : values()) {
        if (i == tType.value)
          return tType;
      }
      return YIWANCHENG;
    }

    public static Map<Integer, String> getMap() {
      Map<Integer, String> langMap = new HashMap<Integer, String>();
      for (HotelTicketState lang : HotelTicketState.values())
        langMap.put(lang.value, lang.name);
      return langMap;
    }
  }

  /**
   * Holds no code or label. Enum constants are serialized by name, so renaming one breaks values
   * that were already stored.
   */
  public static enum JoinVip implements Serializable{
    YZL, RB, GF, GL, YL, LT;
  }
}
