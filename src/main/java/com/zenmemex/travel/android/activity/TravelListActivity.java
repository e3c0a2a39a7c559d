/*
 * Builds the list of all notes for one product. A TravelNoteAdapter shows each author's masked
 * name on the right, and a PagedListLoader fetches 20 notes per page from the notes list address.
 * The loader and the adapter share the notes list, and the adapter is also the click listener that
 * opens a tapped note. The loader is set to loadMoreAtEnd before the first load of page 1.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部游记: the published travel notes (state 50) about the product in the extra "product_no"
 * (a long), page by page. A tap opens the note.
 */
public class TravelListActivity extends DetailActivity {
    private static final int PAGE_SIZE = 20;

    private long productId;
    private List<TravelNoteListResult> notes = new ArrayList<TravelNoteListResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the member travel list layout, which supplies lv_list and tv_empty.
        setContentView(R.layout.activity_member_travel_list);
        setTitle("全部游记");
        // A missing extra gives 0, which is still sent as product_id.
        productId = getIntent().getLongExtra("product_no", 0);

        ListView listView = (ListView) findViewById(R.id.lv_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无游记");
        TravelNoteAdapter adapter = new TravelNoteAdapter(this, notes) {
            @Override
            protected String rightText(TravelNoteListResult note) {
                // 作者名只显示首尾字
                return note.getUser_name() == null ? "" : CommonUtils.maskString(note.getUser_name(), 1, 1);
            }
        };
        // The same adapter is both the data source and the tap handler, so positions index the
        // shared notes list.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        PagedListLoader<TravelNoteListResult> loader = new PagedListLoader<TravelNoteListResult>(this, listView,
                emptyView, notes, adapter, AppConfig.travelNotesListUrl,
                new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType(), PAGE_SIZE, "获取游记失败，请稍后重试") {
            @Override
            protected void putParams(Request_Params params) {
                // Unlike the member lists, no session goes along.
                params.put("product_id", productId);
                // 只列出已发布的游记
                params.put("states", String.valueOf(50));
            }

            @Override
            protected String failedMessage(RestResult<List<TravelNoteListResult>> result) {
                // A failed reply without ret_msg falls back to the same text the loader is given
                // as its default message.
                return StringUtils.isEmpty(result.getRet_msg()) ? "获取游记失败，请稍后重试" : result.getRet_msg();
            }
        };
        // Configured before load(1) so the setting already applies to the first page.
        loader.loadMoreAtEnd();
        loader.load(1);
    }
}
