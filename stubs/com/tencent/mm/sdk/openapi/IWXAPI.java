// Stand-in for the old WeChat SDK's IWXAPI: the calls the app makes to register and send a
// payment request.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; true on success. */
    boolean registerApp(String appId);

    /** Hands a request to WeChat; true when it was sent. */
    boolean sendReq(PayReq req);
}
