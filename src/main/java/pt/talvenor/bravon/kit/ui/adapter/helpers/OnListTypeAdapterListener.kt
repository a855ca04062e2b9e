package pt.talvenor.bravon.kit.ui.adapter.helpers

import android.view.View

/**
 * Row callbacks of the list adapters, each with the row view, its adapter position and, where
 * there is one, the item of type T. Contravariant in T, so a listener of T? serves a list of T.
 */
interface OnListTypeAdapterListener<in T> {
    fun onScrollEnd(view: View, position: Int, last: T)
    fun onScroll(view: View, position: Int)
    fun onItemClick(view: View, position: Int, item: T)
    fun onItemLongClick(view: View, position: Int, item: T)
}
