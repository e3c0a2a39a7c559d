/*
 * Shows ProductsResult records as rows with a banner image, product name and sale price, reusing
 * inflated rows through a holder kept in the view tag. Banners are requested at a fixed 720 by 405
 * size and loaded with the inherited shared ImageLoader and options. This adapter does not
 * initialise that loader itself, so the loader must already be initialised before rows are bound.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

/**
 * 自驾产品列表适配器,适配{@link ProductsResult}
 */
public class DrivingProductAdapter extends ImageLoaderBaseAdapter {

    private Context context;
    private List<ProductsResult> products;

    public DrivingProductAdapter(Context context, List<ProductsResult> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final DrivingProductViewHolder holder;
        // A fresh row is inflated once and its children are cached in the holder; a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            holder = new DrivingProductViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zenmemex_driving_view, null);
            holder.banner = (ImageView) convertView.findViewById(R.id.iv_banner);
            holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.salePrice = (TextView) convertView.findViewById(R.id.tv_sale_price);
            convertView.setTag(holder);
        } else {
            holder = (DrivingProductViewHolder) convertView.getTag();
        }

        ProductsResult product = products.get(position);
        // 720 by 405 is a 16:9 size, which fits a full-width banner.
        String url = CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(), 720, 405);
        imageLoader.displayImage(url, holder.banner, options);
        // A null name is shown as empty, so the recycled row's old name is always overwritten.
        holder.productName.setText(product.getProduct_name() != null ? product.getProduct_name() : "");
        // A price is shown through string concatenation. A null price shows the product_no_price
        // string instead of the text "null".
        if (product.getSale_price() != null) {
            holder.salePrice.setText(product.getSale_price() + "");
        } else {
            holder.salePrice.setText(context.getResources().getString(R.string.product_no_price));
        }
        return convertView;
    }

    /**
     * Cached child views of one product row.
     */
    class DrivingProductViewHolder {
        ImageView banner;
        TextView productName;
        TextView salePrice;
    }
}
