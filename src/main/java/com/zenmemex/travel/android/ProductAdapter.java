package com.zenmemex.travel.android;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

/**
 * 旧首页(MainActivity)的产品列表: 图片、名称、标签、价格和收藏数。
 * 点收藏由 MainActivity$ProductAdapter$1 收藏或取消收藏。
 */
class ProductAdapter extends BaseAdapter {

    final MainActivity activity;
    private final List<ProductsResult> products;

    ProductAdapter(MainActivity activity, List<ProductsResult> products) {
        this.activity = activity;
        this.products = products;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_old_main_product, parent, false);
        }
        ProductsResult product = products.get(position);
        ImageView logoView = (ImageView) convertView.findViewById(R.id.old_product_logo);
        TextView nameView = (TextView) convertView.findViewById(R.id.old_product_name);
        TextView tagsView = (TextView) convertView.findViewById(R.id.old_product_tags);
        TextView priceView = (TextView) convertView.findViewById(R.id.old_product_price);
        TextView marketPriceView = (TextView) convertView.findViewById(R.id.old_product_market_price);
        LinearLayout favoriteLayout = (LinearLayout) convertView.findViewById(R.id.old_favorite_layout);
        ImageView favoriteIcon = (ImageView) convertView.findViewById(R.id.old_favorite_icon);
        TextView favoriteCount = (TextView) convertView.findViewById(R.id.old_favorite_count);
        TextView favoriteState = (TextView) convertView.findViewById(R.id.old_favorite_state);

        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(product.getBanner_rsurl()), logoView);
        nameView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        tagsView.setText(product.getTags() == null ? "" : product.getTags().replace(",", "  "));
        priceView.setText(product.getSale_price() == null ? "" : "¥" + product.getSale_price().toPlainString());
        if (product.getMarket_price() != null) {
            marketPriceView.setText("¥" + product.getMarket_price().toPlainString());
            marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            marketPriceView.setText("");
        }

        boolean favored = isFavored(product);
        favoriteState.setText(favored ? "1" : "0");
        favoriteIcon.setImageResource(favored ? R.color.old_favored : R.color.old_not_favored);
        favoriteCount.setText(String.valueOf(product.getFavorites()));
        favoriteLayout.setEnabled(true);
        favoriteLayout.setOnClickListener(new MainActivity$ProductAdapter$1(this, favoriteState,
                favoriteLayout, position, product, favoriteIcon, favoriteCount));
        return convertView;
    }

    /**
     * 会员的收藏(MainActivity.favorites)里有这个产品
     */
    private boolean isFavored(ProductsResult product) {
        Long productId = product.getProduct_id();
        if (productId == null) {
            return false;
        }
        for (FavoritesVo favorite : activity.favorites) {
            if (favorite.getObject_id() != null && favorite.getObject_id().longValue() == productId.longValue()) {
                return true;
            }
        }
        return false;
    }
}
