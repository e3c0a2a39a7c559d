package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.DistanceVo;

import java.util.List;

/**
 * 定制行程的距离/车程选项: each range shows its distance and drive time; selected ranges
 * (DistanceVo.select) are green. With multiSelect false a tap selects that range alone, and a tap
 * on the selected range clears it; with multiSelect true each tap toggles its range. The
 * listener gets the tapped range when it is now selected, else null.
 */
public class CustomizationDistanceAdapter extends RowAdapter<DistanceVo> {

    public interface OnDistanceSelectListener {
        void onSelect(DistanceVo distanceVo);
    }

    private boolean multiSelect;
    private OnDistanceSelectListener listener;

    public CustomizationDistanceAdapter(List<DistanceVo> distances, Context context, boolean multiSelect,
                                        OnDistanceSelectListener listener) {
        super(context, distances, R.layout.item_customization_distance);
        this.multiSelect = multiSelect;
        this.listener = listener;
    }

    /**
     * Marks the range at position as the only selected one, without telling the listener.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelect(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onRowCreated(View row) {
        ViewHolder holder = new ViewHolder();
        holder.distanceView = (TextView) row.findViewById(R.id.tv_distance_title);
        holder.driveView = (TextView) row.findViewById(R.id.tv_drive_title);
        row.setTag(holder);
    }

    @Override
    protected void bind(View row, final DistanceVo distance, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.distanceView.setText(distance.getDistanceTitle() == null ? "" : distance.getDistanceTitle() + "km");
        holder.driveView.setText(distance.getDriveTitle() == null ? "" : "车程" + distance.getDriveTitle());
        boolean selected = distance.isSelect();
        row.setBackgroundColor(context.getResources().getColor(selected ? R.color.green : R.color.popups_section_bg));
        holder.distanceView.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.popups_text_dark));
        holder.driveView.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.popups_text_gray));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !distance.isSelect();
                if (!multiSelect) {
                    for (DistanceVo other : items) {
                        other.setSelect(false);
                    }
                }
                distance.setSelect(select);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelect(select ? distance : null);
                }
            }
        });
    }

    static class ViewHolder {
        TextView distanceView;
        TextView driveView;
    }
}
