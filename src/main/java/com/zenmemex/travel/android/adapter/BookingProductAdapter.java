/*
 * Lists skus in item_booking_product rows and keeps a single choice among them on each
 * ProductSku's own select flag. onRowCreated stores the row's views in a ViewHolder on the row's
 * tag, and bind reads it back, fills it from one sku and sets a click handler. A tap sets the
 * tapped sku's flag, clears every other sku's flag, redraws the list and then calls the
 * SkuSelectListener if one was set. Because the choice lives on the skus and not on the rows, it
 * survives row recycling.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.View;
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
public class BookingProductAdapter extends RowAdapter<ProductSku> {

    /**
     * Told when a row is picked; a class, so a subclass can call super.onSkuSelected.
     */
    public static class SkuSelectListener {
        /**
         * Does nothing by default; it runs after the flags are updated and notifyDataSetChanged
         * has been called.
         */
        public void onSkuSelected(ProductSku sku) {
        }
    }

    /**
     * Null until setSkuSelectListener is called; a tap then only changes the selection.
     */
    private SkuSelectListener skuSelectListener;

    public BookingProductAdapter(List<ProductSku> skus, Context context) {
        super(context, skus, R.layout.item_booking_product);
    }

    public void setSkuSelectListener(SkuSelectListener skuSelectListener) {
        this.skuSelectListener = skuSelectListener;
    }

    @Override
    protected void onRowCreated(View row) {
        ViewHolder holder = new ViewHolder();
        holder.logoView = (ImageView) row.findViewById(R.id.iv_sku_logo);
        holder.productNameView = (TextView) row.findViewById(R.id.tv_product_name);
        holder.skuNameView = (TextView) row.findViewById(R.id.tv_sku_name);
        holder.addressView = (TextView) row.findViewById(R.id.tv_sku_address);
        holder.selectedButton = (RadioButton) row.findViewById(R.id.rb_sku_selected);
        row.setTag(holder);
    }

    @Override
    protected void bind(View row, final ProductSku sku, int position) {
        // Expects the holder that onRowCreated put on this row's tag.
        ViewHolder holder = (ViewHolder) row.getTag();
        ImageLoader.getInstance().displayImage(sku.getLogo_rsurl(), holder.logoView);
        holder.productNameView.setText(sku.getProduct_name() == null ? "" : sku.getProduct_name());
        holder.skuNameView.setText(sku.getSku_name() == null ? "" : sku.getSku_name());
        holder.addressView.setText(sku.getAddress() == null ? "" : sku.getAddress());
        // Set on every bind from the sku's flag, so a recycled row never keeps the check of the
        // sku it showed before.
        holder.selectedButton.setChecked(sku.isSelect());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared by identity, so only the tapped object ends up selected; with three
                // skus and a tap on the second, the flags become false, true, false.
                for (ProductSku other : items) {
                    other.setSelect(other == sku);
                }
                notifyDataSetChanged();
                if (skuSelectListener != null) {
                    skuSelectListener.onSkuSelected(sku);
                }
            }
        });
    }

    static class ViewHolder {
        ImageView logoView;
        TextView productNameView;
        TextView skuNameView;
        TextView addressView;
        RadioButton selectedButton;
    }
}
