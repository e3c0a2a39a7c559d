/*
 * Stores TradeResult rows tagged with the page number and use state they were fetched for, and
 * deletes rows by use state.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.TradeResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeDao extends BaseDao<TradeResult, Long> {

    private Map<String, Object> params = new HashMap<String, Object>();

    public TradeDao(Context context) {
        super(context, TradeResult.class);
    }

    public void saveTrades(List<TradeResult> trades, String use_state, int page_no) {
        this.params.clear();
        for (int i = 0; i < trades.size(); i++) {
            TradeResult trade = trades.get(i);
            // The tags are set on the caller's objects before saving, so the caller's list is
            // changed in place.
            trade.setPage_no(page_no);
            trade.setUse_state(use_state);
        }

        this.saveList(trades);
    }

    public void deleteByUseState(String use_state) {
        this.params.clear();
        this.params.put("use_state", use_state);
        this.deleteByColumns(params);
    }
}
