package com.zenmemex.travel.android.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

class BaseClientChrome$2 implements DialogInterface.OnClickListener {
    final BaseClientChrome owner;
    private final JsResult result;
    
    BaseClientChrome$2(final BaseClientChrome owner, final JsResult result) {
        super();
        this.owner = owner;
        this.result = result;
    }
    
    /**
     * Cancelling makes the page's confirm() return false and unblocks the script waiting on it.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.result.cancel();
    }
}
