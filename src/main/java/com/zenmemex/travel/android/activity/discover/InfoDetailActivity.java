/*
 * Shows one article passed in by the caller. It reads four string extras once in onCreate, puts
 * the title, source and time into three text views and renders the html body in a WebView, without
 * any network request of its own.
 */
package com.zenmemex.travel.android.activity.discover;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.utils.CommonUtils;

/**
 * 资讯详情 (图文): the article in the extras "title", "source", "create_time" (already formatted)
 * and "content" (html).
 */
public class InfoDetailActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setTitle and the findViewById calls below, because those
        // look up views inside it.
        setContentView(R.layout.activity_info_detail);
        setTitle("资讯详情");
        String title = getIntent().getStringExtra("title");
        String source = getIntent().getStringExtra("source");
        String createTime = getIntent().getStringExtra("create_time");
        String content = getIntent().getStringExtra("content");

        ((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
        ((TextView) findViewById(R.id.tv_source)).setText(source == null ? "" : source);
        ((TextView) findViewById(R.id.tv_time)).setText(createTime == null ? "" : createTime);
        WebView contentView = (WebView) findViewById(R.id.wv_content);
        // A missing extra becomes an empty string, so neither setText nor buildHtmlPage is given
        // null. The null base and history URLs load the html as a standalone page.
        contentView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(content == null ? "" : content),
                "text/html", "UTF-8", null);
    }
}
