// Stand-in backend for the app's API (open.travelshop.example .../router.json?method=NAME): a small
// in-process HTTP server on 127.0.0.1 whose answers are computed from data.json and the request.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Usage: {@code StandInServer s = StandInServer.start(); s.baseUrl(); s.stop();}. Every answer is
 * HTTP 200 with the envelope {ret_flag, ret_msg, error_code, total_count, data}; a refused call
 * has ret_flag 0. Each API method is one handler registered by name in the constructor. Beside the
 * API, /pay/ccb serves the CCB pay page that emall.order.pay hands out (OrderMethods.ccbPage).
 */
public final class StandInServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String API_PATH = "/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One API method: the data of a successful answer, or a thrown Refusal. */
    interface Method {
        JsonElement answer(Call call);
    }

    /** A refused call, answered with ret_flag 0, this message and error code. */
    static final class Refusal extends RuntimeException {
        final String code;
        /** What a refused answer carries besides its message (e.g. the partners to choose from), or null. */
        JsonElement data;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    final String base;
    final JsonObject db;
    final Map<String, Method> methods = new HashMap<String, Method>();

    private StandInServer() throws IOException {
        db = load();
        methods.put("emall.app.signin", this::signin);
        methods.put("emall.adverts.list", this::advertsList);
        methods.put("emall.product.list", this::productList);
        // the methods of each area of the app, one file each
        HomeMethods.register(this);
        SearchMethods.register(this);
        ProductMethods.register(this);
        BookingMethods.register(this);
        OrderMethods.register(this);
        MemberMethods.register(this);
        VipMethods.register(this);
        ItineraryMethods.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with a fresh copy of the data, on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The data as the calls so far have left it (what a job stored, the codes a user would get). */
    public JsonObject data() {
        return db;
    }

    /** Runs the server on its own until the process is stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println("stand-in backend at " + start().baseUrl() + API_PATH + "NAME");
    }

    // ---------------------------------------------------------------- methods

    /** emall.app.signin: configuration, URL mappings, data versions, the member of the session, the latest app. */
    private JsonElement signin(Call c) {
        JsonObject out = new JsonObject();
        JsonObject config = db.getAsJsonObject("server_config").deepCopy();
        config.addProperty("interface_base_url", base + API_PATH);
        out.add("server_config", config);
        out.add("mapping_rules", db.getAsJsonArray("mapping_rules").deepCopy());
        out.add("data_versions", db.getAsJsonArray("data_versions").deepCopy());
        JsonObject member = c.member();
        if (member != null && member.has("frozen") && member.get("frozen").getAsBoolean()) {
            throw new Refusal("BIZ_ERR_MEMBER_FROZEN", "账号已冻结, 请联系客服");
        }
        out.add("user_detail", member == null ? JsonNull.INSTANCE : publicMember(member));
        JsonObject app = db.getAsJsonObject("app_version").deepCopy();
        // The device profile is not checked: a version_code that is no number just means "not known".
        String installed = c.str("version_code");
        app.addProperty("force_update", installed != null && installed.matches("\\d{1,9}")
                && Long.parseLong(installed) < num(app, "min_version_code"));
        String registerId = c.str("register_id");
        if (registerId == null && c.str("installation_id") != null) {
            registerId = "reg-" + c.str("installation_id");
        }
        app.addProperty("register_id", registerId);
        out.add("app_version", app);
        return out;
    }

    /** emall.adverts.list: {ccode: [advert, ...]} for each requested ccode, filtered by city. */
    private JsonElement advertsList(Call c) {
        List<String> codes = split(c.need("ccodes"));
        if (codes.isEmpty()) {
            throw new Refusal("BIZ_ERR_PARAM", "广告位编码不能为空: ccodes");
        }
        String city = c.str("city");
        JsonObject out = new JsonObject();
        for (String code : codes) {
            JsonArray list = new JsonArray();
            for (JsonObject ad : sorted(rows("adverts"), "sort")) {
                if (code.equals(str(ad, "ccode")) && inCity(ad, city)) {
                    JsonObject copy = ad.deepCopy();
                    copy.remove("cities");
                    copy.remove("position");
                    list.add(copy);
                }
            }
            out.add(code, list);
        }
        return out;
    }

    /** emall.product.list: one page of the products that pass the request's filters. */
    private JsonElement productList(Call c) {
        List<JsonObject> matches = matchingProducts(c);
        String city = c.str("current_city");
        if ("1".equals(c.str("has_advert"))) {
            for (JsonObject ad : sorted(rows("adverts"), "position")) {
                if ("index_product_list".equals(str(ad, "ccode")) && inCity(ad, city)) {
                    JsonObject row = new JsonObject();
                    row.add("id", ad.get("id"));
                    row.addProperty("base_type", "advert");
                    row.add("product_name", ad.get("content"));
                    row.add("banner_rsurl", ad.get("file_rsurl"));
                    row.add("target_url", ad.get("click_url"));
                    row.addProperty("favor_count", 0);
                    row.addProperty("sale_count", 0);
                    row.addProperty("is_favored", 0);
                    matches.add((int) Math.min(num(ad, "position"), matches.size()), row);
                }
            }
        }
        return page(c, matches);
    }

    /**
     * The products that pass the call's filters (city, region: its district, city or province,
     * base type, tags, occasions, merchant, recommended, keyword, distance from
     * longitude/latitude), each a copy with is_favored for the call's member, nearest first when
     * a position is given.
     */
    List<JsonObject> matchingProducts(Call c) {
        String city = c.str("current_city");
        String region = c.str("region_name");
        List<String> baseTypes = split(c.str("base_type"));
        List<String> tags = split(c.str("tags"));
        List<String> occasions = split(c.str("occasion_id") != null ? c.str("occasion_id") : c.str("occasion_ids"));
        String keyword = c.str("keyword");
        Long merchantId = c.number("merchant_id");
        Long recommend = c.number("is_recommend");
        final Double lng = c.decimal("longitude");
        final Double lat = c.decimal("latitude");
        double[] range = distanceRange(c.str("distance"));

        JsonObject member = c.member();
        Set<Long> favored = new HashSet<Long>();
        if (member != null) {
            for (JsonObject f : rows("favorites")) {
                if (num(f, "member_id") == num(member, "id")) {
                    favored.add(num(f, "product_id"));
                }
            }
        }

        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonObject p : rows("products")) {
            if (city != null && !sameCity(city, str(p, "merchant_city")) && !sameCity(city, str(p, "province"))) continue;
            if (region != null && !sameCity(region, str(p, "region_name")) && !sameCity(region, str(p, "merchant_city"))
                    && !sameCity(region, str(p, "province"))) continue;
            if (!baseTypes.isEmpty() && !baseTypes.contains(str(p, "base_type"))) continue;
            if (!tags.isEmpty() && Collections.disjoint(tags, split(str(p, "tags")))) continue;
            if (!occasions.isEmpty() && Collections.disjoint(occasions, strings(p.getAsJsonArray("occasion_ids")))) continue;
            if (merchantId != null && num(p, "merchant_id") != merchantId) continue;
            if (recommend != null && num(p, "is_recommend") != recommend) continue;
            if (keyword != null && !(str(p, "product_name") + " " + str(p, "tags") + " " + str(p, "merchant_name")
                    + " " + str(p, "merchant_city") + " " + str(p, "region_name")).contains(keyword)) continue;
            JsonObject row = p.deepCopy();
            row.remove("occasion_ids");
            row.addProperty("is_favored", favored.contains(num(p, "id")) ? 1 : 0);
            if (lng != null && lat != null) {
                if (str(p, "latitude") == null || str(p, "longitude") == null) continue;
                double km = distanceKm(lat, lng, Double.parseDouble(str(p, "latitude")), Double.parseDouble(str(p, "longitude")));
                if (range != null && (km < range[0] || km > range[1])) continue;
                row.addProperty("distance", Math.round(km * 100) / 100.0);
            }
            matches.add(row);
        }
        if (lng != null && lat != null) {
            Collections.sort(matches, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
                }
            });
        }
        return matches;
    }

    /** Page page_no (from 1) of page_size (10) rows; total_count is the number of rows. */
    JsonArray page(Call c, List<JsonObject> rows) {
        int pageNo = c.positive("page_no", 1);
        int pageSize = c.positive("page_size", 10);
        c.total = rows.size();
        JsonArray page = new JsonArray();
        long from = (long) (pageNo - 1) * pageSize;
        for (long i = from; i < rows.size() && i < from + pageSize; i++) {
            page.add(rows.get((int) i));
        }
        return page;
    }

    // ---------------------------------------------------------------- data helpers

    /** The member named by the call's zenmemex_sessid, or null (no session, or an unknown one). */
    public JsonObject memberOfSession(String sessid) {
        if (sessid == null) return null;
        for (JsonObject s : rows("sessions")) {
            if (sessid.equals(str(s, "zenmemex_sessid"))) {
                return byId(rows("members"), num(s, "member_id"));
            }
        }
        return null;
    }

    static JsonObject publicMember(JsonObject member) {
        JsonObject copy = member.deepCopy();
        copy.remove("password");
        return copy;
    }

    List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonArray arr = db.getAsJsonArray(table);
        if (arr != null) {
            for (JsonElement e : arr) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The array of a table, made empty when the data has none yet. */
    JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The next id of a table: one above its largest id, and first at the least. */
    long nextId(String table, long first) {
        long max = first - 1;
        for (JsonObject r : rows(table)) max = Math.max(max, num(r, "id"));
        return max + 1;
    }

    static JsonObject byId(List<JsonObject> rows, long id) {
        for (JsonObject r : rows) {
            if (num(r, "id") == id) return r;
        }
        return null;
    }

    static List<JsonObject> sorted(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(a, key), num(b, key));
            }
        });
        return rows;
    }

    /** The rows sorted by the whole number under key, largest (newest) first. */
    static List<JsonObject> sortedDesc(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, key), num(a, key));
            }
        });
        return rows;
    }

    /** An advert naming cities shows only in those; one without cities shows everywhere. */
    static boolean inCity(JsonObject ad, String city) {
        JsonArray cities = ad.getAsJsonArray("cities");
        if (cities == null || cities.size() == 0) return true;
        for (String c : strings(cities)) {
            if (city != null && sameCity(city, c)) return true;
        }
        return false;
    }

    static boolean sameCity(String a, String b) {
        return b != null && a.replace("市", "").trim().equals(b.replace("市", "").trim());
    }

    /** "0-10" -> {0, 10} km; null when absent. */
    static double[] distanceRange(String value) {
        if (value == null) return null;
        String[] parts = value.split("-");
        try {
            double[] range = {Double.parseDouble(parts[0].trim()),
                    parts.length > 1 && !parts[1].trim().isEmpty() ? Double.parseDouble(parts[1].trim()) : Double.MAX_VALUE};
            return range;
        } catch (NumberFormatException e) {
            throw new Refusal("BIZ_ERR_PARAM", "参数格式错误: distance=" + value);
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static List<String> strings(JsonArray arr) {
        List<String> out = new ArrayList<String>();
        if (arr != null) {
            for (JsonElement e : arr) out.add(e.getAsString());
        }
        return out;
    }

    /** "a,b, c," -> [a, b, c]; null -> []. */
    static List<String> split(String csv) {
        List<String> out = new ArrayList<String>();
        if (csv == null) return out;
        for (String part : csv.split("[,，]")) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    static JsonObject load() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("data.json");
        if (in == null) throw new IOException("server/data.json is not on the class path");
        try {
            return JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: its merged query and form parameters, and the total_count of the answer. */
    final class Call {
        final Map<String, String> params;
        Integer total;

        Call(Map<String, String> params) {
            this.params = params;
        }

        /** The trimmed value, or null when absent or empty. */
        String str(String key) {
            String v = params.get(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String need(String key) {
            String v = str(key);
            if (v == null) throw new Refusal("BIZ_ERR_PARAM_MISSING", "缺少参数: " + key);
            return v;
        }

        Long number(String key) {
            String v = str(key);
            try {
                return v == null ? null : Long.valueOf(v);
            } catch (NumberFormatException e) {
                throw new Refusal("BIZ_ERR_PARAM", "参数格式错误: " + key + "=" + v);
            }
        }

        Double decimal(String key) {
            String v = str(key);
            try {
                return v == null ? null : Double.valueOf(v);
            } catch (NumberFormatException e) {
                throw new Refusal("BIZ_ERR_PARAM", "参数格式错误: " + key + "=" + v);
            }
        }

        /** A whole number of at least 1, or the default when absent. */
        int positive(String key, int dflt) {
            Long v = number(key);
            if (v == null) return dflt;
            if (v < 1 || v > Integer.MAX_VALUE) throw new Refusal("BIZ_ERR_PARAM", "参数超出范围: " + key + "=" + v);
            return v.intValue();
        }

        JsonObject member() {
            return memberOfSession(str("zenmemex_sessid"));
        }

        /** The call's member; a refusal (请先登录) when the call is not signed in. */
        JsonObject loggedIn() {
            JsonObject member = member();
            if (member == null) throw new Refusal("BIZ_ERR_NOT_LOGIN", "请先登录");
            return member;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        JsonObject envelope = new JsonObject();
        try {
            if (!ex.getRequestURI().getPath().endsWith("router.json")) {
                String page = null;
                if (ex.getRequestURI().getPath().endsWith("/pay/ccb")) {
                    Map<String, String> query = new LinkedHashMap<String, String>();
                    parseForm(ex.getRequestURI().getRawQuery(), query);
                    synchronized (this) {
                        page = OrderMethods.ccbPage(this, query);
                    }
                }
                JsonObject app = db.getAsJsonObject("app_version");
                boolean update = ex.getRequestURI().getPath().equals(URI.create(str(app, "download_url").replace("{base}", base)).getPath());
                byte[] body = update ? updatePackage(app) : (page == null ? "not found" : page).getBytes(UTF8);
                if (page != null) ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
                ex.sendResponseHeaders(page != null || update ? 200 : 404, body.length);
                ex.getResponseBody().write(body);
                ex.close();
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String name = params.get("method");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.toLowerCase().contains("x-www-form-urlencoded")) {
                parseForm(new String(readAll(ex.getRequestBody()), UTF8), params);
            } else if (type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(readAll(ex.getRequestBody()), type, params);
            }
            if (name == null) name = params.get("method");
            Method method = name == null ? null : methods.get(name);
            if (name == null) throw new Refusal("BIZ_ERR_PARAM_MISSING", "缺少参数: method");
            if (method == null) throw new Refusal("BIZ_ERR_METHOD", "不支持的接口: " + name);
            Call call = new Call(params);
            JsonElement data;
            synchronized (this) {
                data = method.answer(call);
            }
            fill(envelope, 1, "成功", null, call.total, data);
        } catch (Refusal r) {
            fill(envelope, 0, r.getMessage(), r.code, null, r.data == null ? JsonNull.INSTANCE : r.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            fill(envelope, 0, "服务器错误: " + e, "BIZ_ERR_SERVER", null, JsonNull.INSTANCE);
        }
        try {
            byte[] body = GSON.toJson(envelope).replace("{base}", base).getBytes(UTF8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            // one answer per connection: a kept-alive connection must not reach a later server on the same port
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
        } finally {
            ex.close();
        }
    }

    /** The update's package at download_url: a small zip archive (as an apk is) holding the version's record. */
    private static byte[] updatePackage(JsonObject version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.json"));
        zip.write(GSON.toJson(version).getBytes(UTF8));
        zip.close();
        return out.toByteArray();
    }

    private static void fill(JsonObject env, int flag, String msg, String code, Integer total, JsonElement data) {
        env.addProperty("ret_flag", flag);
        env.addProperty("ret_msg", msg);
        env.addProperty("error_code", code);
        env.addProperty("total_count", total);
        env.add("data", data);
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    /** The fields of a multipart/form-data body; the value of a file field is its file name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> into) {
        String boundary = "--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, LATIN1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            into.put(name.group(1), file.find() ? file.group(1) : new String(value.getBytes(LATIN1), UTF8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
