/*
 * Reserves a bottom band six radii tall under every item and paints the dots across it on top of
 * the list, centred horizontally. The active dot follows the first completely visible item,
 * falling back to the first partly visible one during a swipe. With one item or none, no dots are
 * drawn.
 */
package pt.talvenor.bravon.kit.ui.animantions

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Dots under a horizontal, one-page-at-a-time RecyclerView: one per item, the one for the first
 * visible item in the active colour. The list gets a bottom band tall enough for the dots.
 */
class CircularPagerIndicatorDecoration(private val colorActive: Int, private val colorInactive: Int,
                                       private val radius: Float) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val gap = radius * 2
    private val bandHeight = (radius * 6).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = bandHeight
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val count = parent.adapter?.itemCount ?: 0
        if (count <= 1) return

        // For example, 3 items with radius 4 give 3·8 + 2·8 = 40 px, so the first centre is at
        // (width − 40) / 2 + 4 and the others follow every 16 px.
        val totalWidth = count * radius * 2 + (count - 1) * gap
        var x = (parent.width - totalWidth) / 2f + radius
        // The dots sit in the vertical middle of the band reserved by getItemOffsets.
        val y = parent.height - bandHeight / 2f
        // NO_POSITION means no item is fully visible; the first partly visible item is then used,
        // or 0 when the layout manager is not a LinearLayoutManager.
        val active = (parent.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
            ?.takeIf { it != RecyclerView.NO_POSITION }
            ?: (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0

        for (i in 0 until count) {
            paint.color = if (i == active) colorActive else colorInactive
            c.drawCircle(x, y, radius, paint)
            x += radius * 2 + gap
        }
    }
}
