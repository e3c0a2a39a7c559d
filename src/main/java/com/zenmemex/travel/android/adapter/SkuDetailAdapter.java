/*
 * Shows the parts of a product package, one row per item, where an item may be a SkuDetail or a
 * SkuVirtual. Rows are reused through ViewHolder tags, and each bind sets the name, a count line
 * and an info block. For a SkuDetail, the base_type value "ticket", "hotel" or anything else
 * chooses the unit in the count. It also chooses which labelled fields go into the info block.
 * SkuVirtual rows show their own name and count text and hide the info block.
 */
package com.zenmemex.travel.android.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.product.SkuDetail;
import com.zenmemex.travel.android.vo.product.SkuVirtual;

import java.util.List;

public class SkuDetailAdapter extends BaseAdapter {

    /**
     * Raw list; getView tells SkuDetail and SkuVirtual items apart with instanceof.
     */
    private List items;

    public SkuDetailAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v;
        if (convertView == null) {
            // Inflating with the parent and false takes layout params from the parent without
            // attaching the view, since the list attaches the returned view itself.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_package_detail_in_detail, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) v.findViewById(R.id.tv_product_name);
            viewHolder.countView = (TextView) v.findViewById(R.id.tv_count);
            viewHolder.infoView = (TextView) v.findViewById(R.id.tv_info);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }
        Object o = items.get(position);
        if (o instanceof SkuDetail) {
            SkuDetail skuDetail = (SkuDetail) o;
            viewHolder.nameView.setText(skuDetail.getGoods_name() == null ? "" : skuDetail.getGoods_name());

            // 如果份数没有数据,就隐藏份数控件
            if (skuDetail.getBs_product_count() == null) {
                // A null count hides the count view entirely rather than showing an empty unit.
                viewHolder.countView.setVisibility(View.GONE);
            } else {
                viewHolder.countView.setVisibility(View.VISIBLE);
                // Units by type: count 2 gives "2张" for ticket, "2份" for any other type, and for
                // hotel see below.
                if ("ticket".equals(skuDetail.getBase_type())) {
                    viewHolder.countView.setText(skuDetail.getBs_product_count() + "张");
                } else if ("hotel".equals(skuDetail.getBase_type())) {
                    // With count 2 and continuous_day_num 3 this reads "2间/3晚"; a null night
                    // number is appended as "null".
                    viewHolder.countView.setText(skuDetail.getBs_product_count() + "间/" + skuDetail.getContinuous_day_num() + "晚");
                } else {
                    viewHolder.countView.setText(skuDetail.getBs_product_count() + "份");
                }
            }

            // 简介数据根据不同类型的商品有所变化
            StringBuffer infoBuffer = new StringBuffer();
            // Each non-empty ticket field adds a labelled part: the address first, the others each
            // preceded by a newline.
            if ("ticket".equals(skuDetail.getBase_type())) {
                if(!TextUtils.isEmpty(skuDetail.getMerchant_address())){
                    infoBuffer.append("景点地址：");
                    infoBuffer.append(skuDetail.getMerchant_address());
                }
                if(!TextUtils.isEmpty(skuDetail.getTake_notice())){
                    infoBuffer.append("\n");
                    infoBuffer.append("取票须知：");
                    infoBuffer.append(skuDetail.getTake_notice());
                }
                if(!TextUtils.isEmpty(skuDetail.getTake_address())){
                    infoBuffer.append("\n");
                    infoBuffer.append("取票地址：");
                    infoBuffer.append(skuDetail.getTake_address());
                }
                if(!TextUtils.isEmpty(skuDetail.getDetail_desc())){
                    infoBuffer.append("\n");
                    infoBuffer.append("备注：");
                    infoBuffer.append(skuDetail.getDetail_desc());
                }
            } else if ("hotel".equals(skuDetail.getBase_type())) {
                if(!TextUtils.isEmpty(skuDetail.getMerchant_address())){
                    infoBuffer.append("酒店地址：");
                    infoBuffer.append(skuDetail.getMerchant_address());
                }
                // Bed, broadband and breakfast are gathered on one line separated by four spaces.
                // Bed "大床" and breakfast "含早" give "床型：大床    早餐：含早". The line is appended only if
                // at least one of them is set.
                StringBuffer hotelDetail = new StringBuffer();
                if(!TextUtils.isEmpty(skuDetail.getBed_type())){
                    hotelDetail.append("床型：");
                    hotelDetail.append(skuDetail.getBed_type());
                    hotelDetail.append("    ");
                }
                if(!TextUtils.isEmpty(skuDetail.getNet_type())){
                    hotelDetail.append("宽带：");
                    hotelDetail.append(skuDetail.getNet_type());
                    hotelDetail.append("    ");
                }
                if(!TextUtils.isEmpty(skuDetail.getWith_meal())){
                    hotelDetail.append("早餐：");
                    hotelDetail.append(skuDetail.getWith_meal());
                }
                if(!TextUtils.isEmpty(hotelDetail.toString())){
                    infoBuffer.append("\n");
                    infoBuffer.append(hotelDetail);
                }
                if(!TextUtils.isEmpty(skuDetail.getTake_notice())){
                    infoBuffer.append("\n");
                    infoBuffer.append("拿房须知：");
                    infoBuffer.append(skuDetail.getTake_notice());
                    // The trailing newline, together with the remark's leading one, leaves a blank
                    // line between the check-in notice and the remark.
                    infoBuffer.append("\n");
                }
                if(!TextUtils.isEmpty(skuDetail.getDetail_desc())){
                    infoBuffer.append("\n");
                    infoBuffer.append("备注：");
                    infoBuffer.append(skuDetail.getDetail_desc());
                }
            } else {
                // For other types the address ends with a newline and the remark has none, so the
                // two sit on separate lines.
                if(!TextUtils.isEmpty(skuDetail.getMerchant_address())){
                    infoBuffer.append("商家地址：");
                    infoBuffer.append(skuDetail.getMerchant_address());
                    infoBuffer.append("\n");
                }
                if(!TextUtils.isEmpty(skuDetail.getDetail_desc())){
                    infoBuffer.append("备注：");
                    infoBuffer.append(skuDetail.getDetail_desc());
                }
            }

            // An empty buffer hides the info view; both branches set visibility so a recycled
            // row's earlier state is overwritten.
            if (!TextUtils.isEmpty(infoBuffer.toString())) {
                viewHolder.infoView.setText(infoBuffer);
                viewHolder.infoView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.infoView.setVisibility(View.GONE);
            }
        } else if (o instanceof SkuVirtual) {
            SkuVirtual skuVirtual = (SkuVirtual) o;
            viewHolder.nameView.setText(skuVirtual.getItem_name() == null ? "" : skuVirtual.getItem_name());
            viewHolder.countView.setText(skuVirtual.getItem_count() == null ? "" : skuVirtual.getItem_count());
            // Shown even when the count text is empty, because a recycled SkuDetail row may have
            // hidden it.
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.infoView.setVisibility(View.GONE);
        }
        return v;
    }

    class ViewHolder {
        TextView nameView;
        TextView countView;
        TextView infoView;
    }
}
