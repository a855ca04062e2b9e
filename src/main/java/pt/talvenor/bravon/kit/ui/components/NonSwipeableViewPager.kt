/*
 * Swiping is gated in both touch paths: with the flag off, the pager neither intercepts its
 * children's touches nor handles its own, so a drag never starts.
 */
package pt.talvenor.bravon.kit.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be switched off; pages then change only through currentItem.
 * Swiping starts off.
 */
open class NonSwipeableViewPager : ViewPager {

    private var swipeable = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The check short-circuits, so when swiping is off ViewPager never sees the event and the
        // children keep their touches.
        return swipeable && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return swipeable && super.onTouchEvent(ev)
    }
}
