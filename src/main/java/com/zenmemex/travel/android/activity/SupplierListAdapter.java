/*
 * Binds supplier rows of item_old_supplier for the scenic supplier lists. bind loads the logo
 * through the image loader and fills the name, keyword, price and end-date views. It writes empty
 * text where the supplier has no value.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 优惠景区(商家)列表, 用于优惠景区(PreferentialActivity)和景区搜索结果(SearchScenicActivity):
 * 商家 logo、名称、关键词、优惠价和有效期。
 */
class SupplierListAdapter extends RowAdapter<ZjkSupplierVo> {

    /**
     * One formatter per adapter, used from bind, which prints end dates in year-month-day form;
     * SimpleDateFormat holds mutable state and is not meant for concurrent use.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    SupplierListAdapter(Activity activity, List<ZjkSupplierVo> suppliers) {
        super(activity, suppliers, R.layout.item_old_supplier);
    }

    @Override
    protected void bind(View row, ZjkSupplierVo supplier, int position) {
        ImageView logoView = (ImageView) row.findViewById(R.id.old_supplier_logo);
        TextView nameView = (TextView) row.findViewById(R.id.old_supplier_name);
        TextView keywordView = (TextView) row.findViewById(R.id.old_supplier_keyword);
        TextView priceView = (TextView) row.findViewById(R.id.old_supplier_price);
        TextView validityView = (TextView) row.findViewById(R.id.old_supplier_validity);
        // The logo path goes through CommonUtils.withHttpPrefix first, and the loader fills the
        // view asynchronously.
        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(supplier.getLogo_rsurl()), logoView);
        nameView.setText(supplier.getSupplier_name() == null ? "" : supplier.getSupplier_name());
        // Commas in the keyword list become two spaces; for example, "a,b" shows as "a  b".
        keywordView.setText(supplier.getKeyword() == null ? "" : supplier.getKeyword().replace(",", "  "));
        // The average price is appended without formatting; for example, 88 shows as "优惠价 ¥88".
        priceView.setText("优惠价 ¥" + supplier.getScenic_average_price());
        if (supplier.getEnd_time() != null) {
            validityView.setText("有效期至 " + dateFormat.format(supplier.getEnd_time()));
        } else {
            // Empty text is set rather than leaving the view untouched, so a reused row does not
            // keep another supplier's date.
            validityView.setText("");
        }
    }
}
