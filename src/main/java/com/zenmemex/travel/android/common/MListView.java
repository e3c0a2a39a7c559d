package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The home product list. Its header holds horizontally swiped views (banners, pagers), so the
 * list takes over a drag only when it moves more vertically than horizontally.
 */
public class MListView extends ListView {

    private float lastX, lastY;
    private float xDistance, yDistance;

    public MListView(Context context) {
        super(context);
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = 0;
                yDistance = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                xDistance += Math.abs(event.getX() - lastX);
                yDistance += Math.abs(event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                if (xDistance > yDistance) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
