/*
 * Binds ProductsResult items to item_nearby_product rows and can show or hide a surrounding block
 * along with the list. The constructor and every notifyDataSetChanged call updateContainer, which
 * shows the block only while getCount is above zero. onRowCreated stores the row's views in a
 * ViewHolder on its tag, and bind reads it back and fills banner, name, merchant line and price.
 * Images load through the ImageLoader and DisplayImageOptions passed in.
 */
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
 * 附近产品列表: banner, name, merchant and price of each product. The optional container (the
 * "附近产品" block of a detail page) is shown only while the list has products.
 */
public class NearbyProductAdapter extends RowAdapter<ProductsResult> {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * May be null; in that case updateContainer does nothing.
     */
    private View container;

    /**
     * @param container the block holding the list, hidden while the list is empty; may be null
     */
    public NearbyProductAdapter(Activity activity, List<ProductsResult> products, ImageLoader imageLoader,
                                DisplayImageOptions options, View container) {
        super(activity, products, R.layout.item_nearby_product);
        this.imageLoader = imageLoader;
        this.options = options;
        this.container = container;
        // Runs once at construction, so the block starts hidden when the first list is already
        // empty.
        updateContainer();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateContainer();
    }

    private void updateContainer() {
        if (container != null) {
            container.setVisibility(getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onRowCreated(View row) {
        ViewHolder holder = new ViewHolder();
        holder.bannerView = (ImageView) row.findViewById(R.id.iv_product_banner);
        holder.nameView = (TextView) row.findViewById(R.id.tv_product_name);
        holder.merchantView = (TextView) row.findViewById(R.id.tv_product_merchant);
        holder.priceView = (TextView) row.findViewById(R.id.tv_product_price);
        row.setTag(holder);
    }

    @Override
    protected void bind(View row, ProductsResult product, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();
        imageLoader.displayImage(product.getBanner_rsurl(), holder.bannerView, options);
        holder.nameView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        String merchant = product.getMerchant_name() == null ? "" : product.getMerchant_name();
        if (product.getMerchant_city() != null) {
            // The city goes first: city C with merchant M gives "C M", and city C with no merchant
            // gives just "C" with no stray space.
            merchant = merchant.length() == 0 ? product.getMerchant_city() : product.getMerchant_city() + " " + merchant;
        }
        holder.merchantView.setText(merchant);
        // toPlainString avoids exponent notation, so a sale price held as 1E+2 shows as "¥100起"
        // and not "¥1E+2起".
        holder.priceView.setText(product.getSale_price() == null ? "" : "¥" + product.getSale_price().toPlainString() + "起");
    }

    static class ViewHolder {
        ImageView bannerView;
        TextView nameView;
        TextView merchantView;
        TextView priceView;
    }
}
