/*
 * Opens PreferentialDetailActivity for a tapped supplier row and passes the supplier under the
 * extra "supplier". It takes any Activity, so more than one supplier list can share it.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zenmemex.travel.android.vo.ZjkSupplierVo;

/**
 * 优惠景区列表或景区搜索结果: 点商家打开优惠详情(PreferentialDetailActivity, extra "supplier")。
 */
class SupplierItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    SupplierItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the view's own adapter, so any header rows are accounted
        // for; an item that is not a ZjkSupplierVo opens nothing.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ZjkSupplierVo) {
            Intent intent = new Intent(activity, PreferentialDetailActivity.class);
            // The cast picks the putExtra overload for the supplier's serializable type.
            intent.putExtra("supplier", (ZjkSupplierVo) item);
            activity.startActivity(intent);
        }
    }
}
