// Stand-in for the Alipay SDK's PayTask: no payment is ever made; pay(...) always answers that
// the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /** Returns the Alipay result string for a cancelled payment. */
    public String pay(String orderInfo) {
        return CANCELLED;
    }
}
