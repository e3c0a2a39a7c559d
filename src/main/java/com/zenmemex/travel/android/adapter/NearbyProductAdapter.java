package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class NearbyProductAdapter extends BaseAdapter {

    private Activity activity;
    private List<ProductsResult> products;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private View container;

    /**
     * @param container the block holding the list, hidden while the list is empty; may be null
     */
    public NearbyProductAdapter(Activity activity, List<ProductsResult> products, ImageLoader imageLoader,
                                DisplayImageOptions options, View container) {
        this.activity = activity;
        this.products = products;
        this.imageLoader = imageLoader;
        this.options = options;
        this.container = container;
        updateContainer();
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_nearby_product, parent, false);
            holder = new ViewHolder();
            holder.bannerView = (ImageView) convertView.findViewById(R.id.iv_product_banner);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.merchantView = (TextView) convertView.findViewById(R.id.tv_product_merchant);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_product_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductsResult product = products.get(position);
        imageLoader.displayImage(product.getBanner_rsurl(), holder.bannerView, options);
        holder.nameView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        String merchant = product.getMerchant_name() == null ? "" : product.getMerchant_name();
        if (product.getMerchant_city() != null) {
            merchant = merchant.length() == 0 ? product.getMerchant_city() : product.getMerchant_city() + " " + merchant;
        }
        holder.merchantView.setText(merchant);
        holder.priceView.setText(product.getSale_price() == null ? "" : "¥" + product.getSale_price().toPlainString() + "起");
        return convertView;
    }

    static class ViewHolder {
        ImageView bannerView;
        TextView nameView;
        TextView merchantView;
        TextView priceView;
    }
}
