/*
 * Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout) on androidx: the last child is
 * the surface, the first the bottom view behind it. Swiping the surface sideways reveals the bottom
 * view on the side of its layout_gravity (the right by default); released past half it opens,
 * otherwise it closes again.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    /**
     * Only onOpen and onClose exist here; the library's SwipeListener also declares onStartOpen,
     * onStartClose, onUpdate and onHandRelease, which this stub has no counterpart for.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startX;
    private boolean dragging;
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean smooth) {
        settle(true, smooth);
    }

    public void close(boolean smooth) {
        settle(false, smooth);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getBottomView() != null) getBottomView().setVisibility(INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = dragging;
        track(ev);
        if (!dragging) {
            super.onTouchEvent(ev);
            return true;
        }
        if (!wasDragging) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        View surface = getSurfaceView();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float edge = openOffset();
            float x = startX + ev.getX() - downX;
            surface.setTranslationX(edge < 0 ? Math.max(edge, Math.min(0, x)) : Math.min(edge, Math.max(0, x)));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            settle(Math.abs(surface.getTranslationX()) > Math.abs(openOffset()) / 2, true);
        }
        return true;
    }

    private void track(MotionEvent ev) {
        if (getSurfaceView() == null || getBottomView() == null) return;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startX = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getBottomView().setVisibility(VISIBLE);
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
    }

    private void settle(boolean toOpen, boolean smooth) {
        final View surface = getSurfaceView();
        final View bottom = getBottomView();
        if (surface == null || bottom == null) return;
        if (toOpen) bottom.setVisibility(VISIBLE);
        Runnable end = () -> {
            if (!toOpen) bottom.setVisibility(INVISIBLE);
        };
        float x = toOpen ? openOffset() : 0;
        surface.animate().cancel();
        if (smooth) {
            // A smooth settle here is a fixed 200 ms view animation; the library settles the drag
            // through ViewDragHelper instead.
            surface.animate().translationX(x).setDuration(200).withEndAction(end).start();
        } else {
            surface.setTranslationX(x);
            end.run();
        }
        if (open == toOpen) return;
        open = toOpen;
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (toOpen) listener.onOpen(this);
            else listener.onClose(this);
        }
    }

    private float openOffset() {
        View bottom = getBottomView();
        int gravity = ((LayoutParams) bottom.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) gravity = Gravity.END;
        boolean left = (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
        return left ? bottom.getWidth() : -bottom.getWidth();
    }

    private View getSurfaceView() {
        // Only the first child (bottom) and the last child (surface) are used, whereas the library
        // can hold a separate bottom view for each drag edge.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }
}
