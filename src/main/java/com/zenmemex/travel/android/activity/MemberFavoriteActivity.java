package com.zenmemex.travel.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the favoured products, paged as the list is scrolled. A tap opens the product; a long
 * press offers to remove it from the favourites.
 */
public class MemberFavoriteActivity extends DetailActivity {
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private TextView emptyView;
    private List<ProductsResult> products = new ArrayList<ProductsResult>();
    private FavoriteAdapter adapter;
    private int pageNo = 0;
    private boolean hasMore = true;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_favorite);
        setTitle("我的收藏");

        listView = (ListView) findViewById(R.id.lv_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无收藏");
        adapter = new FavoriteAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductsResult product = products.get(position);
                if (product.getId() != null) {
                    CommonUtils.openProductDetail(MemberFavoriteActivity.this, product);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemove(products.get(position));
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadFavorites(pageNo + 1);
                }
            }
        });
        loadFavorites(1);
    }

    private void loadFavorites(final int page) {
        loading = true;
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        // 1 = product, the same entity type that favourites are added with
        params.put("entity_type_id", "1");
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        ApiClient.post(this, AppConfig.favoritesListUrl, params, new JsonResponseHandler(this, page == 1) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<ProductsResult>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<ProductsResult>>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "获取收藏列表失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    if (page == 1) {
                        products.clear();
                    }
                    List<ProductsResult> list = result.getData();
                    if (list != null) {
                        products.addAll(list);
                    }
                    pageNo = page;
                    Integer total = result.getTotal_count();
                    hasMore = list != null && list.size() >= PAGE_SIZE
                            && (total == null || products.size() < total);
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

    /**
     * Removal goes through FavoriteUtils, which also updates the local favourites; the row leaves
     * the list once the server confirms.
     */
    private void confirmRemove(final ProductsResult product) {
        if (product.getId() == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("确定取消收藏“" + (product.getProduct_name() == null ? "" : product.getProduct_name()) + "”？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FavoriteUtils.toggleFavorite(true, String.valueOf(product.getId()), MemberFavoriteActivity.this,
                                new FavoriteUtils.FavoriteListener() {
                                    @Override
                                    public void onFavoriteChanged(boolean success, boolean isFavorite) {
                                        if (success && !isFavorite) {
                                            products.remove(product);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    class FavoriteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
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

            ProductsResult product = products.get(position);
            titleView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
            subView.setText(product.getMerchant_name() == null ? "" : product.getMerchant_name());
            rightView.setText(product.getSale_price() == null ? "" : "¥" + product.getSale_price().toPlainString());
            String banner = product.getBanner_rsurl();
            if (banner == null || banner.length() == 0) {
                logoView.setImageResource(R.drawable.none_img);
            } else {
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(banner), logoView, options);
            }
            return convertView;
        }
    }
}
