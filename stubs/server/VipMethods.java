// Stand-in backend: the API methods of VIP screens, activities and travel notes (see StandInServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The methods of VIP screens, activities and travel notes, registered by name on the server. */
final class VipMethods {

    private static final long DAY = 24L * 3600 * 1000;

    private final StandInServer server;

    private VipMethods(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        VipMethods m = new VipMethods(server);
        server.methods.put("emall.activity.get", m::activityGet);
        server.methods.put("emall.activity.product.list", m::activityProductList);
        server.methods.put("emall.activity.list", m::activityList);
        server.methods.put("emall.travelnotes.list", m::travelNotesList);
        server.methods.put("emall.travelnotes.get", m::travelNotesGet);
        server.methods.put("emall.travelnotes.save", m::travelNotesSave);
        server.methods.put("emall.reserve.add", m::reserveAdd);
        server.methods.put("emall.reserve.list", m::reserveList);
        server.methods.put("emall.reserve.cancel", m::reserveCancel);
        // 领票: an order added with reserve_serial_no takes the ticket of that free reservation
        final StandInServer.Method orderAdd = server.methods.get("emall.order.add");
        if (orderAdd != null) {
            server.methods.put("emall.order.add", c -> m.takeTicket(c, orderAdd));
        }
    }

    /**
     * emall.order.add with reserve_serial_no: the member's accepted reservation of that serial
     * number, in its claim window, gets the order and becomes 待出游 (state 50).
     */
    private JsonElement takeTicket(StandInServer.Call c, StandInServer.Method orderAdd) {
        String serial = c.str("reserve_serial_no");
        if (serial == null) {
            return orderAdd.answer(c);
        }
        JsonObject member = c.loggedIn();
        JsonObject reservation = null;
        for (JsonObject r : server.rows("vip_reservations")) {
            if (serial.equals(StandInServer.str(r, "serial_no")) && StandInServer.num(r, "member_id") == StandInServer.num(member, "id")) {
                reservation = r;
            }
        }
        if (reservation == null) throw new StandInServer.Refusal("BIZ_ERR_RESERVE_NOT_FOUND", "预约不存在");
        if (!"待领票".equals(StandInServer.str(benefit(reservation), "state_label"))) {
            throw new StandInServer.Refusal("BIZ_ERR_RESERVE_STATE", "不在领票时间内");
        }
        JsonElement order = orderAdd.answer(c);
        reservation.addProperty("state", 50);
        if (order.isJsonObject() && order.getAsJsonObject().has("id")) {
            reservation.add("order_id", order.getAsJsonObject().get("id"));
        }
        return order;
    }

    // ---------------------------------------------------------------- activities

    /** emall.activity.get {id}: the activity with its modules, each with its products at activity prices. */
    private JsonElement activityGet(StandInServer.Call c) {
        JsonObject activity = activity(id(c, "id"));
        JsonObject out = activity.deepCopy();
        out.remove("partner_ids");
        out.remove("end_date");
        out.addProperty("end_time", dateMillis(StandInServer.str(activity, "end_date")));
        JsonArray modules = new JsonArray();
        for (JsonElement e : activity.getAsJsonArray("modules")) {
            JsonObject module = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.add("id", module.get("id"));
            m.add("name", module.get("name"));
            m.add("products", products(module));
            modules.add(m);
        }
        out.add("modules", modules);
        return out;
    }

    /** emall.activity.product.list {activity_id}: the products of all the activity's modules. */
    private JsonElement activityProductList(StandInServer.Call c) {
        JsonObject activity = activity(id(c, "activity_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : activity.getAsJsonArray("modules")) {
            out.addAll(products(e.getAsJsonObject()));
        }
        return out;
    }

    /** emall.activity.list {partner_id?, page_no, page_size}: the activities of the partner, latest ending first. */
    private JsonElement activityList(StandInServer.Call c) {
        Long partner = c.number("partner_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject a : server.rows("activities")) {
            if (partner != null && !StandInServer.strings(a.getAsJsonArray("partner_ids")).contains(String.valueOf(partner))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("id", a.get("id"));
            row.add("name", a.get("name"));
            row.add("banner_rsurl", a.get("banner_rsurl"));
            row.add("index_url", a.get("index_url"));
            row.addProperty("end_time", dateMillis(StandInServer.str(a, "end_date")));
            rows.add(row);
        }
        StandInServer.sortedDesc(rows, "end_time");
        return server.page(c, rows);
    }

    private JsonObject activity(long id) {
        JsonObject activity = StandInServer.byId(server.rows("activities"), id);
        if (activity == null) {
            throw new StandInServer.Refusal("BIZ_ERR_ACTIVITY_NOT_FOUND", "活动不存在");
        }
        return activity;
    }

    /** The module's products: the product row with the activity price, stock and the next flash window. */
    private JsonArray products(JsonObject module) {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : module.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = StandInServer.byId(server.rows("products"), StandInServer.num(item, "product_id"));
            if (p == null) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[] {"id", "product_name", "base_type", "logo_rsurl", "banner_rsurl", "market_price"}) {
                row.add(key, p.get(key));
            }
            row.add("sale_price", item.get("sale_price"));
            row.add("total_count", item.get("total_count"));
            row.add("sku_ids", item.get("sku_ids"));
            row.addProperty("salable", StandInServer.num(item, "stock") > 0);
            row.addProperty("current_system_time", now);
            JsonArray hours = item.getAsJsonArray("seckill_hours");
            if (hours != null && hours.size() == 2) {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(now);
                start.set(Calendar.HOUR_OF_DAY, hours.get(0).getAsInt());
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                Calendar end = (Calendar) start.clone();
                end.set(Calendar.HOUR_OF_DAY, hours.get(1).getAsInt());
                // today's window until it is over, then tomorrow's
                if (end.getTimeInMillis() <= now) {
                    start.add(Calendar.DATE, 1);
                    end.add(Calendar.DATE, 1);
                }
                row.addProperty("next_seckill_start_time", start.getTimeInMillis());
                row.addProperty("next_seckill_end_time", end.getTimeInMillis());
            }
            out.add(row);
        }
        return out;
    }

    // ---------------------------------------------------------------- travel notes

    /** emall.travelnotes.list {product_id?, states? (csv), page_no, page_size}: latest first. */
    private JsonElement travelNotesList(StandInServer.Call c) {
        Long product = c.number("product_id");
        List<String> states = StandInServer.split(c.str("states"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject n : server.rows("travel_notes")) {
            if (product != null && StandInServer.num(n, "product_id") != product) continue;
            if (!states.isEmpty() && !states.contains(String.valueOf(StandInServer.num(n, "state")))) continue;
            rows.add(note(n));
        }
        StandInServer.sortedDesc(rows, "create_time");
        return server.page(c, rows);
    }

    /** emall.travelnotes.get {id}: one note. */
    private JsonElement travelNotesGet(StandInServer.Call c) {
        return note(noteById(c.need("id")));
    }

    /**
     * emall.travelnotes.save {zenmemex_sessid, id?, title, content, images[i].url/.describe, state}:
     * state 10 saves the member's note as a draft (a new one without id); state 2 submits the
     * member's draft or refused note, which then waits for review (state 0). Answers {id, state}.
     */
    private JsonElement travelNotesSave(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        String action = c.need("state");
        JsonObject note = null;
        Long id = c.number("id");
        if (id != null && id != 0) {
            note = noteById(String.valueOf(id));
            if (StandInServer.num(note, "member_id") != StandInServer.num(member, "id")) {
                throw new StandInServer.Refusal("BIZ_ERR_NO_PERMISSION", "只能修改自己的游记");
            }
        }
        long state = note == null ? 10 : StandInServer.num(note, "state");
        if ("2".equals(action)) {
            if (note == null) throw new StandInServer.Refusal("BIZ_ERR_PARAM_MISSING", "缺少参数: id");
            if (state != 10 && state != -25) {
                throw new StandInServer.Refusal("BIZ_ERR_TRAVEL_STATE", "该游记不能发布");
            }
            note.addProperty("state", 0);
        } else if ("10".equals(action)) {
            if (state != 10 && state != -25) {
                throw new StandInServer.Refusal("BIZ_ERR_TRAVEL_STATE", "该游记不能编辑");
            }
            String title = c.need("title");
            if (note == null) {
                note = new JsonObject();
                note.addProperty("id", server.nextId("travel_notes", 1));
                note.addProperty("product_id", c.number("product_id"));
                note.addProperty("member_id", StandInServer.num(member, "id"));
                note.add("user_name", member.get("name"));
                note.addProperty("create_time", System.currentTimeMillis());
                note.add("logo_rsurl", member.get("avatar_rsurl"));
                server.db.getAsJsonArray("travel_notes").add(note);
            }
            note.addProperty("title", title);
            note.addProperty("content", c.str("content") == null ? "" : c.str("content"));
            JsonArray images = new JsonArray();
            for (int i = 0; c.str("images[" + i + "].url") != null; i++) {
                JsonObject image = new JsonObject();
                image.addProperty("url", c.str("images[" + i + "].url"));
                image.addProperty("describe", c.str("images[" + i + "].describe") == null ? "" : c.str("images[" + i + "].describe"));
                images.add(image);
            }
            note.add("images", images);
            note.addProperty("state", 10);
        } else {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数格式错误: state=" + action);
        }
        JsonObject out = new JsonObject();
        out.add("id", note.get("id"));
        out.add("state", note.get("state"));
        return out;
    }

    private JsonObject noteById(String id) {
        long n;
        try {
            n = Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数格式错误: id=" + id);
        }
        JsonObject note = StandInServer.byId(server.rows("travel_notes"), n);
        if (note == null) throw new StandInServer.Refusal("BIZ_ERR_TRAVEL_NOT_FOUND", "游记不存在");
        return note;
    }

    private static JsonObject note(JsonObject n) {
        JsonObject row = n.deepCopy();
        row.remove("member_id");
        return row;
    }

    // ---------------------------------------------------------------- VIP free reservations

    /**
     * emall.reserve.add {zenmemex_sessid, sku_id, tour_date, receiver_name, receiver_mobile,
     * prerogative_type (1), partner_id?}: books a VIP free sku for a day. Only a real-name
     * (certified) member who is a VIP member (user_type 2) may book; one booking per sku and day.
     * Answers {id, serial_no, out_buy_link}.
     */
    private JsonElement reserveAdd(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        long skuId = id(c, "sku_id");
        JsonObject sku = freeSku(skuId);
        String tourDate = c.need("tour_date");
        long tour = dateMillis(tourDate);
        String name = c.need("receiver_name");
        String mobile = c.need("receiver_mobile");
        String type = c.str("prerogative_type");
        if (type != null && !"1".equals(type)) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数格式错误: prerogative_type=" + type);
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (tour < today.getTimeInMillis()) {
            throw new StandInServer.Refusal("BIZ_ERR_BOOKING_DATE", "出游日期已过: " + tourDate);
        }
        if (StandInServer.num(member, "is_certified") != 1) {
            throw new StandInServer.Refusal("BIZ_ERR_BOOKING_NOT_REALNAME", "该产品须实名认证后方可预约");
        }
        if (!"2".equals(StandInServer.str(member, "user_type"))) {
            throw new StandInServer.Refusal("BIZ_ERR_BOOKING_RESTRICT_USER_TYPE", "该权益仅限VIP会员预约");
        }
        for (JsonObject r : server.rows("vip_reservations")) {
            if (StandInServer.num(r, "member_id") == StandInServer.num(member, "id") && StandInServer.num(r, "sku_id") == skuId
                    && tourDate.equals(StandInServer.str(r, "tour_date")) && StandInServer.num(r, "state") != -50) {
                throw new StandInServer.Refusal("BIZ_ERR_BOOKING_REPEAT", "您已预约过该日期");
            }
        }
        long id = server.nextId("vip_reservations", 1);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("serial_no", "R" + tourDate.replace("-", "") + String.format("%04d", id));
        r.addProperty("member_id", StandInServer.num(member, "id"));
        r.addProperty("sku_id", skuId);
        r.addProperty("state", 0);
        r.addProperty("create_time", System.currentTimeMillis());
        r.addProperty("tour_date", tourDate);
        r.addProperty("receiver_name", name);
        r.addProperty("receiver_mobile", mobile);
        Long partner = c.number("partner_id");
        r.addProperty("partner_id", partner != null ? partner : Long.valueOf(StandInServer.num(member, "partner_id")));
        server.db.getAsJsonArray("vip_reservations").add(r);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.add("serial_no", r.get("serial_no"));
        out.add("out_buy_link", sku.get("out_buy_link") == null ? JsonNull.INSTANCE : sku.get("out_buy_link"));
        return out;
    }

    /** emall.reserve.list {zenmemex_sessid, state?, page_no, page_size}: the member's reservations, latest first. */
    private JsonElement reserveList(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        String state = c.str("state");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject r : server.rows("vip_reservations")) {
            if (StandInServer.num(r, "member_id") != StandInServer.num(member, "id")) continue;
            if (state != null && !state.equals(String.valueOf(StandInServer.num(r, "state")))) continue;
            rows.add(benefit(r));
        }
        StandInServer.sortedDesc(rows, "create_time");
        return server.page(c, rows);
    }

    /** emall.reserve.cancel {zenmemex_sessid, id}: cancels the member's accepted reservation (state -50). */
    private JsonElement reserveCancel(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        long id = id(c, "id");
        JsonObject r = StandInServer.byId(server.rows("vip_reservations"), id);
        if (r == null || StandInServer.num(r, "member_id") != StandInServer.num(member, "id")) {
            throw new StandInServer.Refusal("BIZ_ERR_RESERVE_NOT_FOUND", "预约不存在");
        }
        if (StandInServer.num(r, "state") != 0) {
            throw new StandInServer.Refusal("BIZ_ERR_RESERVE_STATE", "该预约不能取消");
        }
        r.addProperty("state", -50);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("state", -50);
        return out;
    }

    /**
     * One row of 我的权益订单: the reservation with its sku and product, its claim window (from
     * ahead_days_claim_done days before the tour date until ahead_times_claim_done o'clock that
     * day) and the label of its state at this moment.
     */
    private JsonObject benefit(JsonObject r) {
        JsonObject sku = freeSku(StandInServer.num(r, "sku_id"));
        JsonObject p = StandInServer.byId(server.rows("products"), StandInServer.num(sku, "product_id"));
        long tour = dateMillis(StandInServer.str(r, "tour_date"));
        long aheadDays = sku.get("ahead_days_claim_done") == null || sku.get("ahead_days_claim_done").isJsonNull() ? 2 : StandInServer.num(sku, "ahead_days_claim_done");
        long endHour = sku.get("ahead_times_claim_done") == null || sku.get("ahead_times_claim_done").isJsonNull()
                ? 24 : StandInServer.num(sku, "ahead_times_claim_done");
        long claimStart = tour - aheadDays * DAY;
        long claimEnd = claimStart + endHour * 3600 * 1000;
        long state = StandInServer.num(r, "state");
        long now = System.currentTimeMillis();
        String label;
        if (state == -50) {
            label = "已取消";
        } else if (state == 50) {
            label = now >= tour + DAY ? "已出游" : "待出游";
        } else if (now > claimEnd) {
            label = "已过期";
        } else if (now >= claimStart) {
            label = "待领票";
        } else {
            label = "已受理";
        }
        JsonObject row = new JsonObject();
        row.add("id", r.get("id"));
        row.add("serial_no", r.get("serial_no"));
        row.add("create_time", r.get("create_time"));
        row.add("logo_rsurl", p.get("logo_rsurl"));
        row.add("product_name", p.get("product_name"));
        row.add("base_type", p.get("base_type"));
        row.add("sku_id", sku.get("id"));
        row.add("sku_name", sku.get("sku_name"));
        row.addProperty("state", state);
        row.addProperty("state_label", label);
        row.add("sales_occasion_id", sku.get("sales_occasion_id"));
        row.add("sales_occasion_name", sku.get("sales_occasion_name"));
        row.addProperty("reserve_start_time", claimStart);
        row.addProperty("reserve_end_time", claimEnd);
        row.addProperty("tour_date", tour);
        row.addProperty("bs_product_count", 1);
        row.add("member_name", r.get("receiver_name"));
        row.add("member_mobile", r.get("receiver_mobile"));
        row.add("partner_id", r.get("partner_id"));
        row.add("out_buy_link", sku.get("out_buy_link"));
        return row;
    }

    private JsonObject freeSku(long skuId) {
        JsonObject sku = StandInServer.byId(server.rows("skus"), skuId);
        if (sku != null && StandInServer.num(sku, "sales_occasion_id") == 1) return sku;
        throw new StandInServer.Refusal("BIZ_ERR_SKU_NOT_FOUND", "该规格不是会员免费权益: " + skuId);
    }

    // ---------------------------------------------------------------- helpers

    /** The call's whole-number parameter; a refusal when absent. */
    private static long id(StandInServer.Call c, String key) {
        Long v = c.number(key);
        if (v == null) c.need(key);
        return v;
    }

    /** "yyyy-MM-dd" -> epoch milliseconds of that day's start (local time). */
    private static long dateMillis(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}.*")) throw new ParseException(date, 0);
            Date d = format.parse(date.substring(0, 10));
            return d.getTime();
        } catch (ParseException e) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "日期格式错误: " + date);
        }
    }
}
