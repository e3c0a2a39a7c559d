/*
 * Shows a plain hours, minutes and seconds countdown, built entirely in code as one horizontal row
 * holding a message, three boxed digit fields separated by colons, and a trailing text. The caller
 * loads the counters with setTimes or setTimeOnUi and sets the state. run then ticks once per
 * second by reposting itself on this view until the counters reach zero, and at that point it
 * tells the listener. The state matters only to run, where END freezes the display on the stored
 * times, and nothing in this class changes the state itself.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

public class TimeTextView extends LinearLayout implements Runnable {

	/**
	 * Holds hours, minutes and seconds at indexes 0, 1 and 2; when the state is END, run
	 * redisplays this array rather than the live counters.
	 */
	private long[] times; // 传进来的时间
	private long hours; // 小时
	private long minutes; // 到分钟
	private long seconds; // 到秒
	private TextView messageView;
	private TextView hoursView;
	private TextView minutesView;
	private TextView secondsView;
	private TextView colonView1, colonView2, trailingView;
	private boolean running = false; // 是否启动了
	private Context context;
	private float textSize;
	private int textColor;
	private String message;

	private TimeTextView.StateListener stateListener;

	// 当前状态
	private SnappState state;
	private LinearLayout container;

	public SnappState getCurrentState() {
		return state;
	}

	public void setCurrentState(SnappState state) {
		this.state = state;
	}

	public StateListener getListener() {
		return stateListener;
	}

	public void setListener(StateListener listener) {
		this.stateListener = listener;
	}

	public interface StateListener {
		void onStateChanged(SnappState nowState);
	}

	public TimeTextView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Only this constructor reads the MTimeTextView attributes, by index: 3 is the text size, 2
	 * the text color and 1 the message. The other constructors keep the field defaults, so
	 * textSize and textColor stay 0 and the null message hides the message view.
	 */
	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MTimeTextView);
		textSize = a.getDimension(3, 15);
		textColor = a.getColor(2,
				0xFF666666);
		message = a
				.getString(1);
		// initViews runs after the attributes are read because it applies them to the views it
		// creates.
		initViews();
		a.recycle();
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * The message, colon and trailing texts take the attribute color, while the three digit fields
	 * are always white fake-bold text on the rounded background drawable.
	 */
	private void initViews() {
		setOrientation(HORIZONTAL);
		container = new LinearLayout(context);
		messageView = new TextView(context);
		hoursView = new TextView(context);
		minutesView = new TextView(context);
		secondsView = new TextView(context);
		colonView1 = new TextView(context);
		colonView2 = new TextView(context);
		trailingView = new TextView(context);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(params);
		container.setLayoutParams(params);
		hoursView.setLayoutParams(params);
		minutesView.setLayoutParams(params);
		secondsView.setLayoutParams(params);
		colonView1.setLayoutParams(params);
		colonView2.setLayoutParams(params);
		trailingView.setLayoutParams(params);
		hoursView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

		minutesView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

		secondsView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
		setMessage(message);
		colonView1.setText(":");
		colonView1.setPadding(5, 0, 5, 0);
		colonView2.setText(":");
		colonView2.setPadding(5, 0, 5, 0);
		trailingView.setText("");
		trailingView.setPadding(5, 0, 0, 0);
		messageView.setPadding(0, 0, 5, 0);
		messageView.setTextColor(textColor);
		colonView1.setTextColor(textColor);
		colonView2.setTextColor(textColor);
		trailingView.setTextColor(textColor);
		messageView.setTextSize(textSize);
		colonView1.setTextSize(textSize);
		colonView2.setTextSize(textSize);
		trailingView.setTextSize(textSize);
		hoursView.setTextSize(textSize);
		minutesView.setTextSize(textSize);
		secondsView.setTextSize(textSize);
		hoursView.getPaint().setFakeBoldText(true);
		minutesView.getPaint().setFakeBoldText(true);
		secondsView.getPaint().setFakeBoldText(true);
		hoursView.setTextColor(Color.WHITE);
		minutesView.setTextColor(Color.WHITE);
		secondsView.setTextColor(Color.WHITE);
		container.setOrientation(HORIZONTAL);
		container.addView(messageView, 0);
		container.addView(hoursView, 1);
		container.addView(colonView1, 2);
		container.addView(minutesView, 3);
		container.addView(colonView2, 4);
		container.addView(secondsView, 5);
		container.addView(trailingView, 6);
		addView(container, 0);
	}

	public long[] getTimes() {
		return times;
	}

	/**
	 * Expects at least three elements; unlike setTimeOnUi, it only stores the counters and does
	 * not redraw.
	 */
	public void setTimes(long[] times) {
		this.times = times;
		this.hours = times[0];
		this.minutes = times[1];
		this.seconds = times[2];
	}

	public void setMessage(String text) {
		this.message = text;
		if (message == null || "".equals(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Borrows down through minutes and hours, so 1:00:00 becomes 0:59:59. Hours never drop below
	 * zero, and run calls this only while some counter is above zero.
	 */
	private void decrementTime() {
		seconds--;
		if (seconds < 0) {
			minutes--;
			seconds = 59;
			if (minutes < 0) {
				minutes = 59;
				if (hours > 0) {
					hours--;
				}
			}
		}
	}

	public void setTimeOnUi(long[] times) {
		this.times = times;
		this.hours = times[0];
		this.minutes = times[1];
		this.seconds = times[2];
		hoursView.setText(formatTime(hours));
		minutesView.setText(formatTime(minutes));
		secondsView.setText(formatTime(seconds));
	}

	public void setRun(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		// Ended: redraw the times array as given and stop without reposting or notifying the
		// listener; setTimeOnUi also resets the counters to that array.
		if (state == SnappState.END) {
			setTimeOnUi(times);
			return;
		}
		this.running = true;
		// At 0:00:00 nothing is decremented, so run on zero counters draws zeros and notifies the
		// listener at once.
		if (hours > 0 || minutes > 0 || seconds > 0) {
			decrementTime();
		}
		hoursView.setText(formatTime(hours));
		minutesView.setText(formatTime(minutes));
		secondsView.setText(formatTime(seconds));
		// The listener receives the current state unchanged, since run never sets it.
		if (hours == 0 && minutes == 0 && seconds == 0) {
			running = false;
			if (stateListener != null) {
				stateListener.onStateChanged(state);
			}
		} else {
			postDelayed(this, 1000);
		}
	}

	/**
	 * Pads values under ten with a leading zero, so 5 becomes 05.
	 */
	private String formatTime(long hours) {
		String text = "";

		if (hours < 10) {
			text = "0" + hours;
		}else{
			text =String.valueOf(hours);
		}
		return text;
	}

	public enum SnappState {
		NOT_BEGIN, IS_DOING, END;
	}
}
