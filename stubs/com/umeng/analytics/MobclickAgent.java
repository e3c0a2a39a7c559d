// Stand-in for the Umeng analytics SDK's MobclickAgent: every call is accepted and does nothing
// (no data is collected or sent).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** Records a named event. Does nothing. */
    public static void onEvent(Context context, String eventId) {
    }

    /** Session resume. Does nothing. */
    public static void onResume(Context context) {
    }

    /** Session pause. Does nothing. */
    public static void onPause(Context context) {
    }

    /** Process about to be killed. Does nothing. */
    public static void onKillProcess(Context context) {
    }
}
