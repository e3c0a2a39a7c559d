/*
 * Starts a scenic search from the search box's action. It also owns saveHistory, the history
 * writer that SearchHistoryItemClickListener uses too. History rows are keyed by the activity's
 * phone and by the content1 marker HISTORY_TYPE, which keeps scenic searches apart from other
 * history kinds.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;

import com.zenmemex.travel.android.common.FunctionEditText;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.HistorySearchMode;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 景区搜索: 点搜索框的搜索(或输入法的搜索键)时收起输入法, 搜索词记入历史, 按这个词重新搜索。
 */
class SearchTextFuncListener implements FunctionEditText.OnFuncListener {

    /** 历史记录里景区搜索的标记(content1) */
    static final String HISTORY_TYPE = "scenic";

    private final SearchScenicActivity activity;

    SearchTextFuncListener(SearchScenicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFunc() {
        String keyword = activity.searchEdit.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces gets the prompt and starts no
        // search.
        if (keyword.length() == 0) {
            ToastUtils.showToast(activity, "请输入搜索关键字");
            return;
        }
        // Hides the soft keyboard through the search box's window token before the results load.
        activity.inputMethodManager.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
        saveHistory(activity, keyword);
        activity.startNewSearch(keyword);
    }

    /**
     * 搜索词记入本机号码的历史: 已有的词更新时间, 新词加一条并放到列表最前
     */
    static void saveHistory(SearchScenicActivity activity, String word) {
        // A new DAO is built on each call. It loads every row for this phone and type and scans
        // them in memory for the word.
        BaseDao<HistorySearchMode, Integer> historyDao =
                new BaseDao<HistorySearchMode, Integer>(activity, HistorySearchMode.class);
        Map<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("phone", activity.phone);
        conditions.put("content1", HISTORY_TYPE);
        List<HistorySearchMode> saved = historyDao.findByColumns(conditions);
        boolean exists = false;
        if (saved != null) {
            for (HistorySearchMode mode : saved) {
                // Every stored row with the same word gets the current date, so rows that are
                // already duplicated are all refreshed.
                if (word.equals(mode.getSearchStr())) {
                    exists = true;
                    mode.setSaveDate(new Date());
                    historyDao.update(mode);
                }
            }
        }
        // A null lookup result or no match counts as a new word.
        if (!exists) {
            HistorySearchMode mode = new HistorySearchMode();
            mode.setSearchStr(word);
            mode.setSaveDate(new Date());
            mode.setPhone(activity.phone);
            mode.setContent1(HISTORY_TYPE);
            historyDao.save(mode);
            // A new word is also put at the front of the in-memory list, and the history area is
            // made visible. An existing word keeps its place in historyItems; only its stored date
            // changes.
            activity.historyItems.add(0, mode);
            activity.historyAdapter.notifyDataSetChanged();
            activity.historyLayout.setVisibility(View.VISIBLE);
        }
    }
}
