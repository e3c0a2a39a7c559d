/*
 * Binds a list of AdvertResult entries into cells that each show an image, a content line and a
 * description. The constructor works out one image size from the screen width, and getView applies
 * that size when it inflates a new cell. The constructor's type argument then decides, on every
 * bind, whether the image is a local drawable or a URL loaded by Universal Image Loader.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.AdvertResult;

import java.util.List;

public class AdvertAdapter extends BaseAdapter {
    private List<AdvertResult> products;
    private Context context;
    /**
     * Picks the image source in getView: 2 means file_rsurl holds a drawable resource id, 4 means
     * it holds an image URL, and for any other value the image view is not touched.
     */
    private int type;
    private DisplayImageOptions displayOptions;
    private int itemWidth;
    private int itemHeight;

    public AdvertAdapter(Context context, List<AdvertResult> products, int type) {
        this.products = products;
        this.context = context;
        this.type = type;
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.noneimg_yuan)
                .showImageOnFail(R.drawable.noneimg_yuan)
                .build();
        // Fits five cells into the screen width minus 80dp. For example, a 1080px screen where
        // dpToPx returns 240 gives (1080 - 240) / 5 = 168px, which then goes to computeScaledSize
        // with a 1:1 ratio.
        itemWidth = (CommonUtils.screenWidth - CommonUtils.dpToPx(context, 80)) / 5;
        int[] imageSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, itemWidth, 1, 1);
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
        AdvertViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new AdvertViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_main_advert_v6, parent, false);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
            viewHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.descView = (TextView) view.findViewById(R.id.tv_desc);

            // These params are set only on first inflation, and recycled cells keep them, so the
            // size never has to be applied again.
            viewHolder.imageView.getLayoutParams().width = itemWidth;
            viewHolder.imageView.getLayoutParams().height = itemHeight;

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (AdvertViewHolder) view.getTag();
        }

        final AdvertResult product = this.products.get(position);

        // Null texts become empty strings so a recycled cell does not keep the previous item's
        // text.
        viewHolder.contentView.setText(product.getContent() == null ? "" : product.getContent());
        viewHolder.descView.setText(product.getDescribe() == null ? "" : product.getDescribe());

        if(type == 2) {
            // Integer.parseInt throws NumberFormatException if file_rsurl is not numeric, so type
            // 2 data must carry resource ids.
            viewHolder.imageView.setImageResource(Integer.parseInt(product.getFile_rsurl()));
        } else if(type == 4) {
            String imageUrl = CommonUtils.buildScaledImageUrl(product.getFile_rsurl(), itemWidth, itemHeight);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imageView, displayOptions);
        }
        return view;
    }

    class AdvertViewHolder {
        ImageView imageView;
        TextView contentView;
        TextView descView;
    }
}
