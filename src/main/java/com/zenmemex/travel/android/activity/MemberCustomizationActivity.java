package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的定制: the itineraries the member has saved. A tap opens the itinerary in the editor with
 * its days, so the chosen SKUs come along.
 */
public class MemberCustomizationActivity extends DetailActivity {
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private TextView emptyView;
    private List<TravelItinerary> itineraries = new ArrayList<TravelItinerary>();
    private ItineraryAdapter adapter;
    private int pageNo = 0;
    private boolean hasMore = true;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_customization);
        setTitle("我的定制");

        listView = (ListView) findViewById(R.id.lv_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无定制行程");
        adapter = new ItineraryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TravelItinerary itinerary = itineraries.get(position);
                Intent intent = new Intent(MemberCustomizationActivity.this, CustomizationEditActivity.class);
                intent.putExtra("id", itinerary.getTravel_id());
                if (itinerary.getTravels() != null) {
                    intent.putExtra("travels", new ArrayList<TravelItinerary.Travel>(itinerary.getTravels()));
                }
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadItineraries(pageNo + 1);
                }
            }
        });
        loadItineraries(1);
    }

    private void loadItineraries(final int page) {
        loading = true;
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        ApiClient.post(this, AppConfig.travelListUrl, params, new JsonResponseHandler(this, page == 1) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<TravelItinerary>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<TravelItinerary>>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "获取定制行程失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    if (page == 1) {
                        itineraries.clear();
                    }
                    List<TravelItinerary> list = result.getData();
                    if (list != null) {
                        itineraries.addAll(list);
                    }
                    pageNo = page;
                    Integer total = result.getTotal_count();
                    hasMore = list != null && list.size() >= PAGE_SIZE
                            && (total == null || itineraries.size() < total);
                    adapter.notifyDataSetChanged();
                }
                listView.setEmptyView(emptyView);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "网络异常，请检查网络连接");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
            }
        });
    }

    class ItineraryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itineraries.size();
        }

        @Override
        public Object getItem(int position) {
            return itineraries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_member_entry, parent, false);
            }
            ImageView logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
            TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
            TextView subView = (TextView) convertView.findViewById(R.id.tv_sub);
            TextView rightView = (TextView) convertView.findViewById(R.id.tv_right);

            TravelItinerary itinerary = itineraries.get(position);
            List<TravelItinerary.Travel> days = itinerary.getTravels();
            titleView.setText(itinerary.getTitle() == null ? "" : itinerary.getTitle());
            rightView.setText(days == null || days.isEmpty() ? "" : days.size() + "天");

            // The first day's places, "A > B > C", and the first picture found among them.
            StringBuilder route = new StringBuilder();
            String logo = null;
            if (days != null && !days.isEmpty() && days.get(0).getItems() != null) {
                for (TravelItinerary.Item item : days.get(0).getItems()) {
                    if (item.getTitle() == null) {
                        continue;
                    }
                    if (route.length() > 0) {
                        route.append(" > ");
                    }
                    route.append(item.getTitle());
                    if (logo == null && item.getBanner_rsurl() != null && item.getBanner_rsurl().length() > 0) {
                        logo = item.getBanner_rsurl();
                    }
                }
            }
            subView.setText(route.toString());
            if (logo == null) {
                logoView.setImageResource(R.drawable.none_img);
            } else {
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(logo), logoView, options);
            }
            return convertView;
        }
    }
}
