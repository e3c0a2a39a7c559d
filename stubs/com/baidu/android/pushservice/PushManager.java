/**
 * Stand-in for the Baidu push SDK's PushManager: there is no push service, so the calls only
 * record what they were given (the api key, whether work was started, the tags set).
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PushManager {

    private static boolean started;
    private static String apiKey;
    private static final Set<String> tags = new LinkedHashSet<String>();

    private PushManager() {
    }

    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
        started = true;
    }

    public static synchronized void setTags(Context context, List<String> newTags) {
        if (newTags != null) {
            tags.addAll(newTags);
        }
    }

    /** The real SDK answers through a push receiver; there is none here, so this does nothing. */
    public static void listTags(Context context) {
    }
}
