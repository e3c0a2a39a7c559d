// Stand-in backend: the API methods of booking forms, dates, contacts and cart (see StandInServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static server.StandInServer.byId;
import static server.StandInServer.num;
import static server.StandInServer.str;

/** The methods of booking forms, dates, contacts and cart, registered by name on the server. */
final class BookingMethods {

    private final StandInServer s;

    private BookingMethods(StandInServer server) {
        this.s = server;
    }

    static void register(StandInServer server) {
        BookingMethods m = new BookingMethods(server);
        server.methods.put("emall.order.price.list", m::priceList);
        server.methods.put("emall.order.price", m::orderPrice);
        server.methods.put("emall.order.add", m::orderAdd);
        server.methods.put("emall.order.reserve", m::orderReserve);
        server.methods.put("emall.screening.list", m::screeningList);
        server.methods.put("emall.sku.purchase", m::skuPurchase);
        server.methods.put("emall.contacts.list", m::contactsList);
        server.methods.put("emall.contacts.add", c -> m.contactsSave(c, false));
        server.methods.put("emall.contacts.update", c -> m.contactsSave(c, true));
        server.methods.put("emall.contacts.delete", m::contactsDelete);
        server.methods.put("emall.trade.price", m::tradePrice);
        server.methods.put("emall.trade.add", m::tradeAdd);
        server.methods.put("emall.travel.save", m::travelSave);
    }

    // ---------------------------------------------------------------- price calendar

    /** emall.order.price.list: the calendar of sku_id from tour_date (today) for day_limit (31) days. */
    private JsonElement priceList(StandInServer.Call c) {
        JsonObject sku = sku(c, "sku_id");
        LocalDate from = c.str("tour_date") == null ? LocalDate.now() : date(c, "tour_date");
        int days = c.positive("day_limit", 31);
        if (days > 366) throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数超出范围: day_limit=" + days);
        JsonArray out = new JsonArray();
        for (int i = 0; i < days; i++) {
            out.add(day(sku, from.plusDays(i)));
        }
        return out;
    }

    /** One date of a sku's calendar (SkuCalendar): tour_date, salable, sale_price, child_price, stock. */
    JsonObject day(JsonObject sku, LocalDate d) {
        int stock = SkuCalendar.stockLeft(s, sku, d);
        boolean open = SkuCalendar.open(sku, d);
        JsonObject row = new JsonObject();
        row.addProperty("tour_date", d.toString());
        row.addProperty("salable", open && stock > 0);
        row.addProperty("sale_price", SkuCalendar.priceOn(sku, d));
        row.add("child_price", sku.get("child_price"));
        row.addProperty("stock", open ? stock : 0);
        return row;
    }

    // ---------------------------------------------------------------- quotes and orders

    /** emall.order.price: the quote of one sku's order (OrderPriceResult). */
    private JsonElement orderPrice(StandInServer.Call c) {
        JsonObject q = quote(c, "", c.member(), sku(c, "sku_id"));
        q.remove("dates");
        q.remove("coin_amount");
        q.remove("coupon_ids");
        q.remove("adult_count");
        q.remove("child_count");
        return q;
    }

    /**
     * The quote of an order of sku whose parameters are named prefix + key: count x calendar
     * price of each date (each night of a hotel), children at child_price, insurances and add
     * items, less coins and coupons of the member. Also carries the dates used (for stock).
     */
    private JsonObject quote(StandInServer.Call c, String p, JsonObject member, JsonObject sku) {
        if (!sku.get("salable").getAsBoolean()) throw refuse("BIZ_ERR_BOOKING_NOT_SALABLE", "该产品已下架");
        int count = c.positive(p + "order_count", 0);
        if (count < 1) throw refuse("BIZ_ERR_PARAM_MISSING", "缺少参数: " + p + "order_count");
        if (count < num(sku, "min_order_count")) throw refuse("BIZ_ERR_PARAM", "最少预订" + num(sku, "min_order_count") + "份");
        List<LocalDate> dates = new ArrayList<LocalDate>();
        if (c.str(p + "checkin_time") != null || "hotel".equals(str(sku, "base_type")) && c.str(p + "tour_date") == null) {
            LocalDate in = date(c, p + "checkin_time"), out = date(c, p + "checkout_time");
            if (!out.isAfter(in)) throw refuse("BIZ_ERR_PARAM", "离店日期须晚于入住日期");
            for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) dates.add(d);
        } else if ("card".equals(str(sku, "base_type")) && c.str(p + "tour_date") == null) {
            dates.add(LocalDate.now()); // a card has no tour: it is priced and counted on the day it is bought
        } else {
            dates.add(date(c, p + "tour_date"));
        }
        Long adults = c.number(p + "adult_count"), children = c.number(p + "child_count");
        int childCount = children == null ? 0 : children.intValue();
        int adultCount = adults == null ? count - childCount : adults.intValue();
        if (adultCount < 0 || childCount < 0 || adultCount + childCount != count) {
            throw refuse("BIZ_ERR_PARAM", "成人数与儿童数之和须等于预订数");
        }
        if (childCount > 0 && !sku.has("child_price")) throw refuse("BIZ_ERR_PARAM", "该产品不支持儿童预订");

        JsonArray details = new JsonArray();
        BigDecimal unit = BigDecimal.ZERO, total = BigDecimal.ZERO;
        for (LocalDate d : dates) {
            JsonObject day = day(sku, d);
            if (!day.get("salable").getAsBoolean()) throw refuse("BIZ_ERR_BOOKING_DATE", d + " 不可预订");
            if (day.get("stock").getAsInt() < count) throw refuse("BIZ_ERR_BOOKING_STOCK", d + " 库存不足, 仅剩" + day.get("stock").getAsInt() + "份");
            unit = unit.add(day.get("sale_price").getAsBigDecimal());
        }
        String nights = dates.size() > 1 ? " (" + dates.size() + "晚)" : "";
        total = total.add(cost(details, str(sku, "sku_name") + nights, 1, "成人", unit, adultCount));
        if (childCount > 0) {
            BigDecimal child = money(sku, "child_price").multiply(BigDecimal.valueOf(dates.size()));
            total = total.add(cost(details, str(sku, "sku_name") + nights, 2, "儿童", child, childCount));
        }
        for (int i = 0; c.str(p + "insurances[" + i + "].id") != null; i++) {
            JsonObject ins = byId(list(sku, "insurances"), c.number(p + "insurances[" + i + "].id"));
            if (ins == null) throw refuse("BIZ_ERR_PARAM", "保险不存在: " + c.str(p + "insurances[" + i + "].id"));
            int n = c.positive(p + "insurances[" + i + "].count", count);
            total = total.add(cost(details, str(ins, "name"), 3, "保险", money(ins, "sale_price"), n));
        }
        for (int i = 0; c.str(p + "add_items[" + i + "].item_id") != null; i++) {
            JsonObject item = byId(list(sku, "additems"), c.number(p + "add_items[" + i + "].item_id"));
            if (item == null) throw refuse("BIZ_ERR_PARAM", "附加项不存在: " + c.str(p + "add_items[" + i + "].item_id"));
            int n = c.positive(p + "add_items[" + i + "].buy_count", 1);
            total = total.add(cost(details, str(item, "item_name"), 4, "附加项", money(item, "item_price"), n));
        }

        // promotions of the member: the coin rule and the coupon rule with the usable coupons
        JsonArray promotions = new JsonArray();
        BigDecimal pay = total;
        long coins = 0;
        JsonArray couponIds = new JsonArray();
        if (member != null) {
            for (JsonObject rule : s.rows("price_rules")) {
                JsonObject promo = new JsonObject();
                promo.add("id", rule.get("id"));
                promo.add("type", rule.get("type"));
                promo.add("name", rule.get("name"));
                promo.addProperty("match", true);
                if (num(rule, "type") == 2) {
                    BigDecimal value = rule.get("coin_value").getAsBigDecimal();
                    long usable = num(member, "coin");
                    promo.addProperty("usable_coin", usable);
                    promo.addProperty("coin_limit", num(rule, "coin_limit"));
                    String asked = c.str(p + "coins[0].amount");
                    if (asked != null) {
                        coins = c.number(p + "coins[0].amount");
                        if (coins < 0 || coins > Math.min(usable, num(rule, "coin_limit"))) {
                            throw refuse("BIZ_ERR_COIN", "金币不足或超出使用上限");
                        }
                        pay = pay.subtract(value.multiply(BigDecimal.valueOf(coins))).max(BigDecimal.ZERO);
                    }
                } else if (num(rule, "type") == 1) {
                    JsonArray usable = new JsonArray();
                    for (JsonObject cp : s.rows("coupons")) {
                        long now = System.currentTimeMillis();
                        if (num(cp, "member_id") == num(member, "id") && num(cp, "state") == 1
                                && (!cp.has("start_time") || num(cp, "start_time") <= now) && (!cp.has("end_time") || now <= num(cp, "end_time"))) {
                            JsonObject row = new JsonObject();
                            row.add("id", cp.get("id"));
                            row.add("amount", cp.get("amount"));
                            usable.add(row);
                        }
                    }
                    promo.add("coupons", usable);
                    for (int i = 0; c.str(p + "coupons[" + i + "].coupon_id") != null; i++) {
                        JsonObject cp = byId(rowsOf(usable), c.number(p + "coupons[" + i + "].coupon_id"));
                        if (cp == null) throw refuse("BIZ_ERR_COUPON", "优惠券不可用");
                        couponIds.add(cp.get("id"));
                        pay = pay.subtract(cp.get("amount").getAsBigDecimal()).max(BigDecimal.ZERO);
                    }
                }
                promotions.add(promo);
            }
        }

        JsonObject q = new JsonObject();
        q.add("market_price", sku.get("market_price"));
        q.addProperty("sale_price", unit.divide(BigDecimal.valueOf(dates.size()), 2, BigDecimal.ROUND_HALF_UP));
        q.addProperty("total_price", total.setScale(2));
        q.addProperty("pay_price", pay.setScale(2, BigDecimal.ROUND_HALF_UP));
        q.add("details", details);
        q.add("promotions", promotions);
        JsonArray used = new JsonArray();
        for (LocalDate d : dates) used.add(d.toString());
        q.add("dates", used);
        q.addProperty("adult_count", adultCount);
        q.addProperty("child_count", childCount);
        q.addProperty("coin_amount", coins);
        q.add("coupon_ids", couponIds);
        return q;
    }

    private static BigDecimal cost(JsonArray details, String name, int type, String label, BigDecimal price, int count) {
        BigDecimal amount = price.multiply(BigDecimal.valueOf(count)).setScale(2);
        JsonObject d = new JsonObject();
        d.addProperty("cost_name", name);
        d.addProperty("cost_type", type);
        d.addProperty("cost_type_label", label);
        d.addProperty("cost_price", price.setScale(2));
        d.addProperty("cost_count", count);
        d.addProperty("cost_amount", amount);
        details.add(d);
        return amount;
    }

    /**
     * emall.order.add: a signed-in member's order of sku_id, priced as emall.order.price; the
     * total_price and pay_price sent must be those of the quote. Stored in orders with state 2
     * (待付款) or, with nothing to pay, 3; answers OrderAddResult.
     */
    private JsonElement orderAdd(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        JsonObject sku = sku(c, "sku_id");
        JsonObject q = quote(c, "", member, sku);
        String name = c.need("receiver_name");
        String mobile = c.need("receiver_mobile");
        if (!mobile.matches("1\\d{10}")) throw refuse("BIZ_ERR_PARAM", "联系人手机号格式错误");
        samePrice(c, "total_price", q);
        samePrice(c, "pay_price", q);
        JsonObject order = newOrder(c, "", member, sku, q, 0);
        order.addProperty("receiver_name", name);
        order.addProperty("receiver_mobile", mobile);
        order.addProperty("receiver_address", c.str("receiver_address"));
        order.addProperty("buyer_message", c.str("buyer_message"));
        if (c.str("trade_name") != null) order.addProperty("trade_name", c.str("trade_name"));
        order.add("sku_detail_id", c.number("sku_detail_id") == null ? null : new com.google.gson.JsonPrimitive(c.number("sku_detail_id")));
        if (c.str("screening_id") != null) {
            order.addProperty("screening_id", c.number("screening_id"));
            order.addProperty("screening_start_time", c.str("screening_start_time"));
            order.addProperty("screening_end_time", c.str("screening_end_time"));
        }
        order.add("tourists", indexed(c, "tourists", "name", "mobile", "id_card_number", "id_card_type", "sku_detail_id"));
        order.add("messages", indexed(c, "messages", "title", "content"));
        order.add("insurances", indexed(c, "insurances", "id", "count"));
        order.add("add_items", indexed(c, "add_items", "item_id", "buy_count"));
        if (c.str("activity_id") != null) order.addProperty("activity_id", c.number("activity_id"));
        spend(member, q, str(order, "order_no"));
        s.table("orders").add(order);
        return addResult(num(order, "id"), order);
    }

    private static void samePrice(StandInServer.Call c, String key, JsonObject q) {
        Double sent = c.decimal(key);
        if (sent != null && BigDecimal.valueOf(sent).compareTo(q.get(key).getAsBigDecimal()) != 0) {
            throw refuse("BIZ_ERR_PRICE_CHANGED", "价格已变动, 请重新确认订单");
        }
    }

    /**
     * A new row of orders from a quote, shaped as the seeded rows: state 2 (待付款) and pay_state 1
     * (待支付), or state 3 and pay_state 0 when nothing is to be paid; order_time now.
     */
    private JsonObject newOrder(StandInServer.Call c, String p, JsonObject member, JsonObject sku, JsonObject q, long tradeId) {
        long id = s.nextId("orders", 50001);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("trade_id", tradeId == 0 ? id : tradeId);
        order.addProperty("order_no", "O" + id);
        order.add("member_id", member.get("id"));
        order.add("sku_id", sku.get("id"));
        order.add("product_id", sku.get("product_id"));
        order.add("product_name", sku.get("product_name"));
        order.add("sku_name", sku.get("sku_name"));
        order.add("base_type", sku.get("base_type"));
        order.add("logo_rsurl", sku.get("logo_rsurl"));
        order.addProperty("trade_name", str(sku, "product_name") + " " + str(sku, "sku_name"));
        order.addProperty("order_count", c.number(p + "order_count"));
        order.add("adult_count", q.get("adult_count"));
        order.add("child_count", q.get("child_count"));
        JsonArray dates = q.getAsJsonArray("dates");
        order.add("dates", dates);
        order.add("tour_date", dates.get(0));
        if (c.str(p + "checkin_time") != null) {
            order.addProperty("checkin_time", c.str(p + "checkin_time"));
            order.addProperty("checkout_time", c.str(p + "checkout_time"));
        }
        order.add("total_price", q.get("total_price"));
        order.add("pay_price", q.get("pay_price"));
        order.add("coin_amount", q.get("coin_amount"));
        order.add("coupon_ids", q.get("coupon_ids"));
        order.add("costs", q.get("details"));
        boolean toPay = q.get("pay_price").getAsBigDecimal().signum() > 0;
        order.addProperty("state", toPay ? 2 : 3);
        order.addProperty("pay_state", toPay ? 1 : 0);
        order.addProperty("order_time", System.currentTimeMillis());
        return order;
    }

    /** Takes the coins (a coin_usages record) and coupons (state 2, used) of a quote from the member. */
    private void spend(JsonObject member, JsonObject q, String orderNo) {
        long coins = num(q, "coin_amount");
        if (coins > 0) {
            member.addProperty("coin", num(member, "coin") - coins);
            JsonObject usage = new JsonObject();
            usage.add("member_id", member.get("id"));
            usage.addProperty("operation", 2);
            usage.addProperty("usage_coin", coins);
            usage.addProperty("usage_time", LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            usage.addProperty("usage_order_no", orderNo);
            usage.addProperty("operation_desc", "下单抵现");
            s.table("coin_usages").add(usage);
        }
        for (JsonElement id : q.getAsJsonArray("coupon_ids")) {
            JsonObject cp = byId(s.rows("coupons"), id.getAsLong());
            if (cp != null) cp.addProperty("state", 2);
        }
    }

    private static JsonObject addResult(long id, JsonObject order) {
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.add("state", order.get("state"));
        out.add("trade_name", order.get("trade_name"));
        out.add("pay_price", order.get("pay_price"));
        out.add("pay_channels", OrderMethods.payChannels(order));
        out.add("activity_group_order_id", com.google.gson.JsonNull.INSTANCE);
        return out;
    }

    /**
     * emall.order.reserve: a member books a date for proof numbers (order_no of the member's paid
     * orders of a sku that needs reservation); stored in reservations, the orders marked reserved.
     */
    private JsonElement orderReserve(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        JsonObject sku = sku(c, "sku_id");
        List<JsonObject> proofs = new ArrayList<JsonObject>();
        for (int i = 0; c.str("proof_nos[" + i + "]") != null; i++) {
            JsonObject found = null;
            for (JsonObject o : s.rows("orders")) {
                if (c.str("proof_nos[" + i + "]").equals(str(o, "order_no")) && num(o, "member_id") == num(member, "id")
                        && (num(o, "state") == 3 || num(o, "state") == 4) && !o.has("reservation_id")) {
                    found = o;
                }
            }
            if (found == null) throw refuse("BIZ_ERR_PROOF", "凭证号无效或已预约: " + c.str("proof_nos[" + i + "]"));
            proofs.add(found);
        }
        if (proofs.isEmpty()) throw refuse("BIZ_ERR_PARAM_MISSING", "缺少参数: proof_nos");
        JsonArray details = indexed(c, "details", "sku_detail_id", "tour_date", "checkin_time", "checkout_time", "order_count");
        for (JsonElement e : details) {
            JsonObject d = e.getAsJsonObject();
            String when = str(d, "tour_date") != null ? str(d, "tour_date") : str(d, "checkin_time");
            if (when == null) throw refuse("BIZ_ERR_PARAM_MISSING", "缺少参数: 预约日期");
            if (!day(sku, parse(when)).get("salable").getAsBoolean()) throw refuse("BIZ_ERR_BOOKING_DATE", when + " 不可预约");
        }
        JsonObject r = new JsonObject();
        long id = s.nextId("reservations", 70001);
        r.addProperty("id", id);
        r.add("member_id", member.get("id"));
        r.add("sku_id", sku.get("id"));
        r.addProperty("rev_sku_id", c.number("rev_sku_id"));
        JsonArray nos = new JsonArray();
        for (JsonObject o : proofs) {
            nos.add(o.get("order_no"));
            o.addProperty("reservation_id", id);
        }
        r.add("proof_nos", nos);
        r.add("details", details);
        r.add("tourists", indexed(c, "tourists", "name", "mobile", "sku_detail_id", "id_card_type"));
        r.addProperty("state", 1);
        r.addProperty("pay_state", 0);
        r.addProperty("order_time", System.currentTimeMillis());
        s.table("reservations").add(r);
        return r;
    }

    /** emall.screening.list: the shows of sku_detail_id on date, [{id, start, end}] (times in ms). */
    private JsonElement screeningList(StandInServer.Call c) {
        long detailId = c.number("sku_detail_id") == null ? -1 : c.number("sku_detail_id");
        LocalDate d = date(c, "date");
        for (JsonObject sku : s.rows("skus")) {
            JsonObject detail = byId(list(sku, "details"), detailId);
            if (detail == null) continue;
            if (!day(sku, d).get("salable").getAsBoolean()) throw refuse("BIZ_ERR_BOOKING_DATE", d + " 无可选场次");
            JsonArray out = new JsonArray();
            for (JsonObject sc : list(detail, "screenings")) {
                JsonObject row = new JsonObject();
                row.add("id", sc.get("id"));
                row.addProperty("start", millis(d, str(sc, "start")));
                row.addProperty("end", millis(d, str(sc, "end")));
                out.add(row);
            }
            return out;
        }
        throw refuse("BIZ_ERR_NOT_FOUND", "规格明细不存在: " + c.str("sku_detail_id"));
    }

    /** emall.sku.purchase: may the caller buy sku_id? {salable, error_code}. */
    private JsonElement skuPurchase(StandInServer.Call c) {
        JsonObject sku = sku(c, "sku_id");
        JsonObject member = c.member();
        String error = null;
        if (!sku.get("salable").getAsBoolean() || SkuCalendar.firstSalableDay(s, sku) == null) {
            error = "BIZ_ERR_BOOKING_NOT_SALABLE";
        } else if (sku.has("need_realname") && sku.get("need_realname").getAsBoolean()
                && (member == null || num(member, "real_state") != 1)) {
            error = "BIZ_ERR_BOOKING_NOT_REALNAME";
        } else if (sku.has("user_types") && (member == null
                || !StandInServer.strings(sku.getAsJsonArray("user_types")).contains(str(member, "user_type")))) {
            error = "BIZ_ERR_BOOKING_RESTRICT_USER_TYPE";
        }
        JsonObject out = new JsonObject();
        out.addProperty("salable", error == null);
        out.addProperty("error_code", error);
        return out;
    }

    // ---------------------------------------------------------------- contacts

    /** emall.contacts.list: one page of the member's contacts. */
    private JsonElement contactsList(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject ct : s.rows("contacts")) {
            if (num(ct, "member_id") == num(member, "id")) {
                JsonObject copy = ct.deepCopy();
                copy.remove("member_id");
                mine.add(copy);
            }
        }
        return s.page(c, mine);
    }

    /** emall.contacts.add / update: name, mobile, [id_card_no, gender 0/1, id_card_type]; update needs id. */
    private JsonElement contactsSave(StandInServer.Call c, boolean update) {
        JsonObject member = c.loggedIn();
        JsonObject ct;
        if (update) {
            ct = byId(s.rows("contacts"), c.number("id") == null ? -1 : c.number("id"));
            if (c.str("id") == null) throw refuse("BIZ_ERR_PARAM_MISSING", "缺少参数: id");
            if (ct == null || num(ct, "member_id") != num(member, "id")) throw refuse("BIZ_ERR_NOT_FOUND", "联系人不存在");
        } else {
            ct = new JsonObject();
            ct.addProperty("id", s.nextId("contacts", 401));
            ct.add("member_id", member.get("id"));
        }
        String name = c.need("name");
        String mobile = c.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw refuse("BIZ_ERR_PARAM", "手机号格式错误");
        String idCard = c.str("id_card_no");
        if (idCard != null && !validIdCard(idCard)) throw refuse("BIZ_ERR_PARAM", "身份证号码格式错误");
        ct.addProperty("name", name);
        ct.addProperty("mobile", mobile);
        if (c.str("gender") != null) ct.addProperty("gender_label", "1".equals(c.str("gender")) ? "女" : "男");
        if (idCard != null) {
            ct.addProperty("id_card_no", idCard);
            ct.addProperty("id_card_type", c.number("id_card_type") == null ? 1 : c.number("id_card_type"));
        }
        if (!update) s.table("contacts").add(ct);
        JsonObject copy = ct.deepCopy();
        copy.remove("member_id");
        return copy;
    }

    /** emall.contacts.delete: id (or ids, comma separated) of the member's contacts. */
    private JsonElement contactsDelete(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        List<String> ids = StandInServer.split(c.str("ids") != null ? c.str("ids") : c.need("id"));
        JsonArray all = s.table("contacts");
        for (String id : ids) {
            JsonObject ct;
            try {
                ct = byId(s.rows("contacts"), Long.parseLong(id));
            } catch (NumberFormatException e) {
                throw refuse("BIZ_ERR_PARAM", "参数格式错误: id=" + id);
            }
            if (ct == null || num(ct, "member_id") != num(member, "id")) throw refuse("BIZ_ERR_NOT_FOUND", "联系人不存在: " + id);
            all.remove(ct);
        }
        return new JsonObject();
    }

    /** 15 digits, or 17 digits and the check digit of GB 11643. */
    private static boolean validIdCard(String no) {
        if (no.matches("\\d{15}")) return true;
        if (!no.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * weights[i];
        return Character.toUpperCase(no.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    // ---------------------------------------------------------------- cart

    /** emall.trade.price: orders[i].* each priced as emall.order.price -> {total_price, prices, promotions}. */
    private JsonElement tradePrice(StandInServer.Call c) {
        JsonObject member = c.member();
        JsonArray prices = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; c.str("orders[" + i + "].sku_id") != null; i++) {
            JsonObject q = quote(c, orderPrefix(c, i), member, sku(c, "orders[" + i + "].sku_id"));
            JsonObject line = new JsonObject();
            line.addProperty("sku_id", c.str("orders[" + i + "].sku_id"));
            line.add("total_price", q.get("total_price"));
            prices.add(line);
            total = total.add(q.get("total_price").getAsBigDecimal());
        }
        if (prices.size() == 0) throw refuse("BIZ_ERR_PARAM_MISSING", "缺少参数: orders");
        JsonObject out = new JsonObject();
        out.addProperty("total_price", total);
        out.add("prices", prices);
        out.add("promotions", new JsonArray());
        return out;
    }

    /** emall.trade.add: a member's orders of the cart under one trade; answers OrderAddResult of the trade. */
    private JsonElement tradeAdd(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        List<JsonObject> quotes = new ArrayList<JsonObject>();
        for (int i = 0; c.str("orders[" + i + "].sku_id") != null; i++) {
            quotes.add(quote(c, orderPrefix(c, i), member, sku(c, "orders[" + i + "].sku_id")));
        }
        if (quotes.isEmpty()) throw refuse("BIZ_ERR_PARAM_MISSING", "缺少参数: orders");
        long tradeId = s.nextId("trades", 60001);
        JsonArray orderIds = new JsonArray();
        BigDecimal pay = BigDecimal.ZERO;
        for (int i = 0; i < quotes.size(); i++) {
            JsonObject order = newOrder(c, orderPrefix(c, i), member, sku(c, "orders[" + i + "].sku_id"), quotes.get(i), tradeId);
            s.table("orders").add(order);
            spend(member, quotes.get(i), str(order, "order_no"));
            orderIds.add(order.get("id"));
            pay = pay.add(quotes.get(i).get("pay_price").getAsBigDecimal());
        }
        JsonObject trade = new JsonObject();
        trade.addProperty("id", tradeId);
        trade.add("member_id", member.get("id"));
        trade.add("order_ids", orderIds);
        trade.addProperty("trade_name", "行程订单 (" + quotes.size() + "项)");
        trade.addProperty("trade_no", "T" + tradeId);
        trade.addProperty("pay_price", pay);
        trade.addProperty("state", pay.signum() > 0 ? 2 : 3);
        trade.addProperty("pay_state", pay.signum() > 0 ? 1 : 0);
        trade.addProperty("create_time", System.currentTimeMillis());
        s.table("trades").add(trade);
        return addResult(tradeId, trade);
    }

    /**
     * The prefix of the price keys of orders[i]; a hotel's dates come from its first detail
     * (orders[i].details[0].checkin_time/checkout_time), the others from orders[i].tour_date.
     */
    private static String orderPrefix(StandInServer.Call c, int i) {
        String p = "orders[" + i + "].";
        if (c.str(p + "details[0].checkin_time") != null) {
            c.params.put(p + "checkin_time", c.str(p + "details[0].checkin_time"));
            c.params.put(p + "checkout_time", c.need(p + "details[0].checkout_time"));
        }
        return p;
    }

    /** emall.travel.save: the member's itinerary (new, or id of one of theirs) with travel_notes[n].items[m]. */
    private JsonElement travelSave(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        Long id = c.number("id");
        JsonObject travel = id == null || id == 0 ? null : byId(s.rows("travels"), id);
        if (id != null && id != 0 && (travel == null || num(travel, "member_id") != num(member, "id"))) {
            throw refuse("BIZ_ERR_NOT_FOUND", "行程不存在: " + id);
        }
        if (travel == null) {
            travel = new JsonObject();
            travel.addProperty("id", s.nextId("travels", 80001));
            travel.add("member_id", member.get("id"));
            s.table("travels").add(travel);
        }
        for (String key : new String[] {"title", "tags", "distance", "tour_date"}) {
            if (c.str(key) != null) travel.addProperty(key, c.str(key));
        }
        JsonArray notes = new JsonArray();
        for (int n = 0; c.str("travel_notes[" + n + "].items[0].id") != null; n++) {
            JsonObject note = new JsonObject();
            note.add("items", indexed(c, "travel_notes[" + n + "].items", "id", "timer", "sku_id"));
            notes.add(note);
        }
        travel.add("travel_notes", notes);
        JsonObject out = new JsonObject();
        out.add("id", travel.get("id"));
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject sku(StandInServer.Call c, String key) {
        Long id = c.number(key);
        if (id == null) throw refuse("BIZ_ERR_PARAM_MISSING", "缺少参数: " + key);
        JsonObject sku = byId(s.rows("skus"), id);
        if (sku == null) throw refuse("BIZ_ERR_NOT_FOUND", "商品规格不存在: " + id);
        return sku;
    }

    private static LocalDate date(StandInServer.Call c, String key) {
        return parse(c.need(key));
    }

    private static LocalDate parse(String text) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (DateTimeParseException e) {
            throw refuse("BIZ_ERR_PARAM", "日期格式错误: " + text);
        }
    }

    private static long millis(LocalDate d, String hhmm) {
        return LocalDateTime.of(d, LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static BigDecimal money(JsonObject o, String key) {
        return o.get(key).getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        return rowsOf(o.getAsJsonArray(key));
    }

    private static List<JsonObject> rowsOf(JsonArray arr) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (arr != null) {
            for (JsonElement e : arr) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** prefix[i].key1, prefix[i].key2 ... for i from 0 while any key is present -> [{key1, key2 ...}]. */
    private static JsonArray indexed(StandInServer.Call c, String prefix, String... keys) {
        JsonArray out = new JsonArray();
        for (int i = 0; ; i++) {
            JsonObject row = new JsonObject();
            for (String k : keys) {
                String v = c.str(prefix + "[" + i + "]." + k);
                if (v != null) row.addProperty(k, v);
            }
            if (row.size() == 0) return out;
            out.add(row);
        }
    }

    private static StandInServer.Refusal refuse(String code, String message) {
        return new StandInServer.Refusal(code, message);
    }
}
