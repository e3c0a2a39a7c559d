/*
 * Shows the coin-to-cash explanation screen, titled accordingly. Its question button opens
 * CommonQuestionActivity so the user can read more common questions.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmemex.travel.android.R;

public class CoinQuestionActivity extends DetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_question);
        setTitle("优币抵现");

        findViewById(R.id.btn_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, CommonQuestionActivity.class));
            }
        });
    }
}
