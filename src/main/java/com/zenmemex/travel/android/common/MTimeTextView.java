/*
 * Shows an optional title above an HH:MM:SS countdown and acts as its own one-second ticker. The
 * caller loads the start time with setTimes, then run() must be invoked once. Each run subtracts a
 * second, reports it to the TickListener, updates the three digit boxes and reposts itself with
 * postDelayed until the time reaches zero, then reports currentState through onStateChange. A
 * start time already at zero hides the whole view instead. currentState is set by the caller, and
 * END stops the digit text from updating.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * 继承于LinearLayout的时间显示View 可以设置它的计时结束监听器
 */
public class MTimeTextView extends LinearLayout implements Runnable {
    /**
     * Kept so initViews can create the child views with it.
     */
    Context context;
    /** 时分秒 */
    private long hours, minutes, seconds, times[];
    /** 控件部分 */
    private TextView titleView, hourView, minuteView, secondView, colonView1, colonView2, trailingView;
    private LinearLayout timeRow;
    /** 正在进行的监听 */
    private TickListener listener;
    /** 当前的状态 */
    private SnappState currentState;
    private boolean running = false; // 计时器是否在运行
    /** 标题、字体大小 */
    private String message;
    private float textSize = 15;
    /**
     * textColor applies only to the title, the colons and the trailing text; the digits are always
     * drawn white.
     */
    private int textColor = 0xFFFF6633;

    public MTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 处理属性
        TypedArray tta = context.obtainStyledAttributes(attrs, R.styleable.MTimeTextView);
        textSize = tta.getDimension(3, 15);
        textColor = tta.getColor(2, 0xFFFF6633);
        message = tta.getString(1);
        // initViews reads textSize, textColor and message, so they must be set first. The other
        // constructors keep the field defaults and a null message, so the title is hidden.
        initViews();
        tta.recycle();
    }

    public MTimeTextView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @SuppressLint("NewApi")
    public MTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /** 初始化界面 */
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        timeRow = new LinearLayout(context);
        hourView = new TextView(context);
        minuteView = new TextView(context);
        secondView = new TextView(context);
        colonView1 = new TextView(context);
        colonView2 = new TextView(context);
        trailingView = new TextView(context);
        // One WRAP_CONTENT params object is shared by all eight children.
        LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(lll);
        timeRow.setLayoutParams(lll);
        hourView.setLayoutParams(lll);
        minuteView.setLayoutParams(lll);
        secondView.setLayoutParams(lll);
        colonView1.setLayoutParams(lll);
        colonView2.setLayoutParams(lll);
        trailingView.setLayoutParams(lll);

        hourView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
        minuteView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
        secondView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

        colonView1.setText(":");
        colonView1.setPadding(5, 0, 5, 0);
        colonView2.setText(":");
        colonView2.setPadding(5, 0, 5, 0);
        trailingView.setText("");
        trailingView.setPadding(5, 0, 0, 0);
        // setMessage needs titleView to exist, so it runs after the views are created; a null or
        // empty message hides the title.
        setMessage(message);
        titleView.setPadding(0, 0, 0, 5);
        titleView.setTextColor(textColor);
        colonView1.setTextColor(textColor);
        colonView2.setTextColor(textColor);
        trailingView.setTextColor(textColor);
        titleView.setTextSize(textSize);
        colonView1.setTextSize(textSize);
        colonView2.setTextSize(textSize);
        trailingView.setTextSize(textSize);
        hourView.setTextSize(textSize);
        minuteView.setTextSize(textSize);
        secondView.setTextSize(textSize);
        hourView.getPaint().setFakeBoldText(true); // Bold
        minuteView.getPaint().setFakeBoldText(true);
        secondView.getPaint().setFakeBoldText(true);
        hourView.setTextColor(0xFFFFFFFF);
        minuteView.setTextColor(0xFFFFFFFF);
        secondView.setTextColor(0xFFFFFFFF);

        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row holds hours, colon, minutes, colon, seconds and the trailing text in that order,
        // and the title sits above the row at index 0.
        timeRow.addView(hourView, 0);
        timeRow.addView(colonView1, 1);
        timeRow.addView(minuteView, 2);
        timeRow.addView(colonView2, 3);
        timeRow.addView(secondView, 4);
        timeRow.addView(trailingView, 5);
        addView(titleView, 0);
        addView(timeRow, 1);
    }

    /**
     * Returns the array passed to setTimes. The countdown changes separate fields, so this array
     * keeps the starting values.
     */
    public long[] getTimes() {
        return times;
    }

    /**
     * Expects {hours, minutes, seconds}, for example {1, 5, 0}. The digits are drawn by run().
     */
    public void setTimes(long[] times) {
        // Needs at least three elements; a shorter array throws an ArrayIndexOutOfBoundsException
        // at the element reads below.
        this.times = times;
        this.hours = times[0];
        this.minutes = times[1];
        this.seconds = times[2];
    }

    /** 递减时间 */
    private void decrementTime() {
        // Borrow example: 1:00:00 becomes 0:59:59, as seconds wrap to 59, minutes wrap to 59 and
        // hours drop from 1 to 0. run() stops at 0:00:00, so it never decrements from there.
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                if (hours > 0)
                    hours--;
            }
        }
    }

    /** 是否运行中的阻塞。(当进入倒计时才会有) */
    public void setRun(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        // This branch is taken when run() starts with no time left (all three at or below zero);
        // the view hides and neither callback fires.
        if (hours <= 0 && minutes <= 0 && seconds <= 0) { // 如果提前结束了，自己不显示了
            setVisibility(View.GONE);
            return;
        } else {
            if (getVisibility() == View.GONE) // 如果已经设置为不显示了，改变它
                setVisibility(View.VISIBLE);
        }
        running = true;
        // Decrementing before notifying and rendering means the listener and the boxes both see
        // the new time.
        decrementTime();
        if (listener != null)
            listener.onTick(hours, minutes, seconds); // 调用正在进行的状态
        if (currentState != SnappState.END) {// 未结束,进行赋值。（hours + minutes + seconds文本）
            hourView.setText(formatTime(hours));
            minuteView.setText(formatTime(minutes));
            secondView.setText(formatTime(seconds));
        }
        // Trace from 0:00:01: decrementing gives 0:00:00 and the boxes show 00:00:00. running
        // becomes false, onStateChange fires once and nothing is reposted, which ends the loop.
        if (hours == 0 && minutes == 0 && seconds == 0) { // 结束
            running = false;
            if (listener != null)
                listener.onStateChange(currentState);
        } else {
            // Reposting this same Runnable keeps a single chain of one-second ticks; calling run()
            // again while a chain is active would start a second chain.
            postDelayed(this, 1000);
        }

    }

    private String formatTime(long v) {
        // Pads single digits: 5 becomes "05", while 12 stays "12".
        if (v < 10)
            return "0" + v;
        else
            return String.valueOf(v);
    }

    public TickListener getListen_() {
        return listener;
    }

    public void setListen_(TickListener listener) {
        this.listener = listener;
    }

    public SnappState getCurrentState_() {
        return currentState;
    }

    public void setCurrentState_(SnappState currentState) {
        this.currentState = currentState;
    }

    /**
     * Title的文本 若为null或空，则不显示了
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        if (this.message == null || "".equals(this.message)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(this.message);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /** 计时器中的状态 */
    public interface TickListener {
        /**
         * Called once per tick, with the time already decremented.
         */
        void onTick(long hours, long minutes, long seconds);

        /**
         * Called once, when the countdown reaches zero, with the state the caller last set.
         */
        void onStateChange(SnappState currentState);
    }

    /** 计时器三个状态 */
    public enum SnappState {
        NOT_BEGIN, IS_DOING, END
    }
}
