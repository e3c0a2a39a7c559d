// Stand-in for magicindicator's CommonNavigator adapter (obfuscated name a.a_2 as the app uses
// it): supplies the title count, the title views and the indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.a;

import android.content.Context;

public abstract class a_2 {

    /** Number of titles. */
    public abstract int a();

    /** The title view for the given index. */
    public abstract d a(Context context, int index);

    /** The indicator drawn over the titles, or null for none. */
    public abstract c a(Context context);
}
