/*
 * Shows activity banners sized from the screen width, with an overlay on activities whose end time
 * has passed. The constructor computes one item width and height from CommonUtils.screenWidth.
 * getView then gives every inflated banner that height and requests its image at the same size, so
 * all banners keep one ratio. screenWidth is read only once, so it must already hold the screen
 * width when the adapter is created.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivelor.luc.view.LCountImageView;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ActivityResult;

import java.util.Date;
import java.util.List;

/**
 * vip活动
 */
public class VipActivityAdapter extends ImageLoaderBaseAdapter {

    private Context context;
    private List<ActivityResult> results;
    private int itemWidth;
    private int itemHeight;

    public VipActivityAdapter(Context context, List<ActivityResult> results) {
        this.context = context;
        this.results = results;
        // 根据屏幕宽度计算图片宽高，保持比例
        itemWidth = CommonUtils.screenWidth * 448 / 480;
        // Multiplying before dividing keeps integer precision. A screen width of 1080 gives a
        // width of 1080*448/480 = 1008 and a height of 1008*462/1000 = 465, since integer division
        // drops the .696.
        itemHeight = itemWidth * 462 / 1000;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    /**
     * A fresh row is inflated and sized once; a recycled row already has the height and reuses its
     * tagged holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final VipActivityViewHolder holder;
        if (convertView == null) {
            holder = new VipActivityViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_activity, null);
            holder.logo = (LCountImageView) convertView.findViewById(R.id.iv_logo);
            holder.overlayLayout = (RelativeLayout) convertView.findViewById(R.id.rl_jieshu);
            // Set only on inflation, because every row shares the same height; the width comes
            // from the layout.
            holder.logo.getLayoutParams().height = itemHeight;
            convertView.setTag(holder);
        } else {
            holder = (VipActivityViewHolder) convertView.getTag();
        }
        ActivityResult activityResult = results.get(position);
        // The image is requested at exactly the computed item size, so the server-side scaling
        // matches the view.
        String url = CommonUtils.buildScaledImageUrl(activityResult.getBanner_rsurl(), itemWidth, itemHeight);
        imageLoader.displayImage(CommonUtils.withHttpPrefix(url), holder.logo, options);
        // 判断活动是否结束
        if (activityResult.getEnd_time() != null) {
            // The end time is compared with the clock at bind time, so an activity that ends while
            // the list is on screen gets the overlay only when its row is rebound. A null end time
            // counts as not ended.
            if (activityResult.getEnd_time().before(new Date())) {
                // 活动已经结束
                holder.overlayLayout.setVisibility(View.VISIBLE);
            } else {
                holder.overlayLayout.setVisibility(View.GONE);
            }
        } else {
            holder.overlayLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached banner and overlay views of one row.
     */
    class VipActivityViewHolder {
        LCountImageView logo;
        RelativeLayout overlayLayout;
    }
}
