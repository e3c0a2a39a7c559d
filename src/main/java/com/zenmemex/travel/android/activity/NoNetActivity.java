/*
 * Keeps the user on this page, with a toast, while isConnected() reports no active connected
 * network. Once a connection exists, retry() relaunches the carried Intent and finishes.
 */
package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.ToastUtils;

/**
 * 无网络页面：详情页在没有网络又没有缓存时打开本页，并把自己的 Intent 放在 extra "intent" 中。
 * 点“重新加载”时若网络已连接，就用该 Intent 重新打开原页面并关闭本页。
 */
public class NoNetActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_net);
        setTitle("网络异常");
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    private void retry() {
        if (!isConnected()) {
            ToastUtils.showToast(context, "网络未连接，请检查网络设置");
            return;
        }
        // Without this extra, retry only closes this page, returning to whatever screen is below
        // it.
        Intent original = getIntent().getParcelableExtra("intent");
        if (original != null) {
            startActivity(original);
        }
        finish();
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
