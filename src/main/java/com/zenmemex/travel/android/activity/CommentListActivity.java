package com.zenmemex.travel.android.activity;

import android.os.Bundle;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.ProductCommentListView;

/**
 * 全部评论: the comments on the entity given by the entity_id and entity_type_id extras (longs),
 * with the button to add one.
 */
public class CommentListActivity extends DetailActivity {

    /** Set after a comment is posted: the list reloads when this screen shows again. */
    public static boolean needRefresh;

    private ProductCommentListView commentListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        setTitle("评论");

        long entityId = getIntent().getLongExtra("entity_id", 0);
        long entityTypeId = getIntent().getLongExtra("entity_type_id", 0);
        needRefresh = false;
        commentListView = (ProductCommentListView) findViewById(R.id.pclv_comment_list);
        commentListView.setEntity(entityId, entityTypeId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            commentListView.refresh();
        }
    }
}
