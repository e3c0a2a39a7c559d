// Stand-in for magicindicator's IPagerIndicator. Implementations are Views; the navigator tells
// them where the titles are and how far the pager has scrolled.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    /** Bounds of each title, in the navigator's coordinates. */
    void onTitleBounds(List<Rect> bounds);

    /** The pager shows page position, plus positionOffset (0..1) of the next one. */
    void onPageScrolled(int position, float positionOffset);
}
