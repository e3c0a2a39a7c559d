// Stand-in for magicindicator's CommonPagerTitleView (obfuscated name titles.a_2 as the app uses
// it): a FrameLayout holding the app's own title content, which reports selection changes to a
// listener (nested interface b_2).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.a.d;

public class a_2 extends FrameLayout implements d {

    /** Listener for title state changes. */
    public interface b_2 {
        /** The title became selected. */
        void a(int index, int totalCount);

        /** The title stopped being selected. */
        void b(int index, int totalCount);

        /** The pager is scrolling away from this title. */
        void a(int index, int totalCount, float leavePercent, boolean leftToRight);

        /** The pager is scrolling towards this title. */
        void b(int index, int totalCount, float enterPercent, boolean leftToRight);
    }

    private b_2 listener;

    public a_2(Context context) {
        super(context);
    }

    /** Sets the title's content view. */
    public void a(View content, FrameLayout.LayoutParams params) {
        removeAllViews();
        if (content != null) {
            addView(content, params);
        }
    }

    public void setOnPagerTitleChangeListener(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (listener != null) {
            listener.a(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (listener != null) {
            listener.b(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (listener != null) {
            listener.a(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (listener != null) {
            listener.b(index, totalCount, enterPercent, leftToRight);
        }
    }
}
