/*
 * Contract shared by both array-backed adapters: listener wiring, click gating, and reading and
 * changing the backing ArrayList.
 */
package pt.talvenor.bravon.kit.ui.adapter.helpers

interface RecyclerArrayInterface<T, VH> {
    fun setListener(listener: OnListTypeAdapterListener<T>)
    fun initListeners(holder: VH, position: Int)
    fun setClickable(clickable: Boolean)
    fun getItem(position: Int): T
    fun setItem(item: T)
    fun setItem(position: Int, item: T)
    fun getList(): ArrayList<T>
    /**
     * Both implementations replace the list without notifying, so callers must refresh the view
     * themselves.
     */
    fun setList(items: ArrayList<T>): ArrayList<T>
    fun update(items: ArrayList<T>)
    fun addItem(item: T)
    fun addItem(position: Int, item: T)
    fun removeItem(index: Int)
    fun removeItem(item: T)
    fun addItems(items: ArrayList<T>)
    fun sortItems(comparable: Comparator<T>)
}
