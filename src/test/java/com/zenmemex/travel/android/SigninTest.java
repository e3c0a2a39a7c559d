/*
 * Calls ApiHelper.signin against the server started by StandIn and checks what an accepted sign-in
 * stores and what a refused one leaves alone. setUp starts a new server and clears the session and
 * member. tearDown lets running requests finish before it stops the server. The signin helper
 * blocks by running the main looper until onFinish2 sets finished, so the callback fields are read
 * only once the request has ended. One session is accepted and the other is answered with ret_flag
 * 0.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.utils.ApiHelper;
import com.zenmemex.travel.android.utils.PreferenceUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * The sign-in job: ApiHelper.signin on the stand-in server stores what the answer carries.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    private final ApplicationWeekend app = ApplicationWeekend.getInstance();
    private StandInServer server;
    /**
     * Holds the response content when the error is null, and the error's string otherwise.
     */
    private String failure;
    private boolean succeeded;
    /**
     * Set by onFinish2, which ends the wait whether the sign-in succeeded or failed.
     */
    private boolean finished;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The server was just switched, so no session or member from an earlier test should count.
        ApplicationWeekend.setSessionId(app, null);
        ApplicationWeekend.setMemberInfo(null);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    private void signin(String session) throws Exception {
        ApiHelper.signin(app, session, new ApiHelper.SigninCallback() {
            @Override
            public void onFailure2(Throwable error, String content) {
                failure = error == null ? content : String.valueOf(error);
            }

            @Override
            public void onFinish2() {
                finished = true;
            }

            @Override
            public void onSuccess2(String content) {
                succeeded = true;
            }
        });
        // Waits on finished rather than succeeded, so a refusal returns too. If no answer comes
        // within 15 seconds, the test fails.
        StandIn.waitFor(() -> finished);
    }

    @Test
    public void signinStoresMemberSessionConfigMappingsAndVersions() throws Exception {
        signin("sess-zhangsan-0001");

        assertTrue(succeeded);
        assertEquals("sess-zhangsan-0001", ApplicationWeekend.getSessionId(app));
        assertEquals("sess-zhangsan-0001", PreferenceUtils.getPreference(app, "zenmemex_sessid"));
        assertTrue(ApplicationWeekend.isLogin(app));
        assertEquals(1, ApplicationWeekend.getMemberInfo().getId().intValue());
        assertEquals(1, new BaseDao<MemberInfoMode, Integer>(app, MemberInfoMode.class).findAll().size());
        // The product list URL is rebuilt on the base URL of this test's server.
        assertEquals(server.baseUrl() + "/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=emall.product.list",
                AppConfig.productListUrl);
        // The stored image base URL has no trailing slash.
        assertFalse(AppConfig.imageBaseUrl.endsWith("/"));
        // Seven URL mappings from the answer are saved to the mapping table.
        assertEquals(7, new UrlMappingDao(app).findAll().size());
        // The data version sent with the answer is recorded, so hasNewVersion reports the key as
        // new.
        assertTrue(new DataVersionDao(app).hasNewVersion("vip_ privilege_list"));
    }

    @Test
    public void refusedSigninReachesOnFailure2AndChangesNothing() throws Exception {
        String productListUrl = AppConfig.productListUrl;

        signin("sess-wangwu-0003");

        assertFalse(succeeded);
        // The refusal reaches onFailure2 with a null error, so failure holds the raw content and
        // its ret_flag 0.
        assertTrue(failure.contains("\"ret_flag\":0"));
        assertNull(ApplicationWeekend.getMemberInfo());
        assertNull(ApplicationWeekend.getSessionId(app));
        assertEquals(productListUrl, AppConfig.productListUrl);
        // No mappings are saved when the sign-in is refused.
        assertEquals(0, new UrlMappingDao(app).findAll().size());
    }
}
