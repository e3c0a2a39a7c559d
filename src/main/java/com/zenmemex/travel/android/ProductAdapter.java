/*
 * Fills each product row of the old home list with image, name, tags, prices and favourite state,
 * and gives the favourite area its own click listener for that row. Whether a row is favoured
 * comes from looking up the product id in MainActivity.favorites, which must be non-null when rows
 * are bound. The result is written into favoriteState as "1" or "0", and FavoriteClickListener
 * reads that text back when tapped. A tap either opens LoginActivity or posts an add or delete
 * request, with the area disabled until bind runs again.
 */
package com.zenmemex.travel.android;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.net.ApiClient;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.List;

/**
 * 旧首页(MainActivity)的产品列表: 图片、名称、标签、价格和收藏数。
 * 点收藏由 FavoriteClickListener 收藏或取消收藏。
 */
class ProductAdapter extends RowAdapter<ProductsResult> {

    /**
     * Owning screen: bind reads its favorites list, and the click listener uses its context and
     * startActivity.
     */
    final MainActivity activity;

    ProductAdapter(MainActivity activity, List<ProductsResult> products) {
        super(activity, products, R.layout.item_old_main_product);
        this.activity = activity;
    }

    /**
     * Every view is set on each call, with "" for null fields, so no text from a row's earlier
     * product is left behind if the row view is reused.
     */
    @Override
    protected void bind(View row, ProductsResult product, int position) {
        ImageView logoView = (ImageView) row.findViewById(R.id.old_product_logo);
        TextView nameView = (TextView) row.findViewById(R.id.old_product_name);
        TextView tagsView = (TextView) row.findViewById(R.id.old_product_tags);
        TextView priceView = (TextView) row.findViewById(R.id.old_product_price);
        TextView marketPriceView = (TextView) row.findViewById(R.id.old_product_market_price);
        LinearLayout favoriteLayout = (LinearLayout) row.findViewById(R.id.old_favorite_layout);
        ImageView favoriteIcon = (ImageView) row.findViewById(R.id.old_favorite_icon);
        TextView favoriteCount = (TextView) row.findViewById(R.id.old_favorite_count);
        TextView favoriteState = (TextView) row.findViewById(R.id.old_favorite_state);

        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(product.getBanner_rsurl()), logoView);
        nameView.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        // Comma-separated tags are shown two spaces apart, e.g. "海岛,亲子" becomes "海岛  亲子".
        tagsView.setText(product.getTags() == null ? "" : product.getTags().replace(",", "  "));
        // toPlainString keeps the price out of exponent form, e.g. a value of 1E+2 prints as
        // "¥100" rather than "¥1E+2".
        priceView.setText(product.getSale_price() == null ? "" : "¥" + product.getSale_price().toPlainString());
        if (product.getMarket_price() != null) {
            marketPriceView.setText("¥" + product.getMarket_price().toPlainString());
            // setFlags replaces all of the paint's flags, so only strike-through and anti-aliasing
            // are left on.
            marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            marketPriceView.setText("");
        }

        boolean favored = isFavored(product);
        // FavoriteClickListener parses this text with Integer.parseInt at click time, so it must
        // stay "1" or "0".
        favoriteState.setText(favored ? "1" : "0");
        favoriteIcon.setImageResource(favored ? R.color.old_favored : R.color.old_not_favored);
        favoriteCount.setText(String.valueOf(product.getFavorites()));
        // The click listener disables the area while its request is pending; binding the row
        // enables it again.
        favoriteLayout.setEnabled(true);
        // A new listener per bind captures this row's views, product and position, so a tap acts
        // on the product shown now.
        favoriteLayout.setOnClickListener(new FavoriteClickListener(this, favoriteState,
                favoriteLayout, position, product, favoriteIcon, favoriteCount));
    }

    /**
     * 会员的收藏(MainActivity.favorites)里有这个产品
     */
    private boolean isFavored(ProductsResult product) {
        // Scans the favourites one by one. A product with no id is never favoured, and favourites
        // with a null object id are skipped.
        Long productId = product.getProduct_id();
        if (productId == null) {
            return false;
        }
        for (FavoritesVo favorite : activity.favorites) {
            // longValue is compared because == on two Long objects would compare references, not
            // values.
            if (favorite.getObject_id() != null && favorite.getObject_id().longValue() == productId.longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the row's views so the reply callback can update icon, count and state text after the
     * request.
     */
    static class FavoriteClickListener
        implements View.OnClickListener
    {
        final ProductAdapter adapter;
        private final TextView stateText;
        private final LinearLayout layout;
        private final int position;
        private final ProductsResult product;
        private final ImageView icon;
        private final TextView countText;

        FavoriteClickListener(ProductAdapter adapter, TextView stateText, LinearLayout layout, int position, ProductsResult product, ImageView icon, TextView countText)
        {
            this.adapter = adapter;
            this.stateText = stateText;
            this.layout = layout;
            this.position = position;
            this.product = product;
            this.icon = icon;
            this.countText = countText;
        }

        @Override
        public void onClick(View view)
        {
            // If the user is not logged in, no request is sent; LoginActivity is opened with
            // trunFlag set to 200.
            if (!ApplicationWeekend.isLogin(this.adapter.activity.context))
            {
                Intent intent = new Intent();
                intent.setClass(this.adapter.activity.context, LoginActivity.class);
                intent.putExtra("trunFlag", 200);
                this.adapter.activity.startActivity(intent);
                return;
            }
            // State as it was before this tap, read from the text bind wrote: 0 means add, 1 means
            // delete.
            int favoredBefore = Integer.parseInt(this.stateText.getText().toString());
            // Further taps on this row are ignored while the request is pending.
            this.layout.setEnabled(false);
            final MainActivity activity = this.adapter.activity;
            Request_Params params = new Request_Params();
            params.put("object_id", Long.toString(this.product.getProduct_id()));
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity.context));
            params.put("type_id", "1");
            // Only the add request carries a description, and it is empty.
            if (favoredBefore == 0)
                params.put("description", "");
            String url = favoredBefore == 0
                    ? "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.favorites.add"
                    : "https://open.travelapp.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=circle.favorites.delete";
            // The callback gets the state before the tap plus the row's views and position, so it
            // can update this one row.
            ApiClient.post(activity, url, params, new FavoriteToggleCallback(activity, activity, this.product, favoredBefore, this.icon, this.countText, this.stateText, this.position, this.layout));
        }
    }
}
