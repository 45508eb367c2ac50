/*
 * Draws a battery gauge from two values set from outside. Each setter stores its value and calls
 * invalidate(), and onDraw then lays out the outline, cap and fill inside the padded area. One
 * Paint and one RectF are reused for all three shapes, so drawing creates no objects.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery icon: an outline with a cap on the right, filled in proportion to the level. The
 * fill is green while charging, red at 20% or less, and grey otherwise.
 */
public class BatteryView extends View {

    private static final int COLOR_OUTLINE = 0xFF757575;
    private static final int COLOR_CHARGING = 0xFF43A047;
    private static final int COLOR_LOW = 0xFFE53935;
    private static final int COLOR_NORMAL = 0xFF546E7A;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int mLevel;
    private boolean mCharging;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Level in percent, kept within 0..100.
     */
    public void setmLevel(int level) {
        // Clamping means a reading of 120 draws as full and -5 as empty, and keeps the fill in
        // onDraw from running past the body.
        mLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public void setmCharging(boolean charging) {
        mCharging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding larger than the view leaves no room, so drawing stops before negative sizes
        // reach the rectangles.
        if (width <= 0 || height <= 0)
            return;
        float left = getPaddingLeft(), top = getPaddingTop();
        // The stroke is a tenth of the height but at least one pixel, so a view 40 px tall gets a
        // 4 px outline; the cap takes the right tenth of the width.
        float stroke = Math.max(1f, height / 10f);
        float capWidth = width / 10f;
        float bodyRight = left + width - capWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(COLOR_OUTLINE);
        // A stroke is centred on its edge, so insetting by half the stroke keeps the whole outline
        // inside the padded area.
        rect.set(left + stroke / 2, top + stroke / 2, bodyRight - stroke / 2, top + height - stroke / 2);
        canvas.drawRect(rect, paint);

        paint.setStyle(Paint.Style.FILL);
        // The cap keeps the outline colour, now filled, and spans the middle 40% of the height.
        rect.set(bodyRight, top + height * 0.3f, left + width, top + height * 0.7f);
        canvas.drawRect(rect, paint);

        float innerLeft = left + stroke * 1.5f, innerRight = bodyRight - stroke * 1.5f;
        // The fill sits 1.5 strokes inside the body edges, leaving a half-stroke gap inside the
        // outline; a view too small for that, or a level of 0, draws no fill.
        if (innerRight > innerLeft && mLevel > 0) {
            paint.setColor(mCharging ? COLOR_CHARGING : mLevel <= 20 ? COLOR_LOW : COLOR_NORMAL);
            // The fill width is proportional: an inner width of 60 at level 25 gives a fill 15
            // wide.
            rect.set(innerLeft, top + stroke * 1.5f, innerLeft + (innerRight - innerLeft) * mLevel / 100f, top + height - stroke * 1.5f);
            canvas.drawRect(rect, paint);
        }
    }
}
