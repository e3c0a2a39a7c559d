package com.zenmemex.travel.android.web;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * 网页的 alert / confirm / prompt 对话框. The page's script waits until the user answers; the
 * dialogs cannot be cancelled otherwise, so the result is always settled by one of the buttons.
 */
public class BaseClientChrome extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new BaseClientChrome$1(this, result))
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new BaseClientChrome$1(this, result))
                .setNegativeButton(android.R.string.cancel, new BaseClientChrome$2(this, result))
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        EditText input = new EditText(view.getContext());
        input.setSingleLine(true);
        if (defaultValue != null) {
            input.setText(defaultValue);
        }
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new BaseClientChrome$5(this, result, input))
                .setNegativeButton(android.R.string.cancel, new BaseClientChrome$6(this, result))
                .setCancelable(false)
                .show();
        return true;
    }
}
