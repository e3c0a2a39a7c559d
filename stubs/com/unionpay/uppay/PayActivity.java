// Stand-in for the UnionPay plugin's bundled PayActivity; only its class is passed to
// UPPayAssistEx.startPayByJAR, which never starts it here.
package com.unionpay.uppay;

import android.app.Activity;

public class PayActivity extends Activity {
}
