/*
 * Binds each ContentVo row to the old content layout: a picture loaded by URL, the title, a
 * plain-text intro, and a state label whose visibility comes from the isExpired hook. Subclasses
 * override only that hook to reuse the same binding for another list.
 */
package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.RowAdapter;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.List;

/**
 * 发现(FoundActivity)的推荐内容列表: 图片、标题和简介。
 */
class FoundRecommendAdapter extends RowAdapter<ContentVo> {

    FoundRecommendAdapter(FoundActivity activity, Context context, List<ContentVo> contents) {
        super(context, contents, R.layout.item_old_found_content);
    }

    @Override
    protected void bind(View row, ContentVo content, int position) {
        ImageView picView = (ImageView) row.findViewById(R.id.old_content_pic);
        TextView titleView = (TextView) row.findViewById(R.id.old_content_title);
        TextView introView = (TextView) row.findViewById(R.id.old_content_intro);
        ImageLoader.getInstance().displayImage(CommonUtils.withHttpPrefix(content.getPic_rsurl()), picView);
        titleView.setText(content.getTitle() == null ? "" : content.getTitle());
        // Falls back from intro1 to the full content; when both are null the intro is left blank.
        String intro = content.getIntro1() != null ? content.getIntro1() : content.getContent();
        // fromHtml strips the markup and trim drops the trailing line breaks it leaves, so
        // "<p>Hi</p>" shows as "Hi".
        introView.setText(intro == null ? "" : Html.fromHtml(intro).toString().trim());
        // Evaluated per row, so an override of isExpired applies to every row of that adapter.
        row.findViewById(R.id.old_content_state).setVisibility(isExpired() ? View.VISIBLE : View.GONE);
    }

    /** 往期(已结束)的列表 */
    boolean isExpired() {
        return false;
    }
}
