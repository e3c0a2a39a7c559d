package com.zenmemex.travel.android.common.Scroller;

/**
 * A row of a ContactListViewImpl: the text the row shows.
 */
public interface ScrollableItem {

    String getDisplayInfo();
}
