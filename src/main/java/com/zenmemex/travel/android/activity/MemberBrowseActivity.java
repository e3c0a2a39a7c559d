package com.zenmemex.travel.android.activity;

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
import com.zenmemex.travel.android.vo.HistoryVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近浏览: the products the member has viewed, newest first, paged as the list is scrolled.
 * A tap opens the product detail.
 */
public class MemberBrowseActivity extends DetailActivity {
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private TextView emptyView;
    private List<HistoryVo> histories = new ArrayList<HistoryVo>();
    private HistoryAdapter adapter;
    private int pageNo = 0;
    private boolean hasMore = true;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_browse);
        setTitle("最近浏览");

        listView = (ListView) findViewById(R.id.lv_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无浏览记录");
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryVo.HistoryResult entity = histories.get(position).getEntity();
                // An entry whose product is gone has nothing to open.
                if (entity == null) {
                    return;
                }
                ProductsResult product = new ProductsResult();
                product.setId(entity.getId());
                product.setBase_type(entity.getBase_type());
                CommonUtils.openProductDetail(MemberBrowseActivity.this, product);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadHistories(pageNo + 1);
                }
            }
        });
        loadHistories(1);
    }

    /**
     * Page 1 replaces the list; later pages are appended. The list ends when a page comes back
     * shorter than PAGE_SIZE or the total is reached.
     */
    private void loadHistories(final int page) {
        loading = true;
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        ApiClient.post(this, AppConfig.viewHistoryListUrl, params, new JsonResponseHandler(this, page == 1) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<HistoryVo>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<HistoryVo>>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "获取浏览记录失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    if (page == 1) {
                        histories.clear();
                    }
                    List<HistoryVo> list = result.getData();
                    if (list != null) {
                        histories.addAll(list);
                    }
                    pageNo = page;
                    Integer total = result.getTotal_count();
                    hasMore = list != null && list.size() >= PAGE_SIZE
                            && (total == null || histories.size() < total);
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

    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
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

            HistoryVo history = histories.get(position);
            HistoryVo.HistoryResult entity = history.getEntity();
            if (entity == null) {
                titleView.setText(history.getDescription() == null ? "" : history.getDescription());
                subView.setText("");
                rightView.setText("");
                logoView.setImageResource(R.drawable.none_img);
                return convertView;
            }
            titleView.setText(entity.getProduct_name());
            subView.setText(entity.getMerchant_name());
            rightView.setText(entity.getSale_price() == null ? "" : "¥" + entity.getSale_price().toPlainString());
            String logo = entity.getLogo_rsurl() != null ? entity.getLogo_rsurl() : entity.getBanner_rsurl();
            if (logo == null || logo.length() == 0) {
                logoView.setImageResource(R.drawable.none_img);
            } else {
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(logo), logoView, options);
            }
            return convertView;
        }
    }
}
