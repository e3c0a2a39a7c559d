/*
 * Lists the member's viewed products with PagedListLoader, which fetches viewHistoryListUrl with a
 * page size of 20 into the shared histories list and drives the adapter and empty view. Each row
 * is drawn by HistoryAdapter through MemberEntryAdapter's bindEntry, and a tap turns the entry
 * into a ProductsResult carrying only id and base_type before opening the product detail.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.HistoryVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近浏览: the products the member has viewed, newest first, paged as the list is scrolled.
 * A tap opens the product detail.
 */
public class MemberBrowseActivity extends DetailActivity {
    /**
     * Page size handed to the loader.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Shared by the adapter, the loader and the click listener; the tapped row position is used
     * directly as an index into it.
     */
    private List<HistoryVo> histories = new ArrayList<HistoryVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_browse);
        setTitle("最近浏览");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无浏览记录");
        HistoryAdapter adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryVo.HistoryResult entity = histories.get(position).getEntity();
                // An entry whose product is gone has nothing to open.
                if (entity == null) {
                    return;
                }
                // Only id and base_type are copied; that is all openProductDetail is given to find
                // the product.
                ProductsResult product = new ProductsResult();
                product.setId(entity.getId());
                product.setBase_type(entity.getBase_type());
                CommonUtils.openProductDetail(MemberBrowseActivity.this, product);
            }
        });
        PagedListLoader<HistoryVo> loader = new PagedListLoader<HistoryVo>(this, listView, emptyView, histories,
                adapter, AppConfig.viewHistoryListUrl, new TypeToken<RestResult<List<HistoryVo>>>() {
                }.getType(), PAGE_SIZE, "获取浏览记录失败，请稍后重试");
        // End-of-list paging is switched on first, then page 1 is requested.
        loader.loadMoreAtEnd();
        loader.load(1);
    }

    class HistoryAdapter extends MemberEntryAdapter<HistoryVo> {

        HistoryAdapter() {
            super(MemberBrowseActivity.this, histories);
        }

        @Override
        protected void bindEntry(HistoryVo history, ImageView logoView, TextView titleView, TextView subView,
                                 TextView rightView) {
            // An entry with no product shows its description only and clears the other fields,
            // since adapter rows are reused and would otherwise keep an earlier product's text.
            HistoryVo.HistoryResult entity = history.getEntity();
            if (entity == null) {
                titleView.setText(history.getDescription() == null ? "" : history.getDescription());
                subView.setText("");
                rightView.setText("");
                showLogo(logoView, null);
                return;
            }
            titleView.setText(entity.getProduct_name());
            subView.setText(entity.getMerchant_name());
            // Price is prefixed with ¥; toPlainString writes a value such as 1E+2 as 100 rather
            // than in exponent form.
            rightView.setText(entity.getSale_price() == null ? "" : "¥" + entity.getSale_price().toPlainString());
            // The picture falls back to the banner when the product has no logo.
            showLogo(logoView, entity.getLogo_rsurl() != null ? entity.getLogo_rsurl() : entity.getBanner_rsurl());
        }
    }
}
