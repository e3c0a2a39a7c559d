// Stand-in backend: the API methods of payment, order details and order lists (see StandInServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The methods of payment, order details and order lists, registered by name on the server.
 * Tables: orders (emall.order.*), payments (the pay strings handed out), old_trades (the old
 * circle.trade.* system) and group_orders (emall.activity.group.order.*).
 */
final class OrderMethods {

    /** Names of the order states (the app's StateConst.TradeState). */
    private static final Map<Long, String> ORDER_STATES = new HashMap<Long, String>();
    /** Names of the old trade states (old_order.OrderDetailsActivity.TradeState). */
    private static final Map<Long, String> OLD_STATES = new HashMap<Long, String>();
    private static final Map<Long, String> PAY_STATES = new HashMap<Long, String>();
    private static final Map<Long, String> GROUP_STATES = new HashMap<Long, String>();
    /** The channels an order may be paid with when it names none. */
    private static final List<String> ALL_CHANNELS = Arrays.asList("wechatpay", "alipay", "chinapay", "ccbpay");
    /** Date fields of an order and its details: answered as epoch ms. */
    private static final List<String> DATE_FIELDS = Arrays.asList("order_time", "expire_time", "create_time",
            "reserve_start_time", "reserve_end_time", "tour_date", "depart_date", "checkin_time", "checkout_time",
            "bill_start_date", "bill_end_date", "screening_start_time", "screening_end_time");

    static {
        put(ORDER_STATES, 1, "订单待处理", 2, "订单待付款", 3, "订单已付款，待确认", 4, "订单已付款，待使用", 50, "交易完成",
                -1, "订单已取消", -2, "订单已取消", -3, "订单已取消", -4, "订单已取消", -5, "订单退款中",
                -6, "订单退款中，已冻结", -7, "订单已退款", -8, "订单退款失败");
        put(OLD_STATES, 0, "待付款", 1, "已付款，待确认", 2, "已付款，待使用", 5, "待处理", 6, "交易完成",
                -1, "已取消", -2, "已取消", -3, "已取消", -4, "退款中，已冻结", -5, "已退款", -6, "退款中，已冻结", -8, "已过期");
        put(PAY_STATES, 0, "无需支付", 1, "待支付", 2, "已支付");
        put(GROUP_STATES, 1, "组团中", 50, "已成团", -1, "已取消");
    }

    private OrderMethods() {
    }

    static void register(StandInServer server) {
        server.methods.put("emall.order.get", c -> orderGet(server, c));
        server.methods.put("emall.order.list", c -> orderList(server, c));
        server.methods.put("emall.order.cancel", c -> orderCancel(server, c));
        server.methods.put("emall.order.pay", c -> orderPay(server, c));
        server.methods.put("emall.activity.group.order.list", c -> groupOrderList(server, c));
        server.methods.put("emall.activity.group.order.get", c -> groupOrderGet(server, c));
        server.methods.put("circle.trade.list", c -> tradeList(server, c));
        server.methods.put("circle.trade.get", c -> tradeGet(server, c));
        server.methods.put("circle.trade.state.update", c -> tradeStateUpdate(server, c));
        server.methods.put("circle.trade.pay", c -> tradePay(server, c));
    }

    // ---------------------------------------------------------------- emall.order.*

    /** emall.order.get: zenmemex_sessid, id -> the member's order with its details (OrderGetResult). */
    private static JsonElement orderGet(StandInServer s, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        return orderView(s, own(s, "orders", c.number("id"), member, "id"), member);
    }

    /**
     * emall.order.list: zenmemex_sessid, [use_state "1" 待付款, "2" 待出行, "3" 退款], page_no,
     * page_size -> one page of the member's orders (TradeResult rows), newest first.
     */
    private static JsonElement orderList(StandInServer s, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        String useState = c.str("use_state");
        if (useState != null && !Arrays.asList("1", "2", "3").contains(useState)) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数格式错误: use_state=" + useState);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : newestFirst(s.rows("orders"), "order_time")) {
            if (StandInServer.num(o, "member_id") != StandInServer.num(member, "id")) continue;
            long state = StandInServer.num(o, "state");
            if ("1".equals(useState) && state != 1 && state != 2) continue;
            if ("2".equals(useState) && state != 3 && state != 4) continue;
            if ("3".equals(useState) && (state > -5 || state < -8)) continue;
            JsonObject product = product(s, o);
            JsonObject row = new JsonObject();
            row.add("trade_id", o.get("id"));
            row.add("order_no", o.get("order_no"));
            row.addProperty("state", state);
            row.addProperty("state_label", ORDER_STATES.get(state));
            row.addProperty("member_state_str", ORDER_STATES.get(state));
            row.addProperty("product_name", or(o, product, "product_name"));
            row.addProperty("logo_rsurl", or(o, product, "logo_rsurl"));
            row.add("total_price", o.get("total_price"));
            row.add("create_time", date(o.get("order_time")));
            rows.add(row);
        }
        return s.page(c, rows);
    }

    /** emall.order.cancel: zenmemex_sessid, id -> the order cancelled (state -1), if still unpaid. */
    private static JsonElement orderCancel(StandInServer s, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        JsonObject order = own(s, "orders", c.number("id"), member, "id");
        long state = StandInServer.num(order, "state");
        if (state != 1 && state != 2) {
            throw new StandInServer.Refusal("BIZ_ERR_ORDER_STATE", refusedIn(ORDER_STATES, state, "取消"));
        }
        order.addProperty("state", -1);
        order.addProperty("cancel_time", System.currentTimeMillis());
        JsonObject out = new JsonObject();
        out.add("id", order.get("id"));
        out.addProperty("state", -1);
        out.addProperty("state_label", ORDER_STATES.get(-1L));
        return out;
    }

    /**
     * emall.order.pay (query parameters, no session): oid, channel, [service], app_id, partner_id,
     * pid, version, [sid] -> data: the pay string for the channel's SDK; the payment is recorded,
     * unpaid until the channel reports back (which the SDK stand-ins never do). sid 0 names oid a
     * cart trade (emall.trade.add), else oid is an order.
     */
    private static JsonElement orderPay(StandInServer s, StandInServer.Call c) {
        Long oid = c.number("oid");
        if (oid == null) throw new StandInServer.Refusal("BIZ_ERR_PARAM_MISSING", "缺少参数: oid");
        String channel = c.need("channel");
        boolean trade = "0".equals(c.str("sid"));
        JsonObject order = StandInServer.byId(s.rows(trade ? "trades" : "orders"), oid);
        if (order == null) throw new StandInServer.Refusal("BIZ_ERR_ORDER_NOT_FOUND", "订单不存在");
        long state = StandInServer.num(order, "state");
        if (state != 2 || StandInServer.num(order, "pay_state") != 1) {
            throw new StandInServer.Refusal("BIZ_ERR_ORDER_STATE", refusedIn(ORDER_STATES, state, "支付"));
        }
        if (!StandInServer.strings(payChannels(order)).contains(channel)) {
            throw new StandInServer.Refusal("BIZ_ERR_PAY_CHANNEL", "订单不支持该支付方式: " + channel);
        }
        if (trade) {
            return new JsonPrimitive(payString(s, c, "trades", order, StandInServer.str(order, "trade_no"),
                    StandInServer.str(order, "trade_name"), channel));
        }
        JsonObject product = product(s, order);
        String subject = order.has("sku_name") ? StandInServer.str(order, "sku_name") : or(order, product, "product_name");
        return new JsonPrimitive(payString(s, c, "orders", order, StandInServer.str(order, "order_no"), subject, channel));
    }

    // ---------------------------------------------------------------- group orders

    /** emall.activity.group.order.list: zenmemex_sessid, page_no, page_size -> the member's group tours. */
    private static JsonElement groupOrderList(StandInServer s, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject g : newestFirst(s.rows("group_orders"), "create_time")) {
            if (StandInServer.num(g, "member_id") == StandInServer.num(member, "id")) {
                rows.add(groupView(s, g));
            }
        }
        return s.page(c, rows);
    }

    /** emall.activity.group.order.get: zenmemex_sessid, id -> the member's group tour (PackageTourResult). */
    private static JsonElement groupOrderGet(StandInServer s, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        return groupView(s, own(s, "group_orders", c.number("id"), member, "id"));
    }

    private static JsonObject groupView(StandInServer s, JsonObject g) {
        JsonObject product = product(s, g);
        JsonObject out = new JsonObject();
        out.add("id", g.get("id"));
        out.addProperty("product_name", or(g, product, "product_name"));
        out.addProperty("logo_rsurl", or(g, product, "logo_rsurl"));
        out.addProperty("view_url", s.base + "/activity/group/" + StandInServer.num(g, "id") + ".html");
        out.add("setup_group_number", g.get("setup_group_number"));
        out.add("group_price", g.get("group_price"));
        out.addProperty("state_label", stateName(GROUP_STATES, StandInServer.num(g, "state")));
        return out;
    }

    // ---------------------------------------------------------------- circle.trade.* (old orders)

    /**
     * circle.trade.list: zenmemex_sessid, [state "0" 待付款, "1" 待使用, "3" 退款], page_no,
     * page_size -> one page of the member's old trades (TradeOldResult rows, with the names
     * TradeResult reads as well), newest first.
     */
    private static JsonElement tradeList(StandInServer s, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        String useState = c.str("state");
        if (useState != null && !Arrays.asList("0", "1", "3").contains(useState)) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数格式错误: state=" + useState);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject t : newestFirst(s.rows("old_trades"), "order_time")) {
            if (StandInServer.num(t, "member_id") != StandInServer.num(member, "id")) continue;
            long state = StandInServer.num(t, "state");
            if ("0".equals(useState) && state != 0) continue;
            if ("1".equals(useState) && state != 1 && state != 2) continue;
            if ("3".equals(useState) && state != -4 && state != -5 && state != -6) continue;
            JsonObject product = product(s, t);
            JsonObject row = new JsonObject();
            for (String key : new String[]{"trade_no", "total_price", "pay_price", "is_pack", "order_count", "pay_state", "state", "trade_type"}) {
                row.add(key, t.get(key) == null ? JsonNull.INSTANCE : t.get(key));
            }
            row.add("trade_id", t.get("id"));
            row.addProperty("trade_name", or(t, product, "product_name"));
            row.addProperty("trade_logo", or(t, product, "logo_rsurl"));
            row.addProperty("state_str", stateName(OLD_STATES, state));
            row.addProperty("member_state", state);
            row.addProperty("member_state_str", stateName(OLD_STATES, state));
            // the same trade under the names of the newer list rows (TradeResult)
            row.add("order_no", t.get("trade_no"));
            row.addProperty("state_label", stateName(OLD_STATES, state));
            row.addProperty("product_name", or(t, product, "product_name"));
            row.addProperty("logo_rsurl", or(t, product, "logo_rsurl"));
            row.add("create_time", t.get("order_time"));
            rows.add(row);
        }
        return s.page(c, rows);
    }

    /** circle.trade.get: zenmemex_sessid, trade_id -> the member's old trade with its orders (TradeResultParam). */
    private static JsonElement tradeGet(StandInServer s, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        JsonObject t = own(s, "old_trades", c.number("trade_id"), member, "trade_id");
        JsonObject product = product(s, t);
        JsonObject out = t.deepCopy();
        out.remove("id");
        out.remove("member_id");
        out.remove("product_id");
        out.add("trade_id", t.get("id"));
        long state = StandInServer.num(t, "state");
        out.addProperty("trade_name", or(t, product, "product_name"));
        out.addProperty("state_str", stateName(OLD_STATES, state));
        out.addProperty("member_state", state);
        out.addProperty("member_state_str", stateName(OLD_STATES, state));
        if (product != null) {
            JsonObject info = new JsonObject();
            info.add("product_id", product.get("id"));
            for (String key : new String[]{"product_name", "base_type", "logo_rsurl", "banner_rsurl", "tags"}) {
                info.add(key, product.get(key));
            }
            out.add("product_info", info);
        }
        if (!out.has("orders")) out.add("orders", new JsonArray());
        return out;
    }

    /**
     * circle.trade.state.update: zenmemex_sessid, trade_id, operate_type (1 = cancel) -> the trade
     * cancelled (state -1, its orders too), if it is unpaid (待付款 or 待处理).
     */
    private static JsonElement tradeStateUpdate(StandInServer s, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        JsonObject t = own(s, "old_trades", c.number("trade_id"), member, "trade_id");
        if (!"1".equals(c.need("operate_type"))) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "不支持的操作: operate_type=" + c.str("operate_type"));
        }
        long state = StandInServer.num(t, "state");
        if (state != 0 && state != 5) {
            throw new StandInServer.Refusal("BIZ_ERR_TRADE_STATE", "交易" + refusedIn(OLD_STATES, state, "取消"));
        }
        t.addProperty("state", -1);
        if (t.has("orders")) {
            for (JsonElement o : t.getAsJsonArray("orders")) {
                o.getAsJsonObject().addProperty("state", -1);
            }
        }
        JsonObject out = new JsonObject();
        out.add("trade_id", t.get("id"));
        out.addProperty("state", -1);
        out.addProperty("state_str", OLD_STATES.get(-1L));
        return out;
    }

    /** circle.trade.pay (GET query): oid, channel, pid, [sid, service, version] -> data: the pay string. */
    private static JsonElement tradePay(StandInServer s, StandInServer.Call c) {
        Long oid = c.number("oid");
        if (oid == null) throw new StandInServer.Refusal("BIZ_ERR_PARAM_MISSING", "缺少参数: oid");
        String channel = c.need("channel");
        JsonObject t = StandInServer.byId(s.rows("old_trades"), oid);
        if (t == null) throw new StandInServer.Refusal("BIZ_ERR_TRADE_NOT_FOUND", "交易不存在");
        long state = StandInServer.num(t, "state");
        if (state != 0) {
            throw new StandInServer.Refusal("BIZ_ERR_TRADE_STATE", "交易" + refusedIn(OLD_STATES, state, "支付"));
        }
        if (!Arrays.asList("wechatpay", "alipay", "chinapay").contains(channel)) {
            throw new StandInServer.Refusal("BIZ_ERR_PAY_CHANNEL", "不支持的支付方式: " + channel);
        }
        return new JsonPrimitive(payString(s, c, "old_trades", t, StandInServer.str(t, "trade_no"),
                or(t, product(s, t), "product_name"), channel));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Records a payment of the order (table payments, state "unpaid") and answers the string the
     * channel's SDK takes: an Alipay order string, a UnionPay tn, WeChat's PayReq JSON, or the
     * CCB pay page.
     */
    private static String payString(StandInServer s, StandInServer.Call c, String table, JsonObject order,
                                     String orderNo, String subject, String channel) {
        JsonArray payments = s.db.getAsJsonArray("payments");
        if (payments == null) {
            payments = new JsonArray();
            s.db.add("payments", payments);
        }
        long payId = 9000001L + payments.size();
        String amount = new BigDecimal(StandInServer.str(order, "pay_price")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        JsonObject payment = new JsonObject();
        payment.addProperty("id", payId);
        payment.addProperty("table", table);
        payment.add("order_id", order.get("id"));
        payment.addProperty("channel", channel);
        payment.addProperty("service", c.str("service"));
        payment.addProperty("amount", amount);
        payment.addProperty("state", "unpaid");
        payment.addProperty("create_time", System.currentTimeMillis());
        payments.add(payment);

        String outTradeNo = orderNo + "-" + payId;
        if ("alipay".equals(channel)) {
            // Unlike a real Alipay mobile pay order string, which ends with sign and sign_type
            // fields that the Alipay SDK checks, this string carries no signature.
            return "partner=\"2088000000000000\"&seller_id=\"pay@travelshop.example\"&out_trade_no=\"" + outTradeNo
                    + "\"&subject=\"" + subject + "\"&total_fee=\"" + amount + "\"&notify_url=\"" + s.base
                    + "/pay/alipay/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        } else if ("chinapay".equals(channel)) {
            return String.valueOf(payId) + String.format("%08d", StandInServer.num(order, "id"));
        } else if ("wechatpay".equals(channel)) {
            JsonObject req = new JsonObject();
            req.addProperty("partnerid", "1230000109");
            req.addProperty("prepayid", "wx" + outTradeNo);
            req.addProperty("noncestr", Long.toHexString(payId * 7919L));
            req.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.addProperty("package", "Sign=WXPay");
            // The sign here is a short hex hash of the trade number and amount, not the MD5 or
            // HMAC-SHA256 signature over the request fields that WeChat Pay checks. The request
            // also has no appid field, which WeChat's PayReq carries.
            req.addProperty("sign", Long.toHexString((outTradeNo + amount).hashCode() & 0xffffffffL).toUpperCase());
            return req.toString();
        }
        return s.base + "/pay/ccb?out_trade_no=" + outTradeNo + "&amount=" + amount;
    }

    /**
     * The CCB pay page that payString hands out (/pay/ccb?out_trade_no=NO-PAYID&amount=A): the
     * order and amount, unpaid, as no one pays on it; null when it names no payment.
     */
    static String ccbPage(StandInServer s, Map<String, String> query) {
        String outTradeNo = query.get("out_trade_no");
        JsonArray payments = s.db.getAsJsonArray("payments");
        if (outTradeNo == null || payments == null || !outTradeNo.matches(".+-\\d+")) return null;
        long payId = Long.parseLong(outTradeNo.substring(outTradeNo.lastIndexOf('-') + 1));
        for (JsonElement e : payments) {
            JsonObject p = e.getAsJsonObject();
            if (StandInServer.num(p, "id") == payId && "ccbpay".equals(StandInServer.str(p, "channel"))) {
                return "<html><head><meta charset=\"utf-8\"><title>建行支付</title></head><body><p>订单 "
                        + outTradeNo.substring(0, outTradeNo.lastIndexOf('-')) + "</p><p>金额 "
                        + StandInServer.str(p, "amount") + " 元</p><p>"
                        + ("unpaid".equals(StandInServer.str(p, "state")) ? "未支付" : StandInServer.str(p, "state")) + "</p></body></html>";
            }
        }
        return null;
    }

    /** The member's order: the view the app reads, with product fields, state names and dates as epoch ms. */
    private static JsonObject orderView(StandInServer s, JsonObject order, JsonObject member) {
        JsonObject product = product(s, order);
        JsonObject out = order.deepCopy();
        out.remove("cancel_time");
        out.remove("tour_date");
        for (String key : new String[]{"product_name", "base_type", "logo_rsurl"}) {
            out.addProperty(key, or(order, product, key));
        }
        if (!out.has("product_tags") && product != null) out.add("product_tags", product.get("tags"));
        if (!out.has("sku_name")) out.addProperty("sku_name", or(order, product, "product_name"));
        out.addProperty("member_name", StandInServer.str(member, "name"));
        out.addProperty("member_mobile", StandInServer.str(member, "mobile"));
        long state = StandInServer.num(order, "state");
        out.addProperty("state_label", stateName(ORDER_STATES, state));
        out.addProperty("pay_state_label", stateName(PAY_STATES, StandInServer.num(order, "pay_state")));
        out.add("pay_channels", payChannels(order));
        for (String list : new String[]{"details", "tourists", "additems", "costs", "insurances"}) {
            if (!out.has(list) || !out.get(list).isJsonArray()) out.add(list, new JsonArray());
        }
        datesToMillis(out);
        for (JsonElement d : out.getAsJsonArray("details")) {
            JsonObject detail = d.getAsJsonObject();
            if (detail.has("state")) {
                detail.addProperty("state_label", stateName(ORDER_STATES, StandInServer.num(detail, "state")));
            }
            datesToMillis(detail);
        }
        return out;
    }

    /** The channels the order (or trade) may be paid with: its pay_channels, else all. */
    static JsonArray payChannels(JsonObject order) {
        if (order.has("pay_channels")) return order.getAsJsonArray("pay_channels").deepCopy();
        JsonArray all = new JsonArray();
        for (String ch : ALL_CHANNELS) all.add(ch);
        return all;
    }

    /** "yyyy-MM-dd" (or "yyyy-MM-dd HH:mm:ss") date fields become epoch ms, which the app parses. */
    private static void datesToMillis(JsonObject o) {
        for (String key : DATE_FIELDS) {
            JsonElement e = o.get(key);
            if (e != null && !e.isJsonNull()) o.add(key, date(e));
        }
    }

    private static JsonElement date(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive() || e.getAsJsonPrimitive().isNumber()) {
            return e == null ? JsonNull.INSTANCE : e;
        }
        String text = e.getAsString().trim();
        try {
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new JsonPrimitive(new SimpleDateFormat(pattern).parse(text).getTime());
        } catch (ParseException ex) {
            throw new IllegalStateException("not a date: " + text, ex);
        }
    }

    /** The row of the table with this id that belongs to the member; refused otherwise. */
    private static JsonObject own(StandInServer s, String table, Long id, JsonObject member, String param) {
        if (id == null) throw new StandInServer.Refusal("BIZ_ERR_PARAM_MISSING", "缺少参数: " + param);
        JsonObject row = StandInServer.byId(s.rows(table), id);
        if (row == null || StandInServer.num(row, "member_id") != StandInServer.num(member, "id")) {
            throw new StandInServer.Refusal("BIZ_ERR_NOT_FOUND",
                    "group_orders".equals(table) ? "组团不存在" : "old_trades".equals(table) ? "交易不存在" : "订单不存在");
        }
        return row;
    }

    /** The product of an order (by product_id, else by its sku's product_id), or null. */
    private static JsonObject product(StandInServer s, JsonObject order) {
        long productId = StandInServer.num(order, "product_id");
        if (productId == 0 && order.has("sku_id")) {
            JsonObject sku = StandInServer.byId(s.rows("skus"), StandInServer.num(order, "sku_id"));
            if (sku != null) productId = StandInServer.num(sku, "product_id");
        }
        return StandInServer.byId(s.rows("products"), productId);
    }

    /** The row's own value of key, else the product's. */
    private static String or(JsonObject row, JsonObject product, String key) {
        String own = StandInServer.str(row, key);
        return own != null || product == null ? own : StandInServer.str(product, key);
    }

    /** "订单已付款，待使用，不能取消": why an order in this state cannot take the action. */
    private static String refusedIn(Map<Long, String> names, long state, String action) {
        String name = stateName(names, state);
        return (name.isEmpty() ? "当前状态" : name) + "，不能" + action;
    }

    private static String stateName(Map<Long, String> names, long state) {
        String name = names.get(state);
        return name == null ? "" : name;
    }

    /** The rows by the date key, newest first (a date may be epoch ms or "yyyy-MM-dd"). */
    private static List<JsonObject> newestFirst(List<JsonObject> rows, final String key) {
        Collections.sort(rows, (a, b) -> Long.compare(millis(b.get(key)), millis(a.get(key))));
        return rows;
    }

    private static long millis(JsonElement e) {
        JsonElement d = date(e);
        return d == null || d.isJsonNull() ? 0 : d.getAsLong();
    }

    private static void put(Map<Long, String> map, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(((Integer) pairs[i]).longValue(), (String) pairs[i + 1]);
        }
    }
}
