/*
 * Limits a DatePicker to today and later, and returns the picked day as a zero-padded string when
 * confirm is pressed.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.zenmemex.travel.android.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期：只选一个日期(今天及以后)，确定后以 RESULT_OK 返回 extra "select_date"(yyyy-MM-dd)。
 */
public class OnlySelectDateActivity extends DetailActivity {
    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_select_date);
        setTitle("选择日期");
        datePicker = (DatePicker) findViewById(R.id.dp_date);
        // Moved to midnight of today in the default time zone, so earlier days are blocked while
        // today itself stays selectable.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        datePicker.setMinDate(today.getTimeInMillis());
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMonth() counts from 0, so March (2) becomes 03, and the ninth day becomes 09.
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                Intent data = new Intent();
                data.putExtra("select_date", date);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
