/*
 * Drives a verification-code button from background runnables by message code. Code 0 shows the
 * countdown text and disables the button, 1 restores the get_verify_code label and re-enables it,
 * and 2 finishes the activity. The two inner runnables block with Thread.sleep and post these
 * codes to the handler given to them, so they belong on a worker thread. Because handleMessage
 * touches views, the handler must be bound to the main looper.
 */
package com.zenmemex.travel.android.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.zenmemex.travel.android.R;

/**
 * 倒计时显示Handler, 用于倒计时还是结束时的消息回调
 */
public class CountdownHandler extends Handler {

    private Button button;
    /**
     * Also cast to Activity for code 2, so it must be an Activity.
     */
    private Context context;

    public CountdownHandler(Button btn, Context context) {
        this.button = btn;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // 设置按钮倒计时显示
                if (button.isClickable()) {
                    button.setClickable(false);
                }
                button.setText((String) msg.obj);
                break;
            case 1: // 设置按钮为可点击状态
                if (!button.isClickable()) {
                    button.setClickable(true);
                }
                button.setText(context.getResources().getString(R.string.get_verify_code));
                break;
            case 2: // 结束Activity
                ((Activity) context).finish();
                break;
            default:
                break;
        }
    }

    /**
     * 结束activity延迟任务
     */
    public class FinishDelayTask implements Runnable {
        private Handler handler;

        public FinishDelayTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Posts code 2 about two seconds after the runnable starts.
                Thread.sleep(2000);
                handler.obtainMessage(2).sendToTarget();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 倒计时任务
     */
    public class CountdownTask implements Runnable {
        /**
         * Default 120; run resets it to 120 when it ends normally, so other durations need
         * setSeconds before each run.
         */
        int seconds = 120;
        private Handler handler;

        public CountdownTask(Handler handler) {
            this.handler = handler;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public int getSeconds() {
            return seconds;
        }

        @Override
        public void run() {
            // Starting from 3, it posts "3秒", "2秒" and "1秒" one second apart, then exits at 0 and
            // posts code 1.
            while (true) {
                // 负数时直接结束, 不恢复按钮
                if (seconds < 0) {
                    return;
                }
                if (seconds == 0) {
                    break;
                }
                handler.obtainMessage(0, seconds + "秒").sendToTarget();
                seconds--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.obtainMessage(1).sendToTarget();
            // Not reached on the negative-value return, which also leaves the button disabled.
            seconds = 120;
        }
    }
}
