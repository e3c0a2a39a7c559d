/*
 * Lets the user pick a destination in two taps: first a province, then one of the destinations
 * whose province code matches that province. The chosen destination's title is returned as the
 * "destination" result. Data comes from a JSON string in the dataDestination extra; when that is
 * null or reports failure, requestDestinations fetches the same two column lists from the content
 * batch API. Both paths read the map entries "5210000" into provinces and "5220000" into
 * destinations. They then copy provinces into displayedItems, the list the adapter shares, so
 * changes appear after notifyDataSetChanged.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectDestinationActivity extends DetailActivity {

    private TextView provinceTextView;
    private ListView destinationList;

    private DestinationAdapter destinationAdapter;
    private List<ContentVo> provinces, destinations;
    /**
     * The adapter holds this same instance, so it must be changed in place, never reassigned.
     */
    private List<ContentVo> displayedItems;

    /**
     * False while provinces are listed. The first tap sets it true for the rest of the activity,
     * so each later tap returns a result.
     */
    private boolean showingCities = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_destination);
        initViews();
    }

    private void initViews() {
        setTitle("选择目的地");
        provinceTextView = (TextView) findViewById(R.id.activity_select_destination_tv_province);
        destinationList = (ListView) findViewById(R.id.activity_select_destination_lv);
        displayedItems = new ArrayList<>();

        String dataDestination = getIntent().getStringExtra("dataDestination");
        RestResult<Map<String, List<ContentVo>>> dataResult =
                JsonHelper.fromJsonType(dataDestination, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                }.getType());
        // Null when the extra is missing or cannot be parsed; that case and a failed result both
        // fall back to the network.
        if (dataResult != null) {
            if (dataResult.isFailed()) {
                requestDestinations();
            } else {
                provinces = dataResult.getData().get("5210000");
                destinations = dataResult.getData().get("5220000");
            }
        } else {
            requestDestinations();
        }
        // When the request path was taken, provinces is still null here, so the list starts empty
        // until onSuccess fills it.
        if (provinces != null && provinces.size() > 0) {
            displayedItems.addAll(provinces);
        }
        destinationAdapter = new DestinationAdapter(context, displayedItems);
        destinationList.setAdapter(destinationAdapter);
        destinationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!showingCities) {
                    provinceTextView.setVisibility(View.VISIBLE);
                    // The tapped province is read from the adapter before displayedItems is
                    // cleared.
                    ContentVo province = (ContentVo) parent.getAdapter().getItem(position);
                    provinceTextView.setText(province.getTitle());
                    displayedItems.clear();
                    if (destinations != null && destinations.size() > 0) {
                        for (ContentVo destination : destinations) {
                            // Matches on province_code; a province with no matching destinations
                            // leaves an empty list.
                            if (province.getProvince_code().equals(destination.getProvince_code())) {
                                displayedItems.add(destination);
                            }
                        }
                    }
                    destinationAdapter.notifyDataSetChanged();
                    showingCities = true;
                } else {
                    ContentVo destination = (ContentVo) parent.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    // Only the title is returned, not the ContentVo.
                    intent.putExtra("destination", destination.getTitle());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void requestDestinations() {
        Request_Params params = new Request_Params(false);
        // Requests both columns in one call using indexed keys; page_size 10000 asks for all items
        // on one page.
        params.put("column_id[0]", "5210000");
        params.put("column_id[1]", "5220000");
        params.put("page_no", 1);
        params.put("page_size", 10000);
        ApiClient.post(context, AppConfig.contentBatchListUrl, params, new JsonResponseHandler((Activity) context, false) {

            @Override
            public void onSuccess(int statusCode, String response) {
                RestResult<Map<String, List<ContentVo>>> dataResult =
                        JsonHelper.fromJsonType(response, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                        }.getType());
                // A failed result returns before super.onSuccess. A null result falls through with
                // the lists unchanged, which leaves the view empty.
                if (dataResult != null) {
                    if (dataResult.isFailed()) {
                        return;
                    } else {
                        provinces = dataResult.getData().get("5210000");
                        destinations = dataResult.getData().get("5220000");
                    }
                }
                if (provinces != null && provinces.size() > 0) {
                    // Appends, relying on displayedItems being empty at this point.
                    displayedItems.addAll(provinces);
                }
                destinationAdapter.notifyDataSetChanged();
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                super.onFailure(e, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    class DestinationAdapter extends BaseAdapter {

        private Context context;
        private List<ContentVo> items;

        public DestinationAdapter(Context context, List<ContentVo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // Reads the shared displayedItems, so counts follow every clear and addAll.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id changes when the list is filtered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled row keeps its ViewHolder in the view's tag, so only new rows are inflated
            // and looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_destination, null);
                vh = new ViewHolder();
                vh.nameView = (TextView) convertView.findViewById(R.id.item_select_desination_tv_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.nameView.setText(items.get(position).getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }
    }
}
