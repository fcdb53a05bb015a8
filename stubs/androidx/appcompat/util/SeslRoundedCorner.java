// Stand-in for Samsung's SESL androidx.appcompat.util.SeslRoundedCorner (One UI widget library,
// on no registry): paints the chosen corners of a view's bounds round, in a given colour, over
// what was drawn before.
package androidx.appcompat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class SeslRoundedCorner {
    public static final int ROUNDED_CORNER_TOP_LEFT = 1;
    public static final int ROUNDED_CORNER_TOP_RIGHT = 2;
    public static final int ROUNDED_CORNER_BOTTOM_LEFT = 4;
    public static final int ROUNDED_CORNER_BOTTOM_RIGHT = 8;

    private static final int RADIUS_DP = 26;

    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private int corners;

    public SeslRoundedCorner(Context context) {
        this(context, false);
    }

    /** isMutate only chose whether the corner drawables were shared; here each has its own paint. */
    public SeslRoundedCorner(Context context, boolean isMutate) {
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    /** Corner bitmask: 1 top left, 2 top right, 4 bottom left, 8 bottom right. */
    public void setRoundedCorners(int corners) {
        this.corners = corners;
    }

    public int getRoundedCorners() {
        return corners;
    }

    public void setRoundedCornerColor(int corners, int color) {
        // The corners argument is ignored, so one colour paints every corner in this stub, unlike
        // SESL, which sets the colour only for the corners named.
        paint.setColor(color);
    }

    public void drawRoundedCorner(Canvas canvas) {
        if (corners == 0) {
            return;
        }
        canvas.getClipBounds(bounds);
        if ((corners & ROUNDED_CORNER_TOP_LEFT) != 0) {
            drawCorner(canvas, bounds.left, bounds.top, 180f);
        }
        if ((corners & ROUNDED_CORNER_TOP_RIGHT) != 0) {
            drawCorner(canvas, bounds.right - radius, bounds.top, 270f);
        }
        if ((corners & ROUNDED_CORNER_BOTTOM_LEFT) != 0) {
            drawCorner(canvas, bounds.left, bounds.bottom - radius, 90f);
        }
        if ((corners & ROUNDED_CORNER_BOTTOM_RIGHT) != 0) {
            drawCorner(canvas, bounds.right - radius, bounds.bottom - radius, 0f);
        }
    }

    /** Fills the part of the radius-sized square at (x, y) that lies outside its quarter arc. */
    private void drawCorner(Canvas canvas, float x, float y, float startAngle) {
        // The square's corner that the arc leaves out
        float cornerX = startAngle == 180f || startAngle == 90f ? x : x + radius;
        float cornerY = startAngle == 180f || startAngle == 270f ? y : y + radius;
        RectF oval = new RectF(cornerX == x ? x : x - radius, cornerY == y ? y : y - radius,
                cornerX == x ? x + 2 * radius : x + radius, cornerY == y ? y + 2 * radius : y + radius);
        Path path = new Path();
        path.moveTo(cornerX, cornerY);
        path.arcTo(oval, startAngle, 90f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
