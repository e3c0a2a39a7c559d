/*
 * Shows a countdown with an optional day field for a sale that is upcoming, in progress or over,
 * with the three times given as strings. updateTimes picks the phase and loads days, hours,
 * minutes, seconds and the message. run then ticks once per second by reposting itself on this
 * view, borrowing through hours into days and hiding the day field once no days are left. The type
 * attribute, read once when the views are built, puts the message either before the digits in one
 * row or on its own line above them. The mode field decides whether run counts at all or just
 * shows a fixed 10:00:00 display.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;

import java.util.Date;

public class TimeTextView1 extends LinearLayout implements Runnable {

	private String startDate;
	private long days; // 天
	private long hours; // 小时
	private long minutes; // 到分钟
	private long seconds; // 到秒
	/**
	 * Length of the whole sale from start to end, kept by updateTimes so resetTimes can restart
	 * the in-progress count.
	 */
	private long totalMillis;
	private TextView messageView;
	private TextView dayView;
	private TextView hoursView;
	private TextView minutesView;
	private TextView secondsView;
	private TextView dayLabel;
	private TextView colonView1, colonView2, trailingView;
	private boolean running = false; // 是否启动了
	private Context context;
	private float textSize = 15;
	private int textColor = 0xFF666666;
	private String message;
	/**
	 * Layout variant from the attributes; 1 and 2 are the only values initViews builds views for.
	 */
	private int type = 1;
	/** 1-完成状态 2-not_begin,end,is_doing **/
	private int mode = 2;

	private TimeTextView1.StateListener stateListener;

	// 当前状态
	private SnappState state;
	private LinearLayout container;

	public void setMode(int mode) {
		this.mode = mode;
	}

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

	public TimeTextView1(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Reads the MTimeTextView attributes by index: 3 is the size, 2 the color, 1 the message and 0
	 * the type, which defaults to 1. The other constructors keep the field defaults of 15,
	 * 0xFF666666 and type 1.
	 */
	public TimeTextView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MTimeTextView);
		textSize = a.getDimension(3, 15);
		textColor = a.getColor(2,
				0xFF666666);
		message = a.getString(1);
		type = a.getInt(0, 1);
		initViews();
		a.recycle();
	}

	public TimeTextView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {

		setOrientation(VERTICAL);
		container = new LinearLayout(context);

		dayView = new TextView(context);
		hoursView = new TextView(context);
		minutesView = new TextView(context);
		secondsView = new TextView(context);
		dayLabel = new TextView(context);
		colonView1 = new TextView(context);
		colonView2 = new TextView(context);
		trailingView = new TextView(context);

		messageView = new TextView(context);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(params);
		container.setLayoutParams(params);

		dayView.setLayoutParams(params);
		hoursView.setLayoutParams(params);
		minutesView.setLayoutParams(params);
		secondsView.setLayoutParams(params);
		dayLabel.setLayoutParams(params);
		colonView1.setLayoutParams(params);
		colonView2.setLayoutParams(params);
		trailingView.setLayoutParams(params);
		dayView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

		hoursView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

		minutesView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);

		secondsView.setBackgroundResource(R.drawable.bg_mtime_rounded_drawble);
		setMessage(message);
		dayLabel.setText("天");
		dayLabel.setPadding(5, 0, 5, 0);
		colonView1.setText(":");
		colonView1.setPadding(5, 0, 5, 0);
		colonView2.setText(":");
		colonView2.setPadding(5, 0, 5, 0);
		trailingView.setText("");
		trailingView.setPadding(5, 0, 0, 0);
		messageView.setPadding(0, 0, 5, 0);
		messageView.setTextColor(textColor);
		dayLabel.setTextColor(textColor);
		colonView1.setTextColor(textColor);
		colonView2.setTextColor(textColor);
		trailingView.setTextColor(textColor);
		messageView.setTextSize(textSize);
		dayView.setTextSize(textSize);
		hoursView.setTextSize(textSize);
		minutesView.setTextSize(textSize);
		secondsView.setTextSize(textSize);
		dayLabel.setTextSize(textSize);
		colonView1.setTextSize(textSize);
		colonView2.setTextSize(textSize);
		trailingView.setTextSize(textSize);
		dayView.getPaint().setFakeBoldText(true);
		hoursView.getPaint().setFakeBoldText(true);
		minutesView.getPaint().setFakeBoldText(true);
		secondsView.getPaint().setFakeBoldText(true);
		dayView.setTextColor(Color.WHITE);
		hoursView.setTextColor(Color.WHITE);
		minutesView.setTextColor(Color.WHITE);
		secondsView.setTextColor(Color.WHITE);

		// Type 1 puts the message, day, day label and time digits in one row; the day field and
		// its label start hidden until a count has days in it.
		if (type == 1) {

			container.setOrientation(HORIZONTAL);
			container.addView(messageView, 0);
			container.addView(dayView, 1);
			container.addView(dayLabel, 2);
			container.addView(hoursView, 3);
			container.addView(colonView1, 4);
			container.addView(minutesView, 5);
			container.addView(colonView2, 6);
			container.addView(secondsView, 7);
			container.addView(trailingView, 8);
			dayView.setVisibility(View.GONE);
			dayLabel.setVisibility(View.GONE);
			addView(container, 0);
		} else if (type == 2) {
			
			// Type 2 relies on this view being vertical, so the message sits on its own line above
			// the digit row. Any other type adds no child views at all.
			container.setOrientation(HORIZONTAL);
			container.addView(dayView, 0);
			container.addView(dayLabel, 1);
			container.addView(hoursView, 2);
			container.addView(colonView1, 3);
			container.addView(minutesView, 4);
			container.addView(colonView2, 5);
			container.addView(secondsView, 6);
			container.addView(trailingView, 7);
			
			dayView.setVisibility(View.GONE);
			dayLabel.setVisibility(View.GONE);
			
			addView(messageView, 0);
			addView(container, 1);

		}

	}

	/**
	 * Returns true only when the sale is in progress and ApplicationWeekend.isSnapEnabled() is
	 * true. If any string fails to parse to a date, it returns false and leaves state, counters
	 * and message as they were; only startDate is updated.
	 */
	public boolean updateTimes(String systemTime, String startTime,
			String endTime) {
		this.startDate = startTime;
		// 设置了时间---计算秒杀状态
		Date now = CommonUtils.parseDateTime(systemTime);
		boolean need = false;
		Date dStartTime = CommonUtils.parseDateTime(startTime);
		Date dEndTime = CommonUtils.parseDateTime(endTime);
		if (dStartTime == null || dEndTime == null || now == null) {
			return false;
		} else {
			long diff1 = now.getTime() - dStartTime.getTime();
			long diff2 = now.getTime() - dEndTime.getTime();
			totalMillis = dEndTime.getTime() - dStartTime.getTime();
			// Whole days until the start, or 0 once the start has passed.
			if (dStartTime.after(now)) {
				days = (dStartTime.getTime() - now.getTime()) / 86400000;
			} else {
				days = 0;
			}

			// More than a day before the start, hours are taken modulo 24 so that days carry the
			// rest. A start 93,784,000 ms away gives 1 day, 2 h, 3 min and 4 s.
			if (days > 0) {// 距离开抢还有n天
				dayView.setVisibility(View.VISIBLE);
				dayLabel.setVisibility(View.VISIBLE);
				long overTime = dStartTime.getTime() - now.getTime();
				seconds = overTime / 1000 % 60;
				minutes = overTime / (1000 * 60) % 60;
				hours = overTime / (1000 * 60 * 60) % 24;
				message = "还有";
				state = SnappState.NOT_BEGIN;
			} else if (diff1 < 0) {
				long overTime = Math.abs(diff1);
				seconds = overTime / 1000 % 60;
				minutes = overTime / (1000 * 60) % 60;
				hours = overTime / (1000 * 60 * 60) % 24;
				message = "还有";
				state = SnappState.NOT_BEGIN;
			} else if (diff2 > 0) {
				seconds = 10;
				minutes = 0;
				hours = 0;
				message = "开抢";
				state = SnappState.END;
			} else if (diff1 >= 0 && diff2 < 0) {
				long overTime = Math.abs(diff2);
				days = overTime / 86400000;
				seconds = overTime / 1000 % 60;
				minutes = overTime / (1000 * 60) % 60;
				hours = overTime / (1000 * 60 * 60) % 24;
				message = "剩余";
				state = SnappState.IS_DOING;
				if (ApplicationWeekend.isSnapEnabled()) {
					need = true;
				}
			}
			// Applies the chosen message; when no branch matched, this is the previous message.
			setMessage(message);
		}
		return need;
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
	 * Borrows all the way into days, so 1 day 0:00:00 becomes 0 days 23:59:59; with days already
	 * 0, hours wrap to 23 without a day to take from.
	 */
	private void decrementTime() {
		seconds--;
		if (seconds < 0) {
			minutes--;
			seconds = 59;
			if (minutes < 0) {
				hours--;
				minutes = 59;
				if (hours < 0) {
					hours = 23;
					if (days > 0) {
						days--;
					}
				}
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRun(boolean running) {
		this.running = running;
	}

	/**
	 * Restores the counters to the full sale length from the last updateTimes and sets the
	 * in-progress message, leaving the state as it is. A totalMillis of 5,400,000 gives 1 h 30
	 * min.
	 */
	public void resetTimes() {
		long leftMillis = totalMillis;
		days = leftMillis / 86400000;
		seconds = leftMillis / 1000 % 60;
		minutes = leftMillis / (1000 * 60) % 60;
		hours = leftMillis / (1000 * 60 * 60) % 24;
		setMessage("剩余");
	}

	@Override
	public void run() {
		// Mode 1 is a static display: the message for the type, characters 5 to 9 of the start
		// string with 日 in the day field when days remain, and a fixed 10:00:00. Nothing is
		// reposted.
		if (mode == 1) {
			if (type == 1) {
				setMessage("开抢");
			} else if (type == 2) {
				setMessage("下轮开始时间");
			}
			if (days > 0) {
				dayView.setText(startDate.substring(5, 10));
				dayLabel.setText("日");
			}
			hoursView.setText(formatTime(10));
			minutesView.setText(formatTime(0));
			secondsView.setText(formatTime(0));
			running = false;
			return;
		} else if (mode == 2) {
			// Ended in counting mode: hide the day field and show the fixed 10:00:00 without
			// reposting.
			if (state == SnappState.END) {
				if (type == 1) {
					setMessage("开抢");
				} else if (type == 2) {
					setMessage("下轮开始时间");
				}
				dayView.setVisibility(View.GONE);
				dayLabel.setVisibility(View.GONE);
				hoursView.setText(formatTime(10));
				minutesView.setText(formatTime(0));
				secondsView.setText(formatTime(0));
				return;
			}
			this.running = true;
			// Decrements before drawing with no zero check, so the first call already shows one
			// second less than updateTimes loaded.
			decrementTime();
			// The day field appears while days remain and is hidden once they run out.
			if (days > 0) {
				dayView.setText(formatTime(days));
				if (dayView.getVisibility() == View.GONE) {
					dayView.setVisibility(View.VISIBLE);
					dayLabel.setVisibility(View.VISIBLE);
				}
			} else {
				if (dayView.getVisibility() == View.VISIBLE) {
					dayView.setVisibility(View.GONE);
					dayLabel.setVisibility(View.GONE);
				}
			}
			hoursView.setText(formatTime(hours));
			minutesView.setText(formatTime(minutes));
			secondsView.setText(formatTime(seconds));
			// All four counters at zero end the count: the listener gets the unchanged state and
			// no further tick is posted. Any mode other than 1 or 2 makes run do nothing.
			if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
				running = false;
				if (stateListener != null) {
					stateListener.onStateChanged(state);
				}
			} else {
				postDelayed(this, 1000);
			}
		}
	}

	/**
	 * Pads values under ten to two digits, so 3 becomes 03, while 10 stays 10.
	 */
	private String formatTime(long hours) {
		String text = "";

		if (hours < 10) {
			text = "0" + hours;
		} else {
			text = String.valueOf(hours);
		}
		return text;
	}

	public enum SnappState {
		NOT_BEGIN, IS_DOING, END;
	}
}
