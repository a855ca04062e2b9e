/*
 * Stand-in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter (AndroidSwipeLayout) on androidx
 * RecyclerView: each row's SwipeLayout (found by getSwipeLayoutResourceId) is tracked; opening one
 * closes the others, and a recycled row is closed before it is reused.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This stub only ever keeps one row open, tracked through listeners added on attach; the library
 * also offers a multiple-open mode through its item manager.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Set<SwipeLayout> openLayouts = new HashSet<>();
    private final SwipeLayout.SwipeListener tracker = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            for (SwipeLayout other : new ArrayList<>(openLayouts)) {
                if (other != layout) other.close(true);
            }
            openLayouts.add(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openLayouts.remove(layout);
        }
    };

    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        SwipeLayout layout = swipeLayout(holder);
        if (layout != null) {
            layout.removeSwipeListener(tracker);
            layout.addSwipeListener(tracker);
        }
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        SwipeLayout layout = swipeLayout(holder);
        if (layout != null) layout.close(false);
    }

    private SwipeLayout swipeLayout(VH holder) {
        View view = holder.itemView.findViewById(getSwipeLayoutResourceId(holder.getAdapterPosition()));
        return view instanceof SwipeLayout ? (SwipeLayout) view : null;
    }
}
