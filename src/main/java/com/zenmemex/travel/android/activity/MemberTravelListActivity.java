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
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的游记: the member's own travel notes with their state. A tap opens the note, where a draft
 * can be published or edited.
 */
public class MemberTravelListActivity extends DetailActivity {
    /**
     * Set by TravelDetailActivity after a note is published; the list reloads when it shows again.
     */
    public static boolean needRefresh = false;

    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private TextView emptyView;
    private List<TravelNoteListResult> notes = new ArrayList<TravelNoteListResult>();
    private NoteAdapter adapter;
    private int pageNo = 0;
    private boolean hasMore = true;
    private boolean loading = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_travel_list);
        setTitle("我的游记");

        listView = (ListView) findViewById(R.id.lv_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无游记");
        adapter = new NoteAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MemberTravelListActivity.this, TravelDetailActivity.class);
                intent.putExtra("travel_note_id", notes.get(position).getId());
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
                    loadNotes(pageNo + 1);
                }
            }
        });
        needRefresh = false;
        loadNotes(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            loadNotes(1);
        }
    }

    private void loadNotes(final int page) {
        loading = true;
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("page_no", page);
        params.put("page_size", PAGE_SIZE);
        ApiClient.post(this, AppConfig.travelNotesMineUrl, params, new JsonResponseHandler(this, page == 1) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<TravelNoteListResult>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "获取游记失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    if (page == 1) {
                        notes.clear();
                    }
                    List<TravelNoteListResult> list = result.getData();
                    if (list != null) {
                        notes.addAll(list);
                    }
                    pageNo = page;
                    Integer total = result.getTotal_count();
                    hasMore = list != null && list.size() >= PAGE_SIZE
                            && (total == null || notes.size() < total);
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
     * The states TravelDetailActivity acts on: 50 published, 0 under review, 10 draft, -25
     * refused.
     */
    private static String stateLabel(int state) {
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

    class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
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

            TravelNoteListResult note = notes.get(position);
            titleView.setText(note.getTitle() == null ? "" : note.getTitle());
            subView.setText(note.getCreate_time() == null ? "" : dateFormat.format(note.getCreate_time()));
            rightView.setText(stateLabel(note.getState()));
            String logo = note.getLogo_rsurl();
            if (logo == null || logo.length() == 0) {
                logoView.setImageResource(R.drawable.none_img);
            } else {
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(logo), logoView, options);
            }
            return convertView;
        }
    }
}
