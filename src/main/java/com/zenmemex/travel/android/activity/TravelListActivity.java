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
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 全部游记: the published travel notes (state 50) about the product in the extra "product_no"
 * (a long), page by page. A tap opens the note.
 */
public class TravelListActivity extends DetailActivity {
    private static final int PAGE_SIZE = 20;

    private long productId;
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
        setTitle("全部游记");
        productId = getIntent().getLongExtra("product_no", 0);

        listView = (ListView) findViewById(R.id.lv_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("暂无游记");
        adapter = new NoteAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TravelListActivity.this, TravelDetailActivity.class);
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
        loadNotes(1);
    }

    private void loadNotes(final int page) {
        loading = true;
        Request_Params params = new Request_Params(true);
        params.put("page_no", String.valueOf(page));
        params.put("page_size", String.valueOf(PAGE_SIZE));
        params.put("product_id", productId);
        // 只列出已发布的游记
        params.put("states", String.valueOf(50));
        ApiClient.post(this, AppConfig.travelNotesListUrl, params, new JsonResponseHandler(this, page == 1) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<TravelNoteListResult>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "获取游记失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, StringUtils.isEmpty(result.getRet_msg()) ? "获取游记失败，请稍后重试" : result.getRet_msg());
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
            // 作者名只显示首尾字
            rightView.setText(note.getUser_name() == null ? "" : CommonUtils.maskString(note.getUser_name(), 1, 1));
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
