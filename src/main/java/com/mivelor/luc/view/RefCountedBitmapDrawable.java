/*
 * Counts users through setInUse and recycles the bitmap once none remain after at least one
 * setInUse(true), provided holdCount is also 0 or less. Each count change runs under the object's
 * lock, and the recycle check that follows is synchronized too.
 */
package com.mivelor.luc.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RefCountedBitmapDrawable extends BitmapDrawable {
    private int holdCount;
    private int refCount;
    private boolean recycleRequested;

    public void setInUse(boolean inUse) {
        synchronized (this) {
            if (inUse) {
                ++refCount;
                recycleRequested = true;
            } else {
                --refCount;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        if (holdCount <= 0 && refCount <= 0 && recycleRequested
                && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private boolean hasValidBitmap() {
        synchronized (this) {
            Bitmap b = getBitmap();
            return b != null && !b.isRecycled();
        }
    }
}
