package com.zenmemex.travel.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContactsVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用信息: the member's saved contacts (type 1) or travellers (type 2). Rows are edited and
 * added through CommonInfoCompileActivity (from "CommonInfoActivity"); a long press deletes.
 * Without a type (the member center sends none) the full traveller form is used.
 */
public class CommonInfoActivity extends DetailActivity {
    /** 1 contacts, 2 travellers, as in CommonInfoCompileActivity */
    private int type;
    private ListView listView;
    private TextView emptyView;
    private List<ContactsVo> contacts = new ArrayList<ContactsVo>();
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_info);

        int requested = getIntent().getIntExtra("type", 0);
        type = requested == 1 ? 1 : 2;
        if (requested == 1) {
            setTitle("常用联系人");
        } else if (requested == 2) {
            setTitle("常用旅客");
        } else {
            setTitle("常用信息");
        }

        TextView addText = (TextView) findViewById(R.id.tv_add);
        addText.setText(type == 1 ? "+ 新增联系人" : "+ 新增旅客信息");
        findViewById(R.id.rl_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonInfoCompileActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("flag", 1);
                intent.putExtra("from", "CommonInfoActivity");
                startActivity(intent);
                // A saved new entry reopens this list afresh (CommonInfoCompileActivity), so
                // this copy steps aside instead of stacking under the new one.
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_list);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText(type == 1 ? "暂无联系人" : "暂无旅客信息");
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(contacts.get(position));
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so an edit made in CommonInfoCompileActivity shows.
        loadContacts();
    }

    private void loadContacts() {
        Request_Params params = new Request_Params(true);
        params.put("page_no", "1");
        params.put("page_size", "9999");
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        ApiClient.post(this, AppConfig.contactsListUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<List<ContactsVo>> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<List<ContactsVo>>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "获取常用信息失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    contacts.clear();
                    if (result.getData() != null) {
                        contacts.addAll(result.getData());
                    }
                    adapter.notifyDataSetChanged();
                }
                listView.setEmptyView(emptyView);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "网络异常，请检查网络连接");
            }
        });
    }

    private void confirmDelete(final ContactsVo contact) {
        new AlertDialog.Builder(this)
                .setMessage("确定删除“" + (contact.getName() == null ? "" : contact.getName()) + "”？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteContact(contact);
                    }
                })
                .show();
    }

    private void deleteContact(final ContactsVo contact) {
        if (contact.getId() == null) {
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("id", String.valueOf(contact.getId()));
        ApiClient.post(this, AppConfig.contactsDeleteUrl, params, new JsonResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                RestResult<Object> result = JsonHelper.fromJsonType(content,
                        new TypeToken<RestResult<Object>>() {
                        }.getType());
                if (result == null) {
                    ToastUtils.showToast(context, "删除失败，请稍后重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    ToastUtils.showToast(context, "删除成功");
                    contacts.remove(contact);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(context, "网络异常，请检查网络连接");
            }
        });
    }

    class ContactsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_common_info, parent, false);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
            TextView mobileView = (TextView) convertView.findViewById(R.id.tv_mobile);
            TextView cardNoView = (TextView) convertView.findViewById(R.id.tv_card_no);
            Button editButton = (Button) convertView.findViewById(R.id.btn_compile);

            final ContactsVo contact = contacts.get(position);
            nameView.setText(contact.getName() == null ? "" : contact.getName());
            mobileView.setText(contact.getMobile() == null ? "" : contact.getMobile());
            if (type == 2 && !TextUtils.isEmpty(contact.getId_card_no())) {
                cardNoView.setText("身份证 " + contact.getId_card_no());
                cardNoView.setVisibility(View.VISIBLE);
            } else {
                cardNoView.setVisibility(View.GONE);
            }
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonInfoCompileActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("flag", 2);
                    intent.putExtra("contacts", contact);
                    intent.putExtra("from", "CommonInfoActivity");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
