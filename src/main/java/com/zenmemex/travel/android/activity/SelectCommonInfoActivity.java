/*
 * Lets the user pick saved contacts or travellers and returns the picks to the caller under
 * "contacts". The "type" extra selects the mode: 1 keeps at most one contact checked, while 2
 * allows up to "count" travellers and shows ID card numbers. The whole list is fetched again from
 * the server on every resume, so entries added or edited in CommonInfoCompileActivity appear on
 * return. The selection lives in selectedContacts and is seeded from the caller's preselected ids
 * as rows are drawn. checkBoxes tracks row checkboxes so that single-choice mode can clear the
 * others. The right button returns only a non-empty selection.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContactsVo;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectCommonInfoActivity extends DetailActivity{
    private TextView passenger1View, passenger2View;
    private ListView contactsList, passengerList;
    private RelativeLayout addLayout;

    /**
     * setupViews configures only the values 1 and 2; with the default 0 neither list gets the
     * adapter.
     */
    private int type;
    private String title;
    private ClickListener clickListener;
    private List<ContactsVo> contacts = new ArrayList<ContactsVo>();
    private List<ContactsVo> selectedContacts = new ArrayList<ContactsVo>();
    private ContactsAdapter contactsAdapter;
    /**
     * Maps a position to the checkbox of the row most recently built for it; because getView
     * inflates a new row on each call, entries are overwritten as the list redraws.
     */
    private SparseArray<CheckBox> checkBoxes = new SparseArray<CheckBox>();
    /**
     * Ids the caller asked to pre-check. Each is consumed once it matches a loaded contact, so it
     * seeds selectedContacts only once; may be null when the extra is missing, which getView
     * checks.
     */
    private List<ContactsVo> preselected = new ArrayList<ContactsVo>();
    /**
     * Limit for type 2. With the default 0, the check `maxCount <= selectedContacts.size()` is
     * true from the start, so every new tick is undone.
     */
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_common_info);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        title = intent.getStringExtra("title");
        preselected = (List<ContactsVo>) intent.getSerializableExtra("contacts");
        maxCount = intent.getIntExtra("count", 0);
        clickListener = new ClickListener();
        initViews();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the list after returning from the
        // editor screen.
        loadContacts();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setTitle(title);
        setRight1Button(true);
        setRight1ButtonColor(R.color.green);
        setRight1Button("完成");
        // One listener serves both the right button and the add row, and dispatches on the view
        // id.
        setRight1Button(clickListener);

        passenger1View = (TextView) findViewById(R.id.tv_passenger1);
        passenger2View = (TextView) findViewById(R.id.tv_passenger2);
        addLayout = (RelativeLayout) findViewById(R.id.rl_add);
        addLayout.setOnClickListener(clickListener);
        contactsList = (ListView) findViewById(R.id.lv_contacts);
        passengerList = (ListView) findViewById(R.id.lv_passenger);
    }

    private void setupViews() {
        // The adapter wraps the activity's contacts list, so loadContacts updates rows by changing
        // that list in place.
        contactsAdapter = new ContactsAdapter(contacts);
        if (type == 2) {
            passenger1View.setText("新增旅客信息");
            passenger2View.setText("旅客姓名需要与入住酒店所持证件姓名一样");
            contactsList.setVisibility(View.GONE);
            passengerList.setAdapter(contactsAdapter);
        } else if (type == 1) {
            passenger1View.setText("新增联系人");
            passenger2View.setVisibility(View.GONE);
            passengerList.setVisibility(View.GONE);
            contactsList.setAdapter(contactsAdapter);
        }
    }

    /**
     * 加载联系人列表
     *
     */
    private void loadContacts() {
        Request_Params params = new Request_Params(true);
        // A single request with page size 9999 fetches the whole list as one page.
        params.put("page_no", "1");
        params.put("page_size", "9999");
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        String url = AppConfig.contactsListUrl;
        ApiClient.post(this, url, params, new JsonResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);

                // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
                // RestResult<List<ContactsVo>> rather than raw maps.
                Type type = new TypeToken<RestResult<List<ContactsVo>>>() {}.getType();
                RestResult<List<ContactsVo>> result = JsonHelper.fromJsonType(response, type);
                if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else {
                    // Clearing before adding prevents duplicates across resumes; when the result
                    // is empty, the cleared list is still pushed to the adapter so that old rows
                    // disappear.
                    contacts.clear();
                    List<ContactsVo> list = result.getData();
                    if (list == null || list.size() <= 0) {
                        ToastUtils.showToast(context, "暂无联系人");
                        contactsAdapter.notifyDataSetChanged();
                    } else {
                        contacts.addAll(list);
                        contactsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 按钮点击事件监听器
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_right1:
                    // The selection leaves as a Serializable list; an empty selection keeps the
                    // screen open and shows a toast worded for the current type.
                    if (selectedContacts != null && selectedContacts.size() != 0) {
                        intent.putExtra("contacts", (Serializable) selectedContacts);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        if (type == 1) {
                            ToastUtils.showToast(context, "请选择联系人");
                        } else if (type == 2) {
                            ToastUtils.showToast(context, "请选择出行人");
                        }
                    }
                    break;
                case R.id.rl_add:
                    // 跳转到通用信息编辑界面
                    intent.setClass(context, CommonInfoCompileActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                    break;
                case R.id.btn_compile:
                    // 跳转到通用信息编辑界面
                    intent.setClass(context, CommonInfoCompileActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                default:
                    break;
            }
        }
    }

    /**
     * 联系人适配器
     */
    class ContactsAdapter extends BaseAdapter {
        private List<ContactsVo> contacts;
        private LayoutInflater inflater;

        public ContactsAdapter(List<ContactsVo> contacts) {
            this.contacts = contacts;
            inflater = LayoutInflater.from(context);
        }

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

        @SuppressLint({"ClickableViewAccessibility", "InflateParams", "ViewHolder"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new row is inflated on every call, so the listeners and
            // checked state below are rebuilt on each draw.
            ContactViewHolder holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.item_select_contacts_view, null);
            holder.checkBox = (MyCheckBox) convertView.findViewById(R.id.cb_confirm);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cardNoView = (TextView) convertView.findViewById(R.id.tv_card_no);
            holder.compileButton = (Button) convertView.findViewById(R.id.btn_compile);
            checkBoxes.put(position, holder.checkBox);

            final ContactsVo contact = contacts.get(position);
            // Type 1 rows hide the ID card line; type 2 rows show it.
            if (type == 1) {
                holder.cardNoView.setVisibility(View.GONE);
            } else {
                holder.cardNoView.setText("身份证 " + contact.getId_card_no());
                holder.cardNoView.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(contact.getName());

            holder.compileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到通用信息编辑界面
                    Intent intent = new Intent(context, CommonInfoCompileActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("flag", 2);
                    intent.putExtra("contacts", contact);
                    startActivity(intent);
                }
            });

            // Example: preselected ids {5, 9} and this row's id is 5. The match goes to
            // selectedList and the contact to selectedContacts, then 5 is removed, leaving {9}.
            // Later redraws of this row find it through selectedContacts instead.
            if (preselected != null && preselected.size() > 0) {
                List<ContactsVo> selectedList = new ArrayList<ContactsVo>();
                // Matches are collected first and removed after the loop, so preselected is not
                // changed while it is being indexed.
                for (int i = 0; (preselected != null && i < preselected.size()); i ++) {
                    // Ids are boxed Longs, so longValue compares the values rather than the object
                    // references.
                    if (preselected.get(i).getId().longValue() == contact.getId().longValue()) {
                        selectedList.add(preselected.get(i));
                        if (!selectedContacts.contains(contact)) {
                            selectedContacts.add(contact);
                        }
                    }
                }
                // 从预选列表中将已选取的移除
                if (selectedList.size() > 0) {
                    preselected.removeAll(selectedList);
                }
            }
            // Restores the tick for any row already selected, whether it came from preselection or
            // from an earlier click, since each draw starts with a new checkbox.
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (selectedContacts.get(i).getId().longValue() == contact.getId().longValue()) {
                    Logger.logError("checkbox: " + holder.checkBox);
                    checkBoxes.get(position).setChecked(true);
                    break;
                }
            }

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyCheckBox checkBox = (MyCheckBox) v;
                    // The value read here is the state the click has just produced, not the state
                    // before it.
                    boolean isCheck = checkBox.isChecked();

                    // 当选取单一联系人时
                    if (type == 1) {
                        if (isCheck) {
                            // Single mode replaces the whole selection with this contact and
                            // unticks every other tracked checkbox.
                            selectedContacts.clear();
                            selectedContacts.add(contact);
                            // 当选择一个时，清空其他选中项
                            for (int i = 0; i < checkBoxes.size(); i++) {
                                if (checkBox != checkBoxes.get(i)) {
                                    checkBoxes.get(i).setChecked(false);
                                }
                            }
                        } else {
                            selectedContacts.remove(contact);
                        }
                    } else {
                        if (isCheck) {
                            // 当选择的大于订单的人数时
                            if (maxCount <= selectedContacts.size()) {
                                ToastUtils.showToast(context, "该订单只能选择" + maxCount + "位游客");
                                checkBox.setChecked(false);
                                return;
                            }
                            // The id scan keeps one entry per contact even when the list was
                            // reloaded and holds new objects with the same id.
                            ContactsVo myContact = null;
                            for (int i = 0; i < selectedContacts.size(); i++) {
                                if (selectedContacts.get(i).getId().longValue() == contact.getId().longValue()) {
                                    myContact = selectedContacts.get(i);
                                    break;
                                }
                            }
                            if (myContact == null) {
                                selectedContacts.add(contact);
                            }
                        } else {
                            selectedContacts.remove(contact);
                        }
                    }
                    // Re-applies the state decided above to the clicked box after the selection is
                    // updated.
                    checkBox.setChecked(isCheck);
                }
            });
            return convertView;
        }

        /**
         * 优化
         */
        class ContactViewHolder {
            MyCheckBox checkBox;
            TextView nameView, cardNoView;
            Button compileButton;
        }
    }
}
