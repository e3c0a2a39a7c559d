package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ZjkSupplierVo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 优惠景区(商家)列表, 用于优惠景区(PreferentialActivity)和景区搜索结果(SearchScenicActivity):
 * 商家 logo、名称、关键词、优惠价和有效期。
 */
class SupplierListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<ZjkSupplierVo> suppliers;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    SupplierListAdapter(Activity activity, List<ZjkSupplierVo> suppliers) {
        this.activity = activity;
        this.suppliers = suppliers;
    }

    @Override
    public int getCount() {
        return suppliers.size();
    }

    @Override
    public Object getItem(int position) {
        return suppliers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_old_supplier, parent, false);
        }
        ZjkSupplierVo supplier = suppliers.get(position);
        ImageView logoView = (ImageView) convertView.findViewById(R.id.old_supplier_logo);
        TextView nameView = (TextView) convertView.findViewById(R.id.old_supplier_name);
        TextView keywordView = (TextView) convertView.findViewById(R.id.old_supplier_keyword);
        TextView priceView = (TextView) convertView.findViewById(R.id.old_supplier_price);
        TextView validityView = (TextView) convertView.findViewById(R.id.old_supplier_validity);
        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(supplier.getLogo_rsurl()), logoView);
        nameView.setText(supplier.getSupplier_name() == null ? "" : supplier.getSupplier_name());
        keywordView.setText(supplier.getKeyword() == null ? "" : supplier.getKeyword().replace(",", "  "));
        priceView.setText("优惠价 ¥" + supplier.getScenic_average_price());
        if (supplier.getEnd_time() != null) {
            validityView.setText("有效期至 " + dateFormat.format(supplier.getEnd_time()));
        } else {
            validityView.setText("");
        }
        return convertView;
    }
}
