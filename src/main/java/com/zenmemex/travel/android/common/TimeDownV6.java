/*
 * Shows an hours, minutes and seconds countdown for an event that goes from not begun, to in
 * progress, to ended, with tip texts that change with each phase. setTimeRange works out the phase
 * and loads two sets of counters, one for the time until the start and one for the time until the
 * end. run then ticks once per second by reposting itself on this view, decrementing the active
 * counters and switching phase when they reach zero. The handler draws the digits from the same
 * state and counter fields that run updates. setLayout can swap in another layout, and only after
 * that call are the second tip and the hour and minute label views bound.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

import java.util.Date;

public class TimeDownV6 extends FrameLayout implements Runnable {

	private TextView hoursView; // 小时
	private TextView minutesView; // 分钟
	private TextView secondsView; // 秒
	private TextView tipMsgView;// 提示文字
	/**
	 * This field and the two label views below are looked up only in setLayout; until then they
	 * stay null, and each use of them in this class is null-checked.
	 */
	private TextView tipMsg2View;
	private TextView hoursTipView;
	private TextView minutesTipView;
	/**
	 * Set by run while it keeps reposting itself and cleared when the countdown ends; in this
	 * class only isRunning reads it.
	 */
	private boolean running; // 是否启动了
	private StateListener stateListener;
	// 还有
	private String doingMsg = "";
	// 距离
	private String notBeginMsg = "";
	// 已结束
	private String endMsg = "";
	/**
	 * Second-line counterparts of the three messages, written into tipMsg2View by setCurrentState.
	 */
	private String doingMsg2 = "";
	// 距离
	private String notBeginMsg2 = "";
	// 已结束
	private String endMsg2 = "";
	/**
	 * Stored by setView and handed unchanged to the listener on each state change; this class
	 * never adds it to the view hierarchy.
	 */
	private View customView; // 自定义布局
	private FrameLayout contentLayout;// 放自定义布局的父布局
	private long activityId;

	public TimeDownV6(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}



	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}



	public TimeDownV6(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TimeDownV6(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Looks up only the content frame and four text views from the default layout, so the second
	 * tip and label fields stay null here.
	 */
	private void initViews(Context context) {
		View mainLayout = LayoutInflater.from(context).inflate(
				R.layout.view_time_down_v6, this, true);
		contentLayout = (FrameLayout) mainLayout.findViewById(R.id.fl_content);
		hoursView = (TextView) mainLayout.findViewById(R.id.tv_hours);
		minutesView = (TextView) mainLayout.findViewById(R.id.tv_minutes);
		secondsView = (TextView) mainLayout.findViewById(R.id.tv_seconds);
		tipMsgView = (TextView) mainLayout.findViewById(R.id.tv_tip_msg);
	}

	public void setIsNotBeginMsg(String text) {
		this.notBeginMsg = text;
	}

	public void setIsDoingMsg(String text) {
		this.doingMsg = text;
	}

	public void setIsEndMsg(String text) {
		this.endMsg = text;
	}

	public void setIsDoingMsg2(String text) {
		this.doingMsg2 = text;
	}

	public void setIsNotBeginMsg2(String text) {
		this.notBeginMsg2 = text;
	}

	public void setIsEndMsg2(String text) {
		this.endMsg2 = text;
	}

	public enum State {
		NOT_BEGIN, IS_DOING, END;
	}

	// 当前状态
	private State state;

	/**
	 * Stores the phase, writes that phase's pair of messages into the tip views, and notifies the
	 * listener on every call, even if the state is unchanged. Any value other than NOT_BEGIN or
	 * IS_DOING, including null, gets the end messages.
	 */
	public void setCurrentState(State state) {
		this.state = state;
		if (state == State.NOT_BEGIN) {
			if (tipMsgView != null) {
				tipMsgView.setText(notBeginMsg);
			}
			if (tipMsg2View != null) {
				tipMsg2View.setText(notBeginMsg2);
			}
		} else {
			if (state == State.IS_DOING) {
				if (tipMsgView != null) {
					tipMsgView.setText(doingMsg);
				}
				if (tipMsg2View != null) {
					tipMsg2View.setText(doingMsg2);
				}
			} else {
				if (tipMsgView != null) {
					tipMsgView.setText(endMsg);
				}
				if (tipMsg2View != null) {
					tipMsg2View.setText(endMsg2);
				}
			}
		}
		if (stateListener != null) {
			stateListener.onStateChanged(state, customView);
		}
	}

	// 是否启动
	public boolean isRunning() {
		return running;
	}

	/**
	 * 设置时间区间
	 * 
	 * @param nowTime
	 * @param startTime
	 * @param endTime
	 */

	public void setTimeRange(Date nowTime, Date startTime, Date endTime) {
		// A missing date means ended; the counters keep whatever values they held before.
		if (nowTime == null || startTime == null || endTime == null) {
			setCurrentState(State.END);
		} else {
			// Before the start, the gap to the start fills the not-begun counters, and the whole
			// start-to-end span is preloaded into the in-progress counters so run can continue
			// straight into it. For now 10:00:00 and start 11:30:05, overTime is 5,405,000 ms,
			// giving 1 h 30 min 5 s.
			if (nowTime.before(startTime)) {
				setCurrentState(State.NOT_BEGIN);
				// 计算未开始时间
				long overTime = Math.abs(startTime.getTime() - nowTime.getTime());
				notBeginSeconds = overTime / 1000 % 60; // 秒
				notBeginMinutes = overTime / (1000 * 60) % 60; // 分
				// Hours are not taken modulo 24, so a gap of two days shows as 48 or more hours.
				notBeginHours = overTime / (1000 * 60 * 60);
				// 计算进行中的时间
				long doing = Math.abs(endTime.getTime() - startTime.getTime());
				doingSeconds = doing / 1000 % 60; // 秒
				doingMinutes = doing / (1000 * 60) % 60; // 分
				doingHours = doing / (1000 * 60 * 60);
			} else {
				// Reached only when now is not before the start; a now equal to the end still
				// counts as in progress, with zero time left.
				if (nowTime.before(startTime) || nowTime.after(endTime)) {
					setCurrentState(State.END);
				} else {
					// 计算进行中的时间
					setCurrentState(State.IS_DOING);
					// Counts down to the end from now rather than from the start.
					long doing = Math.abs(endTime.getTime() - nowTime.getTime());
					doingSeconds = doing / 1000 % 60; // 秒
					doingMinutes = doing / (1000 * 60) % 60; // 分
					doingHours = doing / (1000 * 60 * 60);
				}
			}
		}
	}

	/**
	 * Applies one color to every bound text view; the second tip and label views are skipped until
	 * setLayout binds them.
	 */
	public void setColor(int color) {
		if (tipMsgView != null) {
			tipMsgView.setTextColor(color);
		}
		if (tipMsg2View != null) {
			tipMsg2View.setTextColor(color);
		}
		if (hoursView != null) {
			hoursView.setTextColor(color);
		}
		if (minutesView != null) {
			minutesView.setTextColor(color);
		}
		if (secondsView != null) {
			secondsView.setTextColor(color);
		}
		if (hoursTipView != null) {
			hoursTipView.setTextColor(color);
		}
		if (minutesTipView != null) {
			minutesTipView.setTextColor(color);
		}
	}

	public void setMessageColor(int color) {
		if (tipMsgView != null) {
			tipMsgView.setTextColor(color);
		}
		if (tipMsg2View != null) {
			tipMsg2View.setTextColor(color);
		}
	}

	/**
	 * The size is applied in raw pixels.
	 */
	public void setMessageSize(int size) {
		if (tipMsgView != null) {
			tipMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if (tipMsg2View != null) {
			tipMsg2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	public void setMessage(String msg) {
		tipMsgView.setText(msg);
	}

	public View getView() {
		return customView;
	}

	// 设置自定义布局
	public void setView(View view) {
		customView = view;
	}

	/**
	 * Time left until the start, set by setTimeRange and decremented by run.
	 */
	private long notBeginHours; // 小时
	private long notBeginMinutes; // 到分钟
	private long notBeginSeconds; // 到秒
	/**
	 * Time left until the end, set by setTimeRange and decremented by run.
	 */
	private long doingHours; // 小时
	private long doingMinutes; // 到分钟
	private long doingSeconds; // 到秒
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates
	 * this view; run sends it an empty message after each tick to redraw the digits.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Draws the counters of the current phase; END, or a null state before any
			// setTimeRange, shows 00:00:00.
			if (state == State.IS_DOING) {
				hoursView.setText(formatTime(doingHours));
				minutesView.setText(formatTime(doingMinutes));
				secondsView.setText(formatTime(doingSeconds));
			} else {
				if (state == State.NOT_BEGIN) {
					hoursView.setText(formatTime(notBeginHours));
					minutesView.setText(formatTime(notBeginMinutes));
					secondsView.setText(formatTime(notBeginSeconds));
				} else {
					hoursView.setText("00");
					minutesView.setText("00");
					secondsView.setText("00");
				}
			}
		}
	};

	@Override
	public void run() {
		// Ended: notify the listener, draw zeros and stop without reposting.
		if (state == State.END) {
			if (stateListener != null) {
				stateListener.onStateChanged(state, customView);
			}
			handler.sendEmptyMessage(0);
			running = false;
		} else {
			if (state == State.NOT_BEGIN) {
				// 未开始：倒计时到开始时间
				if (notBeginSeconds > 0 || notBeginMinutes > 0 || notBeginHours > 0) {
					notBeginSeconds--;
					if (notBeginSeconds < 0) {
						notBeginMinutes--;
						notBeginSeconds = 59;
						if (notBeginMinutes < 0) {
							notBeginHours--;
							notBeginMinutes = 59;
						}
					}
				}
				
				// Once the gap to the start is used up, switch to in progress. The in-progress
				// counters were preloaded by setTimeRange, so the queued redraw already shows
				// them.
				if(notBeginSeconds==0&&notBeginMinutes==0&&notBeginHours==0){
					setCurrentState(State.IS_DOING);
				}
				handler.sendEmptyMessage(0);
				postDelayed(this, 1000);
				if (!running) {
					running = true;
				}
			} else {
				// 进行中：倒计时到结束时间
				if (doingSeconds > 0 || doingMinutes > 0 || doingHours > 0) {
					doingSeconds--;
					if (doingSeconds < 0) {
						doingMinutes--;
						doingSeconds = 59;
						if (doingMinutes < 0) {
							doingHours--;
							doingMinutes = 59;
						}
					}
				}
				handler.sendEmptyMessage(0);
				// Reaching zero ends the countdown: setCurrentState(END) swaps the messages and
				// notifies the listener, and no further tick is posted.
				if (doingSeconds == 0 && doingHours == 0 && doingMinutes == 0) {
					setCurrentState(State.END);
					running = false;
				} else {
					postDelayed(this, 1000);
					if (!running) {
						running = true;
					}
				}
			}
		}
	}

	public void setOnStateListener(StateListener listener) {
		this.stateListener = listener;
	}

	// 状态改变监听器
	public interface StateListener {
		void onStateChanged(State nowState, View v);
	}

	/**
	 * Pads values under ten to two digits, so 7 becomes 07, while 123 stays 123 because hours are
	 * not capped.
	 */
	private String formatTime(long time) {
		if (time < 10) {
			return "0" + time;
		} else {
			return String.valueOf(time);
		}
	}

	/**
	 * Replaces the content with a new layout and rebinds every text view from it, including the
	 * second tip and the hour and minute labels. Any id missing from that layout leaves its field
	 * null. State and counters are not touched.
	 */
	public void setLayout(int layoutId) {
		View layout = LayoutInflater.from(getContext()).inflate(layoutId, null);
		contentLayout.removeAllViews();
		contentLayout.addView(layout);
		hoursView = (TextView) layout.findViewById(R.id.tv_hours);
		minutesView = (TextView) layout.findViewById(R.id.tv_minutes);
		secondsView = (TextView) layout.findViewById(R.id.tv_seconds);
		tipMsgView = (TextView) layout.findViewById(R.id.tv_tip_msg);
		tipMsg2View = (TextView) layout.findViewById(R.id.tv_tip_msg2);
		hoursTipView = (TextView) layout.findViewById(R.id.tv_hours_tip);
		minutesTipView = (TextView) layout.findViewById(R.id.tv_minutes_tip);
	}

}
