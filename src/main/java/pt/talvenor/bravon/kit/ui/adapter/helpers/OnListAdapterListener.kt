/*
 * Callbacks that take a view and an item position, for scroll-end, scroll, click and long-click
 * events.
 */
package pt.talvenor.bravon.kit.ui.adapter.helpers

import android.view.View

interface OnListAdapterListener {
    fun onScrollEnd(view: View, position: Int)
    fun onScroll(view: View, position: Int)
    fun onItemClick(view: View, position: Int)
    fun onItemLongClick(view: View, position: Int)
}
