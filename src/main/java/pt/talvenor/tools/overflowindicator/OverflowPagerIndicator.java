/*
 * Shows one dot per item of a RecyclerView adapter, counting items through a data observer.
 * attachToRecyclerView moves that observer to the list's adapter and starts from the first visible
 * item. SimpleSnapHelper moves the selection through onPageSelected. When the count changes,
 * updateCount re-measures because the width depends on the dot count. onDraw shows a window of at
 * most MAX_DOTS dots around the selected page and shrinks an edge dot when more pages lie beyond
 * it.
 */
package pt.talvenor.tools.overflowindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dots for the pages of a horizontal RecyclerView. At most MAX_DOTS show; when there are more
 * pages the window follows the current page and its edge dots shrink to show the list goes on.
 * SimpleSnapHelper reports the current page.
 */
public class OverflowPagerIndicator extends View {

    private static final int MAX_DOTS = 9;
    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int DOT_COLOR = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private RecyclerView.Adapter<?> adapter;
    private int count = 0;
    private int selected = 0;

    /**
     * Only callbacks that can change the item count are overridden; the others leave count as it
     * was.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateCount();
        }
    };

    public OverflowPagerIndicator(Context context) {
        this(context, null);
    }

    public OverflowPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        dotSpacing = 6 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes the list's current adapter and page; call again whenever the list gets a new adapter.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (adapter != null) adapter.unregisterAdapterDataObserver(dataObserver);
        adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.registerAdapterDataObserver(dataObserver);
        selected = 0;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is laid out,
            // which max turns into 0.
            selected = Math.max(0, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        }
        updateCount();
    }

    public void onPageSelected(int position) {
        // Clamped to the valid range. With count 0, min gives -1 and max raises it to 0.
        selected = Math.max(0, Math.min(position, count - 1));
        invalidate();
    }

    private void updateCount() {
        count = adapter != null ? adapter.getItemCount() : 0;
        // Pulls the selection back onto the last page when the list shrinks below it.
        if (selected >= count) selected = Math.max(0, count - 1);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = Math.min(count, MAX_DOTS);
        // With 12 pages and density 1, 9 dots are measured: 9 × 6 + 8 × 6 = 102 pixels plus
        // padding.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dots * 2 * dotRadius + Math.max(0, dots - 1) * dotSpacing);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * dotRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single page needs no indicator.
        if (count <= 1) return;
        int dots = Math.min(count, MAX_DOTS);
        // Centres the window on the selection but never runs past either end. With 20 pages and 9
        // dots, selection 10 gives pages 6 to 14, selection 1 gives 0 to 8, and selection 18 gives
        // 11 to 19.
        int first = Math.max(0, Math.min(selected - dots / 2, count - dots));
        float step = 2 * dotRadius + dotSpacing;
        // The first centre is placed so the row of dots is centred in the view's width.
        float x = (getWidth() - (dots - 1) * step) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < dots; i++) {
            int page = first + i;
            boolean moreBefore = i == 0 && first > 0;
            // Only the first or last dot of the window can shrink, and only when pages exist
            // beyond it. With first = 6 of 20, both end dots are drawn at half radius.
            boolean moreAfter = i == dots - 1 && first + dots < count;
            paint.setColor(page == selected ? SELECTED_COLOR : DOT_COLOR);
            canvas.drawCircle(x, y, moreBefore || moreAfter ? dotRadius / 2f : dotRadius, paint);
            x += step;
        }
    }
}
