/*
 * Lists the member's saved itineraries with PagedListLoader, fetching travelListUrl with a page
 * size of 20 into the shared itineraries list. ItineraryAdapter draws each row from its days: the
 * day count on the right, the first day's titled stops as the route line, and the first non-empty
 * banner among those stops as the picture. A tap opens CustomizationEditActivity with the travel
 * id and, when present, a copy of the days.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的定制: the itineraries the member has saved. A tap opens the itinerary in the editor with
 * its days, so the chosen SKUs come along.
 */
public class MemberCustomizationActivity extends DetailActivity {
    private static final int PAGE_SIZE = 20;

    /**
     * Shared by the adapter, the loader and the click listener; the tapped position indexes it
     * directly.
     */
    private List<TravelItinerary> itineraries = new ArrayList<TravelItinerary>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_customization);
        setTitle("我的定制");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无定制行程");
        ItineraryAdapter adapter = new ItineraryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TravelItinerary itinerary = itineraries.get(position);
                Intent intent = new Intent(MemberCustomizationActivity.this, CustomizationEditActivity.class);
                intent.putExtra("id", itinerary.getTravel_id());
                if (itinerary.getTravels() != null) {
                    // Intent has no List extra, so the days are copied into an ArrayList, which is
                    // Serializable; null days send no travels extra at all.
                    intent.putExtra("travels", new ArrayList<TravelItinerary.Travel>(itinerary.getTravels()));
                }
                startActivity(intent);
            }
        });
        PagedListLoader<TravelItinerary> loader = new PagedListLoader<TravelItinerary>(this, listView, emptyView,
                itineraries, adapter, AppConfig.travelListUrl, new TypeToken<RestResult<List<TravelItinerary>>>() {
                }.getType(), PAGE_SIZE, "获取定制行程失败，请稍后重试");
        loader.loadMoreAtEnd();
        loader.load(1);
    }

    class ItineraryAdapter extends MemberEntryAdapter<TravelItinerary> {

        ItineraryAdapter() {
            super(MemberCustomizationActivity.this, itineraries);
        }

        @Override
        protected void bindEntry(TravelItinerary itinerary, ImageView logoView, TextView titleView, TextView subView,
                                 TextView rightView) {
            List<TravelItinerary.Travel> days = itinerary.getTravels();
            titleView.setText(itinerary.getTitle() == null ? "" : itinerary.getTitle());
            // Three days show as 3天; null or empty days leave the right text blank.
            rightView.setText(days == null || days.isEmpty() ? "" : days.size() + "天");

            // The first day's places, "A > B > C", and the first picture found among them.
            StringBuilder route = new StringBuilder();
            String logo = null;
            // Only the first day is read; later days affect neither the route nor the picture.
            if (days != null && !days.isEmpty() && days.get(0).getItems() != null) {
                for (TravelItinerary.Item item : days.get(0).getItems()) {
                    // Stops without a title are skipped entirely, so their banner is never used as
                    // the picture either.
                    if (item.getTitle() == null) {
                        continue;
                    }
                    // The separator goes only between titles: stops A, untitled, B, C give "A > B
                    // > C".
                    if (route.length() > 0) {
                        route.append(" > ");
                    }
                    route.append(item.getTitle());
                    // The first non-empty banner wins; when none is found logo stays null and
                    // showLogo receives null.
                    if (logo == null && item.getBanner_rsurl() != null && item.getBanner_rsurl().length() > 0) {
                        logo = item.getBanner_rsurl();
                    }
                }
            }
            subView.setText(route.toString());
            showLogo(logoView, logo);
        }
    }
}
