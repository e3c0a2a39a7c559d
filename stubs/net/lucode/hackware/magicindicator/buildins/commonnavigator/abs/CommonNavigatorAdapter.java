// Stand-in for magicindicator's CommonNavigatorAdapter: supplies the title count, the title views
// and the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    /** Number of titles. */
    public abstract int getCount();

    /** The title view for the given index. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator drawn over the titles, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
