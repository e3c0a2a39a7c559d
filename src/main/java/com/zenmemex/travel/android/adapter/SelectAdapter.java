/*
 * Shows SelectItem rows that the user toggles by tapping, in single or multi selection mode.
 * Selection lives in each item's select flag, which getView reads to color the name and check
 * icon; single mode also tracks selectedIndex so choosing a new row clears the old one. After each
 * tap the SelectListener hears the outcome: single mode gets the newly chosen item, or null when
 * the chosen row is tapped again, and multi mode gets every selected item. clearSelection resets
 * the flags and redraws.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.vo.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {
    private List<SelectItem> items;
    private Context context;
    /**
     * Position of the chosen row in single mode, -1 for none; multi mode never changes it.
     */
    private int selectedIndex = -1;
    private SelectListener listener;
    private boolean multiSelect;
    private int selectedColor;
    private int normalColor;
    
    public SelectAdapter(List<SelectItem> items, Context context, boolean multi, SelectListener listener) {
        this.items = items;
        this.context = context;
        this.multiSelect = multi;
        this.listener = listener;
        // Both colors are resolved once here and reused on every bind.
        this.selectedColor = context.getResources().getColor(R.color.green);
        this.normalColor = context.getResources().getColor(R.color.black);
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new SelectViewHolder();            
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_select_view, null);           
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv);
            viewHolder.okView = (MyTextView) convertView.findViewById(R.id.mtv_ok);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectViewHolder) convertView.getTag();
        }
        
        // A new listener per bind so a recycled row toggles the item now at this position.
        viewHolder.container.setOnClickListener(new OnClickListener(position));
        SelectItem item = this.items.get(position);
        viewHolder.nameView.setText(item.getItem_name());
        
        this.updateTextColors(item.isSelect(), viewHolder.nameView, viewHolder.okView);
        return convertView;
    }
    
    private void updateTextColors(boolean isSelected, TextView textView, MyTextView okView) {
        if (isSelected) {
            textView.setTextColor(selectedColor);
            okView.setTextColor(selectedColor);
        } else {
            textView.setTextColor(normalColor);
            // Unselected rows draw the check icon in white, not normalColor.
            okView.setTextColor(context.getResources().getColor(android.R.color.white));
        }
    }

    public void clearSelection() {
        if(this.multiSelect) {
            // Multi mode has no index to rely on, so every item is checked and cleared.
            for (int i = 0; i < this.items.size(); i ++) {
                if(this.items.get(i).isSelect()) {
                    this.items.get(i).setSelect(false);
                }
            }
        } else {
            if(this.selectedIndex != -1) {
                this.items.get(this.selectedIndex).setSelect(false);
                this.selectedIndex = -1;
            }
        }
        
        // 更新view
        this.notifyDataSetChanged();
    }

    class SelectViewHolder {
        TextView nameView;
        MyTextView okView;
        LinearLayout container;
    }
    
    class OnClickListener implements View.OnClickListener {
        private int position;
        
        public OnClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            // Read before any change, so the final toggle simply inverts the tapped row, e.g. in
            // single mode with row 2 chosen, tapping row 5 clears row 2, sets the index to 5,
            // reports row 5 and then flips row 5 to selected; tapping row 5 again sets the index
            // to -1, reports null and flips it back.
            boolean isSelected = SelectAdapter.this.items.get(this.position).isSelect();
            if(!SelectAdapter.this.multiSelect) {
                if(this.position != SelectAdapter.this.selectedIndex) {
                    // 还原已经选中的item状态
                    if(SelectAdapter.this.selectedIndex != -1) {
                        SelectAdapter.this.items.get(SelectAdapter.this.selectedIndex).setSelect(false);
                    }
                    SelectAdapter.this.selectedIndex = this.position;
                    // notify listener
                    SelectAdapter.this.listener.onItemSelected(SelectAdapter.this.items.get(this.position));
                } else {
                    SelectAdapter.this.selectedIndex = -1;
                    SelectAdapter.this.listener.onItemSelected(null);
                }
            }
            
            SelectAdapter.this.items.get(this.position).setSelect(!isSelected);
            if(SelectAdapter.this.multiSelect) {
                // Built after the flip, so the list already reflects this tap.
                List<SelectItem> selectedItems = new ArrayList<SelectItem>();
                for (int i = 0; i < SelectAdapter.this.items.size(); i ++) {
                    if(SelectAdapter.this.items.get(i).isSelect()) {
                        selectedItems.add(SelectAdapter.this.items.get(i));
                    }
                }
                SelectAdapter.this.listener.onItemsSelected(selectedItems);
            }
            SelectAdapter.this.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Empty default callbacks, so a caller overrides only the one its mode uses.
     */
    public static class SelectListener {
        public void onItemSelected(SelectItem item) {}
        
        public void onItemsSelected(List<SelectItem> items) {}
    }
}
