// Stand-in for magicindicator's TriangularPagerIndicator: a line along the bottom with a triangle
// rising from it under the current title, moving with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class TriangularPagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<Rect> bounds = new ArrayList<Rect>();
    private final int lineHeight;
    private int triangleWidth;
    private int triangleHeight;
    private int position;
    private float positionOffset;

    public TriangularPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The line is about one density unit high and has no setter here, while the library's
        // indicator offers setLineHeight.
        lineHeight = Math.max(1, Math.round(density));
        triangleWidth = Math.round(14 * density);
        triangleHeight = Math.round(8 * density);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTriangleWidth(int width) {
        triangleWidth = width;
        invalidate();
    }

    public void setTriangleHeight(int height) {
        triangleHeight = height;
        invalidate();
    }

    @Override
    public void onTitleBounds(List<Rect> titleBounds) {
        bounds.clear();
        bounds.addAll(titleBounds);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        float lineTop = bottom - lineHeight;
        canvas.drawRect(0, lineTop, getWidth(), bottom, paint);
        if (bounds.isEmpty()) {
            return;
        }
        int current = Math.max(0, Math.min(position, bounds.size() - 1));
        int next = Math.min(current + 1, bounds.size() - 1);
        float centerX = bounds.get(current).exactCenterX()
                + (bounds.get(next).exactCenterX() - bounds.get(current).exactCenterX()) * positionOffset;
        path.reset();
        path.moveTo(centerX - triangleWidth / 2f, lineTop);
        path.lineTo(centerX + triangleWidth / 2f, lineTop);
        path.lineTo(centerX, lineTop - triangleHeight);
        path.close();
        canvas.drawPath(path, paint);
    }
}
