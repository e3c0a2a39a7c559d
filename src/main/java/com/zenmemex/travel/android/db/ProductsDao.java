/*
 * Pages through and replaces cached ProductsResult rows on top of BaseDao's offset and column
 * queries.
 */
package com.zenmemex.travel.android.db;

import android.content.Context;

import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsDao extends BaseDao<ProductsResult, Long> {
    private Map<String, Object> params = new HashMap<String, Object>();

    public ProductsDao(Context context) {
        super(context, ProductsResult.class);
    }

    public List<ProductsResult> findPage(long current_no, long page_size) {
        // Pages count from 1, so page 3 with a size of 20 starts at offset 40; page 0 would give a
        // negative offset.
        long offset = (current_no - 1) * page_size;
        List<ProductsResult> results = this.findFromOffsetByLimit(offset, page_size);

        return results;
    }

    public List<ProductsResult> findPageByFilter(Map<String, Object> params, long current_no, long page_size) {
        // A null or empty filter map means no filter, so the call falls back to findPage().
        if (params == null || params.size() == 0) {
            return findPage(current_no, page_size);
        } else {
            long offset = (current_no - 1) * page_size;
            List<ProductsResult> results = findFromOffsetWithLimitByColumns(params, offset, page_size);

            return results;
        }
    }

    public void saveReplacing(List<ProductsResult> products) {
        for (int i = 0; i < products.size(); i++) {
            ProductsResult product = products.get(i);
            if (product == null) continue;

            // This map only ever holds the id key, so each put overwrites the previous product's
            // id.
            params.put("id", product.getId());
            List<ProductsResult> results = this.findByColumns(params);
            if (results != null && results.size() > 0) {
                // Only the first stored row with this id is removed before the new copy is saved.
                this.delete(results.get(0));
            }

            this.save(product);
        }
    }
}
