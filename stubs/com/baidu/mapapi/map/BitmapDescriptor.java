/** Stand-in for the Baidu map SDK's BitmapDescriptor: remembers the drawable id or view it was made from. */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

    /** Drawable resource id, or 0 when made from a view. */
    final int resourceId;
    /** Source view, or null when made from a resource or after recycle(). */
    View view;
    boolean recycled;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    public void recycle() {
        recycled = true;
        view = null;
    }
}
