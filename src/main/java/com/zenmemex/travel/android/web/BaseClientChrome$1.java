package com.zenmemex.travel.android.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

class BaseClientChrome$1 implements DialogInterface.OnClickListener {
    final BaseClientChrome owner;
    private final JsResult result;
    
    BaseClientChrome$1(final BaseClientChrome owner, final JsResult result) {
        super();
        this.owner = owner;
        this.result = result;
    }
    
    /**
     * Confirming releases the page's JavaScript dialog call, which stays blocked until the result
     * is settled.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.result.confirm();
    }
}
