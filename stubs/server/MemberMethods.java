// Stand-in backend: the API methods of login, register and member centre (see StandInServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;

import javax.imageio.ImageIO;

/**
 * The methods of login, register and member centre, registered by name on the server.
 * <p>
 * Picture check codes (emall.captcha.image) are kept in the table "captchas" {sign_value, code,
 * time}; a code stays good for its sign until a login, registration or password reset succeeds
 * with it. SMS codes are kept in "sms_codes" {mobile, purpose (login|signin|mdpwd), code,
 * zenmemex_sessid}; a new request for the same mobile and purpose replaces the old code, and a
 * code is spent when its job succeeds. A member whose mobile belongs to several partners
 * (members[].partners) must choose one (partner_id) to log in: until then a login is refused
 * with the partners to choose from.
 */
final class MemberMethods {

    private final StandInServer server;
    private final Random random = new Random();
    private int nextSession = 1;

    private MemberMethods(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        MemberMethods m = new MemberMethods(server);
        server.methods.put("emall.captcha.image", m::captchaImage);
        server.methods.put("emall.member.login", c -> m.passwordLogin(c, true));
        server.methods.put("emall.member.quicklogin", m::quickLogin);
        server.methods.put("emall.member.signin", m::signin);
        server.methods.put("emall.member.mdpwd", m::changePassword);
        server.methods.put("emall.member.logout", m::logout);
        server.methods.put("emall.member.get", c -> StandInServer.publicMember(c.loggedIn()));
        server.methods.put("emall.member.partners", c -> partners(c.loggedIn()));
        server.methods.put("emall.member.realname.verify", m::realnameVerify);
        server.methods.put("emall.coin.info", m::coinInfo);
        server.methods.put("emall.coin.usage.list", m::coinUsageList);
        server.methods.put("emall.coupon.list", m::couponList);
        server.methods.put("emall.coupon.get", m::couponGet);
        server.methods.put("emall.coupon.exchange", m::couponExchange);
        server.methods.put("emall.viewhistory.list", m::viewHistoryList);
        server.methods.put("emall.travelnotes.mine", m::travelNotesMine);
        // the old login fragments and member card on the old API
        server.methods.put("circle.member.login", c -> m.passwordLogin(c, false));
        server.methods.put("circle.member.nopwd.login", m::oldQuickLogin);
        server.methods.put("circle.member.ecard", m::ecard);
        server.methods.put("circle.pos.order.list", m::posOrderList);
    }

    // ---------------------------------------------------------------- check codes

    /**
     * emall.captcha.image {width?, height?, bg_color? "r,g,b", length?}: {image (Base64 PNG showing
     * the code), sign_value, time}. The code itself stays on the server under the sign.
     */
    private JsonElement captchaImage(StandInServer.Call c) {
        int width = Math.min(c.positive("width", 140), 1000);
        int height = Math.min(c.positive("height", 50), 500);
        int length = Math.min(c.positive("length", 4), 8);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        long time = System.currentTimeMillis();
        String sign = Long.toHexString(time) + Integer.toHexString(random.nextInt(0x10000000));
        JsonObject row = new JsonObject();
        row.addProperty("sign_value", sign);
        row.addProperty("code", code.toString());
        row.addProperty("time", time);
        server.table("captchas").add(row);

        JsonObject out = new JsonObject();
        out.addProperty("image", png(code.toString(), width, height, background(c.str("bg_color"))));
        out.addProperty("sign_value", sign);
        out.addProperty("time", time);
        return out;
    }

    /** The captcha row of the call's sign when its value matches, else a Refusal. */
    private JsonObject checkCaptcha(StandInServer.Call c) {
        String value = c.str("captcha_value");
        String sign = c.str("captcha_sign");
        if (value == null) {
            throw new StandInServer.Refusal("BIZ_ERR_CAPTCHA", "请输入图形验证码");
        }
        if (sign == null) {
            throw new StandInServer.Refusal("BIZ_ERR_CAPTCHA", "图形验证码已失效，请点击图片刷新");
        }
        for (JsonObject row : server.rows("captchas")) {
            if (sign.equals(StandInServer.str(row, "sign_value"))) {
                if (!value.equalsIgnoreCase(StandInServer.str(row, "code"))) {
                    throw new StandInServer.Refusal("BIZ_ERR_CAPTCHA", "图形验证码错误");
                }
                return row;
            }
        }
        throw new StandInServer.Refusal("BIZ_ERR_CAPTCHA", "图形验证码已失效，请点击图片刷新");
    }

    /** Sends (records) a new SMS code for the mobile and purpose; answers the session it belongs to. */
    private JsonObject sendSmsCode(String mobile, String purpose) {
        JsonArray codes = server.table("sms_codes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            JsonObject row = codes.get(i).getAsJsonObject();
            if (mobile.equals(StandInServer.str(row, "mobile")) && purpose.equals(StandInServer.str(row, "purpose"))) {
                codes.remove(i);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("mobile", mobile);
        row.addProperty("purpose", purpose);
        row.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        row.addProperty("zenmemex_sessid", newSessionId("sms"));
        codes.add(row);
        JsonObject out = new JsonObject();
        out.add("zenmemex_sessid", row.get("zenmemex_sessid"));
        return out;
    }

    /** The SMS code row the call's code (and session, when given) matches, else a Refusal. */
    private JsonObject checkSmsCode(String mobile, String purpose, String code, String sessid) {
        for (JsonObject row : server.rows("sms_codes")) {
            if (mobile.equals(StandInServer.str(row, "mobile")) && purpose.equals(StandInServer.str(row, "purpose"))) {
                if (sessid != null && !sessid.equals(StandInServer.str(row, "zenmemex_sessid"))) {
                    throw new StandInServer.Refusal("BIZ_ERR_SMS_CODE", "短信验证码已失效，请重新获取");
                }
                if (!code.equals(StandInServer.str(row, "code"))) {
                    throw new StandInServer.Refusal("BIZ_ERR_SMS_CODE", "短信验证码错误");
                }
                return row;
            }
        }
        throw new StandInServer.Refusal("BIZ_ERR_SMS_CODE", "请先获取短信验证码");
    }

    /** Spends the check codes a job used. */
    private void spend(JsonObject captcha, JsonObject smsCode) {
        if (captcha != null) server.table("captchas").remove(captcha);
        if (smsCode != null) server.table("sms_codes").remove(smsCode);
    }

    // ---------------------------------------------------------------- login, register, password

    /**
     * emall.member.login {mobile, password, captcha_value, captcha_sign, captcha_time?, app_id?,
     * partner_id?} and circle.member.login {mobile, password?, partner_id?, domain} (no picture
     * code): {zenmemex_sessid, member}. A mobile of several partners without partner_id is refused
     * with {partners} (also when the password is wrong, so that the list can be fetched first).
     */
    private JsonElement passwordLogin(StandInServer.Call c, boolean withCaptcha) {
        String mobile = c.need("mobile");
        JsonObject captcha = withCaptcha ? checkCaptcha(c) : null;
        JsonObject member = registered(mobile);
        JsonObject partner = choosePartner(c, member);
        String password = c.str("password");
        if (password == null || !password.equals(StandInServer.str(member, "password"))) {
            throw new StandInServer.Refusal("BIZ_ERR_PASSWORD", "手机号或密码错误");
        }
        spend(captcha, null);
        return loggedInAnswer(member, partner, newSessionId("m" + StandInServer.num(member, "id")));
    }

    /**
     * emall.member.quicklogin {mobile, captcha_value, captcha_sign, app_id?, partner_id?,
     * sms_code?, zenmemex_sessid?}. Without sms_code an SMS code is sent: the answer is flagged
     * failed (not logged in yet) with ret_msg saying so and {zenmemex_sessid} the code belongs to.
     * With it: {zenmemex_sessid (that same session, now the member's), member}.
     */
    private JsonElement quickLogin(StandInServer.Call c) {
        String mobile = c.need("mobile");
        JsonObject captcha = checkCaptcha(c);
        JsonObject member = registered(mobile);
        String smsCode = c.str("sms_code");
        if (smsCode == null) {
            StandInServer.Refusal sent = new StandInServer.Refusal("BIZ_ERR_NEED_SMS_CODE", "验证码已发送到您的手机，请注意查收");
            sent.data = sendSmsCode(mobile, "login");
            throw sent;
        }
        JsonObject code = checkSmsCode(mobile, "login", smsCode, c.str("zenmemex_sessid"));
        JsonObject partner = choosePartner(c, member);
        spend(captcha, code);
        return loggedInAnswer(member, partner, StandInServer.str(code, "zenmemex_sessid"));
    }

    /**
     * circle.member.nopwd.login {mobile, is_auto_register?, captcha? (the SMS code),
     * zenmemex_sessid_1?, partner_id?, domain}: without captcha an SMS code is sent
     * ({zenmemex_sessid}); with it {zenmemex_sessid, member}. With is_auto_register 1 an unknown
     * mobile becomes a new member.
     */
    private JsonElement oldQuickLogin(StandInServer.Call c) {
        String mobile = mobile(c);
        JsonObject member = memberOfMobile(mobile);
        boolean autoRegister = "1".equals(c.str("is_auto_register"));
        if (member == null && !autoRegister) {
            throw new StandInServer.Refusal("BIZ_ERR_MEMBER_NOT_FOUND", "该手机号尚未注册，请先注册");
        }
        String smsCode = c.str("captcha");
        if (smsCode == null) {
            return sendSmsCode(mobile, "login");
        }
        JsonObject code = checkSmsCode(mobile, "login", smsCode, c.str("zenmemex_sessid_1"));
        if (member == null) {
            member = newMember(mobile, null, "1");
        }
        JsonObject partner = choosePartner(c, member);
        spend(null, code);
        return loggedInAnswer(member, partner, StandInServer.str(code, "zenmemex_sessid"));
    }

    /**
     * emall.member.signin {mobile, captcha_value, captcha_sign, sms_code?, password?,
     * zenmemex_sessid?, user_type?}: without sms_code an SMS code is sent ({zenmemex_sessid});
     * with it the member is created ({zenmemex_sessid}; the member logs in afterwards).
     */
    private JsonElement signin(StandInServer.Call c) {
        String mobile = mobile(c);
        JsonObject captcha = checkCaptcha(c);
        if (memberOfMobile(mobile) != null) {
            throw new StandInServer.Refusal("BIZ_ERR_MEMBER_EXISTS", "该手机号已注册，请直接登录");
        }
        return withNewPassword(c, mobile, "signin", captcha, (password, code) -> {
            String userType = c.str("user_type") == null ? "1" : c.str("user_type");
            newMember(mobile, password, userType);
            JsonObject out = new JsonObject();
            out.add("zenmemex_sessid", code.get("zenmemex_sessid"));
            return out;
        });
    }

    /**
     * emall.member.mdpwd {mobile, captcha_value, captcha_sign, sms_code?, password?,
     * zenmemex_sessid?}: without sms_code an SMS code is sent to the member's mobile
     * ({zenmemex_sessid}); with it the password is replaced (no data).
     */
    private JsonElement changePassword(StandInServer.Call c) {
        String mobile = mobile(c);
        JsonObject captcha = checkCaptcha(c);
        JsonObject member = registered(mobile);
        return withNewPassword(c, mobile, "mdpwd", captcha, (password, code) -> {
            member.addProperty("password", password);
            return JsonNull.INSTANCE;
        });
    }

    /**
     * The SMS step of a job that sets a password (signin, mdpwd): without sms_code an SMS code
     * for the purpose is sent ({zenmemex_sessid}); with it the password is checked, then the code
     * (of the call's zenmemex_sessid), the job done with both and the check codes spent.
     */
    private JsonElement withNewPassword(StandInServer.Call c, String mobile, String purpose, JsonObject captcha,
            BiFunction<String, JsonObject, JsonElement> job) {
        String smsCode = c.str("sms_code");
        if (smsCode == null) {
            return sendSmsCode(mobile, purpose);
        }
        String password = validPassword(c);
        JsonObject code = checkSmsCode(mobile, purpose, smsCode, c.str("zenmemex_sessid"));
        JsonElement out = job.apply(password, code);
        spend(captcha, code);
        return out;
    }

    /** emall.member.logout {zenmemex_sessid}: the session ends (no data). */
    private JsonElement logout(StandInServer.Call c) {
        String sessid = c.need("zenmemex_sessid");
        JsonArray sessions = server.db.getAsJsonArray("sessions");
        for (int i = 0; i < sessions.size(); i++) {
            if (sessid.equals(StandInServer.str(sessions.get(i).getAsJsonObject(), "zenmemex_sessid"))) {
                sessions.remove(i);
                return JsonNull.INSTANCE;
            }
        }
        throw new StandInServer.Refusal("BIZ_ERR_NOT_LOGIN", "请先登录");
    }

    // ---------------------------------------------------------------- member centre

    /** {partner_id, partner_name} of each partner the member belongs to. */
    private static JsonArray partners(JsonObject member) {
        JsonArray list = member.getAsJsonArray("partners");
        if (list != null && list.size() > 0) {
            return list.deepCopy();
        }
        JsonArray one = new JsonArray();
        if (member.has("partner_id") && !member.get("partner_id").isJsonNull()) {
            JsonObject p = new JsonObject();
            p.add("partner_id", member.get("partner_id"));
            p.add("partner_name", member.get("partner_name"));
            one.add(p);
        }
        return one;
    }

    /** The name of one of the member's partners; a refusal when the member has no such partner. */
    static JsonElement partnerName(JsonObject member, long partnerId) {
        for (JsonElement p : partners(member)) {
            if (StandInServer.num(p.getAsJsonObject(), "partner_id") == partnerId) return p.getAsJsonObject().get("partner_name");
        }
        throw new StandInServer.Refusal("BIZ_ERR_PARTNER", "该会员不属于所选会员渠道");
    }

    /**
     * emall.member.realname.verify {zenmemex_sessid, name, id_card_no, id_card_type}: the request
     * goes under review (real_state 0); answers the member.
     */
    private JsonElement realnameVerify(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        String name = c.need("name");
        String idCardNo = c.need("id_card_no").toUpperCase();
        if (StandInServer.num(member, "is_certified") == 1) {
            throw new StandInServer.Refusal("BIZ_ERR_REALNAME_DONE", "您已完成实名认证");
        }
        if (member.has("real_state") && !member.get("real_state").isJsonNull() && StandInServer.num(member, "real_state") == 0) {
            throw new StandInServer.Refusal("BIZ_ERR_REALNAME_REVIEWING", "实名认证审核中，请勿重复提交");
        }
        if (!validIdCard(idCardNo)) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "身份证号码不正确");
        }
        member.addProperty("name", name);
        member.addProperty("id_card_no", idCardNo);
        member.addProperty("id_card_type", c.str("id_card_type") == null ? "1" : c.str("id_card_type"));
        member.addProperty("real_state", 0);
        member.addProperty("is_certified", 0);
        return StandInServer.publicMember(member);
    }

    /** emall.coin.info {zenmemex_sessid}: {coin}, the member's coin balance. */
    private JsonElement coinInfo(StandInServer.Call c) {
        JsonObject out = new JsonObject();
        out.addProperty("coin", StandInServer.num(c.loggedIn(), "coin"));
        return out;
    }

    /** emall.coin.usage.list {zenmemex_sessid, page_no, page_size}: the member's coin records, newest first. */
    private JsonElement coinUsageList(StandInServer.Call c) {
        List<JsonObject> rows = ownRows("coin_usages", c.loggedIn());
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return String.valueOf(StandInServer.str(b, "usage_time")).compareTo(String.valueOf(StandInServer.str(a, "usage_time")));
            }
        });
        return server.page(c, rows);
    }

    /** emall.coupon.list {zenmemex_sessid, page_no, page_size}: the member's coupons, newest first. */
    private JsonElement couponList(StandInServer.Call c) {
        long memberId = StandInServer.num(c.loggedIn(), "id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject coupon : server.rows("coupons")) {
            if (StandInServer.num(coupon, "member_id") == memberId) {
                rows.add(coupon(coupon));
            }
        }
        return server.page(c, StandInServer.sortedDesc(rows, "start_time"));
    }

    /** emall.coupon.get {item_id, zenmemex_sessid}: one coupon of the member. */
    private JsonElement couponGet(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        Long id = c.number("item_id");
        if (id == null) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM_MISSING", "缺少参数: item_id");
        }
        JsonObject coupon = StandInServer.byId(server.rows("coupons"), id);
        if (coupon == null || StandInServer.num(coupon, "member_id") != StandInServer.num(member, "id")) {
            throw new StandInServer.Refusal("BIZ_ERR_COUPON_NOT_FOUND", "优券不存在: " + id);
        }
        return coupon(coupon);
    }

    /** emall.coupon.exchange {zenmemex_sessid, item_no}: the 优码 becomes the member's coupon; answers it. */
    private JsonElement couponExchange(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        String itemNo = c.need("item_no");
        for (JsonObject coupon : server.rows("coupons")) {
            if (itemNo.equalsIgnoreCase(String.valueOf(StandInServer.str(coupon, "item_no")))) {
                if (coupon.has("member_id") && !coupon.get("member_id").isJsonNull()) {
                    throw new StandInServer.Refusal("BIZ_ERR_COUPON_USED", "该优码已被兑换");
                }
                if (StandInServer.num(coupon, "end_time") < System.currentTimeMillis()) {
                    throw new StandInServer.Refusal("BIZ_ERR_COUPON_EXPIRED", "该优码已过期");
                }
                coupon.add("member_id", member.get("id"));
                return coupon(coupon);
            }
        }
        throw new StandInServer.Refusal("BIZ_ERR_COUPON_NOT_FOUND", "优码不存在: " + itemNo);
    }

    /** A coupon as answered: its state (1 未使用, 2 已使用) told by state_label, 已过期 after end_time. */
    private static JsonObject coupon(JsonObject coupon) {
        JsonObject out = coupon.deepCopy();
        out.remove("member_id");
        String label;
        if (StandInServer.num(coupon, "state") == 2) {
            label = "已使用";
        } else if (StandInServer.num(coupon, "end_time") < System.currentTimeMillis()) {
            label = "已过期";
        } else {
            label = "未使用";
        }
        out.addProperty("state_label", label);
        return out;
    }

    /**
     * emall.viewhistory.list {zenmemex_sessid, page_no, page_size}: the products the member viewed,
     * newest first: {id, entityId, entityTypeId 1, link, description, entity (the product, null
     * when it is gone)}.
     */
    private JsonElement viewHistoryList(StandInServer.Call c) {
        long memberId = StandInServer.num(c.loggedIn(), "id");
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject v : server.rows("view_histories")) {
            if (StandInServer.num(v, "member_id") == memberId) views.add(v);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject v : StandInServer.sortedDesc(views, "view_time")) {
            JsonObject product = StandInServer.byId(server.rows("products"), StandInServer.num(v, "product_id"));
            JsonObject row = new JsonObject();
            row.add("id", v.get("id"));
            row.add("entityId", v.get("product_id"));
            row.addProperty("entityTypeId", 1);
            row.add("description", v.get("description"));
            if (product != null) {
                JsonObject entity = product.deepCopy();
                entity.remove("occasion_ids");
                row.add("link", product.get("target_url"));
                row.add("entity", entity);
            } else {
                row.add("entity", JsonNull.INSTANCE);
            }
            rows.add(row);
        }
        return server.page(c, rows);
    }

    /** emall.travelnotes.mine {zenmemex_sessid, page_no, page_size}: the member's own travel notes in every state, newest first. */
    private JsonElement travelNotesMine(StandInServer.Call c) {
        return server.page(c, StandInServer.sortedDesc(ownRows("travel_notes", c.loggedIn()), "create_time"));
    }

    // ---------------------------------------------------------------- member card (old API)

    /** circle.member.ecard {zenmemex_sessid}: {card_no, ecard_rsurl} of a card member (user_type other than 1). */
    private JsonElement ecard(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        if ("1".equals(StandInServer.str(member, "user_type"))) {
            throw new StandInServer.Refusal("BIZ_ERR_NOT_VIP", "您还没有旅行会员卡");
        }
        JsonObject out = new JsonObject();
        out.add("card_no", member.get("zenmemex_uid"));
        out.addProperty("ecard_rsurl", StandInServer.str(server.db.getAsJsonObject("server_config"), "img_base_url")
                + "ecard/" + StandInServer.str(member, "zenmemex_uid") + ".png");
        return out;
    }

    /**
     * circle.pos.order.list {zenmemex_sessid, zenmemex_uid, page_no?, page_size?}: a page
     * {page_no, page_size, total_count, result} of the member's card records, newest first.
     */
    private JsonElement posOrderList(StandInServer.Call c) {
        JsonObject member = c.loggedIn();
        String uid = c.need("zenmemex_uid");
        if (!uid.equals(StandInServer.str(member, "zenmemex_uid"))) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "会员号与登录会员不符: " + uid);
        }
        JsonArray page = server.page(c, StandInServer.sortedDesc(ownRows("pos_orders", member), "pos_time"));
        JsonObject out = new JsonObject();
        out.addProperty("page_no", c.positive("page_no", 1));
        out.addProperty("page_size", c.positive("page_size", 10));
        out.addProperty("total_count", c.total);
        out.add("result", page);
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** Copies of the member's rows of a table, without member_id. */
    private List<JsonObject> ownRows(String table, JsonObject member) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject r : server.rows(table)) {
            if (StandInServer.num(r, "member_id") == StandInServer.num(member, "id")) {
                JsonObject row = r.deepCopy();
                row.remove("member_id");
                rows.add(row);
            }
        }
        return rows;
    }

    private static String mobile(StandInServer.Call c) {
        String mobile = c.need("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "手机号格式不正确: " + mobile);
        }
        return mobile;
    }

    private static String validPassword(StandInServer.Call c) {
        String password = c.need("password");
        if (password.length() < 6 || password.length() > 16 || !password.matches("\\S+")) {
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "密码为6-16位且不含空格");
        }
        return password;
    }

    private JsonObject memberOfMobile(String mobile) {
        for (JsonObject m : server.rows("members")) {
            if (mobile.equals(StandInServer.str(m, "mobile"))) return m;
        }
        return null;
    }

    /** The member of the mobile; a refusal when the mobile is not registered. */
    private JsonObject registered(String mobile) {
        JsonObject member = memberOfMobile(mobile);
        if (member == null) {
            throw new StandInServer.Refusal("BIZ_ERR_MEMBER_NOT_FOUND", "该手机号尚未注册，请先注册");
        }
        return member;
    }

    /**
     * The partner the member logs in with: the only one, or the one named by partner_id. A member
     * of several partners without partner_id is refused with {partners}.
     */
    private static JsonObject choosePartner(StandInServer.Call c, JsonObject member) {
        if (member.has("frozen") && member.get("frozen").getAsBoolean()) {
            throw new StandInServer.Refusal("BIZ_ERR_MEMBER_FROZEN", "账号已冻结, 请联系客服");
        }
        JsonArray partners = partners(member);
        Long partnerId = c.number("partner_id");
        if (partnerId == null || partnerId == 0) {
            if (partners.size() > 1) {
                StandInServer.Refusal choose = new StandInServer.Refusal("BIZ_ERR_CHOOSE_PARTNER", "该手机号属于多个会员渠道，请选择后登录");
                JsonObject data = new JsonObject();
                data.add("partners", partners);
                choose.data = data;
                throw choose;
            }
            return partners.size() == 1 ? partners.get(0).getAsJsonObject() : null;
        }
        for (JsonElement p : partners) {
            if (StandInServer.num(p.getAsJsonObject(), "partner_id") == partnerId) return p.getAsJsonObject();
        }
        throw new StandInServer.Refusal("BIZ_ERR_PARTNER", "该手机号不属于所选会员渠道");
    }

    /** The session becomes the member's (logged in with the partner); answers {zenmemex_sessid, member}. */
    private JsonElement loggedInAnswer(JsonObject member, JsonObject partner, String sessid) {
        if (partner != null) {
            member.add("partner_id", partner.get("partner_id"));
            member.add("partner_name", partner.get("partner_name"));
        }
        JsonObject session = new JsonObject();
        session.addProperty("zenmemex_sessid", sessid);
        session.add("member_id", member.get("id"));
        server.db.getAsJsonArray("sessions").add(session);
        JsonObject out = new JsonObject();
        out.addProperty("zenmemex_sessid", sessid);
        out.add("member", StandInServer.publicMember(member));
        return out;
    }

    private JsonObject newMember(String mobile, String password, String userType) {
        long id = server.nextId("members", 1);
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("zenmemex_uid", "U" + (100000 + id));
        m.addProperty("zenmemex_user_id", 100000 + id);
        m.addProperty("mobile", mobile);
        m.addProperty("password", password);
        m.addProperty("name", "");
        m.addProperty("nick_name", mobile.substring(0, 3) + "****" + mobile.substring(7));
        m.addProperty("avatar_rsurl", "");
        m.addProperty("city", "");
        m.addProperty("user_type", userType);
        m.addProperty("is_certified", 0);
        m.add("real_state", JsonNull.INSTANCE);
        m.addProperty("partner_id", 100);
        m.addProperty("partner_name", "优游通");
        m.addProperty("coin", 0);
        m.addProperty("create_time", System.currentTimeMillis());
        m.add("subscriptions", new JsonArray());
        server.db.getAsJsonArray("members").add(m);
        return m;
    }

    private String newSessionId(String kind) {
        return "sess-" + kind + "-" + (nextSession++) + "-" + Integer.toHexString(random.nextInt(0x10000));
    }

    /** 18 digits whose last is the check digit (X for 10), or 15 digits. */
    private static boolean validIdCard(String no) {
        if (no.matches("\\d{15}")) return true;
        if (!no.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * weights[i];
        return no.charAt(17) == "10X98765432".charAt(sum % 11);
    }

    private static Color background(String rgb) {
        if (rgb != null) {
            String[] parts = rgb.split(",");
            try {
                if (parts.length == 3) {
                    return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                            Integer.parseInt(parts[2].trim()));
                }
            } catch (IllegalArgumentException e) {
                // not a colour: the default below
            }
            throw new StandInServer.Refusal("BIZ_ERR_PARAM", "参数格式错误: bg_color=" + rgb);
        }
        return new Color(50, 60, 70);
    }

    /** Digits 0-9 in a 3x5 pixel font, one row of three bits per line. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A PNG of the code in light pixels on the background, as Base64. */
    private static String png(String code, int width, int height, Color bg) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, bg.getRGB());
        }
        int cell = Math.max(1, Math.min(width / (code.length() * 4 + 1), height / 7));
        int left = (width - cell * (code.length() * 4 - 1)) / 2;
        int top = (height - cell * 5) / 2;
        int fg = new Color(240, 230, 140).getRGB();
        for (int i = 0; i < code.length(); i++) {
            int[] rows = DIGITS[code.charAt(i) - '0'];
            for (int r = 0; r < 5; r++) {
                for (int b = 0; b < 3; b++) {
                    if ((rows[r] & (4 >> b)) == 0) continue;
                    for (int dx = 0; dx < cell; dx++) {
                        for (int dy = 0; dy < cell; dy++) {
                            int x = left + (i * 4 + b) * cell + dx, y = top + r * cell + dy;
                            if (x >= 0 && x < width && y >= 0 && y < height) image.setRGB(x, y, fg);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
