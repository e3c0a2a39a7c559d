/*
 * Loads an SVG resource once and renders it centred and scaled to fit a given size, either onto a
 * real canvas or onto a recording Canvas that captures each drawn path. Captured paths carry the
 * canvas transform and are wrapped with their paint, length and pixel bounds. If no SVG has
 * loaded, drawing does nothing and extraction returns an empty list.
 */
package com.mivelor.luc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.util.ArrayList;
import java.util.List;

class SvgPathExtractor {
    private final List<SvgPathItem> paths = new ArrayList<SvgPathItem>();
    private final Paint paint;
    private SVG svg;

    public SvgPathExtractor(Paint paint) {
        this.paint = paint;
    }

    public void loadSvg(Context context, int resId) {
        // Later calls keep the first loaded document and ignore resId.
        if (svg != null)
            return;

        try {
            svg = SVG.getFromResource(context, resId);
            // Turns off the document's own viewBox fitting so the translate and scale in renderSvg
            // decide placement.
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
        } catch (SVGParseException e) {
            // On a parse error svg stays null, and renderSvg then returns without drawing.
            String error = "Could not load specified SVG resource";
            Log.e("SVGUtils", error, e);
        }
    }

    public void drawSvg(Canvas canvas, int width, int height) {
        renderSvg(width, height, paint.getStrokeWidth(), canvas);
    }

    public List<SvgPathItem> extractPaths(int width, int height) {
        final float strokeWidth = paint.getStrokeWidth();
        paths.clear();

        // Has no bitmap; it reports the requested size and records each path instead of drawing
        // it.
        renderSvg(width, height, strokeWidth, new Canvas() {
            private final Matrix matrix = new Matrix();

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                // Apply transformations and bounds scale/translate
                Path transformedPath = new Path();
                // The current matrix holds renderSvg's translate and scale plus any transforms the
                // SVG applies, so stored paths are in output pixels.
                getMatrix(matrix);
                path.transform(matrix, transformedPath);

                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);

                paths.add(new SvgPathItem(transformedPath, paint));
            }
        });

        // The list is cleared at the start of each call, which refills and returns the same list.
        return paths;
    }

    private void renderSvg(int width, int height, float strokeWidth, Canvas canvas) {
        if (svg == null)
            return;

        RectF viewBox = svg.getDocumentViewBox();

        // The fitted box is widened by one stroke width. Example: viewBox 100 × 50, stroke 4,
        // target 208 × 208: scaleX 2, scaleY about 3.85, so scale 2, and translateX 4, translateY
        // 54 centre it.
        float scaleX = width / (viewBox.width() + strokeWidth);
        float scaleY = height / (viewBox.height() + strokeWidth);
        float scale = Math.min(scaleX, scaleY);

        float translateX = (width - (viewBox.width() * scale)) / 2f;
        float translateY = (height - (viewBox.height() * scale)) / 2f;

        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);

        svg.renderToCanvas(canvas);
    }

    public interface PathTag {
    }

    public static class SvgPathItem {
        /**
         * Shared by every item: each constructor overwrites it with its own path's region and then
         * reads the bounds.
         */
        private static final Region scratchRegion = new Region();

        /**
         * A clip spanning the whole int range, so setPath keeps the entire path.
         */
        private static final Region fullClipRegion = new Region(
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE);
        final Path path;
        final Paint paint;
        final PathMeasure measure;
        final Rect bounds;
        PathTag callback;
        float length;

        SvgPathItem(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;

            // Not force-closed; getLength reports only the first contour's length.
            measure = new PathMeasure(path, false);
            length = measure.getLength();

            // Determine the bounds of the path boundary
            scratchRegion.setPath(path, fullClipRegion);
            bounds = scratchRegion.getBounds();
        }

        public void setCallback(PathTag callback) {
            this.callback = callback;
        }

        public float getLength() {
            return length;
        }
    }
}
