/*
 * One Builder object implements all three step interfaces, so each call in the chain returns the
 * same instance typed as the next step; the interfaces only limit which calls may follow. build
 * hands the builder's settings to the private constructor. The constructor copies font size, bold
 * and case into the drawable, so later builder changes do not affect it. Drawing paints the oval
 * with the shape's paint first, then the text with a separate paint on top.
 */
package utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A filled circle in one colour with short white text (initials) centred on it. It has no size
 * of its own and fills the bounds it is given. Made through
 * builder().beginConfig()...endConfig().round().build(text, color).
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    /**
     * Zero or below means the size is taken from the bounds at each draw.
     */
    private final int fontSize;

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        // String.toUpperCase() without an argument follows the default locale.
        this.text = builder.toUpperCase ? text.toUpperCase() : text;
        this.fontSize = builder.fontSize;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * Without a font size the text is half the circle's height.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The size is worked out on every draw, so with no fixed size a 48x40 bound gives 20 px
        // text, and a change of bounds resizes the text.
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(r.width(), r.height()) / 2f);
        // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down by half the glyph height, which centres the text vertically instead of resting its
        // baseline on the centre.
        canvas.drawText(text, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder round();
    }

    public interface IConfigBuilder {
        IConfigBuilder fontSize(int size);

        IConfigBuilder bold();

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    private static class Builder implements IShapeBuilder, IConfigBuilder, IBuilder {
        /**
         * -1 marks that no fixed size was set.
         */
        private int fontSize = -1;
        private boolean bold, toUpperCase;

        public IConfigBuilder beginConfig() {
            return this;
        }

        public IConfigBuilder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        public IConfigBuilder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        public IShapeBuilder endConfig() {
            return this;
        }

        public IBuilder round() {
            return this;
        }

        public TextDrawable build(String text, int color) {
            // A null text becomes empty so that toUpperCase and drawText always get a string.
            return new TextDrawable(this, text == null ? "" : text, color);
        }
    }
}
