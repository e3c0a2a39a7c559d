/*
 * Lists the member's contacts or travellers in one list that is shared by the adapter and a
 * PagedListLoader. The loader fetches the full list again on each onResume, so changes made in
 * CommonInfoCompileActivity appear on return. A long press opens a confirmation dialog, and a
 * confirmed delete posts to the delete endpoint. When it succeeds, the entry is removed from the
 * shared list without a reload. type decides the texts, whether card numbers show and what is
 * passed to the edit screen.
 */
package com.zenmemex.travel.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.RestResultHandler;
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
    /**
     * The same list object is filled by the loader, shown by the adapter and pruned by
     * deleteContact.
     */
    private List<ContactsVo> contacts = new ArrayList<ContactsVo>();
    private ContactsAdapter adapter;
    private PagedListLoader<ContactsVo> loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_info);

        int requested = getIntent().getIntExtra("type", 0);
        // Any value other than 1 becomes 2. A missing extra reads as 0, so it gets traveller
        // behaviour but the generic title 常用信息.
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
                // flag 1 opens the form for a new entry; the edit button passes flag 2 with the
                // entry.
                intent.putExtra("flag", 1);
                intent.putExtra("from", "CommonInfoActivity");
                startActivity(intent);
                // A saved new entry reopens this list afresh (CommonInfoCompileActivity), so
                // this copy steps aside instead of stacking under the new one.
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText(type == 1 ? "暂无联系人" : "暂无旅客信息");
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes contacts directly, the list the adapter shows.
                confirmDelete(contacts.get(position));
                return true;
            }
        });
        // All of them on one page.
        loader = new PagedListLoader<ContactsVo>(this, listView, emptyView, contacts, adapter,
                AppConfig.contactsListUrl, new TypeToken<RestResult<List<ContactsVo>>>() {
                }.getType(), 9999, "获取常用信息失败，请稍后重试");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so an edit made in CommonInfoCompileActivity shows.
        loader.load(1);
    }

    /**
     * A null name shows as empty quotes in the question; cancelling does nothing.
     */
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
        // An entry without an id cannot be named in the request, so nothing is sent.
        if (contact.getId() == null) {
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("id", String.valueOf(contact.getId()));
        // The handler shows the given message when the request fails; the list is left as it was.
        ApiClient.post(this, AppConfig.contactsDeleteUrl, params, new RestResultHandler<Object>(this, true,
                new TypeToken<RestResult<Object>>() {
                }.getType(), "删除失败，请稍后重试") {
            @Override
            protected void onSucceed(RestResult<Object> result) {
                ToastUtils.showToast(context, "删除成功");
                // Removes the same object the dialog was opened for, so only that row disappears
                // without a reload.
                contacts.remove(contact);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds one contact per row from the shared contacts list.
     */
    class ContactsAdapter extends RowAdapter<ContactsVo> {

        ContactsAdapter() {
            super(CommonInfoActivity.this, contacts, R.layout.item_common_info);
        }

        @Override
        protected void bind(View row, final ContactsVo contact, int position) {
            TextView nameView = (TextView) row.findViewById(R.id.tv_name);
            TextView mobileView = (TextView) row.findViewById(R.id.tv_mobile);
            TextView cardNoView = (TextView) row.findViewById(R.id.tv_card_no);
            Button editButton = (Button) row.findViewById(R.id.btn_compile);

            nameView.setText(contact.getName() == null ? "" : contact.getName());
            mobileView.setText(contact.getMobile() == null ? "" : contact.getMobile());
            // The ID card line appears only for travellers that have a card number; otherwise it
            // is hidden, so a reused row shows no old number.
            if (type == 2 && !TextUtils.isEmpty(contact.getId_card_no())) {
                cardNoView.setText("身份证 " + contact.getId_card_no());
                cardNoView.setVisibility(View.VISIBLE);
            } else {
                cardNoView.setVisibility(View.GONE);
            }
            // Unlike adding, editing keeps this screen open; onResume reloads the list on return.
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
        }
    }
}
