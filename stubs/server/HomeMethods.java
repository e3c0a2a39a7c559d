// Stand-in backend: the API methods of home, splash, city, flash sale, app update, web pages and sharing (see StandInServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The methods of home, splash, city, flash sale, app update, web pages and sharing, registered by name on the server. */
final class HomeMethods {

    private HomeMethods() {
    }

    static void register(final StandInServer server) {
        // The one-yuan sale screen (SnappingActivity) is the one caller that names a single
        // occasion_id, and it reads one page {page_no, page_size, total_count, result}; the other
        // callers read the plain list.
        final StandInServer.Method plainList = server.methods.get("emall.product.list");
        server.methods.put("emall.product.list", c -> c.str("occasion_id") != null
                ? pageObject(c, server.page(c, server.matchingProducts(c))) : plainList.answer(c));
        server.methods.put("emall.member.update", c -> memberUpdate(server, c));
        server.methods.put("emall.member.activity.apply", c -> activityApply(server, c));
        // the old main screen (MainActivity) on the old API; its circle.content.list (SearchMethods)
        // and circle.favorites.* (ProductMethods) are answered by those areas
        server.methods.put("circle.product.list", c -> oldProductList(server, c));
    }

    /** A page of rows as the old API and the one-yuan sale send it. */
    static JsonObject pageObject(StandInServer.Call c, JsonArray rows) {
        JsonObject page = new JsonObject();
        page.addProperty("page_no", c.positive("page_no", 1));
        page.addProperty("page_size", c.positive("page_size", 10));
        page.addProperty("total_count", c.total);
        page.add("result", rows);
        return page;
    }

    /**
     * emall.member.update {zenmemex_sessid, city? name? nick_name? default_partner_id? (one of the
     * member's partners, whose name it takes)}: the updated member.
     */
    static JsonElement memberUpdate(StandInServer server, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        boolean changed = false;
        for (String key : new String[]{"city", "name", "nick_name"}) {
            if (c.str(key) != null) {
                member.addProperty(key, c.str(key));
                changed = true;
            }
        }
        Long partnerId = c.number("default_partner_id");
        if (partnerId != null) {
            member.add("partner_name", MemberMethods.partnerName(member, partnerId));
            member.addProperty("partner_id", partnerId);
            changed = true;
        }
        if (!changed) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM_MISSING", "没有要修改的资料");
        }
        return StandInServer.publicMember(member);
    }

    /**
     * emall.member.activity.apply {zenmemex_sessid, title, details, linkman, mobile, start_time?
     * (yyyy-MM-dd), address?, email?}: records the proposal (state 0 = 待受理) and answers it.
     */
    static JsonElement activityApply(StandInServer server, StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        String mobile = c.need("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "联系电话格式不正确: " + mobile);
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("id", server.rows("activity_applies").size() + 1);
        apply.add("member_id", member.get("id"));
        apply.addProperty("title", c.need("title"));
        apply.addProperty("details", c.need("details"));
        apply.addProperty("linkman", c.need("linkman"));
        apply.addProperty("mobile", mobile);
        String start = c.str("start_time");
        if (start != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setLenient(false);
                apply.addProperty("start_time", format.parse(start).getTime());
            } catch (ParseException e) {
                throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数格式错误: start_time=" + start);
            }
        }
        apply.addProperty("address", c.str("address"));
        apply.addProperty("email", c.str("email"));
        apply.addProperty("state", 0);
        apply.addProperty("create_time", System.currentTimeMillis());
        if (!server.db.has("activity_applies")) {
            server.db.add("activity_applies", new JsonArray());
        }
        server.db.getAsJsonArray("activity_applies").add(apply);
        return apply;
    }

    /**
     * circle.product.list {page_no, page_size, is_recommend?, region_name? (a city or province)}:
     * one page of products in the old shape (product_id, favorites = favour count).
     */
    static JsonElement oldProductList(StandInServer server, StandInServer.Call c) {
        Map<String, String> params = new LinkedHashMap<String, String>(c.params);
        String region = c.str("region_name");
        params.remove("region_name");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject p : server.matchingProducts(server.new Call(params))) {
            if (region != null && !StandInServer.sameCity(region, StandInServer.str(p, "merchant_city"))
                    && !StandInServer.sameCity(region, StandInServer.str(p, "province"))) continue;
            p.add("product_id", p.get("id"));
            p.add("favorites", p.get("favor_count"));
            rows.add(p);
        }
        JsonArray page = server.page(c, rows);
        return pageObject(c, page);
    }
}
