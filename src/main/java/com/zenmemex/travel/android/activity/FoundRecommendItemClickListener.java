/*
 * Opens the URL of the tapped recommended or past content; one listener can serve both lists
 * because it reads the item from whichever AdapterView was tapped.
 */
package com.zenmemex.travel.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zenmemex.travel.android.utils.CommonUtils;
import com.zenmemex.travel.android.vo.ContentVo;

/**
 * 发现: 点推荐内容或往期内容打开它的链接。
 */
class FoundRecommendItemClickListener implements AdapterView.OnItemClickListener {

    private final FoundActivity activity;

    FoundRecommendItemClickListener(FoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the view's own adapter, so the index matches even if the
        // list has header rows; anything that is not a ContentVo, null included, is ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ContentVo) {
            CommonUtils.openUrl(activity, ((ContentVo) item).getUrl(), null);
        }
    }
}
