/*
 * Binds products into list rows with a banner, name, sale price and a detail button. Each inflated
 * row gets its banner height fixed once from the screen width at a 720:405 ratio. Every bind loads
 * the banner through the ImageLoader and options the caller passed in, and the button opens the
 * product detail through CommonUtils.openProductDetail.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.math.BigDecimal;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ProductsResult> products;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ProductListAdapter(Context context, List<ProductsResult> products, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.products = products;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    @Override
    public int getCount() {
        return this.products.size();
    }

    @Override
    public Object getItem(int position) {
        return this.products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ProductViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ProductViewHolder();
            view = inflater.inflate(R.layout.item_free_secnic_new, null);
            viewHolder.bannerView = (ImageView) view.findViewById(R.id.iv_banner);
            // The height comes from the full screen width at 720:405 and is set only on inflation,
            // so recycled rows keep it. The cast requires the banner's parent in
            // item_free_secnic_new to be a RelativeLayout, or it throws ClassCastException.
            int[] imageSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth, 720, 405);
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) viewHolder.bannerView.getLayoutParams();
            llp.height = imageSize[1];
            viewHolder.bannerView.setLayoutParams(llp);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_product_name);
            viewHolder.priceView = (TextView) view.findViewById(R.id.tv_sale_price);
            viewHolder.detailButton = (Button) view.findViewById(R.id.btn_detail);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
            view = convertView;
        }

        final ProductsResult product = this.products.get(position);

        // buildScaledImageUrl gets the fixed 720 and 405 rather than the computed height. Its
        // result is then passed through withHttpPrefix before loading.
        String banner_rsurl = CommonUtils.buildScaledImageUrl(product.getBanner_rsurl(), 720, 405);
        String product_name = product.getProduct_name();
        BigDecimal sale_price = product.getSale_price();

        imageLoader.displayImage(CommonUtils.withHttpPrefix(banner_rsurl), viewHolder.bannerView, displayOptions);
        viewHolder.nameView.setText(product_name == null ? "" : product_name);
        // A null sale price is shown as "0" rather than cleared.
        viewHolder.priceView.setText(sale_price == null ? "0" : sale_price.toString());

        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a click always acts on the product at this position. product is final so the anonymous
        // class can capture it.
        viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long product_id = product.getId();
                // Without an id there is nothing to open, so the click does nothing.
                if(product_id == null) return;

                String base_type = product.getBase_type();
                // Only id and base_type are copied into a fresh ProductsResult for the detail
                // call, and its other fields stay unset.
                ProductsResult vo = new ProductsResult();
                vo.setId(product_id);
                vo.setBase_type(base_type);

                CommonUtils.openProductDetail(context, vo);
            }
        });
        return view;
    }

    class ProductViewHolder {
        ImageView bannerView;
        TextView nameView;
        TextView priceView;
        Button detailButton;
    }
}
