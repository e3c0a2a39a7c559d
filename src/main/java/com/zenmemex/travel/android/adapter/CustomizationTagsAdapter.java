/*
 * Shows ContentVo tags as item_customization_tags rows, with the selection held in the adapter's
 * own selected list rather than on the tags. bind colours each tag by whether that list contains
 * it and sets a click handler. The handler toggles the tag (clearing the others first when
 * multiSelect is false), redraws, and then builds a fresh list of the selected tags for the
 * listener.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制行程的主题标签: each tag shows its title; selected tags are green. With multiSelect each
 * tap toggles its tag, otherwise a tap selects that tag alone (or clears it). After each tap the
 * listener gets a new list of the selected tags, in list order.
 */
public class CustomizationTagsAdapter extends RowAdapter<ContentVo> {

    public interface OnTagsChangeListener {
        void onTagsChanged(List<ContentVo> selectList);
    }

    private boolean multiSelect;
    private OnTagsChangeListener listener;
    /**
     * contains and remove match by ContentVo.equals, not by identity.
     */
    private List<ContentVo> selected = new ArrayList<ContentVo>();

    public CustomizationTagsAdapter(List<ContentVo> tags, Context context, boolean multiSelect,
                                    OnTagsChangeListener listener) {
        super(context, tags, R.layout.item_customization_tags);
        this.multiSelect = multiSelect;
        this.listener = listener;
    }

    @Override
    protected void bind(View row, final ContentVo tag, int position) {
        // The cast needs the root of item_customization_tags to be the TextView itself.
        TextView tagView = (TextView) row;
        tagView.setText(tag.getTitle() == null ? "" : tag.getTitle());
        boolean isSelected = selected.contains(tag);
        tagView.setBackgroundColor(context.getResources().getColor(isSelected ? R.color.green : R.color.popups_section_bg));
        tagView.setTextColor(context.getResources().getColor(isSelected ? R.color.white : R.color.popups_text_dark));
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !selected.contains(tag);
                if (!multiSelect) {
                    // Clearing first means a tap on an unselected tag leaves only that tag
                    // selected, and a tap on the selected tag leaves none.
                    selected.clear();
                }
                if (select) {
                    selected.add(tag);
                } else {
                    selected.remove(tag);
                }
                notifyDataSetChanged();
                if (listener != null) {
                    // Built by walking items rather than selected, so the order follows the list
                    // and not the order of taps; tapping C and then A gives [A, C].
                    List<ContentVo> selectList = new ArrayList<ContentVo>();
                    for (ContentVo each : items) {
                        if (selected.contains(each)) {
                            selectList.add(each);
                        }
                    }
                    listener.onTagsChanged(selectList);
                }
            }
        });
    }
}
