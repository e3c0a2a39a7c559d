/*
 * Shows two entries, travellers and contacts, and opens CommonInfoActivity for whichever one is
 * tapped, passing the list type in the "type" extra.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

/**
 * 常用信息选择
 */
public class CommonInfoSelectActivity extends DetailActivity {

    private TextView passengerView, contactsView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_select);
        setupViews();
    }

    private void setupViews() {

        setTitle("常用信息");
        //出游人
        passengerView = (TextView) findViewById(R.id.tv_passenger);
        //联系人
        contactsView = (TextView) findViewById(R.id.tv_contacts);

        passengerView.setOnClickListener(clickListener);
        contactsView.setOnClickListener(clickListener);
    }

    /**
     * Type 1 means contacts and 2 means travellers, the same codes CommonInfoCompileActivity
     * reads; only the two views set up in setupViews use this listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent();
            switch (view.getId()) {
                case R.id.tv_contacts:
                    i.setClass(context, CommonInfoActivity.class);
                    i.putExtra("type", 1);
                    break;
                case R.id.tv_passenger:
                    i.setClass(context, CommonInfoActivity.class);
                    i.putExtra("type", 2);
                    break;
            }
            startActivity(i);
        }
    };

}
