// Stand-in for the old WeChat SDK's WXAPIFactory: hands out an IWXAPI whose payment requests are
// never paid. As WeChat does after a payment, it opens the app's wxapi.WXPayEntryActivity with the
// result extras, here always errcode -2 (the user cancelled).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(final PayReq req) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String pkg = context.getPackageName();
                        Intent resp = new Intent().setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                        resp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        resp.putExtra("_wxapi_command_type", 5);
                        resp.putExtra("_wxapi_baseresp_errcode", -2);
                        resp.putExtra("_wxapi_payresp_prepayid", req.prepayId);
                        context.startActivity(resp);
                    }
                });
                return true;
            }
        };
    }
}
