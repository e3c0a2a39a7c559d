/*
 * Lets the user add or edit one saved contact or traveller. setupView reads the type, flag and
 * source from the launching Intent, builds the title and, when editing, fills the fields. One
 * click listener sends both the top-right button and the bottom submit button to submitInfo.
 * submitInfo checks the fields and posts them to the add or update URL. On success it returns a
 * rebuilt ContactsVo, reopens CommonInfoActivity or returns an empty result, then finishes.
 * GenderCheckListener keeps the gender field in step with the radio group, and only submitInfo
 * reads it.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContactsVo;

import cz.msebera.android.httpclient.Header;

/**
 * 常用信息编辑
 */
public class CommonInfoCompileActivity extends DetailActivity {

    private Button submitButton;

    /**
     * Set to "CommonInfoActivity" when started from that list screen; any other value, or none,
     * means the caller gets a result back instead.
     */
    private String fromActivity;
    //1:联系人； 2:旅客
    private int type = 0;
    //1:新增； 2:编辑
    private int flag = 0;

    private RadioGroup genderGroup;  // 性别选择
    private EditText papersNoEdit;   // 输入证件号
    private EditText nameEdit;       // 输入旅客姓名
    private EditText phoneEdit;       // 输入手机号码

    /**
     * Stays -1 until a radio button is checked; while it is -1, submitInfo sends no gender and an
     * edited traveller gets a null gender label.
     */
    private int gender = -1; // 旅客性别 , 0:男; 1:女

    /**
     * Loaded only in edit mode (flag 2); its id picks the record to update and is reused in the
     * returned ContactsVo.
     */
    private ContactsVo contacts;

    private LinearLayout passengerLayout ;
    private LinearLayout contactsLayout ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_info_compile);
        setupView();
    }

    @SuppressLint("ResourceAsColor")
    private void setupView() {
        String title = "" ;

        Intent intent=getIntent();
        // A missing extra defaults to 0, which matches none of the title branches below and leaves
        // that part of the title empty.
        type = intent.getIntExtra("type",0);
        flag = intent.getIntExtra("flag",0);
        fromActivity = intent.getStringExtra("from");

        passengerLayout = (LinearLayout)findViewById(R.id.ll_passenger) ;
        contactsLayout = (LinearLayout)findViewById(R.id.ll_contacts) ;
        //设置标题
        if(flag == 1) {
            title += "新增";
        }else if(flag == 2) {
            title += "编辑";
            //编辑从intent中获取旅客信息
            contacts = (ContactsVo) getIntent().getSerializableExtra("contacts");
        }
        // The title is the mode prefix followed by the subject, so flag 2 with type 2 gives the
        // edit prefix plus the traveller-info text.
        if(type == 1) {
            title += "联系人信息";
        }else if(type == 2) {
           title += "旅客信息";
        }
        passengerLayout.setVisibility(View.VISIBLE);
        contactsLayout.setVisibility(View.GONE);
        genderGroup=(RadioGroup)findViewById(R.id.rg_gender);
        // The listener is registered before the edit-mode check() calls below, so pre-selecting a
        // button also sets gender; registering it later would leave gender at -1 for existing
        // records.
        genderGroup.setOnCheckedChangeListener(new GenderCheckListener());

        papersNoEdit = (EditText) findViewById(R.id.et_papers_no);
        phoneEdit = (EditText) findViewById(R.id.et_phone_no);
        nameEdit = (EditText) findViewById(R.id.et_name);
        // Edit mode needs the "contacts" extra; a gender label other than the two known values
        // leaves both buttons unchecked.
        if(flag == 2){
           //显示旅客性别，证件号，手机号，姓名
            if(contacts.getGender_label() != null && contacts.getGender_label().equals("男")) {
                genderGroup.check(R.id.rb_male);
            }else if(contacts.getGender_label() != null && contacts.getGender_label().equals("女")) {
                genderGroup.check(R.id.rb_female);
            }
            papersNoEdit.setText(contacts.getId_card_no());
            phoneEdit.setText(contacts.getMobile());
            nameEdit.setText(contacts.getName());
        }

        setTitle(title);
        // One instance serves both the top-right button and the submit button, which it tells
        // apart by view id.
        OnClickListener listener =new OnClickListener();
        // 右上角按钮 - 提交
        setRight1Button(listener);
        // Opened from the list screen, the bottom submit button is shown; otherwise the top-right
        // button is relabelled and coloured as a done action.
        if(fromActivity != null && fromActivity.equals("CommonInfoActivity")) {
            //显示提交按钮
            submitButton = (Button)findViewById(R.id.btn_submit);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(listener);
        }else {
            //右上角显示"完成"
            setRight1Button(true);
            setRight1Button("完成");
            //字体颜色改为绿色
            setRight1ButtonColor(R.color.green);
        }
    }

    class OnClickListener implements  android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // btn_right1 and btn_submit both submit; any other id is ignored.
            int id = v.getId();
            switch (id){
                case R.id.btn_right1:
                case R.id.btn_submit:
                    submitInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks run in order: name, mobile, then ID number for travellers; the first failure shows a
     * toast and returns before any request is sent.
     */
    private void submitInfo() {

        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));

        final String name;
        final String mobile;

        name = nameEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showToast(context, "请填写姓名");
            return;
        }
        params.put("name", name);

        mobile = phoneEdit.getText().toString();
        if (!PhoneUtils.isValidPhone(mobile)) {
            ToastUtils.showToast(context, "请填写正确手机号");
            return;
        }
        params.put("mobile", mobile);

        // Defaults to the add endpoint; edit mode swaps in the update endpoint and adds the record
        // id.
        String url = AppConfig.contactsAddUrl;

        //编辑状态
        if(flag == 2){
            params.put("id", Long.toString(contacts.getId()));
            url = AppConfig.contactsUpdateUrl;
        }

        //身份证
        if("2".equals(""+type)){
            // Reached only for travellers, since the string comparison above is the same test as
            // type == 2; contacts send just name and mobile.
            final String papersNo = papersNoEdit.getText().toString();
            if (StringUtils.isEmpty(papersNo)) {
                ToastUtils.showToast(context, "身份证号码不能为空");
                return;
            }
            if (!PhoneUtils.isValidIdCard(papersNo)) {
                ToastUtils.showToast(context, "请填写正确的证件号码");
                return;
            }
            params.put("id_card_no", papersNo);
            // Gender is sent only once a button has been chosen; the ID card type is always sent
            // as "1".
            if (gender != -1) {
                params.put("gender", "" + gender);
            }
            // 证件类型：身份证
            params.put("id_card_type", "1");
        }

        ApiClient.post(CommonInfoCompileActivity.this, url, params, new JsonResponseHandler(CommonInfoCompileActivity.this, true) {
            @Override
            public void onSuccess(int httpStatusCode, Header[] headers, String rs) {
                super.onSuccess(httpStatusCode, headers, rs);

                // The body is parsed as a generic RestResult; only its failure flag and message
                // are used.
                RestResult<Object> response = JsonHelper.fromJsonType(rs, new TypeToken<RestResult<Object>>() {
                }.getType());
                if (response.isFailed()) {
                    ToastUtils.showToast(context, response.getRet_msg());
                    return;
                }else {
                    Intent intent =new Intent();

                    // Edit mode returns a ContactsVo built from the submitted values under the
                    // original id, in the extra named "cantact".
                    if (flag == 2) {
                        ContactsVo cantact = null;
                        if (type == 1) {
                            // Contacts carry a null gender and card type and an empty ID number.
                            cantact = new ContactsVo(contacts.getId(), name, mobile, null, null,"");
                        } else if (type == 2) {
                            // gender 0 maps to the male label, 1 to female and -1 to null; the
                            // card type 1 matches what was sent.
                            cantact = new ContactsVo(contacts.getId(), name, mobile, gender == 0 ? "男" : (gender == 1 ? "女" : null), 1,papersNoEdit.getText().toString());
                        }
                        intent.putExtra("cantact", cantact);
                        CommonInfoCompileActivity.this.setResult(Activity.RESULT_OK, intent);
                    }else if (flag ==1) {
                        if (fromActivity != null && fromActivity.equals("CommonInfoActivity")) {
                            //从单个常用信息界面进入
                            Intent i = new Intent(context,CommonInfoActivity.class);
                            i.putExtra("type",type);
                            // Instead of returning a result, the list screen is started again with
                            // the same type.
                            startActivity(i);
                        } else {
                            //从其他界面进入，返回结果
                            CommonInfoCompileActivity.this.setResult(Activity.RESULT_OK, intent);
                        }
                    }
                    // Reached after every successful response in either mode; a failed response
                    // returns above and keeps the screen open for correction.
                    CommonInfoCompileActivity.this.finish();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The toast is shown before the superclass failure handling runs.
                ToastUtils.showToast(context, "网络异常，请检查网络连接");
                super.onFailure(error, content);
            }
        });
    }

    class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId) {
            switch (checkedId) {
                case R.id.rb_male:
                    // Only the two known buttons change gender; any other id keeps the previous
                    // value.
                    gender = 0;
                    break;

                case R.id.rb_female:
                    gender = 1;
                    break;
            }
        }
    }
}
