package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class CustomizationDistanceAdapter extends BaseAdapter {

    public interface OnDistanceSelectListener {
        void onSelect(DistanceVo distanceVo);
    }

    private List<DistanceVo> distances;
    private Context context;
    private boolean multiSelect;
    private OnDistanceSelectListener listener;

    public CustomizationDistanceAdapter(List<DistanceVo> distances, Context context, boolean multiSelect,
                                        OnDistanceSelectListener listener) {
        this.distances = distances;
        this.context = context;
        this.multiSelect = multiSelect;
        this.listener = listener;
    }

    /**
     * Marks the range at position as the only selected one, without telling the listener.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < distances.size(); i++) {
            distances.get(i).setSelect(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return distances == null ? 0 : distances.size();
    }

    @Override
    public Object getItem(int position) {
        return distances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customization_distance, parent, false);
            holder = new ViewHolder();
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance_title);
            holder.driveView = (TextView) convertView.findViewById(R.id.tv_drive_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DistanceVo distance = distances.get(position);
        holder.distanceView.setText(distance.getDistanceTitle() == null ? "" : distance.getDistanceTitle() + "km");
        holder.driveView.setText(distance.getDriveTitle() == null ? "" : "车程" + distance.getDriveTitle());
        boolean selected = distance.isSelect();
        convertView.setBackgroundColor(context.getResources().getColor(selected ? R.color.green : R.color.popups_section_bg));
        holder.distanceView.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.popups_text_dark));
        holder.driveView.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.popups_text_gray));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !distance.isSelect();
                if (!multiSelect) {
                    for (DistanceVo other : distances) {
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
        return convertView;
    }

    static class ViewHolder {
        TextView distanceView;
        TextView driveView;
    }
}
