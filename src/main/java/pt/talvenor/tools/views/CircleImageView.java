/*
 * Draws the view's drawable as a disc filled by a bitmap shader, with an optional stroked ring
 * around it. onDraw works inside the padding: it takes the largest centred circle, turns the
 * drawable into a bitmap through toBitmap, and sets a shader matrix that scales and centres that
 * bitmap on the inner circle. It then strokes the ring in the band between the inner circle and
 * the outer radius. The border setters store their value and invalidate, so the next onDraw uses
 * it. The paints and the matrix are reused from one draw to the next.
 */
package pt.talvenor.tools.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that draws its picture center-cropped into a circle, with an optional ring of
 * borderWidth pixels in borderColor around it.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * On each draw that paints the picture, bitmapPaint gets a new shader; borderPaint is fully
     * set up again before every use.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private int borderWidth = 0;
    private int borderColor = Color.BLACK;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        // Negative widths become 0. onDraw then skips the ring, and innerRadius equals radius.
        this.borderWidth = Math.max(0, borderWidth);
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;

        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The shorter side of the content limits the circle; for example, 200×100 content gives a
        // radius of 50.
        float radius = Math.min(width, height) / 2f;
        // If the border is as wide as the radius or wider, this is 0 or less and only the ring is
        // drawn.
        float innerRadius = radius - borderWidth;

        // For a drawable that is not a BitmapDrawable, toBitmap allocates a new bitmap on every
        // draw.
        Bitmap bitmap = toBitmap(getDrawable(), width, height);
        if (bitmap != null && innerRadius > 0) {
            // Center-crop: the shorter side of the bitmap spans the circle's diameter.
            float scale = innerRadius * 2 / Math.min(bitmap.getWidth(), bitmap.getHeight());
            // For example, a 400×300 bitmap with innerRadius 50 gives scale 100/300 ≈ 0.333, so
            // the bitmap is drawn at about 133×100.
            shaderMatrix.setScale(scale, scale);
            // Moves the scaled bitmap so its centre sits on (cx, cy). With cx=100, cy=50 and a
            // 133.3×100 image, the offset is (33.3, 0).
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            // CLAMP repeats the edge pixels past the bitmap. Because the shorter side spans the
            // diameter, the circle never reaches past the bitmap anyway.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, innerRadius, bitmapPaint);
        }

        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so this radius puts the ring between innerRadius
            // and radius. For example, radius 50 and border 4 give a path at 48 and a ring from 46
            // to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    /**
     * A bitmap drawable's own bitmap; any other drawable is drawn into a new bitmap at its
     * intrinsic size, or at the view's size when it has none.
     */
    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) return null;
        // The drawable's own bitmap is used. If getBitmap gives null, onDraw draws no picture.
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();

        // Drawables that report no intrinsic size (a value of 0 or less) are rendered at the
        // content size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and restored around the offscreen draw, so where it is
        // laid out elsewhere stays unchanged.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
