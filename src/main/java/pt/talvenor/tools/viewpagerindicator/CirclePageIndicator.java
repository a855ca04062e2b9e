/*
 * Draws one dot per page of a ViewPager. A page listener updates currentPage, an adapter listener
 * moves the data observer onto each new adapter, and that observer re-measures and redraws when
 * the page count changes. getCount reads the count from the pager's adapter each time, so
 * measuring and drawing use the same number. Dot centres sit four radii apart. Each dot is filled,
 * then ringed when the stroke has width.
 */
package pt.talvenor.tools.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, centred; the current page's dot is filled with
 * fillColor, the others with pageColor, and every dot is ringed in strokeColor.
 */
public class CirclePageIndicator extends View {

    /**
     * pagePaint starts fully transparent, so unselected dots show only their ring until
     * setPageColor changes it.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private int currentPage = 0;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The page count sets the measured width, so a change needs a new layout as well as a
            // redraw.
            requestLayout();
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            // Moves the observer from the old adapter to the new one, then runs it directly so the
            // view re-measures for the new count.
            if (oldAdapter != null) oldAdapter.unregisterDataSetObserver(adapterObserver);
            if (newAdapter != null) newAdapter.registerDataSetObserver(adapterObserver);
            currentPage = pager.getCurrentItem();
            adapterObserver.onChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 3 dp, and the stroke is 1 dp wide, since density is the pixels per dp.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x00000000);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF616161);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFF9E9E9E);
        strokePaint.setStrokeWidth(density);
    }

    /**
     * Follows the pager's pages, and its adapter's page count as pages or adapters change.
     */
    public void setViewPager(ViewPager viewPager) {
        // Removes every hook from the previous pager and its current adapter before following the
        // new pager.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.removeOnAdapterChangeListener(adapterListener);
            if (this.viewPager.getAdapter() != null) this.viewPager.getAdapter().unregisterDataSetObserver(adapterObserver);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.addOnAdapterChangeListener(adapterListener);
        if (viewPager.getAdapter() != null) viewPager.getAdapter().registerDataSetObserver(adapterObserver);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        // The stroke width is part of the measured size, so changing it needs a new layout.
        requestLayout();
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // Zero when there is no pager or no adapter; onDraw then draws nothing.
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float stroke = strokePaint.getStrokeWidth();
        int count = getCount();
        // Each dot takes 2 radii, with a 2-radius gap between dots, plus one stroke width. For 5
        // pages, radius 3 and stroke 1: 30 + 24 + 1 = 55.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius * 2 + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        // Pulls the current page back onto the last dot when the adapter has shrunk.
        if (currentPage >= count) currentPage = count - 1;

        float step = radius * 4;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The row is centred inside the padding. For a content width of 55, 5 dots and a step of
        // 12, the first centre is at padding + 3.5.
        float x = getPaddingLeft() + (contentWidth - (count - 1) * step) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The ring is shrunk by half the stroke width so its outer edge stays at the radius: 3 -
        // 0.5 = 2.5 for a 1-pixel stroke.
        float ring = radius - strokePaint.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? fillPaint : pagePaint);
            // No ring is drawn for a zero stroke width or when the ring radius would not be
            // positive.
            if (strokePaint.getStrokeWidth() > 0 && ring > 0) canvas.drawCircle(x, y, ring, strokePaint);
            x += step;
        }
    }
}
