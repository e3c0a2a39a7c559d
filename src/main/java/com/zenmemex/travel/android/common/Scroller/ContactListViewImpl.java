package com.zenmemex.travel.android.common.Scroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带快速滚动索引的列表: the fast-scroll thumb shows while the full list is on screen and is hidden
 * in search mode, when the list holds only the matches.
 */
public class ContactListViewImpl extends ListView {

    private boolean fastScroll;
    private boolean inSearchMode;

    public ContactListViewImpl(Context context) {
        super(context);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScroll = enabled;
        super.setFastScrollEnabled(enabled && !inSearchMode);
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
        super.setFastScrollEnabled(fastScroll && !inSearchMode);
    }
}
