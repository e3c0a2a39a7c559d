/*
 * Runs on its own thread and posts one MSG_TICK per second to the login page's countdownHandler,
 * then a single MSG_DONE.
 */
package com.zenmemex.travel.android.activity;

/**
 * 短信登录页: 验证码发出后的倒计时(在自己的线程里跑), 每秒把剩余秒数发给页面的 countdownHandler,
 * 到 0 时发结束消息。
 */
class QuickLoginCountdownTask implements Runnable {

    /** 倒计时秒数 */
    static final int SECONDS = 60;
    /** 消息: 剩余秒数(arg1) */
    static final int MSG_TICK = 0;
    /** 消息: 倒计时结束 */
    static final int MSG_DONE = 1;

    private final FragmentQuickLogin login;

    QuickLoginCountdownTask(FragmentQuickLogin login) {
        this.login = login;
    }

    @Override
    public void run() {
        // Counts from SECONDS down to 1, so 60 ticks are sent and 0 is never shown.
        for (int seconds = SECONDS; seconds > 0; seconds--) {
            login.countdownHandler.obtainMessage(MSG_TICK, seconds, 0).sendToTarget();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the count early but still falls through to MSG_DONE, so the
                // button is re-enabled.
                break;
            }
        }
        login.countdownHandler.obtainMessage(MSG_DONE).sendToTarget();
    }
}
