package com.zenmemex.travel.android.web;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class BaseClientChrome$6 implements DialogInterface.OnClickListener {
    final BaseClientChrome owner;
    private final JsPromptResult result;
    
    BaseClientChrome$6(final BaseClientChrome owner, final JsPromptResult result) {
        super();
        this.owner = owner;
        this.result = result;
    }
    
    /**
     * Cancelling makes the page's prompt() return null instead of the typed text, unblocking the
     * script.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.result.cancel();
    }
}
