package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.List;

/**
 * 可预约的产品列表 (预约信息页): logo, product, sku and address of each target sku, with a radio
 * mark. Tapping a row selects that sku alone (ProductSku.select) and tells the listener.
 */
public class BookingProductAdapter extends BaseAdapter {

    /**
     * Told when a row is picked; a class, so a subclass can call super.onSkuSelected.
     */
    public static class SkuSelectListener {
        public void onSkuSelected(ProductSku sku) {
        }
    }

    private List<ProductSku> skus;
    private Context context;
    private SkuSelectListener skuSelectListener;

    public BookingProductAdapter(List<ProductSku> skus, Context context) {
        this.skus = skus;
        this.context = context;
    }

    public void setSkuSelectListener(SkuSelectListener skuSelectListener) {
        this.skuSelectListener = skuSelectListener;
    }

    @Override
    public int getCount() {
        return skus == null ? 0 : skus.size();
    }

    @Override
    public Object getItem(int position) {
        return skus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_booking_product, parent, false);
            holder = new ViewHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_sku_logo);
            holder.productNameView = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.skuNameView = (TextView) convertView.findViewById(R.id.tv_sku_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_sku_address);
            holder.selectedButton = (RadioButton) convertView.findViewById(R.id.rb_sku_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProductSku sku = skus.get(position);
        ImageLoader.getInstance().displayImage(sku.getLogo_rsurl(), holder.logoView);
        holder.productNameView.setText(sku.getProduct_name() == null ? "" : sku.getProduct_name());
        holder.skuNameView.setText(sku.getSku_name() == null ? "" : sku.getSku_name());
        holder.addressView.setText(sku.getAddress() == null ? "" : sku.getAddress());
        holder.selectedButton.setChecked(sku.isSelect());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ProductSku other : skus) {
                    other.setSelect(other == sku);
                }
                notifyDataSetChanged();
                if (skuSelectListener != null) {
                    skuSelectListener.onSkuSelected(sku);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView logoView;
        TextView productNameView;
        TextView skuNameView;
        TextView addressView;
        RadioButton selectedButton;
    }
}
