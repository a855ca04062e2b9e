/*
 * Draws three horizontal bars with one shared paint, black fill by default, sizing them from the
 * current bounds on every draw. Alpha and colour filter changes go to that paint and request a
 * redraw.
 */
package pt.talvenor.tools;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The menu icon that MaterialMenu names, with the icon states and the transformations between
 * them. It draws the three bars of the burger icon.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum AnimationState {
        BURGER_ARROW, BURGER_X, ARROW_X, ARROW_CHECK, BURGER_CHECK, X_CHECK
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialMenuDrawable() {
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Each bar is a tenth of the height thick and is centred at 25%, 50% and 75% of the
        // height, inset 15% of the width on both sides. For bounds 0,0 to 100,100: bar = 10, so
        // the first bar spans y 20 to 30 and x 15 to 85.
        float bar = b.height() / 10f;
        for (int i = 0; i < 3; i++) {
            float top = b.top + b.height() * (0.25f + 0.25f * i) - bar / 2f;
            canvas.drawRect(b.left + b.width() * 0.15f, top, b.right - b.width() * 0.15f, top + bar, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Alpha can be set below 255, so the drawable may let what lies behind it show through.
        return PixelFormat.TRANSLUCENT;
    }
}
