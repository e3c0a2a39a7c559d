package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.List;

/**
 * 产品规格列表: name and price of each sku, a "详情" link and a "预订" button (only a salable sku
 * can be booked).
 */
public class ProductSkuAdapter extends BaseAdapter {

    public interface ProductSkuListener {
        /** The "预订" button of a salable sku. */
        void onBook(ProductSku sku);

        /** The "详情" link of a sku. */
        void onShowDetail(ProductSku sku);
    }

    private List<ProductSku> skus;
    private Activity activity;
    private ProductSkuListener listener;

    public ProductSkuAdapter(List<ProductSku> skus, Activity activity, ProductSkuListener listener) {
        this.skus = skus;
        this.activity = activity;
        this.listener = listener;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_product_sku, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_sku_name);
            holder.detailView = (TextView) convertView.findViewById(R.id.tv_sku_detail);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_sku_price);
            holder.bookButton = (Button) convertView.findViewById(R.id.btn_sku_book);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProductSku sku = skus.get(position);
        holder.nameView.setText(sku.getSku_name() == null ? "" : sku.getSku_name());
        holder.priceView.setText(sku.getSale_price() == null ? "" : "¥" + sku.getSale_price().toPlainString());
        holder.bookButton.setEnabled(sku.isSalable());
        holder.bookButton.setText(sku.isSalable() ? activity.getString(R.string.popups_book) : "已售罄");
        holder.bookButton.setBackgroundColor(activity.getResources().getColor(
                sku.isSalable() ? R.color.green : R.color.popups_text_gray));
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
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView detailView;
        TextView priceView;
        Button bookButton;
    }
}
