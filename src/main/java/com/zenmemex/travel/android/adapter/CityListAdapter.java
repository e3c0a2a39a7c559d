package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
public class CityListAdapter extends ArrayAdapter<ScrollableItem> {

    private int resource;
    private String selectedCity;
    private boolean searchMode;

    /**
     * @param resource     the row layout (R.layout.city_item)
     * @param selectedCity name of the member's current city, may be null
     */
    public CityListAdapter(Context context, int resource, List<ScrollableItem> items, String selectedCity) {
        super(context, resource, items);
        this.resource = resource;
        this.selectedCity = selectedCity;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView sectionView = (TextView) view.findViewById(R.id.tv_section);
        TextView nameView = (TextView) view.findViewById(R.id.tv_city_name);
        TextView currentView = (TextView) view.findViewById(R.id.tv_city_current);

        ScrollableItem item = getItem(position);
        String name = item.getDisplayInfo();
        nameView.setText(name == null ? "" : name);
        currentView.setVisibility(name != null && name.equals(selectedCity) ? View.VISIBLE : View.GONE);

        String section = initial(item);
        if (!searchMode && (position == 0 || !section.equals(initial(getItem(position - 1))))) {
            sectionView.setText(section);
            sectionView.setVisibility(View.VISIBLE);
        } else {
            sectionView.setVisibility(View.GONE);
        }
        return view;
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
