/*
 * When the captcha field gains focus, asks FragmentQuickLogin to send a captcha for the typed
 * mobile number.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;

/**
 * 短信登录页: 手机号填好、焦点移到验证码框时, 这个手机号还没发过验证码就发一次。
 */
class QuickLoginFocusListener implements View.OnFocusChangeListener {

    private final FragmentQuickLogin login;

    QuickLoginFocusListener(FragmentQuickLogin login) {
        this.login = login;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Nothing is sent while a countdown runs, because captchaSent stays true until the done
        // message.
        if (!hasFocus || login.captchaSent) {
            return;
        }
        String mobile = login.mobileInput.getText().toString().trim();
        // lastMobile is set by the response handler on every successful response, so refocusing
        // does not resend for the same number; a blank field sends nothing.
        if (mobile.length() > 0 && !mobile.equals(login.lastMobile)) {
            FragmentQuickLogin.sendCaptcha(login);
        }
    }
}
