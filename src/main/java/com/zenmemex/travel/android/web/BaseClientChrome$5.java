package com.zenmemex.travel.android.web;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class BaseClientChrome$5 implements DialogInterface.OnClickListener {
    final BaseClientChrome owner;
    private final JsPromptResult result;
    private final EditText input;
    
    BaseClientChrome$5(final BaseClientChrome owner, final JsPromptResult result, final EditText input) {
        super();
        this.owner = owner;
        this.result = result;
        this.input = input;
    }
    
    /**
     * The field's text at click time becomes the page's prompt() return value, releasing the
     * script blocked on it.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.result.confirm(this.input.getText().toString());
    }
}
