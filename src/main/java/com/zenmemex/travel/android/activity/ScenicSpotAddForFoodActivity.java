package com.zenmemex.travel.android.activity;

import android.os.Bundle;

/**
 * 添加美食: the spot picker of ScenicSpotChangeActivity opened on its "美食" page, for adding a
 * food place after a food row of the itinerary (the caller passes theme "food"). The chosen place
 * goes back under "travelItineraryPoint".
 */
public class ScenicSpotAddForFoodActivity extends ScenicSpotChangeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With theme "food", option_type 1 makes the picker open on the food page and mark the
        // food places on the map.
        getIntent().putExtra("option_type", 1);
        super.onCreate(savedInstanceState);
        setTitle("添加美食");
    }
}
