/*
 * When its view gains focus, reads the mobile number from the login fragment. If the number is not
 * empty and differs from the fragment's lastMobile, it sends a login probe without a password.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;

/**
 * 密码登录页: 手机号填好、焦点移到密码框时, 先不带密码登录一次, 以得知这个手机号属于哪些
 * 合作方(多个时显示合作方选择)。同一手机号只问一次。
 */
class MemberLoginFocusListener implements View.OnFocusChangeListener {

    private final FragmentMemberLogin login;

    MemberLoginFocusListener(FragmentMemberLogin login) {
        this.login = login;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        String mobile = login.mobileInput.getText().toString().trim();
        // lastMobile is set by the login response handler, so a number that already got a reply is
        // not probed again.
        if (mobile.length() > 0 && !mobile.equals(login.lastMobile)) {
            FragmentMemberLogin.loginWithoutPassword(login);
        }
    }
}
