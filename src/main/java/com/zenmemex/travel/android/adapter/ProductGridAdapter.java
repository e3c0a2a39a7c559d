package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

/**
 * VIP 门票列表/网格: banner, name and price label of each product. Type "1" is the free ticket
 * (免费, with the ticket's market value), type "2" the half-price ticket (半价, with its sale
 * price).
 */
public class ProductGridAdapter extends RowAdapter<ProductsResult> {

    private static final String FREE_TICKET = "1";

    private DisplayImageOptions options;
    private String type;

    /**
     * @param type "1" free tickets, "2" half-price tickets
     */
    public ProductGridAdapter(Activity activity, List<ProductsResult> products, DisplayImageOptions options, String type) {
        super(activity, products, R.layout.item_product_grid);
        this.options = options;
        this.type = type;
    }

    /**
     * The sale occasions of the listed products: "1" is the free ticket, any other (e.g.
     * "21,22") the half-price ticket; null keeps the current type.
     */
    public void setOccasionIds(String occasionIds) {
        if (occasionIds != null) {
            type = FREE_TICKET.equals(occasionIds) ? FREE_TICKET : "2";
        }
    }

    @Override
    protected void onRowCreated(View row) {
        ViewHolder holder = new ViewHolder();
        holder.bannerView = (ImageView) row.findViewById(R.id.iv_product_banner);
        holder.nameView = (TextView) row.findViewById(R.id.tv_product_name);
        holder.priceView = (TextView) row.findViewById(R.id.tv_product_price);
        row.setTag(holder);
    }

    @Override
    protected void bind(View row, ProductsResult product, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();
        ImageLoader.getInstance().displayImage(product.getBanner_rsurl(), holder.bannerView, options);
        holder.nameView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        if (FREE_TICKET.equals(type)) {
        holder.priceView.setText(product.getMarket_price() == null
                    ? "免费" : "免费  价值" + product.getMarket_price().toPlainString() + "元");
        } else {
        holder.priceView.setText(product.getSale_price() == null
                    ? "半价" : "半价  ¥" + product.getSale_price().toPlainString());
        }
    }

    static class ViewHolder {
        ImageView bannerView;
        TextView nameView;
        TextView priceView;
    }
}
