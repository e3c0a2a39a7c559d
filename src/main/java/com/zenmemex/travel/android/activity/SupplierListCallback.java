/*
 * Handles the server's reply for one page of preferential suppliers. Each returned supplier is
 * written to the local database, and then the shown list either grows by that page or has its
 * matching entries replaced. The noLocalData flag picks between those two paths and also decides
 * whether errors are toasted, so a refresh of data already on screen stays silent. onFinish ends
 * the pull-up indicator whichever branch ran.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.JsonResponseHandler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;

import java.util.List;

/**
 * 优惠景区一页商家(circle.supplier.list, 一页 Page)的结果, 存入本地库(同一商家更新旧的)。
 * 本地没有这一页时(noLocalData)商家接到列表后面并翻页; 本地已显示这一页时, 列表里同一商家
 * 换成服务器的数据。结束时收起上拉提示。
 */
class SupplierListCallback extends JsonResponseHandler {

    private final PreferentialActivity activity;
    private final boolean noLocalData;

    SupplierListCallback(PreferentialActivity activity, Activity context, boolean noLocalData) {
        // The handler's flag is true only for the first page when nothing is shown locally: pageNo
        // 1 with noLocalData true gives true, while pageNo 3 gives false.
        super(context, noLocalData && activity.pageNo == 1);
        this.activity = activity;
        this.noLocalData = noLocalData;
    }

    @Override
    public void onSuccess(String content) {
        RestResult<Page<ZjkSupplierVo>> result = JsonHelper.fromJsonType(content,
                new TypeToken<RestResult<Page<ZjkSupplierVo>>>() {
                }.getType());
        if (result == null || result.isFailed() || result.getData() == null) {
            if (noLocalData) {
                ToastUtils.showToast(activity, result == null || result.getRet_msg() == null
                        ? "优惠景区加载失败" : result.getRet_msg());
            }
            return;
        }
        List<ZjkSupplierVo> suppliers = result.getData().getResult();
        if (suppliers == null || suppliers.isEmpty()) {
            // An empty reply on page 2 or later means the end was reached; an empty first page
            // shows no toast.
            if (noLocalData && activity.pageNo > 1) {
                ToastUtils.showToast(activity, "没有更多了");
            }
            return;
        }
        saveSuppliers(suppliers);
        if (noLocalData) {
            activity.supplierList.addAll(suppliers);
            // pageNo advances only after a non-empty page was appended, so a failed or empty reply
            // makes the next pull ask for the same page again.
            activity.pageNo++;
        } else {
            // Entries are matched by supplier_id with ==, and every match is replaced; a supplier
            // not already in the list is stored but not added to it.
            for (ZjkSupplierVo fresh : suppliers) {
                for (int i = 0; i < activity.supplierList.size(); i++) {
                    if (activity.supplierList.get(i).getSupplier_id() == fresh.getSupplier_id()) {
                        activity.supplierList.set(i, fresh);
                    }
                }
            }
        }
        activity.supplierAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Throwable error, String content) {
        if (noLocalData) {
            ToastUtils.showToast(activity, "网络不给力，请稍后再试");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        activity.listView.onRefreshComplete();
    }

    /**
     * 商家存入本地库: 已有的商家(同一 id)更新, 新的加一行
     */
    private void saveSuppliers(List<ZjkSupplierVo> suppliers) {
        BaseDao<ZjkSupplierVo, Long> dao = new BaseDao<ZjkSupplierVo, Long>(activity, ZjkSupplierVo.class);
        for (ZjkSupplierVo supplier : suppliers) {
            // An update touching 0 rows means no stored supplier has this id, so the supplier is
            // saved as a new row.
            if (dao.update(supplier) == 0) {
                dao.save(supplier);
            }
        }
    }
}
