// Stand-in for the Umeng analytics SDK's MobclickAgent: every call is accepted and does nothing
// (no data is collected or sent).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** Records a named event (obfuscated name used by the app). Does nothing. */
    public static void a(Context context, String eventId) {
    }

    /** Records a named event. Does nothing. */
    public static void onEvent(Context context, String eventId) {
    }

    /** Session pause (obfuscated name used by the app). Does nothing. */
    public static void a(Context context) {
    }

    /** Session resume (obfuscated name used by the app). Does nothing. */
    public static void b(Context context) {
    }

    /** Process about to be killed (obfuscated name used by the app). Does nothing. */
    public static void c(Context context) {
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
