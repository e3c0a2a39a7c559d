/*
 * Binds products into grid cells that show a rounded banner, the product name and a market-price
 * label. The caller supplies the image options. The constructor computes one target size from the
 * screen width, and every bind passes that size to CommonUtils.buildScaledImageUrl before the
 * shared ImageLoader fetches the banner.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

public class ProductGridAdapter2 extends BaseAdapter {
    private Context context;
    private List<ProductsResult> products;
    private DisplayImageOptions displayOptions;
    /**
     * Computed once from the screen width minus 16dp with a 16:8 ratio. It is used only to build
     * the banner URL and never resizes the view itself.
     */
    private int itemWidth;
    private int itemHeight;

    public ProductGridAdapter2(Context context, List<ProductsResult> products, DisplayImageOptions displayOptions) {
        this.context = context;
        this.products = products;
        this.displayOptions = displayOptions;
        int[] imageSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth - CommonUtils.dpToPx(context, 16), 16, 8);
        itemWidth = imageSize[0];
        itemHeight = imageSize[1];
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ProductGridViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ProductGridViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_main_product, parent, false);
            viewHolder.bannerView = (RoundedImageView) view.findViewById(R.id.iv_banner);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_product_name);
            viewHolder.priceView = (TextView) view.findViewById(R.id.tv_market_price);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ProductGridViewHolder) view.getTag();
        }

        ProductsResult product = products.get(position);
        // The banner URL is built only by buildScaledImageUrl with the precomputed size, and the
        // result goes straight to the loader with the caller's options.
        ImageLoader.getInstance().displayImage(CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(), itemWidth, itemHeight), viewHolder.bannerView, displayOptions);
        // A null name becomes empty text so a recycled cell does not keep the previous product's
        // name.
        viewHolder.nameView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        // The price's toString output sits between a fixed prefix and suffix. A null price clears
        // the text so a recycled cell does not show the last product's price.
        if(product.getMarket_price() != null) {
            viewHolder.priceView.setText("价值" + product.getMarket_price().toString() + "元");
        } else {
            viewHolder.priceView.setText("");
        }
        return view;
    }

    class ProductGridViewHolder {
        RoundedImageView bannerView;
        TextView nameView;
        TextView priceView;
    }
}
