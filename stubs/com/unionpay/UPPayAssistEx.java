// Stand-in for the UnionPay payment plugin's UPPayAssistEx: no payment is ever made. Starting a
// payment hands the calling activity the result a user cancel produces: onActivityResult with
// the extra "pay_result" = "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static final String TAG = "UPPayAssistEx";
    private static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    /** Pays through the bundled pay activity; here: reports a cancel to the activity. */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
            String sysProvider, String orderInfo, String mode) {
        deliverCancel(activity);
    }

    /** Pays through the installed plugin; here: reports a cancel and answers 0 (started). */
    public static int startPay(Activity activity, String spId, String sysProvider,
            String orderInfo, String mode) {
        deliverCancel(activity);
        return 0;
    }

    /** Would install the payment plugin; does nothing. */
    public static void installUPPayPlugin(Context context) {
    }

    private static void deliverCancel(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("pay_result", "cancel");
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    Log.w(TAG, "cannot report the cancelled payment", e);
                }
            }
        });
    }
}
