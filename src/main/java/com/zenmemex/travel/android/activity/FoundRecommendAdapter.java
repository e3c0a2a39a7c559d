package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 发现(FoundActivity)的推荐内容列表: 图片、标题和简介。
 */
class FoundRecommendAdapter extends BaseAdapter {

    private final Context context;
    private final List<ContentVo> contents;

    FoundRecommendAdapter(FoundActivity activity, Context context, List<ContentVo> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return contents.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_old_found_content, parent, false);
        }
        ContentVo content = contents.get(position);
        ImageView picView = (ImageView) convertView.findViewById(R.id.old_content_pic);
        TextView titleView = (TextView) convertView.findViewById(R.id.old_content_title);
        TextView introView = (TextView) convertView.findViewById(R.id.old_content_intro);
        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(content.getPic_rsurl()), picView);
        titleView.setText(content.getTitle() == null ? "" : content.getTitle());
        String intro = content.getIntro1() != null ? content.getIntro1() : content.getContent();
        introView.setText(intro == null ? "" : Html.fromHtml(intro).toString().trim());
        convertView.findViewById(R.id.old_content_state).setVisibility(isExpired() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** 往期(已结束)的列表 */
    boolean isExpired() {
        return false;
    }
}
