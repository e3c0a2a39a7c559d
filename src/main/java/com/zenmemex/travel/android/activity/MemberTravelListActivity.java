/*
 * Lists the member's own travel notes, loading them page by page from the notes address, with each
 * note's state label as the right-hand text. Taps go to the adapter, which is also the click
 * listener. The static needRefresh flag makes the list reload from page 1 when the screen comes
 * back.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游记: the member's own travel notes with their state. A tap opens the note, where a draft
 * can be published or edited.
 */
public class MemberTravelListActivity extends DetailActivity {
    /**
     * Set by TravelDetailActivity after a note is published; the list reloads when it shows again.
     */
    public static boolean needRefresh = false;

    /**
     * Rows asked for per request.
     */
    private static final int PAGE_SIZE = 20;

    private List<TravelNoteListResult> notes = new ArrayList<TravelNoteListResult>();
    private PagedListLoader<TravelNoteListResult> loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_travel_list);
        setTitle("我的游记");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无游记");
        // Only the right-hand text is changed from the base adapter; it shows the state label.
        TravelNoteAdapter adapter = new TravelNoteAdapter(this, notes) {
            @Override
            protected String rightText(TravelNoteListResult note) {
                return stateLabel(note.getState());
            }
        };
        listView.setAdapter(adapter);
        // The adapter doubles as the click listener, so opening a note is handled there.
        listView.setOnItemClickListener(adapter);
        loader = new PagedListLoader<TravelNoteListResult>(this, listView, emptyView, notes, adapter,
                AppConfig.travelNotesMineUrl, new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType(), PAGE_SIZE, "获取游记失败，请稍后重试");
        loader.loadMoreAtEnd();
        // Cleared before the first load so that onResume, which follows onCreate, does not load
        // page 1 a second time.
        needRefresh = false;
        loader.load(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload so it triggers just one reload.
        if (needRefresh) {
            needRefresh = false;
            loader.load(1);
        }
    }

    /**
     * The states TravelDetailActivity acts on: 50 published, 0 under review, 10 draft, -25
     * refused.
     */
    private static String stateLabel(int state) {
        // Any state other than these four gets an empty label.
        switch (state) {
            case 50:
                return "已发布";
            case 0:
                return "审核中";
            case 10:
                return "草稿";
            case -25:
                return "审核未通过";
            default:
                return "";
        }
    }
}
