/*
 * Lists information items in three row layouts, which getItemViewType chooses per item: a
 * single-image row, a three-image row and a video row. getView switches on that type, either
 * inflates the matching layout with its own holder or reuses the recycled view, then fills in the
 * title, images, source line and creation date. Images load asynchronously through the shared
 * ImageLoader with the inherited options. The video row requests a thumbnail sized from the width
 * and height the constructor computes once.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

public class InfoListAdapter extends ImageLoaderBaseAdapter {
    private Context context;
    private List<ContentVo> contents;
    /**
     * This is the thumbnail size for video rows, from computeScaledSize on the screen width minus
     * 16dp with a 16:8 ratio. The other row types do not use it.
     */
    private int itemWidth;
    private int itemHeight;

    public InfoListAdapter(Context context, List<ContentVo> contents) {
        this.context = context;
        this.contents = contents;
        int[] imageSize = CommonUtils.computeScaledSize(CommonUtils.screenWidth, CommonUtils.screenWidth - CommonUtils.dpToPx(context, 16), 16, 8);
        this.itemWidth = imageSize[0];
        this.itemHeight = imageSize[1];
    }

    @Override
    public int getCount() {
        return this.contents.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each of the three branches assigns view before the return.
        View view = null;
        // ListView only passes back a convertView that came from a row of this same type, which is
        // what makes the holder casts in each branch valid.
        int itemViewType = this.getItemViewType(position);
        if(itemViewType == 0) {
            InfoViewHolder vh;
            if(convertView == null) {
                vh = new InfoViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.item_info, null);
                vh.logoView = (ImageView) view.findViewById(R.id.iv_logo);
                vh.titleView = (TextView) view.findViewById(R.id.tv_title);
                vh.sourceView = (TextView) view.findViewById(R.id.tv_source);
                vh.dateView = (TextView) view.findViewById(R.id.tv_create_time);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (InfoViewHolder) view.getTag();
            }
            // The title is set on every bind. The source line below shows intro1 after a fixed
            // label only when intro1 is non-null and non-empty, and is cleared otherwise so a
            // recycled row drops the old source.
            vh.titleView.setText(this.contents.get(position).getTitle());
            // The logo field wins, and pic_rsurl is used only when the logo is null or empty. If
            // both are empty, the placeholder shows.
            String logo_url = this.contents.get(position).getLogo_rsurl();
            if(StringUtils.isEmpty(logo_url)) {
                logo_url = this.contents.get(position).getPic_rsurl();
            }
            if(StringUtils.isEmpty(logo_url)) {
                // Cancelling stops a pending load for this recycled view from overwriting the
                // placeholder later.
                ImageLoader.getInstance().cancelDisplayTask(vh.logoView);
                vh.logoView.setImageResource(R.drawable.none_img);
            } else {
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(logo_url), vh.logoView, this.options);
            }

            //资讯来源
            vh.sourceView.setText(contents.get(position).getIntro1() != null && !contents.get(position).getIntro1().equals("") ? "来源:" + contents.get(position).getIntro1() : "");

            // The date is shown as year-month-day through CommonUtils.formatDate with the
            // yyyy-MM-dd pattern.
            String createTime = CommonUtils.formatDate(contents.get(position).getCreate_time(), "yyyy-MM-dd");
            vh.dateView.setText(createTime);
        } else if(itemViewType == 1) {
            MultiImageViewHolder vh;
            if(convertView == null) {
                vh = new MultiImageViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.item_info_multiple_img, null);
                vh.titleView = (TextView) view.findViewById(R.id.tv_title);
                vh.image1View = (ImageView) view.findViewById(R.id.iv_logo_1);
                vh.image2View = (ImageView) view.findViewById(R.id.iv_logo_2);
                vh.image3View = (ImageView) view.findViewById(R.id.iv_logo_3);
                vh.sourceView = (TextView) view.findViewById(R.id.tv_source);
                vh.dateView = (TextView) view.findViewById(R.id.tv_create_time);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (MultiImageViewHolder) view.getTag();
            }
            vh.titleView.setText(this.contents.get(position).getTitle());

            // images may be null, and the checks below treat null like an empty array.
            String[] images = this.contents.get(position).getImages();
            // Each slot shows its entry when the array has that many entries. Slots beyond
            // images.length show the placeholder.
            if(images != null && images.length > 0) {
                // An entry that exists but is empty also gets the placeholder. For example, images
                // = {"a", ""} loads slot one, shows the placeholder in slot two because that entry
                // is empty, and in slot three because length is 2.
                if(StringUtils.isEmpty(images[0])) {
                    ImageLoader.getInstance().cancelDisplayTask(vh.image1View);
                    vh.image1View.setImageResource(R.drawable.none_img);
                } else {
                    ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(images[0]), vh.image1View, this.options);
                }
            } else {
                ImageLoader.getInstance().cancelDisplayTask(vh.image1View);
                vh.image1View.setImageResource(R.drawable.none_img);
            }
            if(images != null && images.length > 1) {
                if(StringUtils.isEmpty(images[1])) {
                    ImageLoader.getInstance().cancelDisplayTask(vh.image2View);
                    vh.image2View.setImageResource(R.drawable.none_img);
                } else {
                    ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(images[1]), vh.image2View, this.options);
                }
            } else {
                ImageLoader.getInstance().cancelDisplayTask(vh.image2View);
                vh.image2View.setImageResource(R.drawable.none_img);
            }
            if(images != null && images.length > 2) {
                if(StringUtils.isEmpty(images[2])) {
                    ImageLoader.getInstance().cancelDisplayTask(vh.image3View);
                    vh.image3View.setImageResource(R.drawable.none_img);
                } else {
                    ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(images[2]), vh.image3View, this.options);
                }
            } else {
                ImageLoader.getInstance().cancelDisplayTask(vh.image3View);
                vh.image3View.setImageResource(R.drawable.none_img);
            }
            //资讯来源
            vh.sourceView.setText(contents.get(position).getIntro1() != null && !contents.get(position).getIntro1().equals("") ? "来源:" + contents.get(position).getIntro1() : "");

            String createTime = CommonUtils.formatDate(contents.get(position).getCreate_time(), "yyyy-MM-dd");
            vh.dateView.setText(createTime);
        } else {
            VideoViewHolder vh;
            if(convertView == null) {
                vh = new VideoViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.item_info_video, null);
                vh.logoView = (ImageView) view.findViewById(R.id.iv_logo);
                vh.titleView = (TextView) view.findViewById(R.id.tv_title);
                vh.sourceView = (TextView) view.findViewById(R.id.tv_source);
                vh.dateView = (TextView) view.findViewById(R.id.tv_create_time);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (VideoViewHolder) view.getTag();
            }
            vh.titleView.setText(this.contents.get(position).getTitle());
            // This uses the same logo-then-picture fallback as the single-image row.
            String logo_url = this.contents.get(position).getLogo_rsurl();
            if(StringUtils.isEmpty(logo_url)) {
                logo_url = this.contents.get(position).getPic_rsurl();
            }
            if(StringUtils.isEmpty(logo_url)) {
                ImageLoader.getInstance().cancelDisplayTask(vh.logoView);
                vh.logoView.setImageResource(R.drawable.none_img);
            } else {
                // Here the URL goes through buildScaledImageUrl with the precomputed itemWidth and
                // itemHeight, not through withHttpPrefix as in the other rows.
                ImageLoader.getInstance().displayImage(CommonUtils.buildScaledImageUrl(logo_url, itemWidth, itemHeight), vh.logoView, this.options);
            }
            //资讯来源
            vh.sourceView.setText(contents.get(position).getIntro1() != null && !contents.get(position).getIntro1().equals("") ? "来源:" + contents.get(position).getIntro1() : "");

            String createTime = CommonUtils.formatDate(contents.get(position).getCreate_time(), "yyyy-MM-dd");
            vh.dateView.setText(createTime);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover every value getItemViewType returns (0, 1 and 2), because ListView
        // requires each view type to be below it.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // consult_type takes precedence: 1 gives the single-image row, 2 the three-image row, and
        // any other non-null value the video row. For example, consult_type 7 returns 2.
        ContentVo content = this.contents.get(position);
        if(content.getConsult_type() != null) {
            if(content.getConsult_type() == 1) {
                return 0;
            }
            if(content.getConsult_type() == 2) {
                return 1;
            }
            return 2;
        } else {
            // No consult_type: infer the layout from the content's media
            if(content.getPic_rsurl() != null && content.getPic_rsurl().contains(".mp4")) {
                // This is reached when pic_rsurl contains ".mp4" anywhere. Because the check comes
                // before the image count, such an item gets the video row even with three or more
                // images.
                return 2;
            }
            // Only more than two images selects the three-image row; exactly two images, or none,
            // falls through to row type 0.
            if(content.getImages() != null && content.getImages().length > 2) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Holder for type 0 rows, stored as the row's tag.
     */
    class InfoViewHolder {
        ImageView logoView;
        TextView titleView;
        TextView sourceView;
        TextView dateView;
    }

    /**
     * Holder for type 1 rows; the three image views take the first three entries of getImages.
     */
    class MultiImageViewHolder {
        TextView titleView;
        ImageView image1View;
        ImageView image2View;
        ImageView image3View;
        TextView sourceView;
        TextView dateView;
    }

    /**
     * Holder for type 2 rows. It has the same fields as the single-image holder but is a separate
     * class, so each branch's cast matches the layout it was inflated from.
     */
    class VideoViewHolder {
        ImageView logoView;
        TextView titleView;
        TextView sourceView;
        TextView dateView;
    }
}
