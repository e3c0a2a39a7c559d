/*
 * Binds ContentVo items to item_content rows. onRowCreated stores the image, title and intro views
 * in a ViewHolder on the row's tag, and bind reads that holder back and fills it from one item,
 * with empty text for a missing title or intro.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 推荐内容列表: picture (or logo), title and first introduction line of each content item. The
 * caller opens the item's url on a tap.
 */
public class ContentAdapter extends RowAdapter<ContentVo> {

    public ContentAdapter(Context context, List<ContentVo> contents) {
        super(context, contents, R.layout.item_content);
    }

    @Override
    protected void onRowCreated(View row) {
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) row.findViewById(R.id.iv_content_image);
        holder.titleView = (TextView) row.findViewById(R.id.tv_content_title);
        holder.introView = (TextView) row.findViewById(R.id.tv_content_intro);
        row.setTag(holder);
    }

    @Override
    protected void bind(View row, ContentVo content, int position) {
        // Relies on onRowCreated having set the holder on this row.
        ViewHolder holder = (ViewHolder) row.getTag();
        // The picture wins and the logo is the fallback; when both are null, null is what reaches
        // displayImage.
        String image = content.getPic_rsurl() != null ? content.getPic_rsurl() : content.getLogo_rsurl();
        ImageLoader.getInstance().displayImage(image, holder.imageView);
        holder.titleView.setText(content.getTitle() == null ? "" : content.getTitle());
        holder.introView.setText(content.getIntro1() == null ? "" : content.getIntro1());
    }

    static class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView introView;
    }
}
