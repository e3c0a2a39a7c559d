package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * 规则说明: shows the rules passed in the extras "title" (screen title), "head" (the heading)
 * and "content" (the rule text).
 */
public class GuiZeActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gui_ze);
        String title = getIntent().getStringExtra("title");
        String head = getIntent().getStringExtra("head");
        String content = getIntent().getStringExtra("content");
        setTitle(title == null ? "规则" : title);
        ((TextView) findViewById(R.id.tv_head)).setText(head == null ? "" : head);
        ((TextView) findViewById(R.id.tv_content)).setText(content == null ? "" : content);
    }
}
