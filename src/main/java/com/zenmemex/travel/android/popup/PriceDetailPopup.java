package com.zenmemex.travel.android.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.OrderGetResult;

import java.util.List;

/**
 * 订单价格明细弹窗: one row per cost item (类型, 名称, 单价 x 份数). The order screens show it with
 * its bottom edge on the top of the submit bar, so the height is known before it is shown.
 */
public class PriceDetailPopup extends PopupWindow {

    private LinearLayout rootLayout;
    private PriceDetailAnchor anchor;

    public PriceDetailPopup(Context context, List<OrderGetResult.CostDetail> details) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootLayout = (LinearLayout) inflater.inflate(R.layout.popup_price_detail, null);
        LinearLayout rowsLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_price_detail_rows);
        if (details != null) {
            for (OrderGetResult.CostDetail detail : details) {
                if (detail == null) {
                    continue;
                }
                View row = inflater.inflate(R.layout.item_price_detail, rowsLayout, false);
                ((TextView) row.findViewById(R.id.tv_cost_type_label)).setText(detail.getCost_type_label());
                ((TextView) row.findViewById(R.id.tv_cost_name)).setText(detail.getCost_name());
                ((TextView) row.findViewById(R.id.tv_cost_price)).setText(
                        detail.getCost_price() == null ? "" : "¥" + detail.getCost_price().toPlainString());
                ((TextView) row.findViewById(R.id.tv_cost_count)).setText(
                        detail.getCost_count() == null ? "" : "x" + detail.getCost_count());
                rowsLayout.addView(row);
            }
        }
        setContentView(rootLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background is needed for a touch outside to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        measureHeight();
    }

    /**
     * Adds the small arrow under the list that points at the "明细" text; the text stays selected
     * while the popup is open.
     */
    public void setAnchor(PriceDetailAnchor anchor) {
        if (this.anchor != null) {
            rootLayout.removeView(this.anchor);
        }
        this.anchor = anchor;
        if (anchor != null) {
            int height = anchor.getResources().getDimensionPixelSize(R.dimen.popups_anchor_height);
            rootLayout.addView(anchor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        measureHeight();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (anchor != null) {
            anchor.anchorView.setSelected(true);
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        if (anchor != null) {
            anchor.anchorView.setSelected(false);
        }
        super.dismiss();
    }

    /**
     * The popup is as wide as the screen, so the height is measured at the screen width.
     */
    private void measureHeight() {
        int width = rootLayout.getResources().getDisplayMetrics().widthPixels;
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setHeight(rootLayout.getMeasuredHeight());
    }

    /**
     * The arrow at the bottom of the popup: a white triangle whose tip is under the middle of the
     * view that opened the popup.
     */
    public static class PriceDetailAnchor extends View {

        private final View anchorView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int[] anchorLocation = new int[2];
        private final int[] ownLocation = new int[2];

        public PriceDetailAnchor(Context context, TextView anchorView) {
            super(context);
            this.anchorView = anchorView;
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            anchorView.getLocationInWindow(anchorLocation);
            getLocationInWindow(ownLocation);
            float tipX = anchorLocation[0] + anchorView.getWidth() / 2f - ownLocation[0];
            float half = getHeight();
            path.reset();
            path.moveTo(tipX - half, 0);
            path.lineTo(tipX + half, 0);
            path.lineTo(tipX, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
