/*
 * Tests the static login state kept by ApplicationWeekend and how AppConfig takes a server
 * configuration, under Robolectric. The session id and member are static and outlive a single
 * test, so each test sets both itself before it asserts anything. One test stores a session in
 * preferences and a member in the member table, then shows that initOnLaunch reads both back.
 * Another parses a ConfigVo and passes it to AppConfig.applyServerConfig.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.ConfigVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session and login state, and the server configuration applied to AppConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The same application instance is used by every test, so its state has to be reset explicitly
     * rather than assumed fresh.
     */
    private final ApplicationWeekend app = ApplicationWeekend.getInstance();

    private static MemberInfoMode member(int id, String userType) {
        // Only id and user_type are set. For example, member(1, "2") gives id 1 and user_type "2",
        // which isVip counts as VIP while "1" does not.
        return JsonHelper.fromJson("{\"id\":" + id + ",\"user_type\":\"" + userType + "\"}",
                MemberInfoMode.class);
    }

    @Test
    public void loggedInNeedsBothSessionAndMember() {
        ApplicationWeekend.setSessionId(app, "s1");
        // A session alone is not enough: with the member null, isLogin is false.
        ApplicationWeekend.setMemberInfo(null);
        assertFalse(ApplicationWeekend.isLogin(app));

        ApplicationWeekend.setMemberInfo(member(1, "1"));
        assertTrue(ApplicationWeekend.isLogin(app));
        assertFalse(ApplicationWeekend.isVip());

        ApplicationWeekend.setMemberInfo(member(1, "2"));
        assertTrue(ApplicationWeekend.isVip());

        // Clearing only the session ends the login even though the member is still set.
        ApplicationWeekend.setSessionId(app, null);
        assertFalse(ApplicationWeekend.isLogin(app));
    }

    @Test
    public void launchRestoresTheStoredSessionAndMember() {
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
        // "zenmemex_sessid" is the same preference key SigninTest reads after a sign-in.
        PreferenceUtils.putStringPreferences(app, new String[]{"zenmemex_sessid", "s9"});
        new BaseDao<MemberInfoMode, Integer>(app, MemberInfoMode.class).save(member(9, "2"));

        // Both the session and the member were cleared above, so the values asserted next can only
        // come from this launch step.
        app.initOnLaunch();

        assertEquals("s9", ApplicationWeekend.getSessionId(app));
        assertEquals(9, ApplicationWeekend.getMemberInfo().getId().intValue());
        assertTrue(ApplicationWeekend.isLogin(app));
    }

    @Test
    public void serverConfigMovesTheApiAddresses() {
        // The base URL ends in "method=". applyServerConfig appends each method name to it, so the
        // base plus "emall.product.list" gives the URL expected below.
        ConfigVo config = JsonHelper.fromJson("{\"interface_base_url\":\"http://127.0.0.1:1/router.json?method=\","
                + "\"panic_activity_id\":7}", ConfigVo.class);

        AppConfig.applyServerConfig(config);

        assertEquals("http://127.0.0.1:1/router.json?method=emall.product.list", AppConfig.productListUrl);
        assertEquals("http://127.0.0.1:1/router.json?method=emall.app.signin", AppConfig.appSigninUrl);
        // The JSON number 7 ends up as the long 7L.
        assertEquals(7L, AppConfig.panicActivityId);
    }
}
