/*
 * Draws a coloured rectangle with a white letter centred on it. draw fills the bounds first and
 * then draws the letter on top. The text size is recomputed from the bounds at every draw, so one
 * instance can be drawn at any size. Alpha and colour filters are applied to both paints, so the
 * fill and the letter change together.
 */
package letters;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A thumbnail: a rectangle filled with one colour with a letter centred on it in white.
 * Made through {@code LetterDrawable.builder().build(letter, color)}.
 */
public class LetterDrawable extends Drawable {
    private final String letter;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LetterDrawable(String letter, int color) {
        // A null letter becomes an empty string, so draw fills the rectangle with no text instead
        // of passing null to drawText.
        this.letter = letter == null ? "" : letter;
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, fillPaint);
        // Half the shorter side; for example, 96×64 bounds give a text size of 32.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // The ascent is negative and the descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs' middle sits on centerY. For example, an ascent of -30
        // and a descent of 8 give y = centerY + 11.
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(letter, bounds.centerX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because setAlpha can lower the alpha and the fill colour may carry its own
        // alpha.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        public LetterDrawable build(String letter, int color) {
            return new LetterDrawable(letter, color);
        }
    }
}
