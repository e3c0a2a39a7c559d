/*
 * Binds a list of hotel room options (SKUs) to rows, each showing the option's logo, its name plus
 * a bracketed summary of meal, bed, network and area, and a selected or unselected style.
 * Selection lives in the items themselves through isSelect, while selectedIndex remembers which
 * item the adapter last marked. A row tap clears the previous item's flag, sets the new one, tells
 * SkuSelectListener and calls notifyDataSetChanged, so getView restyles every visible row from the
 * flags.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.HotelSkuItem;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import java.util.List;

/**
 * 酒店sku适配类
 */

public class HotelSkuAdapter extends ImageLoaderBaseAdapter {

    /**
     * Shared with the caller: click handling flips isSelect on these same objects, so the caller
     * sees the new selection in its own list.
     */
    private List<HotelSkuItem> items;
    private Context context;
    private SkuSelectListener listener;

    /**
     * Starts at 0, so the first item is treated as the current selection until a different row is
     * tapped.
     */
    private int selectedIndex = 0;

    /**
     * Both colors are resolved once in the constructor, so binding a row needs no resource lookup.
     */
    private int selectedTextColor;
    private int unselectedTextColor;

    public HotelSkuAdapter(List<HotelSkuItem> items, Context context, SkuSelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        selectedTextColor = ContextCompat.getColor(context, R.color.white);
        unselectedTextColor = ContextCompat.getColor(context, R.color.black);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {
        SkuViewHolder holder;
        // A recycled row already carries its holder as a tag, so child lookups happen only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new SkuViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_hotel_sku_view, null);
            holder.skuImage = (ImageView) convertView.findViewById(R.id.hotel_sku_iv);
            holder.skuText = (TextView) convertView.findViewById(R.id.hotel_sku_tv);
            holder.skuLayout = (LinearLayout) convertView.findViewById(R.id.hotel_sku_ll);

            convertView.setTag(holder);
        } else {
            holder = (SkuViewHolder) convertView.getTag();
        }

        HotelSkuItem skuItem = items.get(position);
        // A fresh listener is attached on every bind because a recycled row may now show a
        // different position.
        holder.skuLayout.setOnClickListener(new OnClickListener(position));
        ProductSku sku = skuItem.getProductSku();

        String skuImage = sku.getLogo_rsurl();
        if (StringUtils.isEmpty(skuImage)) {
            // Cancelling the loader's pending task keeps an earlier image request for this
            // recycled ImageView from replacing the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.skuImage);
            holder.skuImage.setImageResource(R.drawable.none_img);
        } else {
            // The logo URL gets an HTTP prefix from CommonUtils, and the image options come from
            // ImageLoaderBaseAdapter.
            ImageLoader.getInstance().displayImage(
                    CommonUtils.withHttpPrefix(skuImage),
                    holder.skuImage, options);
        }
        SkuDetail skuDetail = null;
        // Only the first detail entry is summarised; with a null or empty list the row shows just
        // the SKU name.
        if(sku.getDetails() != null && sku.getDetails().size() > 0){
            skuDetail = sku.getDetails().get(0);
        }
        // Parts are joined with a full-width comma, and the width and 米 are added only when a bed
        // type is present. With meal M, bed B, width w, an empty network and area a, the result is
        // "M，Bw米，a", which is then wrapped as " （M，Bw米，a）".
        String mealAndBedStr = "";
        if (skuDetail != null) {
            if (TextUtils.isEmpty(skuDetail.getWith_meal())) {
                //没有餐
            } else {
                mealAndBedStr += skuDetail.getWith_meal();
            }
            if(!TextUtils.isEmpty(skuDetail.getBed_type())){
                if (!TextUtils.isEmpty(mealAndBedStr)) {
                    mealAndBedStr += "，" + skuDetail.getBed_type();
                } else {
                    mealAndBedStr += skuDetail.getBed_type();
                }
                if(skuDetail.getBed_width() > 0){
                    mealAndBedStr += skuDetail.getBed_width() + "米";
                }
            }
            if(!TextUtils.isEmpty(skuDetail.getNet_type())){
                if (!TextUtils.isEmpty(mealAndBedStr)) {
                    mealAndBedStr += "，" + skuDetail.getNet_type();
                } else {
                    mealAndBedStr += skuDetail.getNet_type();
                }
            }
            // Area is appended as a bare number, with no unit.
            if(skuDetail.getArea() > 0){
                if (!TextUtils.isEmpty(mealAndBedStr)) {
                    mealAndBedStr += "，" + skuDetail.getArea();
                } else {
                    mealAndBedStr += skuDetail.getArea();
                }
            }
        }
        // Brackets are added only when there is text, so a SKU with no details shows its name with
        // no trailing " （）".
        if (!TextUtils.isEmpty(mealAndBedStr)) {
            mealAndBedStr = " （" + mealAndBedStr + "）";
        }
        holder.skuText.setText(sku.getSku_name() + mealAndBedStr);
        updateSelectionStyle(skuItem.isSelect(), holder.skuText, holder.skuLayout);
        return convertView;
    }

    class SkuViewHolder {
        ImageView   skuImage;
        TextView    skuText;
        LinearLayout skuLayout;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void updateSelectionStyle(boolean isSelect, TextView skuText, LinearLayout skuLayout){
        if(isSelect){
            skuText.setTextColor(selectedTextColor);
            skuLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_product_hotel_sku_selected));
        }else{
            skuText.setTextColor(unselectedTextColor);
            skuLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_product_hotel_sku_unselect));
        }
    }

    /**
     * 按钮点击事件
     */
    class OnClickListener implements View.OnClickListener {
        private int position;

        public OnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Tapping the row that is already selected changes nothing and calls no listener.
            if(items.get(position).isSelect()){
                return;
            }
            // When the tapped item is the one at selectedIndex but not flagged (as at start, when
            // index 0 may be unflagged), it is flagged with no listener call.
            if(position != selectedIndex){
                items.get(selectedIndex).setSelect(false);
                selectedIndex = position;
                listener.onSkuSelected(items.get(position));
            }
            items.get(position).setSelect(true);
            notifyDataSetChanged();
        }
    }

    /**
     * A class with an empty method rather than an interface, so callers override only what they
     * need.
     */
    public static class SkuSelectListener{
        public void onSkuSelected(HotelSkuItem skuItem){}
    }
}
