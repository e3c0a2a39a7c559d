/*
 * Builds the indicator's pages from image URLs loaded through Universal Image Loader and ties each
 * page to an advert by index. bindAdverts() collects one image URL per advert, builds the pages
 * with setupLayoutByImageUrl() and then calls refresh(). A click callback installed by both
 * constructors maps the clicked page index back to the advert list and passes that advert to the
 * subclass's onAdvertClick().
 */
package com.zenmemex.travel.android.common.mygallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 网络加载的指示图片相关
 */
public abstract class MyNetworkImageIndicatorView extends MyImageIndicatorView {

    // 显示的图片的配置
    protected ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions;
    // 图片网址
    private List<UrlMappingVo> urlMappings;
    private List<AdvertResult> adverts = new ArrayList<AdvertResult>();

    public MyNetworkImageIndicatorView(Context context) {
        super(context);
        initItemClickListener();
    }

    public MyNetworkImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemClickListener();
    }

    private void initItemClickListener() {
        // Replacing this callback through setOnItemClickListener would stop page clicks from
        // reaching onAdvertClick().
        this.setOnItemClickListener(new NetworkItemClickListener());
    }

    public void setImageLoaderConfig(ImageLoader imageLoader, DisplayImageOptions opts) {
        this.imageLoader = imageLoader;
        this.displayOptions = opts;
    }

    /**
     * @描述 方式二：传进来的是图片资源的地址
     */
    public void setupLayoutByImageUrl(List<String> imgUrls) {
        if (imgUrls == null)
            throw new NullPointerException();

        int len = imgUrls.size();
        // Only a view that is GONE is made visible again; an INVISIBLE view stays hidden.
        if (len > 0) {
            if (this.getVisibility() == View.GONE) {
                this.setVisibility(View.VISIBLE);
            }
            // Existing pages are dropped so the new URLs replace them rather than extend them.
            this.getViewList().clear();
            int screenW = CommonUtils.screenWidth;
            int screenH = CommonUtils.screenWidth;
            int aspectW = 1000;
            int aspectH = 538;
            // The screen width is passed as both bounds together with a 1000 by 538 aspect. The
            // returned width and height size every page and are passed to buildScaledImageUrl.
            int[] wh = CommonUtils.computeScaledSize(screenW, screenH, aspectW, aspectH);
            // All page views share this one LayoutParams instance.
            android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wh[0], wh[1]);
            // 循环遍历取出url，初始化条目
            for (int i = 0; i < len; i++) {
                ImageView iv = new ImageView(this.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setLayoutParams(params);
                String fullUrl = CommonUtils.buildScaledImageUrl(imgUrls.get(i), (float) wh[0], (float) wh[1]);
                ImageLoader.getInstance().displayImage(fullUrl, iv,
                        displayOptions);
                addView2(iv);
            }
        } else {
            // 无数据则不展示
            this.setViewList(null);
            // Empty input clears the page list in place and hides the whole view. When
            // bindAdverts() called this method, the refresh() that follows builds no dots.
            this.setVisibility(View.GONE);
        }
    }

    public List<AdvertResult> getContentVos_() {
        return adverts;
    }

    /**
     * 绑定图片广告
     */
    public void bindAdverts(List<AdvertResult> adverts, List<UrlMappingVo> urls) {
        this.adverts = adverts;
        this.urlMappings = urls;
        List<String> imgUrls = new ArrayList<String>();
        // A null advert list yields no URLs and so hides the view. Page i's image comes from
        // advert i, which keeps click indexes aligned with adverts.
        for (int i = 0; adverts != null && i < adverts.size(); i++) {
            imgUrls.add(adverts.get(i).getFile_rsurl());
        }
        // 设置
        this.setupLayoutByImageUrl(imgUrls);
        // 刷新
        this.refresh();
    }

    public abstract void onAdvertClick(AdvertResult advert);

    // 显示图片条目的点击事件的监听类
    class NetworkItemClickListener implements ItemClickCallback {
        AdvertResult clickedAdvert;

        @Override
        public void onItemClick(View view, int index) {
            // The index is the page position fixed by addView2, so it equals the advert's position
            // in the list bound last.
            clickedAdvert = adverts.get(index);
            if (clickedAdvert == null)
                return;
            onAdvertClick(clickedAdvert);
        }
    }
}
