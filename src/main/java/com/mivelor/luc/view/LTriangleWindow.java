/*
 * Lays out its own children inside a PopupWindow and paints a bubble-shaped background whose
 * triangular pointer aims at an anchor view. attachToAnchor records the anchor's screen edges and
 * opens the popup. While the layout has no size yet, the popup is placed off screen so it can be
 * laid out. onSizeChanged then stores the real size and calls showPopup again to place it
 * properly. getLayoutValue chooses the left edge and whether the popup sits below or above the
 * anchor, which also moves the padding reserved for the arrow. updatePaths turns the size,
 * direction and arrow position into an outer and an inner outline, which onDraw paints as border
 * and fill beneath the children.
 */
package com.mivelor.luc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class LTriangleWindow extends LinearLayout {

    /**
     * Raw pixels, not multiplied by scale; it is both the triangle's height in the outlines and
     * the extra padding reserved on the arrow side.
     */
    private float mAnchorHeight = 20;// 箭头的高度
    private float mAnchorWidth = 30;// 箭头的宽度
    /**
     * True means the popup sits below the anchor with the arrow on its top edge; getLayoutValue
     * sets it on each placement and both point builders branch on it.
     */
    private boolean mShowDown = true;// 方向,箭头在上面还是在下面
    private Context mContext;

    /**
     * Recreated by every showPopup and set to null by dismissPopup.
     */
    private PopupWindow popupWindow;

    private int borderColor = 0xFF1FC38F;// 边框颜色
    private int roundColor = 0xFFFFFFFF;// 弹窗中间填充的颜色, 默认白色

    /**
     * Inset in pixels between the outer and inner outlines; at 0 onDraw skips the border, and the
     * setter ignores values of 0 or less, so once set it stays positive.
     */
    private int mBorderWidth = 0;
    /**
     * Corner radius in pixels, already scaled by setRadio; 0 selects the sharp-cornered outlines
     * in updatePaths.
     */
    private int mRadio = 0;// 圆角的大小
    private int screenHeight;
    private int screenWidth;
    /**
     * scaledDensity, used to convert pad, the 10-unit screen margin and the corner radius to
     * pixels.
     */
    private float scale;
    private View anchorView;
    /**
     * The bottom padding as it was at construction; setShowDown uses it as the base for both top
     * and bottom padding.
     */
    private int basePaddingBottom;
    /**
     * Inner vertices: each outer vertex moved inward by mBorderWidth on both axes, except the
     * arrow tip, which moves only vertically; traced into fillPath.
     */
    private PointF[] borderPoints;
    /**
     * Outer vertices including the arrow, traced into borderPath.
     */
    private PointF[] anchorPoints;
    private Path borderPath;
    private ShapeDrawable borderDrawable;
    private Path fillPath;
    private ShapeDrawable fillDrawable;
    /**
     * Arrow tip x in the popup's own coordinates, that is, anchor centre minus popup left; it
     * keeps its last value, 0 at first, while the popup is off screen.
     */
    private float arrowX;

    /**
     * Size from onSizeChanged; both stay 0 until the first layout, which is what showPopup tests.
     */
    private int contentWidth;// 内容显示的宽度
    private int contentHeight;
    /**
     * Anchor's top and bottom screen edges, widened outward by pad × scale; the popup's y is taken
     * from one of them.
     */
    private int anchorTop;
    private int anchorBottom;
    private int anchorCenterX;
    /**
     * Only read in measureAnchor, so a change takes effect at the next attachToAnchor.
     */
    private int pad;// 弹窗与产生他的控件的距离

    public LTriangleWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LTriangleWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LTriangleWindow(Context context) {
        super(context);
        // Only this constructor makes the layout focusable.
        setFocusable(true);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Captured once, before setShowDown rewrites the padding, so repeated flips never add to
        // it.
        basePaddingBottom = getPaddingBottom();// 记录底下的原始内边距.
        // 获得屏幕的高度和和宽度
        DisplayMetrics displayMetrics = mContext.getResources()
                .getDisplayMetrics();
        // Read once; getLayoutValue clamps and flips against these values.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        scale = displayMetrics.scaledDensity;// 获得密度.
        // Besides keeping the area outside the drawn bubble see-through, setting a background
        // drawable clears the layout's will-not-draw flag, so onDraw runs.
        setBackgroundColor(Color.TRANSPARENT);// 背景透明
    }

    // 销毁弹出框
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Cleared even when it was already null; showPopup dismisses whatever this field holds
        // before creating a new popup.
        popupWindow = null;
    }

    /**
     * @param view 显示在那个view的下面.
     */
    public void attachToAnchor(View view) {
        // Stored first because measureAnchor reads anchorView's laid-out width and height, and
        // showPopup uses it as the parent for showAtLocation.
        anchorView = view;
        measureAnchor(view);
        showPopup();
    }

    /**
     * Fills anchorTop, anchorBottom and anchorCenterX, and returns the anchor's screen x and y
     * plus its measured width and height under unspecified specs.
     */
    private int[] measureAnchor(View view) {
        int[] location = new int[2];
        int[] location1 = new int[4];
        // 得到控件在屏幕的绝对坐标
        view.getLocationOnScreen(location);
        location1[0] = location[0];
        location1[1] = location[1];
        // 获得控件的宽度和高度
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        location1[2] = view.getMeasuredWidth();
        location1[3] = view.getMeasuredHeight();
        // Uses the laid-out height, not the measured one. Example: y 400, height 60, pad 5, scale
        // 2 give anchorTop 390 and anchorBottom 470.
        anchorTop = (int) (location1[1] - pad * scale);
        anchorBottom = (int) (location1[1] + anchorView.getHeight() + pad * scale);
        anchorCenterX = location1[0] + anchorView.getWidth() / 2;
        return location1;
    }

    /**
     * 将试图添加到PopupWindow中.
     */
    private void showPopup() {
        // Runs from attachToAnchor and again from every onSizeChanged; each call tears down the
        // old popup and opens a new one wrapping this layout.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow(LTriangleWindow.this,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);// 设置焦点
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 特别注意这里,如果获取不到控件的大小,意味着这个控件还没显示,那么将它放在屏幕外地方,这样在getHeight()将会相应的值了.

        if (this.contentWidth > 0 && this.contentHeight > 0) {
            Point point = getLayoutValue();
            // 默认居中,根据箭头进行偏移
            arrowX = anchorCenterX - point.x;
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                    point.x, point.y);
        } else {
            // Offsets equal to the screen size place the popup past the bottom-right corner, where
            // it is laid out without being seen.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT,
                    screenWidth, screenHeight);
        }
        // Runs after getLayoutValue so the outlines use the new direction and arrow position.
        updatePaths(this.contentWidth, this.contentHeight);
    }

    /**
     * Returns the popup's top-left in screen pixels and sets the direction as a side effect.
     */
    private Point getLayoutValue() {
        int x = anchorCenterX - contentWidth / 2;
        // 防止弹窗部分超出屏幕
        if (x < 10 * scale) {
            x = (int) (10 * scale);
        } else if (x + contentWidth > screenWidth - 10 * scale) {
            x = (int) (screenWidth - contentWidth - 10 * scale);
        }
        // 设置方向
        boolean showDown = true;
        // Flips upward only when the popup would reach the screen's bottom and the anchor's lower
        // edge is past mid-screen. Example: screen 1920, anchorBottom 1700, height 300: 2000 ≥
        // 1920 and 1700 > 960, so y = anchorTop − 300.
        if ((anchorBottom + contentHeight >= screenHeight)
                && (anchorBottom > screenHeight / 2)) {
            showDown = false;
        }
        setShowDown(showDown);
        int y = showDown ? anchorBottom : anchorTop - contentHeight;
        return new Point(x, y);
    }

    private void setShowDown(boolean showDown) {
        mShowDown = showDown;
        if (mShowDown) {
            // Both branches keep the vertical padding total at mAnchorHeight + 2 ×
            // basePaddingBottom, so flipping moves the children away from the arrow without
            // changing a wrap-content height.
            setPadding(getPaddingLeft(), (int) mAnchorHeight + basePaddingBottom, getPaddingRight(), basePaddingBottom);
        } else {
            setPadding(getPaddingLeft(), basePaddingBottom, getPaddingRight(), (int) mAnchorHeight + basePaddingBottom);
        }
    }

    /**
     * 绘图
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // 画边框
        if (mBorderWidth > 0) {
            // The PathShape's standard size equals the bounds, so outline coordinates map one to
            // one onto view pixels.
            borderDrawable = new ShapeDrawable(new PathShape(borderPath, contentWidth, contentHeight));
            borderDrawable.getPaint().setColor(borderColor);
            borderDrawable.setBounds(0, 0, contentWidth, contentHeight);
            borderDrawable.draw(canvas);
        }

        // 画中间的填充
        fillDrawable = new ShapeDrawable(new PathShape(fillPath, contentWidth, contentHeight));
        int paintColor = roundColor;
        fillDrawable.getPaint().setColor(paintColor);
        fillDrawable.setBounds(0, 0, contentWidth, contentHeight);
        fillDrawable.draw(canvas);

        super.onDraw(canvas);
    }

    private void updatePaths(int contentWidth, int contentHeight) {
        borderPath = new Path();
        fillPath = new Path();
        // A radius of 0 or less selects straight corners. Example: 400 × 200 content, arrowX 100,
        // default arrow 20 high and 30 wide, pointing up: tip at (100, 0), base from (85, 20) to
        // (115, 20) on the top edge at y 20.
        if (mRadio <= 0.0F) {// 直角
            buildSharpPoints(contentWidth, contentHeight);
            borderPath = toPolygonPath(anchorPoints);
            fillPath = toPolygonPath(borderPoints);
        } else {
            buildRoundedPoints(contentWidth, contentHeight);
            borderPath = toRoundedPath(anchorPoints);
            fillPath = toRoundedPath(borderPoints);
        }
    }

    /**
     * Eleven vertices per direction, going clockwise; each corner is cut by a diagonal spanning
     * mRadio on both axes, and toRoundedPath adds the arcs using fixed indices into these arrays,
     * so the vertex order must stay as it is.
     */
    private void buildRoundedPoints(int contentWidth, int contentHeight) {
        float width = contentWidth;
        float height = contentHeight;
        if (mShowDown) {
            anchorPoints = new PointF[]{new PointF(mRadio, mAnchorHeight),
                    new PointF(this.arrowX - this.mAnchorWidth / 2.0F, mAnchorHeight),
                    new PointF(this.arrowX, 0.0F),
                    new PointF(this.arrowX + mAnchorWidth / 2.0F, mAnchorHeight),
                    new PointF(width - mRadio, mAnchorHeight),
                    new PointF(width, mAnchorHeight + mRadio),
                    new PointF(width, height - mRadio),
                    new PointF(width - mRadio, height),
                    new PointF(mRadio, height),
                    new PointF(0.0F, height - mRadio),
                    new PointF(0.0F, mAnchorHeight + mRadio)};
            borderPoints = new PointF[]{
                    new PointF(this.anchorPoints[0].x + this.mBorderWidth, this.anchorPoints[0].y + this.mBorderWidth),
                    new PointF(this.anchorPoints[1].x + this.mBorderWidth, this.anchorPoints[1].y + this.mBorderWidth),
                    new PointF(this.anchorPoints[2].x, this.anchorPoints[2].y + this.mBorderWidth),
                    new PointF(this.anchorPoints[3].x - this.mBorderWidth, this.anchorPoints[3].y + this.mBorderWidth),
                    new PointF(this.anchorPoints[4].x - this.mBorderWidth, this.anchorPoints[4].y + this.mBorderWidth),
                    new PointF(this.anchorPoints[5].x - this.mBorderWidth, this.anchorPoints[5].y + this.mBorderWidth),
                    new PointF(this.anchorPoints[6].x - this.mBorderWidth, this.anchorPoints[6].y - this.mBorderWidth),
                    new PointF(this.anchorPoints[7].x - this.mBorderWidth, this.anchorPoints[7].y - this.mBorderWidth),
                    new PointF(this.anchorPoints[8].x + this.mBorderWidth, this.anchorPoints[8].y - this.mBorderWidth),
                    new PointF(this.anchorPoints[9].x + this.mBorderWidth, this.anchorPoints[9].y - this.mBorderWidth),
                    new PointF(this.anchorPoints[10].x + this.mBorderWidth, this.anchorPoints[10].y + this.mBorderWidth)
            };
        } else {
            // Arrow on the bottom edge: tip at the full height, base at height − mAnchorHeight.
            anchorPoints = new PointF[]{
                    new PointF(mRadio, 0.0F),
                    new PointF(width - mRadio, 0.0F),
                    new PointF(width, mRadio),
                    new PointF(width, height - mAnchorHeight - mRadio),
                    new PointF(width - mRadio, height - mAnchorHeight),
                    new PointF(this.arrowX + mAnchorWidth / 2.0F, height - mAnchorHeight),
                    new PointF(this.arrowX, height),
                    new PointF(this.arrowX - this.mAnchorWidth / 2.0F, height - mAnchorHeight),
                    new PointF(mRadio, height - mAnchorHeight),
                    new PointF(0.0F, height - mAnchorHeight - mRadio),
                    new PointF(0.0F, mRadio)};
            borderPoints = new PointF[]{
                    new PointF(anchorPoints[0].x + mBorderWidth, anchorPoints[0].y + mBorderWidth),
                    new PointF(anchorPoints[1].x - mBorderWidth, anchorPoints[1].y + mBorderWidth),
                    new PointF(anchorPoints[2].x - mBorderWidth, anchorPoints[2].y + mBorderWidth),
                    new PointF(anchorPoints[3].x - mBorderWidth, anchorPoints[3].y - mBorderWidth),
                    new PointF(anchorPoints[4].x - mBorderWidth, anchorPoints[4].y - mBorderWidth),
                    new PointF(anchorPoints[5].x - mBorderWidth, anchorPoints[5].y - mBorderWidth),
                    new PointF(anchorPoints[6].x, anchorPoints[6].y - mBorderWidth),
                    new PointF(anchorPoints[7].x + mBorderWidth, anchorPoints[7].y - mBorderWidth),
                    new PointF(anchorPoints[8].x + mBorderWidth, anchorPoints[8].y - mBorderWidth),
                    new PointF(anchorPoints[9].x + mBorderWidth, anchorPoints[9].y - mBorderWidth),
                    new PointF(anchorPoints[10].x + mBorderWidth, anchorPoints[10].y + mBorderWidth)};
        }
    }

    /**
     * Eight vertices, the last repeating the first, in the same clockwise order as the rounded
     * case.
     */
    private void buildSharpPoints(int contentWidth, int contentHeight) {
        float width = contentWidth;
        float height = contentHeight;
        if (mShowDown) {
            anchorPoints = new PointF[]{new PointF(0.0F, mAnchorHeight),
                    new PointF(this.arrowX - this.mAnchorWidth / 2.0F, mAnchorHeight),
                    new PointF(this.arrowX, 0.0F),
                    new PointF(this.arrowX + this.mAnchorWidth / 2.0F, mAnchorHeight),
                    new PointF(width, mAnchorHeight),
                    new PointF(width, height),
                    new PointF(0.0F, height),
                    new PointF(0.0F, mAnchorHeight)};
            borderPoints = new PointF[]{new PointF(anchorPoints[0].x + mBorderWidth, anchorPoints[0].y + mBorderWidth),
                    new PointF(anchorPoints[1].x + mBorderWidth, anchorPoints[1].y + mBorderWidth),
                    new PointF(anchorPoints[2].x, anchorPoints[2].y + mBorderWidth),
                    new PointF(anchorPoints[3].x - mBorderWidth, anchorPoints[3].y + mBorderWidth),
                    new PointF(anchorPoints[4].x - mBorderWidth, anchorPoints[4].y + mBorderWidth),
                    new PointF(anchorPoints[5].x - mBorderWidth, anchorPoints[5].y - mBorderWidth),
                    new PointF(anchorPoints[6].x + mBorderWidth, anchorPoints[6].y - mBorderWidth),
                    new PointF(anchorPoints[7].x + mBorderWidth, anchorPoints[7].y + mBorderWidth)};
        } else {
            anchorPoints = new PointF[]{new PointF(0.0F, 0.0F),
                    new PointF(width, 0.0F),
                    new PointF(width, height - mAnchorHeight),
                    new PointF(this.arrowX + this.mAnchorWidth / 2.0F, height - mAnchorHeight),
                    new PointF(this.arrowX, height),
                    new PointF(this.arrowX - this.mAnchorWidth / 2.0F, height - mAnchorHeight),
                    new PointF(0.0F, height - mAnchorHeight),
                    new PointF(0.0F, 0.0F)};
            borderPoints = new PointF[]{new PointF(anchorPoints[0].x + mBorderWidth, anchorPoints[0].y + mBorderWidth),
                    new PointF(anchorPoints[1].x - mBorderWidth, anchorPoints[1].y + mBorderWidth),
                    new PointF(anchorPoints[2].x - mBorderWidth, anchorPoints[2].y - mBorderWidth),
                    new PointF(anchorPoints[3].x - mBorderWidth, anchorPoints[3].y - mBorderWidth),
                    new PointF(anchorPoints[4].x, anchorPoints[4].y - mBorderWidth),
                    new PointF(anchorPoints[5].x + mBorderWidth, anchorPoints[5].y - mBorderWidth),
                    new PointF(anchorPoints[6].x + mBorderWidth, anchorPoints[6].y - mBorderWidth),
                    new PointF(anchorPoints[7].x + mBorderWidth, anchorPoints[7].y + mBorderWidth)};
        }
    }

    /**
     * Traces the polygon, then adds one circle of radius mRadio per corner, centred mRadio inward
     * from a cut vertex so it touches both edges and fills the cut with an arc. Polygon and
     * circles all run clockwise, so under the path's default winding fill they merge into one
     * shape. A null or one-point array yields an empty path.
     */
    private Path toRoundedPath(PointF[] points) {
        Path path = new Path();
        if (points != null && points.length > 1) {
            path.moveTo(points[0].x, points[0].y);
            if (mShowDown) {
                for (int i = 1; i < points.length; i++) {
                    path.lineTo(points[i].x, points[i].y);
                }

                // 加上4个圆角
                path.addCircle(points[6].x - this.mRadio, points[6].y, this.mRadio, Path.Direction.CW);// 右下角
                path.addCircle(points[8].x, points[8].y - this.mRadio, this.mRadio, Path.Direction.CW);// 左下角
                path.addCircle(points[10].x + this.mRadio, points[10].y, this.mRadio, Path.Direction.CW);// 左上角
                path.addCircle(points[4].x, points[4].y + this.mRadio, this.mRadio, Path.Direction.CW);// 右上角
            } else {
                for (int i = 1; i < points.length; i++) {
                    path.lineTo(points[i].x, points[i].y);
                }

                // Same four corners for the downward arrow, taken from indices 3, 8, 10 and 1 of
                // that layout.
                path.addCircle(points[3].x - this.mRadio, points[3].y, this.mRadio, Path.Direction.CW);
                path.addCircle(points[8].x, points[8].y - this.mRadio, this.mRadio, Path.Direction.CW);
                path.addCircle(points[10].x + this.mRadio, points[10].y, this.mRadio, Path.Direction.CW);
                path.addCircle(points[1].x, points[1].y + this.mRadio, this.mRadio, Path.Direction.CW);
            }
        }

        path.close();
        return path;
    }

    /**
     * Straight-edged outline; close joins the last vertex back to the first.
     */
    private Path toPolygonPath(PointF[] points) {
        Path path = new Path();
        if (points != null && points.length > 1) {
            path.moveTo(points[0].x, points[0].y);

            for (int i = 1; i < points.length; i++) {
                path.lineTo(points[i].x, points[i].y);
            }
        }

        path.close();
        return path;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Records the laid-out size that showPopup tests, then places the popup again using it.
        contentWidth = w;
        contentHeight = h;
        showPopup();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // Read in onDraw; no invalidate is called here, so the new colour appears at the next
        // redraw.
        this.borderColor = borderColor;
    }

    public int getRoundColor() {
        return roundColor;
    }

    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public float getmAnchorHeight() {
        return mAnchorHeight;
    }

    public void setmAnchorHeight(float mAnchorHeight) {
        // Raw pixels; used at the next showPopup, both for padding and for the outlines.
        this.mAnchorHeight = mAnchorHeight;
    }

    public float getmAnchorWidth() {
        return mAnchorWidth;
    }

    public void setmAnchorWidth(float mAnchorWidth) {
        this.mAnchorWidth = mAnchorWidth;
    }

    public int getPad() {
        return pad;
    }

    public void setPad(int pad) {
        this.pad = pad;
    }

    public int getRadio() {
        return mRadio;
    }

    /**
     * @param radio 圆角大小
     */
    public void setRadio(int radio) {
        if (radio > 0) {
            // Values of 0 or less are ignored, so sharp corners can't be restored once a radius is
            // set. Example: radio 6 at scale 3 gives 18 px.
            mRadio = (int) (radio * scale);
        }
    }

    public int getmBorderWidth() {
        return mBorderWidth;
    }

    public void setmBorderWidth(int mBorderWidth) {
        // Stored unscaled, unlike the radius; values of 0 or less are ignored.
        if (mBorderWidth > 0) {
            this.mBorderWidth = mBorderWidth;
        }
    }

}
