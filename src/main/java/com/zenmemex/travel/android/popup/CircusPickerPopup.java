/*
 * Builds the whole picker in its constructor. It inflates the layout, adds one tappable row for
 * each non-null screening and then sizes the window from a measurement taken at its final width.
 * The callback and the earlier choice are read only while the rows are built and inside their
 * click handlers, so the popup keeps no fields of its own.
 */
package com.zenmemex.travel.android.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.CircusDataResult;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 场次选择弹窗: one row per screening ("HH:mm-HH:mm"); the screening chosen before is shown in
 * green. Tapping a row hands its text and screening to the callback and closes the popup.
 */
public class CircusPickerPopup extends PopupWindow {

    public interface CircusSelectCallback {
        /**
         * @param text   the screening's time as shown, e.g. "19:30-21:00"
         * @param circus the screening
         */
        void onCircusSelected(String text, CircusDataResult circus);
    }

    public CircusPickerPopup(Context context, List<CircusDataResult> circusList,
                             final CircusSelectCallback callback, CircusDataResult selected) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popup_circus_picker, null);
        LinearLayout rowsLayout = (LinearLayout) contentView.findViewById(R.id.ll_circus_rows);
        // A null list gives an empty popup, and null entries are skipped, so there can be fewer
        // rows than list items.
        if (circusList != null) {
            for (final CircusDataResult circus : circusList) {
                if (circus == null) {
                    continue;
                }
                // The text is computed once and captured, so the callback gets exactly the string
                // the row shows.
                final String text = formatTime(circus);
                // Inflating against the row container without attaching gives the row that
                // container's layout params; the row is added later by addView.
                TextView row = (TextView) inflater.inflate(R.layout.item_circus_picker, rowsLayout, false);
                row.setText(text);
                // Rows are matched by id, so a different object with the same id is still
                // highlighted. A null selection or a null id highlights no row.
                if (selected != null && selected.getId() != null && selected.getId().equals(circus.getId())) {
                    row.setTextColor(context.getResources().getColor(R.color.green));
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onCircusSelected(text, circus);
                        }
                        // The callback runs before dismiss, while the popup is still showing.
                        dismiss();
                    }
                });
                rowsLayout.addView(row);
            }
        }
        setContentView(contentView);
        // Four fifths of the screen width; at most half the screen high, the rest scrolls.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int width = screenWidth * 4 / 5;
        // An exact width with an unspecified height measures the full natural height of all rows.
        // For a 1080x1920 screen the width is 864 and the cap is 960: content 1200 high gets 960,
        // and content 500 high wraps.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(width);
        setHeight(contentView.getMeasuredHeight() > screenHeight / 2
                ? screenHeight / 2 : ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * "HH:mm-HH:mm", or only the start time when the screening has no end.
     */
    private static String formatTime(CircusDataResult circus) {
        // A new formatter is made on each call, so the rows never share SimpleDateFormat state.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // A missing start becomes "", so a screening with only an end shows as "-21:00".
        String start = circus.getStart() == null ? "" : format.format(circus.getStart());
        if (circus.getEnd() == null) {
            return start;
        }
        return start + "-" + format.format(circus.getEnd());
    }
}
