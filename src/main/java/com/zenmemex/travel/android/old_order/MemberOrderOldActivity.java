package com.zenmemex.travel.android.old_order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.PagedListLoader;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.BaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史订单: the trades of the old order system (circle.trade.list), in four tabs by use state:
 * all, unpaid "0", unused "1", refunds "3". The first page of each tab is kept in the database
 * (TradeOldDaoImpl) and shown at once while the server answers. A tap opens the old order detail
 * (request 100); a trade cancelled there comes back as "tradeId" and is marked cancelled here.
 */
public class MemberOrderOldActivity extends DetailActivity {
    private static final int REQUEST_DETAIL = 100;
    private static final int PAGE_SIZE = 10;
    private static final String[] USE_STATES = {"", "0", "1", "3"};
    private static final int[] TAB_IDS = {R.id.rb_all, R.id.rb_unpaid, R.id.rb_unused, R.id.rb_refund};

    private List<TradeOldResult> trades = new ArrayList<TradeOldResult>();
    private OrderProductAdapter adapter;
    private TradeOldDaoImpl tradeDao;
    private String useState = "";
    private PagedListLoader<TradeOldResult> loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_order_old);
        setTitle("历史订单");
        tradeDao = new TradeOldDaoImpl(this);

        ListView listView = (ListView) findViewById(R.id.lv_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        adapter = new OrderProductAdapter(trades, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeOldResult trade = trades.get(position);
                if (trade.getTrade_id() == null) {
                    return;
                }
                Intent intent = new Intent(MemberOrderOldActivity.this, OrderDetailsActivity.class);
                intent.putExtra("from", "MemberOrderActivity");
                intent.putExtra("trade_id", String.valueOf(trade.getTrade_id()));
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
        loader = new PagedListLoader<TradeOldResult>(this, listView, emptyView, trades, adapter,
                AppConfig.apiBaseUrl + "circle.trade.list", new TypeToken<RestResult<List<TradeOldResult>>>() {
                }.getType(), PAGE_SIZE, "获取订单失败，请稍后重试") {
            @Override
            protected void putParams(Request_Params params) {
                super.putParams(params);
                params.put("state", useState);
            }

            @Override
            protected void onFirstPage(List<TradeOldResult> list) {
                // The first page replaces this tab's cached rows.
                tradeDao.deleteByColumns(cacheKey());
                if (list != null && !list.isEmpty()) {
                    tradeDao.saveTrades(list, useState);
                }
            }

            @Override
            protected void onLoadFailed() {
                showEmptyView();
            }
        };
        loader.loadMoreAtEnd();

        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.rg_state);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        switchTab(USE_STATES[i]);
                        return;
                    }
                }
            }
        });
        tabGroup.check(R.id.rb_all);
    }

    private void switchTab(String state) {
        // Answers still coming for the tab shown before are dropped.
        loader.reset();
        useState = state;
        List<TradeOldResult> cached = tradeDao.findByColumns(cacheKey());
        if (cached != null) {
            trades.addAll(cached);
        }
        adapter.notifyDataSetChanged();
        loader.load(1);
    }

    private Map<String, Object> cacheKey() {
        Map<String, Object> key = new HashMap<String, Object>();
        key.put(TradeOldResult.USE_STATE, useState);
        key.put("uId", BaseVo.getuId());
        return key;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DETAIL || resultCode != RESULT_OK || data == null) {
            return;
        }
        long cancelledId = data.getLongExtra("tradeId", -1L);
        for (TradeOldResult trade : trades) {
            if (trade.getTrade_id() != null && trade.getTrade_id() == cancelledId) {
                trade.setState(-1);
                trade.setState_str("已取消");
                trade.setMember_state_str("已取消");
            }
        }
        adapter.notifyDataSetChanged();
    }
}
