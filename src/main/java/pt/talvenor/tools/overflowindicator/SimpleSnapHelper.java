/*
 * Pages a list one item at a time through PagerSnapHelper and passes each position it settles on
 * to the indicator: the fling target, or the adapter position of the view it snaps to.
 */
package pt.talvenor.tools.overflowindicator;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list one page at a time and tells the indicator which page it settles on.
 */
public class SimpleSnapHelper extends PagerSnapHelper {

    private final OverflowPagerIndicator indicator;

    public SimpleSnapHelper(OverflowPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // NO_POSITION means no target was found, so the indicator is left unchanged.
        if (position != RecyclerView.NO_POSITION) indicator.onPageSelected(position);
        return position;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View view = super.findSnapView(layoutManager);
        // findSnapView also runs when a drag ends without a fling, so the indicator updates in
        // that case too.
        if (view != null) indicator.onPageSelected(layoutManager.getPosition(view));
        return view;
    }
}
