/*
 * Shows a page script's alert, confirm and prompt calls as native dialogs built on the WebView's
 * own context. Each handler builds and shows one dialog, then returns at once. The JsResult is
 * handed to a small button listener, which settles it later when a button is tapped. The owner
 * reference each listener holds is never read by its click code.
 */
package com.zenmemex.travel.android.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
        // An alert has only an OK button, so its result is always settled by confirm.
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, result))
                .setCancelable(false)
                .show();
        // Returning true tells WebView that the app shows the dialog itself and will settle the
        // result, so WebView draws none of its own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, result))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this, result))
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The field keeps to one line, and a null default leaves it empty.
        EditText input = new EditText(view.getContext());
        input.setSingleLine(true);
        if (defaultValue != null) {
            input.setText(defaultValue);
        }
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new PromptConfirmClickListener(this, result, input))
                .setNegativeButton(android.R.string.cancel, new PromptCancelClickListener(this, result))
                .setCancelable(false)
                .show();
        return true;
    }

    static class ConfirmClickListener implements DialogInterface.OnClickListener {
        final BaseClientChrome owner;
        private final JsResult result;
    
        ConfirmClickListener(final BaseClientChrome owner, final JsResult result) {
            super();
            this.owner = owner;
            this.result = result;
        }
    
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Confirm lets the waiting script go on; for window.confirm this makes the call return
            // true.
            this.result.confirm();
        }
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {
        final BaseClientChrome owner;
        private final JsResult result;
    
        CancelClickListener(final BaseClientChrome owner, final JsResult result) {
            super();
            this.owner = owner;
            this.result = result;
        }
    
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Cancel makes window.confirm return false in the page.
            this.result.cancel();
        }
    }

    static class PromptConfirmClickListener implements DialogInterface.OnClickListener {
        final BaseClientChrome owner;
        private final JsPromptResult result;
        private final EditText input;
    
        PromptConfirmClickListener(final BaseClientChrome owner, final JsPromptResult result, final EditText input) {
            super();
            this.owner = owner;
            this.result = result;
            this.input = input;
        }
    
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The text is read at click time, so it includes whatever the user typed. An empty
            // field gives the page an empty string, not null.
            this.result.confirm(this.input.getText().toString());
        }
    }

    static class PromptCancelClickListener implements DialogInterface.OnClickListener {
        final BaseClientChrome owner;
        private final JsPromptResult result;
    
        PromptCancelClickListener(final BaseClientChrome owner, final JsPromptResult result) {
            super();
            this.owner = owner;
            this.result = result;
        }
    
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Cancel makes window.prompt return null in the page, which lets the script tell a
            // dismissed dialog from an empty answer.
            this.result.cancel();
        }
    }
}
