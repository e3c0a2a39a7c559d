// Stand-in for an obfuscated UnionPay plugin helper (a_2 as the app names it): a(context) would
// install the payment plugin; here it does nothing.
package com.unionpay;

import android.content.Context;

public class a_2 {

    private a_2() {
    }

    public static void a(Context context) {
    }
}
