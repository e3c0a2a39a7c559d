// Stand-in for magicindicator's CommonPagerTitleView: a FrameLayout holding the app's own title
// content, which reports selection changes to a listener (nested OnPagerTitleChangeListener).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonPagerTitleView extends FrameLayout implements IPagerTitleView {

    /** Listener for title state changes. */
    public interface OnPagerTitleChangeListener {
        /** The title became selected. */
        void onSelected(int index, int totalCount);

        /** The title stopped being selected. */
        void onDeselected(int index, int totalCount);

        /** The pager is scrolling away from this title. */
        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        /** The pager is scrolling towards this title. */
        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
    }

    private OnPagerTitleChangeListener listener;

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    /** Sets the title's content view. */
    public void setContentView(View content, FrameLayout.LayoutParams params) {
        removeAllViews();
        if (content != null) {
            addView(content, params);
        }
    }

    public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (listener != null) {
            listener.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (listener != null) {
            listener.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (listener != null) {
            listener.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (listener != null) {
            listener.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }
}
