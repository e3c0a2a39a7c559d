package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class ContentAdapter extends BaseAdapter {

    private Context context;
    private List<ContentVo> contents;

    public ContentAdapter(Context context, List<ContentVo> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_content, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_content_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_content_title);
            holder.introView = (TextView) convertView.findViewById(R.id.tv_content_intro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContentVo content = contents.get(position);
        String image = content.getPic_rsurl() != null ? content.getPic_rsurl() : content.getLogo_rsurl();
        ImageLoader.getInstance().displayImage(image, holder.imageView);
        holder.titleView.setText(content.getTitle() == null ? "" : content.getTitle());
        holder.introView.setText(content.getIntro1() == null ? "" : content.getIntro1());
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView introView;
    }
}
