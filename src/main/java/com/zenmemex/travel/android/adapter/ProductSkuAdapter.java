/*
 * Shows one row per product sku through RowAdapter. onRowCreated stores a new row's views in a
 * ViewHolder kept as the row's tag, and bind refills that holder for whichever sku a recycled row
 * now shows. The name and price come from the sku, and the booking button is enabled, labelled and
 * coloured from isSalable. Taps on the button and on the detail link go to the ProductSkuListener.
 */
package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.List;

/**
 * 产品规格列表: name and price of each sku, a "详情" link and a "预订" button (only a salable sku
 * can be booked).
 */
public class ProductSkuAdapter extends RowAdapter<ProductSku> {

    public interface ProductSkuListener {
        /** The "预订" button of a salable sku. */
        void onBook(ProductSku sku);

        /** The "详情" link of a sku. */
        void onShowDetail(ProductSku sku);
    }

    /**
     * May be null; taps are then ignored, because each click handler checks it first.
     */
    private ProductSkuListener listener;

    /**
     * The list comes before the activity here, the reverse of RowAdapter's constructor order.
     */
    public ProductSkuAdapter(List<ProductSku> skus, Activity activity, ProductSkuListener listener) {
        super(activity, skus, R.layout.item_product_sku);
        this.listener = listener;
    }

    @Override
    protected void onRowCreated(View row) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) row.findViewById(R.id.tv_sku_name);
        holder.detailView = (TextView) row.findViewById(R.id.tv_sku_detail);
        holder.priceView = (TextView) row.findViewById(R.id.tv_sku_price);
        holder.bookButton = (Button) row.findViewById(R.id.btn_sku_book);
        row.setTag(holder);
    }

    @Override
    protected void bind(View row, final ProductSku sku, int position) {
        // The holder is always present, because RowAdapter.getView runs onRowCreated on every
        // newly inflated row before its first bind.
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.nameView.setText(sku.getSku_name() == null ? "" : sku.getSku_name());
        holder.priceView.setText(sku.getSale_price() == null ? "" : "¥" + sku.getSale_price().toPlainString());
        // A disabled button delivers no clicks, so onBook is reached only for salable skus even
        // though every row gets the click listener below.
        holder.bookButton.setEnabled(sku.isSalable());
        holder.bookButton.setText(sku.isSalable() ? context.getString(R.string.popups_book) : "已售罄");
        holder.bookButton.setBackgroundColor(context.getResources().getColor(
                sku.isSalable() ? R.color.green : R.color.popups_text_gray));
        // New listeners are set on every bind, so a recycled row reports the sku it shows now and
        // not the one it was first bound to.
        holder.bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBook(sku);
                }
            }
        });
        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowDetail(sku);
                }
            }
        });
    }

    static class ViewHolder {
        TextView nameView;
        TextView detailView;
        TextView priceView;
        Button bookButton;
    }
}
