package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.Scroller.ScrollableItem;
import com.zenmemex.travel.android.vo.CityItem;

import java.util.List;

/**
 * 城市列表: the name of each city, the member's current city marked. Outside search mode a city
 * whose initial (first letter of the full pinyin name) differs from the row above opens a
 * section with that letter; search results have no sections.
 */
public class CityListAdapter extends RowAdapter<ScrollableItem> {

    private String selectedCity;
    private boolean searchMode;

    /**
     * @param resource     the row layout (R.layout.city_item)
     * @param selectedCity name of the member's current city, may be null
     */
    public CityListAdapter(Context context, int resource, List<ScrollableItem> items, String selectedCity) {
        super(context, items, resource);
        this.selectedCity = selectedCity;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    protected void bind(View row, ScrollableItem item, int position) {
        TextView sectionView = (TextView) row.findViewById(R.id.tv_section);
        TextView nameView = (TextView) row.findViewById(R.id.tv_city_name);
        TextView currentView = (TextView) row.findViewById(R.id.tv_city_current);

        String name = item.getDisplayInfo();
        nameView.setText(name == null ? "" : name);
        currentView.setVisibility(name != null && name.equals(selectedCity) ? View.VISIBLE : View.GONE);

        String section = initial(item);
        if (!searchMode && (position == 0 || !section.equals(initial(items.get(position - 1))))) {
            sectionView.setText(section);
            sectionView.setVisibility(View.VISIBLE);
        } else {
            sectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Upper-case first letter of the city's full (pinyin) name, or of its shown name.
     */
    private static String initial(ScrollableItem item) {
        String name = item instanceof CityItem ? ((CityItem) item).getFullName() : item.getDisplayInfo();
        if (name == null || name.length() == 0) {
            return "#";
        }
        return name.substring(0, 1).toUpperCase();
    }
}
