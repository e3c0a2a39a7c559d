/*
 * A horizontal stepper built in code: a minus cell, a read-only number field and a plus cell,
 * separated by 2-pixel grey dividers. Clicks on the cells keep num between getMinNum() and maxNum,
 * toast the formatted limit message at a bound, and record the click time in a background
 * ClickRepeatThread. That thread polls every 100 ms and reports to the ButtonClickCallback through
 * a Handler. It sends isCommit false soon after new clicks, and true once no click has followed
 * for intervalTime ms. A non-zero occasionId makes the shown value one lower than the value set or
 * returned.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddAndSubView extends LinearLayout {
	private LinearLayout rowLayout;
	private LinearLayout minusLayout;
	private LinearLayout editLayout;
	private LinearLayout plusLayout;
	private MyTextView minusText;
	private MyTextView plusText;
	private EditText numberEdit;
	private View dividerLeft;
	private View dividerRight;
	private int occasionId; // 场次id
	private ButtonClickCallback buttonClickCallback; // 按钮点击回调
	private int maxNum = 99; // 最大客座数量
	/**
	 * Reached both by the click listener and by the thread itself; its clickTimes list is guarded
	 * by synchronizing on the list.
	 */
	private ClickRepeatThread clickThread = null; // 点击重复线程
	/**
	 * Quiet period after the last click, in milliseconds, before the current value is reported as
	 * committed.
	 */
	private long intervalTime = 500; // 指定点击间隔，500ms
	private int minNum = 1; // 控件显示的最小数字
	private String maxStr = "最多预订%d份"; // 最多消息
	private String minStr = "最少预订%d份"; // 最少消息

	private int editMinimumWidth;
	private int editMinimumHeight;
	private int editMinHeight;
	private int editHeight;
	private int layoutWidth;
	private int layoutHeight;
	/**
	 * Bound to the looper of the thread that builds the view, so onNumClick runs there rather than
	 * on ClickRepeatThread.
	 */
	private Handler handler;
	/**
	 * Value shown in the field; with a non-zero occasionId it is one less than the value getNum
	 * returns.
	 */
	private int num;

	public AddAndSubView(Context context) {
		super(context);
		num = minNum;
		init();
	}

	// 用于xml中创建时
	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AddAndSubView);
		// The first attribute of the AddAndSubView styleable gives the minimum, with a default of
		// 1; it is read before init so the field starts at it.
		minNum = a.getInt(0, 1);
		num = minNum;
		init();
		a.recycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The next click after the view is attached again starts a new thread.
		if (clickThread != null) {
			clickThread.stopped = true;
			clickThread = null;
		}
	}

	/**
	 * Set this before setNum, because setNum reads it to decide whether to shift the value by one.
	 */
	public void setOccasionId(int occasionId) {
		this.occasionId = occasionId;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * 
	 * 设置最小值
	 * 
	 */
	public void setMinNum(int minNum) {
		this.minNum = minNum;
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		// Messages with what == 1 carry the commit flag as a Boolean and are passed on together
		// with the current num.
		if (handler == null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						boolean commit = (Boolean) msg.obj;
						if (buttonClickCallback != null) {
							buttonClickCallback.onNumClick(num, commit);
						}
					}
				}

			};
		}
		// The order matters: sizes are reset to -1 (unset) before applyEditSizes reads them, the
		// views exist before their params are set and they are nested, and the listeners attach
		// last.
		resetSizes();
		createViews();
		setupLayoutParams();
		addViewsToLayout();
		setupListeners();
		numberEdit.setText(String.valueOf(num));
	}

	private void resetSizes() {
		layoutWidth = -1;
		layoutHeight = -1;
		editMinimumWidth = -1;
		editMinimumHeight = -1;
		editMinHeight = -1;
		editHeight = -1;
	}

	@SuppressLint("NewApi")
	private void createViews() {
		setBackgroundResource(R.drawable.bg_view_addandsub_drawble);
		rowLayout = new LinearLayout(getContext()); // 总布局
		minusLayout = new LinearLayout(getContext()); // 装-的布局
		editLayout = new LinearLayout(getContext()); // 装数字的布局
		plusLayout = new LinearLayout(getContext()); // 装+的布局
		minusLayout.setGravity(Gravity.CENTER);
		editLayout.setGravity(Gravity.CENTER);
		plusLayout.setGravity(Gravity.CENTER);
		plusText = new MyTextView(getContext());
		minusText = new MyTextView(getContext());
		numberEdit = new EditText(getContext());
		plusText.setBackgroundResource(R.color.transparent); // 背景设置为空
		minusText.setBackgroundResource(R.color.transparent); // 背景设置为空

		plusText.setTextSize(20);
		minusText.setTextSize(20);
		numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		numberEdit.setBackgroundDrawable(null);
		numberEdit.setFocusable(false);
		numberEdit.setEnabled(false); // 不可编辑
		numberEdit.setCursorVisible(false); // 不需要光标
		// The field is display-only and accepts at most two characters.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
				2) };
		numberEdit.setFilters(filters);

		dividerLeft = new View(getContext());
		dividerRight = new View(getContext());
	}

	@SuppressLint("ResourceAsColor")
	private void setupLayoutParams() {
		LayoutParams lpHrzBtn = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		plusText.setLayoutParams(lpHrzBtn);
		minusText.setLayoutParams(lpHrzBtn);

		LayoutParams lpHrzNum = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lpHrzNum.gravity = Gravity.CENTER;
		numberEdit.setLayoutParams(lpHrzNum);
		numberEdit.setGravity(Gravity.CENTER);
		applyEditSizes();

		// Each divider is 2 pixels wide and fills the row height.
		LayoutParams lpHrzLN = new LayoutParams(2, LayoutParams.MATCH_PARENT);
		dividerLeft.setBackgroundColor(Color.parseColor("#D7D7D7"));
		dividerLeft.setLayoutParams(lpHrzLN);
		dividerRight.setBackgroundColor(Color.parseColor("#D7D7D7"));
		dividerRight.setLayoutParams(lpHrzLN);
		editLayout.setLayoutParams(lpHrzNum);
		editLayout.setFocusable(true);
		editLayout.setFocusableInTouchMode(true);

		// The same LayoutParams object is reused, so these assignments also change the params
		// already set on numberEdit and editLayout; every view holding it ends with MATCH_PARENT
		// width and weight 1.
		lpHrzNum.width = LayoutParams.WRAP_CONTENT;
		lpHrzNum.weight = 1;
		minusLayout.setLayoutParams(lpHrzNum);
		plusLayout.setLayoutParams(lpHrzNum);
		lpHrzNum.width = LayoutParams.MATCH_PARENT;
		rowLayout.setLayoutParams(lpHrzNum);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Sizes are in dp and are converted with CommonUtils.dpToPx; a negative value means unset. The
	 * minimum width defaults to 80 dp. The height is raised to the min height, and the layout
	 * height and width are raised to their minimums before they are applied. Example: a
	 * layoutWidth of 60 with editMinimumWidth 80 becomes 80 dp.
	 */
	private void applyEditSizes() {
		if (editMinimumWidth < 0) {
			editMinimumWidth = 80;
		}
		numberEdit.setMinimumWidth(CommonUtils.dpToPx(getContext(),
				editMinimumWidth));
		editLayout.setMinimumWidth(CommonUtils.dpToPx(getContext(),
				editMinimumWidth));

		if (editHeight > 0) {
			if (editMinHeight >= 0 && editMinHeight > editHeight) {
				editHeight = editMinHeight;
			}
			numberEdit.setHeight(CommonUtils.dpToPx(getContext(), editHeight));
		}

		LayoutParams lpHrzNum = null;
		if (layoutHeight > 0) {
			if (editMinimumHeight > 0) {
				if (editMinimumHeight > layoutHeight) {
					layoutHeight = editMinimumHeight;
				}
			}
			// The params fetched from numberEdit are passed to editLayout too, so both views share
			// one instance.
			lpHrzNum = (LayoutParams) numberEdit.getLayoutParams();
			lpHrzNum.height = CommonUtils.dpToPx(getContext(), layoutHeight);
			numberEdit.setLayoutParams(lpHrzNum);
			editLayout.setLayoutParams(lpHrzNum);
		}

		if (layoutWidth > 0) {
			if (editMinimumWidth > 0) {
				if (editMinimumWidth > layoutWidth) {
					layoutWidth = editMinimumWidth;
				}
			}
			lpHrzNum = (LayoutParams) numberEdit.getLayoutParams();
			lpHrzNum.width = CommonUtils.dpToPx(getContext(), layoutWidth);
			numberEdit.setLayoutParams(lpHrzNum);
			editLayout.setLayoutParams(lpHrzNum);
		}
	}

	private void addViewsToLayout() {
		rowLayout.addView(minusLayout, 0);
		rowLayout.addView(dividerLeft, 1);
		rowLayout.addView(editLayout, 2);
		rowLayout.addView(dividerRight, 3);
		rowLayout.addView(plusLayout, 4);

		minusLayout.addView(minusText);
		editLayout.addView(numberEdit);
		plusLayout.addView(plusText);
		addView(rowLayout);
	}

	/**
	 * 
	 * 设置显示的数字
	 * 
	 */
	public void setNum(int num) {
		// For example, setNum(3) stores and shows 2. setNum(0) stores and shows 0.
		if (occasionId != 0) {// 场次不为空，显示预定的客座人数-1
			this.num = num - 1 <= 0 ? 0 : num - 1;
			this.numberEdit
					.setText(String.valueOf(this.num));
		} else {
			this.num = num;
			this.numberEdit.setText(String.valueOf(num));
		}
	}

	/**
	 * 
	 * 得到预定的客座人数，显示的是队伍列表
	 * 
	 */
	public int getNum() {
		// An empty field resets to minNum and returns 1 or 0 depending on occasionId. Otherwise
		// the shown number is parsed, and one is added when occasionId is set; for example, a
		// shown 2 returns 3.
		if (numberEdit.getText().toString().equals("")) {
			num = minNum;
			numberEdit.setText(String.valueOf(num));
			return occasionId != 0 ? 1 : 0;
		} else {
			if (numberEdit.getText().toString() != null) { // 编辑框获得的值
				return occasionId != 0 ? Integer.parseInt(numberEdit.getText()
						.toString()) + 1 : Integer.parseInt(numberEdit.getText()
						.toString());
			} else {
				return occasionId != 0 ? 1 : 0;
			}
		}
	}

	/**
	 * The minimum setters store only positive values, so applyEditSizes can later clamp the sizes
	 * against them.
	 */
	public void setEditTextMinimumWidth(int minimumWidth) {
		if (minimumWidth > 0) {
			editMinimumWidth = minimumWidth;
			numberEdit.setMinimumWidth(CommonUtils.dpToPx(getContext(),
					minimumWidth));
		}
	}

	public void setEditTextMinimumHeight(int minimumHeight) {
		if (minimumHeight > 0) {
			editMinimumHeight = minimumHeight;
			numberEdit.setMinimumHeight(CommonUtils.dpToPx(getContext(),
					minimumHeight));
		}
	}

	public void setEditTextMinHeight(int minHeight) {
		if (minHeight > 0) {
			editMinHeight = minHeight;
			numberEdit.setMinHeight(CommonUtils.dpToPx(getContext(), minHeight));
		}
	}

	/**
	 * These setters store the dp value and reapply all sizes, so clamping to the stored minimums
	 * takes effect immediately.
	 */
	public void setEditTextHeight(int height) {
		editHeight = height;
		applyEditSizes();
	}

	public void setEditTextLayoutWidth(int layoutWidth) {
		this.layoutWidth = layoutWidth;
		applyEditSizes();
	}

	public void setEditTextLayoutHeight(int layoutHeight) {
		this.layoutHeight = layoutHeight;
		applyEditSizes();
	}

	/**
	 * 
	 * 设置数字的大小
	 * 
	 */
	public void setTextSize(int textSize) {
		numberEdit.setTextSize(textSize);
	}

	/**
	 * 
	 * 设置按钮的文字
	 * 
	 */
	public void setButtonText(String text1, String text2) {
		// The first text labels the plus cell in green, and the second labels the minus cell in
		// the hint colour.
		plusText.setText(text1);
		plusText.setTextColor(getResources().getColor(R.color.green));
		minusText.setText(text2);
		minusText.setTextColor(getResources().getColor(R.color.content_input_hint));
	}

	/**
	 * 
	 * 设置按钮的大小
	 * 
	 */
	public void setButtonSize(float size) {
		plusText.setTextSize(size);
		minusText.setTextSize(size);
	}

	/**
	 * 
	 * 设置按钮的文字的颜色
	 * 
	 */
	public void setButtonTextColor(int cpv1, int cpv2) {
		plusText.setTextColor(getResources().getColor(cpv1));
		minusText.setTextColor(getResources().getColor(cpv2));
	}

	/**
	 * 设置按钮及控件是否可点击
	 */
	public void setCanByUser(boolean isEnable) {
		// Disabling removes both click listeners and greys both labels; enabling restores the
		// colours and calls setupListeners, which attaches a fresh listener to both cells.
		if (!isEnable) {// 设置不可点击
			minusLayout.setOnClickListener(null);
			plusLayout.setOnClickListener(null);
			plusText.setTextColor(getResources().getColor(
					R.color.content_input_hint));
			minusText.setTextColor(getResources().getColor(
					R.color.content_input_hint));
		} else {
			plusText.setTextColor(getResources().getColor(R.color.green));
			minusText.setTextColor(getResources().getColor(
					R.color.content_input_hint));
			setupListeners();
		}
	}

	private void setupListeners() {
		plusLayout.setTag("+");
		minusLayout.setTag("-");
		OnButtonClickListener onButtonClickListener = new OnButtonClickListener();
		plusLayout.setOnClickListener(onButtonClickListener);
		minusLayout.setOnClickListener(onButtonClickListener);
		numberEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// An empty field is set to 0 whenever its focus changes.
						if (numberEdit.getText().toString().equals("")) {
							num = 0;
							numberEdit.setText(String.valueOf(num));
						}
					}
				});
	}

	/**
	 * 
	 * 得到队伍列表的最小数量
	 * 
	 */
	public int getMinNum() {
		// With an occasion set, the lowest shown value is one below minNum, matching the shift in
		// setNum and getNum; for example, minNum 1 gives a floor of 0.
		return occasionId != 0 ? minNum - 1 : minNum;
	}

	public void setMaxStr(String maxStr) {
		this.maxStr = maxStr;
	}

	public void setMinStr(String minStr) {
		this.minStr = minStr;
	}

	/**
	 * 
	 * 设置回调
	 * 
	 */
	public void setButtonClickInterface(ButtonClickCallback buttonClickCallback) {
		this.buttonClickCallback = buttonClickCallback;
	}

	/**
	 * 
	 * 返回点击组件的时间间隔
	 * 
	 */
	public long getIntervalTime() {
		return intervalTime;
	}

	/**
	 * 设置短时间重复点击的间隔时间
	 */
	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}

	/**
	 * 点击组件的回调
	 * 
	 */
	public interface ButtonClickCallback {

		/**
		 * 
		 * @param num
		 *            点击完成后按钮的数量
		 * @param isCommit
		 *            点击事件是否应该提交
		 */
		public void onNumClick(int num, boolean isCommit);

	}

	// 监听事件
	class OnButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// A single click thread is started lazily on the first click and loops until the
				// view is detached and its last click is reported.
				if (clickThread == null) {
					clickThread = new ClickRepeatThread();
					clickThread.start();
				}
				// The time is recorded before the bound checks, so a click refused at a limit
				// still restarts the quiet period and leads to a report.
				clickThread.recordClick(System.currentTimeMillis());
				// 如果为"+"
				if (v.getTag().equals("+")) {
					// Equality is the bound test, so stepping stops exactly at maxNum; the toast
					// shows maxStr formatted with maxNum.
					if (num == maxNum) { // 若当前的数量已达到最大值
						ToastUtils.showToast(getContext(),
								String.format(maxStr, maxNum));
						return;
					}
					num++;
					numberEdit.setText(String.valueOf(num));
				}
				// 如果为"-"
				else if (v.getTag().equals("-")) {

					// At the lower bound a toast appears only when getMinNum() is positive, so a
					// floor of 0 stops silently.
					if (num == getMinNum()) {
						if (getMinNum() > 0) {
							// 如果当前已是最小数量
							ToastUtils.showToast(getContext(),
									String.format(minStr, getMinNum()));
						}
						return;
					}
					num--;
					numberEdit.setText(String.valueOf(num));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击重复线程
	 * 
	 */
	private class ClickRepeatThread extends Thread {
		// 存装点击的时间
		public volatile List<Long> clickTimes = new ArrayList<Long>();
		// 是否有点击的资格
		private boolean canClick = true;
		// Set when the view is detached. The thread ends once its clicks are reported.
		private volatile boolean stopped;

		@Override
		public void run() {
			super.run();
			// Each pass looks only at the newest click time. Example with a 500 ms interval:
			// clicks at 0 and 300 ms produce a false report on the next poll, then a true report
			// on the first poll more than 500 ms after the 300 ms click.
			while (!stopped || clickTimes.size() > 0) {
				// 差值超过一定秒数，点击最后一次的事件有效
				synchronized (clickTimes) {
					if (clickTimes.size() > 0) {
						try {
							long time = System.currentTimeMillis()
									- clickTimes.get(clickTimes.size() - 1);
							Logger.logError("time: " + time);
							// A commit reports true and clears the list. Otherwise a false report
							// goes out at most once after new clicks, because only recordClick
							// sets canClick back to true.
							if (time > getIntervalTime()) {
								dispatchResult(true);
							} else if (getCanClick()) {

								dispatchResult(false);
								setCanClick(false);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 分发结果
		 * 
		 * @param b
		 *            ：true为最后提交事件,为false为最后一次事件无效
		 */
		private void dispatchResult(boolean b) {
			if (b) {// 此时点击的时刻已经结束，应该重置队列
				clickTimes.clear();
			}
			if (handler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = b;
				// The message goes to the view's Handler, which calls onNumClick with num as it is
				// at delivery time.
				handler.sendMessage(msg);
			}
		}

		/**
		 * 外部调用记录点击的时刻
		 */
		public void recordClick(long l) {
			System.out.println("点击一次");
			setCanClick(true);
			// The click is added under the same lock the thread holds while reading, so the list
			// size and its last element stay consistent.
			synchronized (clickTimes) {
				clickTimes.add(l);
			}
		}

		private boolean getCanClick() {
			return canClick;
		}

		private void setCanClick(boolean canClick) {
			this.canClick = canClick;
		}

	}

}
