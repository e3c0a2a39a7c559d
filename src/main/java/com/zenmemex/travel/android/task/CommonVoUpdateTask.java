/*
 * Replaces the product data inside a cached JSON response row with a fresh ProductGetResult and
 * writes the row back through the CommonDao.
 */
package com.zenmemex.travel.android.task;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.db.CommonDao;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 商品详情缓存更新任务, 将商品详情的最新数据保存到数据库
 */
public class CommonVoUpdateTask implements Runnable {
    private ProductGetResult product;
    private CommonDao dao;
    private Map<String, Object> columns;

    public CommonVoUpdateTask(ProductGetResult product, CommonDao dao, Map<String, Object> columns) {
        this.product = product;
        this.dao = dao;
        this.columns = columns;
    }

    @Override
    public void run() {
        // Only the first matching row is updated; no match leaves the database unchanged.
        List<CommonVo> list = dao.findByColumns(columns);
        if (list == null || list.size() <= 0) return;

        CommonVo vo = list.get(0);

        // The anonymous TypeToken subclass keeps the generic type RestResult<ProductGetResult> so
        // Gson can parse the nested data.
        Type type = new TypeToken<RestResult<ProductGetResult>>() {
        }.getType();
        RestResult<ProductGetResult> result = JsonHelper.fromJsonType(vo.getData(), type);
        if (result == null) return;

        // The rest of the stored response is kept and only its data part is swapped before
        // re-serializing.
        result.setData(product);
        vo.setData(JsonHelper.toJson2(result));
        dao.update(vo);
    }
}
