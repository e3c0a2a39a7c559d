/*
 * Applies QuickLoginCountdownTask's messages to the SMS login page on the main thread. Each tick
 * disables the captcha button and shows the seconds left. The done message re-enables the button,
 * restores its label and clears captchaSent, so the focus listener may send a captcha again.
 */
package com.zenmemex.travel.android.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenmemex.travel.android.R;

/**
 * 短信登录页的倒计时显示(主线程): 倒计时中发送按钮显示 "N秒后重发" 且不可点,
 * 结束后恢复 "获取验证码", 可以再发。
 */
class QuickLoginCountdownHandler extends Handler {

    private final FragmentQuickLogin login;

    QuickLoginCountdownHandler(FragmentQuickLogin login) {
        // Bound to the main looper, so messages posted from the countdown thread update views only
        // on the UI thread.
        super(Looper.getMainLooper());
        this.login = login;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no button to update, the message is dropped rather than dereferencing null.
        if (login.captchaButton == null) {
            return;
        }
        switch (msg.what) {
            case QuickLoginCountdownTask.MSG_TICK:
                login.captchaButton.setEnabled(false);
                // arg1 carries the seconds left; for example, the first tick shows "60秒后重发".
                login.captchaButton.setText(msg.arg1 + "秒后重发");
                break;
            case QuickLoginCountdownTask.MSG_DONE:
                // Clearing captchaSent is what lets QuickLoginFocusListener send again.
                login.captchaSent = false;
                login.captchaButton.setEnabled(true);
                login.captchaButton.setText(login.captchaButton.getResources().getString(R.string.get_verify_code));
                break;
            default:
                break;
        }
    }
}
