package com.zenmemex.travel.android.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends the app's API requests. Every call passes here, so this is also where the server setting
 * is read: when the system property "zenmemex.server" is set (like http://127.0.0.1:8080), each
 * request goes to that scheme, host and port instead of the URL's own, path and query kept.
 */
public class ApiClient {

    /**
     * Each request gets its own HttpContext on top of the client's shared one (cookies and the
     * rest are still read from it): requests running at the same time would otherwise overwrite
     * each other's connection in the shared context, and one of them fails with "Connection has
     * been shut down".
     */
    public static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                                                       HttpUriRequest request, String contentType,
                                                       ResponseHandlerInterface handler, Context context) {
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request,
                    contentType, handler, context);
        }
    };

    static {
        client.setTimeout(20 * 1000);
    }

    public static void get(Context context, String url, Request_Params params,
                           JsonResponseHandler handler) {
        client.get(context, resolveUrl(url), params, handler);
    }

    public static void post(Context context, String url, Request_Params params,
                            JsonResponseHandler handler) {
        client.post(context, resolveUrl(url), params, handler);
    }

    /**
     * The URL to connect to for the given one: unchanged unless the server setting is given.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("zenmemex.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        int queryStart = url.indexOf('?', hostStart + 3);
        if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
            pathStart = queryStart;
        }
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + rest;
    }
}
