/*
 * Lists the member's favoured products, loading them page by page from the favourites address
 * through a PagedListLoader that also sends entity_type_id 1. The products list is handed to both
 * the adapter and the loader, and the click handlers index into it. A tap opens the product when
 * it has an id. A long press asks for confirmation and calls FavoriteUtils. The row is dropped
 * only when the listener reports success and the item is no longer a favourite.
 */
package com.zenmemex.travel.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.FavoriteUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the favoured products, paged as the list is scrolled. A tap opens the product; a long
 * press offers to remove it from the favourites.
 */
public class MemberFavoriteActivity extends DetailActivity {
    /**
     * Rows asked for per request; the loader gets it together with the address and the reply type.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * This one instance is passed to the adapter and the loader, and read by the click listeners
     * by position, so it must not be replaced with a new list.
     */
    private List<ProductsResult> products = new ArrayList<ProductsResult>();
    private FavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_favorite);
        setTitle("我的收藏");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无收藏");
        // FavoriteAdapter reads the products field in its constructor, so the field must already
        // be set, which its initializer ensures.
        adapter = new FavoriteAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so the click position is used directly
                // as the index into products.
                ProductsResult product = products.get(position);
                // A product without an id cannot be opened, so the tap does nothing.
                if (product.getId() != null) {
                    CommonUtils.openProductDetail(MemberFavoriteActivity.this, product);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemove(products.get(position));
                // Returning true consumes the long press, so the tap handler does not also open
                // the product.
                return true;
            }
        });
        // Subclassed only to add the entity type to the paging parameters; super.putParams keeps
        // the loader's own paging parameters.
        PagedListLoader<ProductsResult> loader = new PagedListLoader<ProductsResult>(this, listView, emptyView,
                products, adapter, AppConfig.favoritesListUrl, new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType(), PAGE_SIZE, "获取收藏列表失败，请稍后重试") {
            @Override
            protected void putParams(Request_Params params) {
                super.putParams(params);
                // 1 = product, the same entity type that favourites are added with
                params.put("entity_type_id", "1");
            }
        };
        // Paging at the list end is switched on before the first request so later pages follow as
        // the member scrolls.
        loader.loadMoreAtEnd();
        loader.load(1);
    }

    /**
     * Removal goes through FavoriteUtils, which also updates the local favourites; the row leaves
     * the list once the server confirms.
     */
    private void confirmRemove(final ProductsResult product) {
        // The id is what is sent for removal, so without one no dialog is shown.
        if (product.getId() == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("确定取消收藏“" + (product.getProduct_name() == null ? "" : product.getProduct_name()) + "”？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whether the row goes is decided by the listener's isFavorite result, not
                        // by the first argument here.
                        FavoriteUtils.toggleFavorite(true, String.valueOf(product.getId()), MemberFavoriteActivity.this,
                                new FavoriteUtils.FavoriteListener() {
                                    @Override
                                    public void onFavoriteChanged(boolean success, boolean isFavorite) {
                                        // On failure, or if the product is still a favourite, the
                                        // row stays.
                                        if (success && !isFavorite) {
                                            // Removal is by object rather than by position, so it
                                            // still finds the row if the list changed while the
                                            // dialog was open.
                                            products.remove(product);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * An inner, non-static class so that it can pass the activity's products list to its base
     * adapter.
     */
    class FavoriteAdapter extends MemberEntryAdapter<ProductsResult> {

        FavoriteAdapter() {
            super(MemberFavoriteActivity.this, products);
        }

        @Override
        protected void bindEntry(ProductsResult product, ImageView logoView, TextView titleView, TextView subView,
                                 TextView rightView) {
            // Missing name, merchant or price leave their text empty rather than showing "null".
            titleView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
            subView.setText(product.getMerchant_name() == null ? "" : product.getMerchant_name());
            // toPlainString prints the price without an exponent: a value held as 1E+3 shows as
            // "¥1000", not "¥1E+3".
            rightView.setText(product.getSale_price() == null ? "" : "¥" + product.getSale_price().toPlainString());
            // An empty or missing banner address shows the none_img placeholder instead.
            showLogo(logoView, product.getBanner_rsurl());
        }
    }
}
