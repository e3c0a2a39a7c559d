/*
 * Replaces the checkbox's compound drawable with an icon-font glyph whose text and color follow
 * the checked state. Attributes supply the two glyphs, two colors, a size and a side.
 * setupDrawable builds the IconDrawable, places it on that side and installs a listener that
 * updates the glyph on each toggle.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;

@SuppressLint("AppCompatCustomView")
public class MyCheckBox extends CheckBox {
	private IconDrawable iconDrawable;
	private String checkedText;
	private String uncheckedText;
	private String drawablePosition = "left";
	/**
	 * These defaults apply when the attributes leave the colors unset.
	 */
	private int checkedColor = getResources().getColor(R.color.green);
	private int uncheckedColor = getResources().getColor(R.color.black);
	/**
	 * -1 means no size was given, and setupDrawable then uses 20.
	 */
	private int iconSize = -1;

	public MyCheckBox(Context context) {
		super(context);
		setupDrawable();
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		// In the layout editor nothing is read and no icon is built.
		if (isInEditMode())
			return;
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyCheckBox);
		if (a == null)
			return;
		try {
			checkedColor = a.getColor(2, checkedColor);
			uncheckedColor = a.getColor(4, uncheckedColor);
			checkedText = a.getString(3);
			uncheckedText = a.getString(5);
			iconSize = a.getDimensionPixelSize(0, iconSize);
			// A missing value, or any value other than top, bottom, left or right (ignoring case),
			// falls back to left.
			drawablePosition = a.getString(1);
			if (!isValidPosition(drawablePosition)) {
				drawablePosition = "left";
			}
			setupDrawable();
		} finally {
			a.recycle();
		}
	}

	private boolean isValidPosition(String position) {
		if (!TextUtils.isEmpty(position)) {
			return position.equalsIgnoreCase("bottom") || position.equalsIgnoreCase("top") || position.equalsIgnoreCase("left") || position.equalsIgnoreCase("right");
		}
		return false;
	}

	private void setupDrawable() {
		// A size given in pixels is converted through pxToSp before it reaches setTextSize;
		// without one, the text size is 20.
		if (iconSize > 0){
			iconSize = CommonUtils.pxToSp(this.getContext(), iconSize);
		} else {
			iconSize = 20;
		}

		iconDrawable = new IconDrawable(getContext());
		iconDrawable.setTypeface(ApplicationWeekend.getInstance().getIconTypeface());
		iconDrawable.setTextSize(iconSize);

		boolean isChecked = isChecked();
		iconDrawable.setText(isChecked ? this.checkedText : this.uncheckedText);
		iconDrawable.setColor(isChecked ? this.checkedColor : this.uncheckedColor);

		// Bounds must be set before setCompoundDrawables, because that call uses them as given.
		iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
		if (drawablePosition.equalsIgnoreCase("top"))
			setCompoundDrawables(null, iconDrawable, null, null);
		else if (drawablePosition.equalsIgnoreCase("bottom"))
			setCompoundDrawables(null, null, null, iconDrawable);
		else if (drawablePosition.equalsIgnoreCase("left"))
			setCompoundDrawables(iconDrawable, null, null, null);
		else if (drawablePosition.equalsIgnoreCase("right"))
			setCompoundDrawables(null, null, iconDrawable, null);
		// A checkbox keeps only one change listener, so a listener set later by a caller replaces
		// this one and the icon stops following the state.
		setOnCheckedChangeListener(new CheckedChangeHandler());
	}

	public class CheckedChangeHandler implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				iconDrawable.setColor(checkedColor);
				// An empty glyph for the new state keeps the current text, so only the color
				// changes.
				if (!TextUtils.isEmpty(checkedText)) {
					iconDrawable.setText(checkedText);
				}
			} else {
				iconDrawable.setColor(uncheckedColor);
				if (!TextUtils.isEmpty(uncheckedText)) {
					iconDrawable.setText(uncheckedText);
				}
			}
		}
	}
}
