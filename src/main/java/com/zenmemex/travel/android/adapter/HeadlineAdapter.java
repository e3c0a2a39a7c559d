/*
 * Renders headline items as rows with a logo image, column name, formatted creation time and
 * title. getView reuses recycled rows through a view holder and picks the image field by column:
 * items whose column is named "游记" use logo_rsurl, and all others use pic_rsurl. Images load
 * asynchronously through the shared ImageLoader, using the options inherited from
 * ImageLoaderBaseAdapter.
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

public class HeadlineAdapter extends ImageLoaderBaseAdapter {
    private Context context;
    private List<ContentVo> contents;

    public HeadlineAdapter(Context context, List<ContentVo> contents) {
        this.context = context;
        this.contents = contents;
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
        View view;
        HeadlineViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new HeadlineViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_headline, null);
            viewHolder.logoView = (ImageView) view.findViewById(R.id.item_headline_iv_logo);
            viewHolder.typeView = (TextView) view.findViewById(R.id.item_headline_tv_type);
            viewHolder.dateView = (TextView) view.findViewById(R.id.item_headline_tv_date);
            viewHolder.titleView = (TextView) view.findViewById(R.id.item_headline_tv_title);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (HeadlineViewHolder) view.getTag();
        }
        //填充数据，加载图片
        if(this.contents.get(position).getColumn_name().equals("游记")) {
            // getColumn_name must be non-null here, since equals is called on it.
            String cpic = this.contents.get(position).getLogo_rsurl();
            if(StringUtils.isEmpty(cpic)) {
                // Cancelling first stops a load still pending for this recycled ImageView from
                // later replacing the placeholder with an earlier row's image.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.logoView);
                viewHolder.logoView.setImageResource(R.drawable.none_img);
            } else {
                // A non-empty path goes through CommonUtils.withHttpPrefix before it is handed to
                // the loader.
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(cpic), viewHolder.logoView, options);
            }
        } else {
            // Every other column uses the picture field, with the same fallback to the placeholder
            // when the URL is empty.
            String cpic = this.contents.get(position).getPic_rsurl();
            if(StringUtils.isEmpty(cpic)) {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.logoView);
                viewHolder.logoView.setImageResource(R.drawable.none_img);
            } else {
                ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(cpic), viewHolder.logoView, options);
            }
        }
        viewHolder.typeView.setText(this.contents.get(position).getColumn_name());
        // The date text comes from CommonUtils.formatDateTime on create_time. All three texts are
        // set on every bind, so recycled rows are fully overwritten.
        viewHolder.dateView.setText(CommonUtils.formatDateTime(contents.get(position).getCreate_time()));
        viewHolder.titleView.setText(this.contents.get(position).getTitle());
        return view;
    }

    class HeadlineViewHolder {
        ImageView logoView;
        TextView typeView;
        TextView dateView;
        TextView titleView;
    }
}
