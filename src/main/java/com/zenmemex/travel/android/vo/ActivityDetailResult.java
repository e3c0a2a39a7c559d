/*
 * Holds the answer to one activity's detail request: text and image fields for the page, plus a
 * list of modules that each carry the ActivityProductResult items shown in them. Every level
 * implements Serializable, so the whole tree, including modules and products, can be written out
 * as one object.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one activity, as answered by the activity get request.
 */
public class ActivityDetailResult extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name; // 活动名称
    private String logo_rsurl; // 活动logo
    private String banner_rsurl; // 活动banner
    private String tag_name; // 标签名
    private String play_time; // 活动时间
    private String slogan; // 活动地点/标语
    private String intro; // 活动介绍
    private String regulation; // 活动规则
    private String review; // 活动回顾
    private String content; // 活动内容(html)
    /**
     * Starts as an empty list, so getModules returns an empty list rather than null when no
     * modules are set.
     */
    private List<Module> modules = new ArrayList<Module>(); // 活动模块，每个模块带一组产品

    public String getName() {
        return name;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public String getBanner_rsurl() {
        return banner_rsurl;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getPlay_time() {
        return play_time;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getIntro() {
        return intro;
    }

    public String getRegulation() {
        return regulation;
    }

    public String getReview() {
        return review;
    }

    public String getContent() {
        return content;
    }

    public List<Module> getModules() {
        return modules;
    }

    /**
     * One block of an activity page with its products.
     */
    public static class Module implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Has no initial value, so getProducts returns null, not an empty list, when the module
         * carries no products.
         */
        private List<ActivityProductResult> products; // 模块下的产品

        public List<ActivityProductResult> getProducts() {
            return products;
        }
    }
}
