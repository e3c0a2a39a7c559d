/*
 * Sends ApiClient requests under Robolectric to a server started fresh for each test, and records
 * which handler callbacks an answer reaches and in what order. post blocks until onFinish has run,
 * so every assertion after it sees the complete answer in body and calls. Other tests check how
 * resolveUrl redirects addresses to that server and how JsonHelper parses dates.
 */
package com.zenmemex.travel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.OrderGetResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * Requests through ApiClient to the stand-in server, the answer envelope and its dates.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private StandInServer server;
    /**
     * Each callback appends its tag, so the order is compared as one string. JUnit creates a new
     * instance for each test, so this needs no reset.
     */
    private final StringBuilder calls = new StringBuilder();
    private String body;
    private boolean finished;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(server);
    }

    /** Records the order in which one answer reaches the handler's forms. */
    private JsonResponseHandler recorder() {
        // The two-argument onSuccess calls super; the test below expects that call to pass the
        // body on to the one-argument form. onFinish runs super first, so the waiter wakes only
        // after the base class has finished.
        return new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                calls.append("success(int,String) ");
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onSuccess(String content) {
                calls.append("success(String) ");
                body = content;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                calls.append("failure ");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                finished = true;
            }
        };
    }

    private void post(String url, Request_Params params) throws Exception {
        ApiClient.post(RuntimeEnvironment.getApplication(), url, params, recorder());
        // This polls until the recorder's onFinish has set finished.
        StandIn.waitFor(() -> finished);
    }

    @Test
    public void serverSettingReplacesSchemeHostAndPortOnly() {
        assertEquals(server.baseUrl() + "/rtapi/outer/router.json?method=emall.x",
                ApiClient.resolveUrl("https://open.travelshop.example/rtapi/outer/router.json?method=emall.x"));
        assertEquals(server.baseUrl() + "?a=1", ApiClient.resolveUrl("http://h.example?a=1"));
        // With the zenmemex.server property cleared, the next assertion expects the address back
        // unchanged.
        System.clearProperty("zenmemex.server");
        assertEquals("https://open.travelshop.example/x", ApiClient.resolveUrl("https://open.travelshop.example/x"));
    }

    @Test
    public void answerReachesEveryFormAndParsesAsEnvelope() throws Exception {
        Request_Params params = new Request_Params(false);
        // Two codes are sent, with a trailing comma.
        params.put("ccodes", "index_top_carousel,index_center_four,");
        post(AppConfig.advertsListUrl, params);

        // The answer reached both success forms, the int form first, and never reached failure.
        assertEquals("success(int,String) success(String) ", calls.toString());
        RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJsonType(body,
                new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
        assertTrue(result.isSucceed());
        assertEquals(4, result.getData().get("index_center_four").size());
        assertNotNull(result.getData().get("index_top_carousel").get(0).getFile_rsurl());
    }

    @Test
    public void refusedCallIsASuccessfulAnswerWithRetFlagZero() throws Exception {
        // Without ccodes, the request still completes as a transport success, but the envelope
        // reports failure with a message.
        post(AppConfig.advertsListUrl, new Request_Params(false));

        RestResult<?> result = JsonHelper.fromJson(body, RestResult.class);
        assertTrue(result.isFailed());
        assertNotNull(result.getRet_msg());
    }

    @Test
    public void transportFailureReachesOnFailure() throws Exception {
        // Stopping the server before posting makes the connection fail. It is restarted afterwards
        // so that tearDown has a running server to stop.
        server.stop();
        post(AppConfig.advertsListUrl, new Request_Params(false));
        server = StandIn.start();

        assertEquals("failure ", calls.toString());
    }

    @Test
    public void datesParseFromMillisInBothForms() {
        // The "/Date(ms)/" text and the bare number give the same instant.
        OrderGetResult a = JsonHelper.fromJson("{\"order_time\":\"/Date(1500000000000)/\"}", OrderGetResult.class);
        OrderGetResult b = JsonHelper.fromJson("{\"order_time\":1500000000000}", OrderGetResult.class);
        assertEquals(1500000000000L, a.getOrder_time().getTime());
        assertEquals(1500000000000L, b.getOrder_time().getTime());
        // Text that is not in millisecond form makes fromJson return null for the whole object,
        // not just a null field.
        assertNull(JsonHelper.fromJson("{\"order_time\":\"2019-01-01\"}", OrderGetResult.class));
    }
}
