/*
 * Builds a partner list popup whose rows compare each partner's id with the current one. The
 * selection listener is attached later through a setter and read only when a row is tapped, so it
 * can be set at any point before showing. The width is fixed at three fifths of the screen and the
 * height wraps its rows.
 */
package com.zenmemex.travel.android.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.LoginResult;

import java.util.List;

/**
 * 会员渠道选择弹窗: lists the member's partners, the current one in green. Tapping another
 * partner hands it to the listener; any tap closes the popup. The width is fixed before showing,
 * so the caller can centre it under a row.
 */
public class PartnerPopupWindow extends PopupWindow {

    public interface OnPartnerSelectedListener {
        void onPartnerSelected(LoginResult.PartnerType partner);
    }

    private OnPartnerSelectedListener onPartnerSelectedListener;

    public PartnerPopupWindow(Activity activity, List<LoginResult.PartnerType> partners, final Long currentPartnerId) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.popup_partner, null);
        LinearLayout rowsLayout = (LinearLayout) contentView.findViewById(R.id.ll_partner_rows);
        if (partners != null) {
            for (final LoginResult.PartnerType partner : partners) {
                if (partner == null) {
                    continue;
                }
                // A null current id marks no row as current, so every row then reports its
                // partner.
                final boolean current = currentPartnerId != null && currentPartnerId == partner.getPartner_id();
                TextView row = (TextView) inflater.inflate(R.layout.item_partner, rowsLayout, false);
                // A partner without a name still gets a row, which is empty but can be tapped.
                row.setText(partner.getPartner_name() == null ? "" : partner.getPartner_name());
                if (current) {
                    row.setTextColor(activity.getResources().getColor(R.color.green));
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes first. Tapping the current partner only closes it,
                        // without calling the listener.
                        dismiss();
                        // The listener field is read at tap time; if it is still null, the tap
                        // only closes the popup.
                        if (!current && onPartnerSelectedListener != null) {
                            onPartnerSelectedListener.onPartnerSelected(partner);
                        }
                    }
                });
                rowsLayout.addView(row);
            }
        }
        setContentView(contentView);
        // Three fifths of the screen width.
        setWidth(activity.getResources().getDisplayMetrics().widthPixels * 3 / 5);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Replaces any earlier listener; null makes taps only close the popup.
     */
    public void setOnPartnerSelectedListener(OnPartnerSelectedListener onPartnerSelectedListener) {
        this.onPartnerSelectedListener = onPartnerSelectedListener;
    }
}
