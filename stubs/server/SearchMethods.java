// Stand-in backend: the API methods of search, filter, lists and discover (see StandInServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The methods of search, filter, lists and discover, registered by name on the server. */
final class SearchMethods {

    /** The column entity type of emall.subscription.save. */
    private static final long ENTITY_TYPE_COLUMN = 21;

    private final StandInServer server;

    private SearchMethods(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        SearchMethods m = new SearchMethods(server);
        server.methods.put("emall.search.hotkeys", m::hotkeys);
        server.methods.put("emall.product.search", m::productSearch);
        server.methods.put("emall.tags.list", m::tagsList);
        server.methods.put("emall.column.children", m::columnChildren);
        server.methods.put("emall.content.list", m::contentList);
        server.methods.put("emall.content.batch.list", m::contentBatchList);
        server.methods.put("emall.subscription.save", m::subscriptionSave);
        server.methods.put("circle.content.list", m::circleContentList);
        server.methods.put("circle.supplier.list", m::circleSupplierList);
        server.methods.put("circle.scenic.products", m::circleScenicProducts);
    }

    // ---------------------------------------------------------------- search

    /** emall.search.hotkeys: {host_words: the eight most searched words}. */
    private JsonElement hotkeys(StandInServer.Call c) {
        List<JsonObject> words = server.rows("search_hotkeys");
        StandInServer.sortedDesc(words, "search_count");
        JsonArray list = new JsonArray();
        for (int i = 0; i < words.size() && i < 8; i++) {
            list.add(StandInServer.str(words.get(i), "word"));
        }
        JsonObject out = new JsonObject();
        out.add("host_words", list);
        return out;
    }

    /**
     * emall.product.search: {products: one page} of the products that pass the filters of
     * emall.product.list (keyword, tags, base_type, occasion ids, merchant) and: destination (a city,
     * region or province; else current_city), tour_days, min_price/max_price on the sale price,
     * orderby (1 price low to high, 4 newest, 6 most favoured). base_type "ticket" means the ticket
     * types sticket and single. Each keyword is counted for the hot keys.
     */
    private JsonElement productSearch(StandInServer.Call c) {
        Map<String, String> params = new LinkedHashMap<String, String>(c.params);
        String place = c.str("destination") != null ? c.str("destination") : c.str("current_city");
        params.remove("current_city");
        params.remove("destination");
        if ("ticket".equals(c.str("base_type"))) {
            params.put("base_type", "sticket,single");
        }
        Long days = c.number("tour_days");
        Double minPrice = c.decimal("min_price");
        Double maxPrice = c.decimal("max_price");
        Long orderBy = c.number("orderby");
        c.number("dest_scope");
        c.number("partner_id");

        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonObject p : server.matchingProducts(server.new Call(params))) {
            if (place != null && !inPlace(place, p)) continue;
            if (days != null && days > 0 && tourDays(p) != days) continue;
            double price = p.get("sale_price").getAsDouble();
            if (minPrice != null && price < minPrice) continue;
            if (maxPrice != null && price > maxPrice) continue;
            matches.add(p);
        }
        if (orderBy != null && orderBy != 0) {
            final String key = orderBy == 1 ? "sale_price" : orderBy == 4 ? "id" : orderBy == 6 ? "favor_count" : null;
            if (key == null) {
                throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数超出范围: orderby=" + orderBy);
            }
            final int sign = orderBy == 1 ? 1 : -1;
            Collections.sort(matches, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return sign * Double.compare(a.get(key).getAsDouble(), b.get(key).getAsDouble());
                }
            });
        }
        String keyword = c.str("keyword");
        if (keyword != null && c.positive("page_no", 1) == 1) {
            countSearch(keyword);
        }
        JsonObject out = new JsonObject();
        out.add("products", server.page(c, matches));
        return out;
    }

    /** A place names the product's city, region or province ("广东省", "深圳市" as well). */
    private static boolean inPlace(String place, JsonObject p) {
        String name = place.replaceAll("(省|市|壮族自治区|自治区)$", "").trim();
        for (String key : new String[]{"merchant_city", "region_name", "province"}) {
            String value = StandInServer.str(p, key);
            if (value != null && name.equals(value.replaceAll("(省|市|壮族自治区|自治区)$", "").trim())) {
                return true;
            }
        }
        return false;
    }

    /** The days of a product: the longest continuous_day_num of its skus' details, at least 1. */
    private long tourDays(JsonObject product) {
        long days = 1;
        for (JsonObject sku : server.rows("skus")) {
            if (StandInServer.num(sku, "product_id") != StandInServer.num(product, "id")) continue;
            JsonArray details = sku.getAsJsonArray("details");
            if (details == null) continue;
            for (JsonElement d : details) {
                days = Math.max(days, StandInServer.num(d.getAsJsonObject(), "continuous_day_num"));
            }
        }
        return days;
    }

    private void countSearch(String keyword) {
        for (JsonObject row : server.rows("search_hotkeys")) {
            if (keyword.equals(StandInServer.str(row, "word"))) {
                row.addProperty("search_count", StandInServer.num(row, "search_count") + 1);
                return;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("word", keyword);
        row.addProperty("search_count", 1);
        if (!server.db.has("search_hotkeys")) {
            server.db.add("search_hotkeys", new JsonArray());
        }
        server.db.getAsJsonArray("search_hotkeys").add(row);
    }

    /** emall.tags.list: the tags of tag_type (and is_recommend when given), in their order. */
    private JsonElement tagsList(StandInServer.Call c) {
        Long type = c.number("tag_type");
        Long recommend = c.number("is_recommend");
        JsonArray out = new JsonArray();
        for (JsonObject tag : StandInServer.sorted(server.rows("tags"), "sort")) {
            if (type != null && StandInServer.num(tag, "tag_type") != type) continue;
            if (recommend != null && StandInServer.num(tag, "is_recommend") != recommend) continue;
            JsonObject row = new JsonObject();
            row.add("tag_id", tag.get("tag_id"));
            row.add("tag_name", tag.get("tag_name"));
            out.add(row);
        }
        return out;
    }

    // ---------------------------------------------------------------- columns and contents

    private JsonObject knownColumn(String key, long id) {
        JsonObject column = StandInServer.byId(server.rows("columns"), id);
        if (column == null) {
            throw new StandInServer.Refusal("BIZ_ERR_COLUMN_NOT_FOUND", "栏目不存在: " + key + "=" + id);
        }
        return column;
    }

    /** emall.column.children: [{column_id, column_name}] under parent_id; hot_type=1: the hot ones. */
    private JsonElement columnChildren(StandInServer.Call c) {
        Long parentId = c.number("parent_id");
        if (parentId == null) c.need("parent_id");
        knownColumn("parent_id", parentId);
        boolean hot = Long.valueOf(1).equals(c.number("hot_type"));
        JsonArray out = new JsonArray();
        for (JsonObject col : StandInServer.sorted(server.rows("columns"), "sort")) {
            if (StandInServer.num(col, "parent_id") != parentId) continue;
            if (hot && StandInServer.num(col, "is_hot") != 1) continue;
            JsonObject row = new JsonObject();
            row.add("column_id", col.get("id"));
            row.add("column_name", col.get("column_name"));
            out.add(row);
        }
        return out;
    }

    /**
     * The contents of a column, newest first, with column_name: only those for the city (city_name;
     * a content without one is for every city), the hot ones for hot_type=1, and for has_expired
     * those whose expire flag matches.
     */
    private List<JsonObject> contents(StandInServer.Call c, long columnId) {
        JsonObject column = knownColumn("column_id", columnId);
        String city = c.str("city_name");
        boolean hot = Long.valueOf(1).equals(c.number("hot_type"));
        String expired = c.str("has_expired");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject content : server.rows("contents")) {
            if (StandInServer.num(content, "column_id") != columnId) continue;
            String contentCity = StandInServer.str(content, "city_name");
            if (city != null && contentCity != null && !StandInServer.sameCity(city, contentCity)) continue;
            if (hot && StandInServer.num(content, "is_hot") != 1) continue;
            if (expired != null && Boolean.parseBoolean(expired) != (content.has("expire") && content.get("expire").getAsBoolean())) continue;
            JsonObject row = content.deepCopy();
            row.remove("is_hot");
            row.add("column_name", column.get("column_name"));
            out.add(row);
        }
        StandInServer.sortedDesc(out, "create_time");
        return out;
    }

    /** emall.content.list: one page of a column's contents. */
    private JsonElement contentList(StandInServer.Call c) {
        Long columnId = c.number("column_id");
        if (columnId == null) c.need("column_id");
        return server.page(c, contents(c, columnId));
    }

    /** emall.content.batch.list: {column_id: one page of its contents} for column_id[0], [1] ... */
    private JsonElement contentBatchList(StandInServer.Call c) {
        List<Long> ids = indexed(c, "column_id");
        if (ids.isEmpty()) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM_MISSING", "缺少参数: column_id[0]");
        }
        JsonObject out = new JsonObject();
        for (Long id : ids) {
            out.add(String.valueOf(id), server.page(c, contents(c, id)));
        }
        c.total = null;
        return out;
    }

    /** The numbers sent as key[0], key[1] ... in order. */
    private static List<Long> indexed(StandInServer.Call c, String key) {
        List<Long> out = new ArrayList<Long>();
        for (int i = 0; c.params.containsKey(key + "[" + i + "]"); i++) {
            Long v = c.number(key + "[" + i + "]");
            if (v != null) out.add(v);
        }
        return out;
    }

    /**
     * emall.subscription.save: the member's subscriptions become the columns entity_ids[0], [1] ...
     * (entity_type_id 21), each {entity_id, entity_name}; emall.member.get shows them.
     */
    private JsonElement subscriptionSave(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        Long type = c.number("entity_type_id");
        if (type == null) c.need("entity_type_id");
        if (type != ENTITY_TYPE_COLUMN) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "不支持的订阅类型: entity_type_id=" + type);
        }
        List<Long> ids = indexed(c, "entity_ids");
        if (ids.isEmpty()) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM_MISSING", "请至少选择一个栏目");
        }
        JsonArray subscriptions = new JsonArray();
        Map<Long, Boolean> seen = new HashMap<Long, Boolean>();
        for (Long id : ids) {
            JsonObject column = knownColumn("entity_ids", id);
            if (seen.put(id, true) != null) continue;
            JsonObject s = new JsonObject();
            s.addProperty("entity_id", id);
            s.add("entity_name", column.get("column_name"));
            subscriptions.add(s);
        }
        member.add("subscriptions", subscriptions);
        return subscriptions;
    }

    // ---------------------------------------------------------------- old circle.* screens

    /** circle.content.list: one page of a column's contents, has_expired true or false. */
    private JsonElement circleContentList(StandInServer.Call c) {
        return contentList(c);
    }

    /**
     * circle.supplier.list: a Page {page_no, page_size, total_count, result} of the suppliers of
     * type_id whose name or keywords hold the keyword.
     */
    private JsonElement circleSupplierList(StandInServer.Call c) {
        Long type = c.number("type_id");
        String keyword = c.str("keyword");
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonObject s : server.rows("suppliers")) {
            if (type != null && StandInServer.num(s, "type_id") != type) continue;
            if (keyword != null && !(StandInServer.str(s, "supplier_name") + " " + StandInServer.str(s, "keyword")).contains(keyword)) continue;
            JsonObject row = s.deepCopy();
            row.remove("type_id");
            matches.add(row);
        }
        JsonObject page = new JsonObject();
        page.add("result", server.page(c, matches));
        page.addProperty("page_no", c.positive("page_no", 1));
        page.addProperty("page_size", c.positive("page_size", 10));
        page.addProperty("total_count", c.total);
        return page;
    }

    /** circle.scenic.products: the supplier's discount products, by quantity tier. */
    private JsonElement circleScenicProducts(StandInServer.Call c) {
        Long supplierId = c.number("supplier_id");
        if (supplierId == null) c.need("supplier_id");
        boolean known = false;
        for (JsonObject s : server.rows("suppliers")) {
            if (StandInServer.num(s, "supplier_id") == supplierId) known = true;
        }
        if (!known) {
            throw new StandInServer.Refusal("BIZ_ERR_SUPPLIER_NOT_FOUND", "商家不存在: supplier_id=" + supplierId);
        }
        List<JsonObject> products = new ArrayList<JsonObject>();
        for (JsonObject p : server.rows("scenic_products")) {
            if (StandInServer.num(p, "supplier_id") != supplierId) continue;
            JsonObject row = p.deepCopy();
            row.remove("supplier_id");
            products.add(row);
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : StandInServer.sorted(products, "quantity")) {
            out.add(p);
        }
        return out;
    }
}
