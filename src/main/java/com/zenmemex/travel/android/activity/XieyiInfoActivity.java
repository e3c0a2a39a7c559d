/*
 * Shows an HTML document from the content extra inside a WebView, titled from the title extra, and
 * optionally an agreement checkbox. When only_content is false, the checkbox starts from
 * check_state (default true). Any change returns the new state to the caller as RESULT_OK and
 * closes the screen.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.utils.CommonUtils;

public class XieyiInfoActivity extends DetailActivity {
    private MyCheckBox agreeCheckBox;
    private String content;
    private boolean onlyContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi_info);
        content = getIntent().getStringExtra("content");
        // Rewrites an inline white background in the HTML to the grey #efeff4; only that exact
        // text is changed, so other ways of writing white stay as they are.
        content = content.replace("background:white", "background-color:#efeff4");
        onlyContent = getIntent().getBooleanExtra("only_content", false);
        initView();
    }

    private void initView() {
        setTitle(getIntent().getStringExtra("title"));

        FrameLayout fl_content = (FrameLayout) findViewById(R.id.fl_xieyi_info);
        WebView web = new WebView(this);
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.setHorizontalScrollBarEnabled(false);//水平不显示
        web.setVerticalScrollBarEnabled(false); //垂直不显示
        // The content is wrapped by buildHtmlPage and loaded with no base URL as UTF-8, matching
        // the default encoding set above.
        web.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(new String[]{content}), "text/html", "UTF-8", null);
        fl_content.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // only_content hides the agreement section and leaves agreeCheckBox unassigned; nothing
        // else in this class reads it in that case.
        if (onlyContent) {
            findViewById(R.id.except_info).setVisibility(View.GONE);
        } else {
            agreeCheckBox = (MyCheckBox) findViewById(R.id.cb_xieyi);
            // The box starts checked unless the caller passes check_state as false.
            agreeCheckBox.setChecked(getIntent().getBooleanExtra("check_state", true));
            agreeCheckBox.setOnCheckedChangeListener(agreeCheckBox.new CheckedChangeHandler() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Intent in = new Intent();
                    in.putExtra("check_state", isChecked);
                    setResult(RESULT_OK, in);
                    finish();
                }
            });
        }
    }
}
