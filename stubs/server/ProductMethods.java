// Stand-in backend: the API methods of product details, comments and favourites (see StandInServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInServer.Call;
import server.StandInServer.Refusal;

import static server.StandInServer.byId;
import static server.StandInServer.num;
import static server.StandInServer.split;
import static server.StandInServer.str;

/** The methods of product details, comments and favourites, registered by name on the server. */
final class ProductMethods {

    /** Comments on a product (StateConst.CommentEntityType.PRODUCT); favourites are of this type too. */
    private static final long PRODUCT = 1;

    private ProductMethods() {
    }

    static void register(StandInServer server) {
        server.methods.put("emall.product.get", c -> productGet(server, c));
        server.methods.put("emall.sku.get", c -> skuGet(server, c));
        server.methods.put("emall.sku.salable", c -> skuSalable(server, c));
        server.methods.put("emall.comment.list", c -> commentList(server, c));
        server.methods.put("emall.comment.add", c -> commentAdd(server, c));
        server.methods.put("emall.favorites.add", c -> favoriteAdd(server, c, c.need("entity_id"), c.str("entity_type_id")));
        server.methods.put("emall.favorites.delete", c -> favoriteDelete(server, c, c.need("entity_id")));
        server.methods.put("emall.favorites.list", c -> favoritesList(server, c));
        server.methods.put("emall.upload.save", c -> uploadSave(server, c));
        // the old API of the first home page: object_id / type_id instead of entity_id / entity_type_id
        server.methods.put("circle.favorites.add", c -> favoriteAdd(server, c, c.need("object_id"), c.str("type_id")));
        server.methods.put("circle.favorites.delete", c -> favoriteDelete(server, c, c.need("object_id")));
        server.methods.put("circle.favorites.list", c -> circleFavoritesList(server, c));
    }

    // ---------------------------------------------------------------- products and skus

    /** emall.product.get {id, zenmemex_sessid?}: the product with its details, skus and is_favored. */
    private static JsonElement productGet(StandInServer s, Call c) {
        JsonObject product = product(s, id(c, "id"));
        JsonObject out = product.deepCopy();
        out.remove("occasion_ids");
        for (JsonObject d : s.rows("product_details")) {
            if (num(d, "product_id") == num(product, "id")) {
                for (Map.Entry<String, JsonElement> e : d.entrySet()) {
                    if (!"product_id".equals(e.getKey())) out.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        JsonObject member = c.member();
        out.addProperty("is_favored", member != null && favorite(s, member, num(product, "id")) != null ? 1 : 0);
        JsonArray skus = new JsonArray();
        for (JsonObject sku : s.rows("skus")) {
            if (num(sku, "product_id") == num(product, "id")) skus.add(skuView(s, sku));
        }
        out.add("skus", skus);
        return out;
    }

    /**
     * emall.sku.get {id, zenmemex_sessid?, partner_id?}: one sku with its product's name and
     * departures, and a VIP free sku's claim days.
     */
    private static JsonElement skuGet(StandInServer s, Call c) {
        long id = id(c, "id");
        JsonObject sku = byId(s.rows("skus"), id);
        if (sku == null) throw new Refusal("BIZ_ERR_SKU_NOT_FOUND", "产品规格不存在: " + id);
        JsonObject out = skuView(s, sku);
        JsonObject product = byId(s.rows("products"), num(sku, "product_id"));
        if (product != null) {
            out.add("product_name", product.get("product_name"));
            if (!out.has("logo_rsurl")) out.add("logo_rsurl", product.get("logo_rsurl"));
        }
        if (!out.has("departs")) {
            for (JsonObject d : s.rows("product_details")) {
                if (num(d, "product_id") == num(sku, "product_id") && d.has("departs")) out.add("departs", d.get("departs").deepCopy());
            }
        }
        if (sku.has("target_sku_ids")) {
            JsonArray targets = new JsonArray();
            for (JsonElement t : sku.getAsJsonArray("target_sku_ids")) {
                JsonObject target = byId(s.rows("skus"), t.getAsLong());
                if (target != null) targets.add(skuView(s, target));
            }
            out.remove("target_sku_ids");
            out.add("target_skus", targets);
        }
        // a VIP free sku: its booking and claim days (vip_free_skus)
        for (JsonObject free : s.rows("vip_free_skus")) {
            if (num(free, "sku_id") != id) continue;
            for (String key : new String[]{"ahead_days_claim", "ahead_days_claim_done", "ahead_times_claim_done"}) out.add(key, free.get(key));
        }
        return out;
    }

    /**
     * emall.sku.salable {sku_ids "1,2", start_date, end_date (yyyy-MM-dd)}: for each sku, whether a day
     * of the range (from today on) can be sold, and the price of the first such day.
     */
    private static JsonElement skuSalable(StandInServer s, Call c) {
        List<String> ids = split(c.need("sku_ids"));
        LocalDate start = date(c.need("start_date"), "start_date");
        LocalDate end = date(c.need("end_date"), "end_date");
        if (end.isBefore(start)) throw new Refusal("BIZ_ERR_PARAM", "结束日期不能早于开始日期");
        JsonArray out = new JsonArray();
        for (String raw : ids) {
            long id;
            try {
                id = Long.parseLong(raw);
            } catch (NumberFormatException e) {
                throw new Refusal("BIZ_ERR_PARAM", "参数格式错误: sku_ids=" + c.str("sku_ids"));
            }
            JsonObject sku = byId(s.rows("skus"), id);
            if (sku == null) throw new Refusal("BIZ_ERR_SKU_NOT_FOUND", "产品规格不存在: " + id);
            LocalDate day = SkuCalendar.firstSalableDay(s, sku, start, end);
            JsonObject row = new JsonObject();
            row.addProperty("sku_id", id);
            row.addProperty("salable", day != null);
            row.addProperty("first_salable_price", day == null ? null : SkuCalendar.priceOn(sku, day));
            out.add(row);
        }
        return out;
    }

    /** The keys of a sku's price calendar (see the skus table), not part of the answer. */
    private static final String[] CALENDAR = {"days_ahead", "daily_stock", "closed_weekdays", "weekend_price", "need_realname", "user_types"};

    /**
     * A sku as the app reads it: without its price calendar; salable, sale_price and
     * first_salable_date from the first day from today that can be sold.
     */
    static JsonObject skuView(StandInServer s, JsonObject sku) {
        JsonObject out = sku.deepCopy();
        for (String key : CALENDAR) out.remove(key);
        LocalDate day = SkuCalendar.firstSalableDay(s, sku);
        out.addProperty("salable", day != null);
        if (day != null) {
            out.addProperty("sale_price", SkuCalendar.priceOn(sku, day));
            out.addProperty("first_salable_date", millis(day));
        }
        if (!out.has("min_order_count")) out.addProperty("min_order_count", 1);
        return out;
    }

    private static long millis(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDate date(String value, String key) {
        try {
            return LocalDate.parse(value);
        } catch (DateTimeParseException e) {
            throw new Refusal("BIZ_ERR_PARAM", "参数格式错误: " + key + "=" + value);
        }
    }

    private static JsonObject product(StandInServer s, long id) {
        JsonObject product = byId(s.rows("products"), id);
        if (product == null) throw new Refusal("BIZ_ERR_PRODUCT_NOT_FOUND", "产品不存在或已下架");
        return product;
    }

    private static long id(Call c, String key) {
        c.need(key);
        return c.number(key);
    }

    // ---------------------------------------------------------------- comments

    /**
     * emall.comment.list {entity_type_id, entity_id, page_no, page_size}: one page of the comments on
     * the entity, newest first, each with its replies as children.
     */
    private static JsonElement commentList(StandInServer s, Call c) {
        long type = id(c, "entity_type_id");
        long entity = id(c, "entity_id");
        List<JsonObject> top = new ArrayList<JsonObject>();
        for (JsonObject row : s.rows("comments")) {
            if (num(row, "entity_type_id") == type && num(row, "entity_id") == entity && num(row, "reply_to") == 0) {
                top.add(commentView(s, row));
            }
        }
        StandInServer.sortedDesc(top, "create_time");
        return s.page(c, top);
    }

    private static JsonObject commentView(StandInServer s, JsonObject row) {
        JsonObject out = new JsonObject();
        out.add("id", row.get("id"));
        out.addProperty("user_id", num(row, "member_id"));
        String name = str(row, "user_name");
        JsonObject member = byId(s.rows("members"), num(row, "member_id"));
        if (member != null) {
            name = str(member, "nick_name") != null ? str(member, "nick_name") : str(member, "name");
        }
        out.addProperty("user_name", name);
        out.add("content", row.get("content"));
        out.add("create_time", row.get("create_time"));
        out.add("images", row.has("images") ? row.get("images").deepCopy() : new JsonArray());
        out.addProperty("praise_num", num(row, "praise_num"));
        List<JsonObject> replies = new ArrayList<JsonObject>();
        for (JsonObject r : s.rows("comments")) {
            if (num(r, "reply_to") == num(row, "id")) replies.add(commentView(s, r));
        }
        JsonArray children = new JsonArray();
        for (JsonObject r : replies) children.add(r);
        out.add("children", children);
        return out;
    }

    /**
     * emall.comment.add {zenmemex_sessid, entity_type_id, entity_id, content, image_ids[n]}: the new
     * comment of the session's member, with the pictures of the uploaded resources.
     */
    private static JsonElement commentAdd(StandInServer s, Call c) {
        JsonObject member = c.loggedIn();
        long type = id(c, "entity_type_id");
        long entity = id(c, "entity_id");
        String content = c.need("content");
        if (content.length() > 500) throw new Refusal("BIZ_ERR_PARAM", "评论内容不能超过500字");
        if (type == PRODUCT) product(s, entity);
        JsonArray images = new JsonArray();
        for (int i = 0; c.str("image_ids[" + i + "]") != null; i++) {
            long rid = c.number("image_ids[" + i + "]");
            JsonObject res = byId(s.rows("resources"), rid);
            if (res == null || num(res, "member_id") != num(member, "id")) {
                throw new Refusal("BIZ_ERR_RESOURCE_NOT_FOUND", "图片不存在: " + rid);
            }
            images.add(res.get("file_rsurl"));
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", s.nextId("comments", 7001));
        row.addProperty("entity_type_id", type);
        row.addProperty("entity_id", entity);
        row.add("member_id", member.get("id"));
        row.addProperty("content", content);
        row.add("images", images);
        row.addProperty("praise_num", 0);
        row.addProperty("create_time", System.currentTimeMillis());
        s.db.getAsJsonArray("comments").add(row);
        return commentView(s, row);
    }

    /**
     * emall.upload.save (multipart: type_id, category_id, entity_id, file): the form fields of a
     * multipart body are not read by the server, so the new resource belongs to the session's member
     * when the session comes in the query, else to nobody in particular.
     */
    private static JsonElement uploadSave(StandInServer s, Call c) {
        JsonObject member = c.member();
        if (c.str("zenmemex_sessid") != null && member == null) throw new Refusal("BIZ_ERR_NOT_LOGIN", "请先登录");
        JsonObject row = new JsonObject();
        long id = s.nextId("resources", 8001);
        row.addProperty("id", id);
        row.addProperty("member_id", member == null ? 0 : num(member, "id"));
        row.addProperty("type_id", c.number("type_id") == null ? 1 : c.number("type_id"));
        row.addProperty("file_rsurl", "http://img.example/upload/" + id + ".jpg");
        s.db.getAsJsonArray("resources").add(row);
        return row.deepCopy();
    }

    // ---------------------------------------------------------------- favourites

    /** Adds the product to the member's favourites; its favor_count goes up by one. */
    private static JsonElement favoriteAdd(StandInServer s, Call c, String rawId, String rawType) {
        JsonObject member = c.loggedIn();
        long productId = number(rawId);
        if (rawType != null && number(rawType) != PRODUCT) throw new Refusal("BIZ_ERR_PARAM", "不支持的收藏类型: " + rawType);
        JsonObject product = product(s, productId);
        if (favorite(s, member, productId) != null) throw new Refusal("BIZ_ERR_FAVORITE_EXISTS", "已经收藏过了");
        JsonObject row = new JsonObject();
        row.add("member_id", member.get("id"));
        row.addProperty("product_id", productId);
        row.addProperty("create_time", System.currentTimeMillis());
        s.db.getAsJsonArray("favorites").add(row);
        product.addProperty("favor_count", num(product, "favor_count") + 1);
        return new JsonObject();
    }

    /** Removes the product from the member's favourites; its favor_count goes down by one. */
    private static JsonElement favoriteDelete(StandInServer s, Call c, String rawId) {
        JsonObject member = c.loggedIn();
        long productId = number(rawId);
        JsonObject row = favorite(s, member, productId);
        if (row == null) throw new Refusal("BIZ_ERR_FAVORITE_NOT_FOUND", "尚未收藏该产品");
        s.db.getAsJsonArray("favorites").remove(row);
        JsonObject product = byId(s.rows("products"), productId);
        if (product != null) product.addProperty("favor_count", Math.max(0, num(product, "favor_count") - 1));
        return new JsonObject();
    }

    /** emall.favorites.list {zenmemex_sessid, entity_type_id?, page_no, page_size}: the favoured products, newest first. */
    private static JsonElement favoritesList(StandInServer s, Call c) {
        JsonObject member = c.loggedIn();
        Long type = c.number("entity_type_id");
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (type == null || type == PRODUCT) {
            for (JsonObject f : favoritesOf(s, member)) {
                JsonObject p = byId(s.rows("products"), num(f, "product_id"));
                if (p == null) continue;
                JsonObject row = p.deepCopy();
                row.remove("occasion_ids");
                row.addProperty("is_favored", 1);
                out.add(row);
            }
        }
        return s.page(c, out);
    }

    /** circle.favorites.list {zenmemex_sessid, type_id?, page_no, page_size}: {object_id, type_id, description, object}. */
    private static JsonElement circleFavoritesList(StandInServer s, Call c) {
        JsonObject member = c.loggedIn();
        Long type = c.number("type_id");
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (type == null || type == PRODUCT) {
            for (JsonObject f : favoritesOf(s, member)) {
                JsonObject p = byId(s.rows("products"), num(f, "product_id"));
                if (p == null) continue;
                JsonObject object = p.deepCopy();
                object.remove("occasion_ids");
                JsonObject row = new JsonObject();
                row.addProperty("object_id", num(f, "product_id"));
                row.addProperty("type_id", PRODUCT);
                row.addProperty("description", str(f, "description") == null ? "" : str(f, "description"));
                row.add("object", object);
                out.add(row);
            }
        }
        return s.page(c, out);
    }

    private static List<JsonObject> favoritesOf(StandInServer s, JsonObject member) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject f : s.rows("favorites")) {
            if (num(f, "member_id") == num(member, "id")) mine.add(f);
        }
        StandInServer.sortedDesc(mine, "create_time");
        return mine;
    }

    private static JsonObject favorite(StandInServer s, JsonObject member, long productId) {
        for (JsonObject f : s.rows("favorites")) {
            if (num(f, "member_id") == num(member, "id") && num(f, "product_id") == productId) return f;
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static long number(String raw) {
        try {
            return Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("BIZ_ERR_PARAM", "参数格式错误: " + raw);
        }
    }
}
