/*
 * A single-line edit field with an icon drawn at its right end. Tapping the icon, or pressing the
 * keyboard's search, done, go or Enter key, calls the OnFuncListener given to setFunc. Both paths
 * go through callFunc, which returns false when no listener is set. The icon is an IconDrawable
 * showing a glyph from a string resource, using the application's icon typeface when the
 * application instance exists.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;

/**
 * 带功能按钮的输入框(如搜索框): 点右侧的图标，或按软键盘上的搜索/回车键，都会回调OnFuncListener。
 */
@SuppressLint("AppCompatCustomView")
public class FunctionEditText extends EditText {
    private OnFuncListener funcListener;
    private IconDrawable funcIcon;

    public FunctionEditText(Context context) {
        super(context);
        init();
    }

    public FunctionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FunctionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        funcIcon = new IconDrawable(getContext());
        // In the layout editor preview, or without an application instance, the icon keeps its
        // default typeface.
        if (!isInEditMode() && ApplicationWeekend.getInstance() != null) {
            funcIcon.setTypeface(ApplicationWeekend.getInstance().getIconTypeface());
        }
        funcIcon.setText(getResources().getString(R.string.views_function_edit_glyph));
        funcIcon.setTextSize(20f);
        funcIcon.setColor(getResources().getColor(R.color.views_function_edit_icon));
        // setCompoundDrawables draws with the drawable's own bounds. Without this line the icon
        // would have zero size, and the tap area in onTouchEvent would be zero wide.
        funcIcon.setBounds(0, 0, funcIcon.getIntrinsicWidth(), funcIcon.getIntrinsicHeight());
        Drawable[] drawables = getCompoundDrawables();
        // Only the right drawable is replaced; any left, top and bottom drawables from XML are
        // kept.
        setCompoundDrawables(drawables[0], drawables[1], funcIcon, drawables[3]);

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for keyboard action buttons, so only a real key event can count as
                // Enter.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                // The Enter key sends a down and an up event; only the down one runs the function.
                if (enter && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO || enter) {
                    // When there is no listener this returns false, leaving the action to the
                    // default handling.
                    return callFunc();
                }
                // Other actions are not consumed.
                return false;
            }
        });
    }

    /**
     * 设置功能回调
     */
    public void setFunc(OnFuncListener listener) {
        this.funcListener = listener;
    }

    private boolean callFunc() {
        if (funcListener == null) {
            return false;
        }
        funcListener.onFunc();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the right icon runs the function instead of moving the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP && funcListener != null) {
            // The icon's tap area runs from iconLeft to the view's right edge, including the right
            // padding. Example: width 600, right padding 20 and icon width 40 give x ≥ 540.
            int iconLeft = getWidth() - getPaddingRight() - funcIcon.getBounds().width();
            if (event.getX() >= iconLeft) {
                callFunc();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface OnFuncListener {
        void onFunc();
    }
}
