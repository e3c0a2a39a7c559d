/*
 * A GridView that draws light grey cell dividers over its children and measures itself tall enough
 * to show every row. dispatchDraw first lets the children draw. It then derives the column count
 * from the first child's width and strokes a right and/or bottom edge for each cell. onMeasure
 * passes an effectively unbounded AT_MOST height, so the grid lays out all rows instead of
 * scrolling.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class LineGridView extends GridView {

    public LineGridView(Context context) {
        super(context);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return;
        }

        // The column count is the grid width divided by the first cell's width, so every cell is
        // treated as having that cell's width.
        int column = getWidth() / firstChild.getWidth();
        int childCount = getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#EFEFF4"));

        for (int i = 0; i < childCount; i++) {
            View cellView = getChildAt(i);
            // With 3 columns and 7 children, indices 2 and 5 end a row and get only a bottom line.
            // Index 6 sits in the incomplete last row (7 > 6) and gets only a right line. All
            // other cells get both lines.
            if ((i + 1) % column == 0) {
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
                        cellView.getRight(), cellView.getBottom(), paint);
            } else if ((i + 1) > (childCount - (childCount % column))) {
                canvas.drawLine(cellView.getRight(), cellView.getTop(),
                        cellView.getRight(), cellView.getBottom(), paint);
            } else {
                canvas.drawLine(cellView.getRight(), cellView.getTop(),
                        cellView.getRight(), cellView.getBottom(), paint);
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
                        cellView.getRight(), cellView.getBottom(), paint);
            }
        }
        // Empty slots in the last row still get vertical lines. With 7 children and 3 columns, two
        // lines are drawn: one at the last cell's right edge and one a cell width further.
        if (childCount % column != 0) {
            for (int j = 0; j < (column - childCount % column); j++) {
                View lastView = getChildAt(childCount - 1);
                canvas.drawLine(lastView.getRight() + lastView.getWidth() * j,
                        lastView.getTop(),
                        lastView.getRight() + lastView.getWidth() * j,
                        lastView.getBottom(), paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 重写该方法，使GridView不出现滚动条
        int height_spec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec. Paired with AT_MOST,
        // it lets the grid take the full height of all its rows.
        super.onMeasure(widthMeasureSpec, height_spec);
    }

}
