/*
 * Keeps a mutable ArrayList of items behind a swipe-capable RecyclerView adapter and turns each
 * list edit into the matching RecyclerView notification. Every mutator changes the list at once on
 * the calling thread, then posts the notify call to the main looper, so RecyclerView learns of the
 * change only after the current main-thread task ends. Subclasses call initListeners from their
 * bind step to forward row clicks, long clicks and scroll events to one optional
 * OnListTypeAdapterListener. The clickable flag decides, at the moment of the tap, whether a click
 * reaches that listener.
 */
package pt.talvenor.bravon.kit.ui.adapter.helpers

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import java.util.Collections
import java.util.Comparator

abstract class RecyclerSwipeArrayAdapter<T : Any, VH : RecyclerView.ViewHolder> : RecyclerSwipeAdapter<VH>, RecyclerArrayInterface<T, VH> {

  /**
   * Held by reference, not copied: edits made directly through the caller's ArrayList show up in
   * the adapter but send no notification.
   */
  private var list: ArrayList<T> = ArrayList<T>()
  /**
   * Checked when a click arrives, not when listeners are installed, so toggling it also affects
   * rows that are already bound.
   */
  private var clickable = true
  private var context: Context? = null

  /**
   * Throws NullPointerException when the adapter was built with a null context, as do getContext
   * and both getString overloads.
   */
  val resources: Resources
    get() = context!!.resources

  fun getContext(): Context {
    return context!!
  }

  /**
   * The backing fields are private, so these protected extensions let subclasses write context and
   * list while reading through the public getters.
   */
  protected val RecyclerSwipeArrayAdapter<T, VH>.context: Context get() = getContext()

  protected val RecyclerSwipeArrayAdapter<T, VH>.list: ArrayList<T> get() = getList()

  fun getString(resId: Int): String {
    return context!!.getString(resId)
  }

  fun getString(resId: Int, vararg formatArgs: Any): String {
    return context!!.getString(resId, *formatArgs)
  }

  private var mOnActionListAdapterListener: OnListTypeAdapterListener<T>? = null

  constructor(context: Context?, list: ArrayList<T>) : super() {
    this.context = context
    this.list = list
  }

  constructor(context: Context?, list: ArrayList<T>, mOnActionListAdapterListener: OnListTypeAdapterListener<T>?) : super() {
    this.context = context
    this.list = list
    this.mOnActionListAdapterListener = mOnActionListAdapterListener
  }

  override fun getItemCount(): Int {
    return list.size
  }

  override fun setListener(listener: OnListTypeAdapterListener<T>) {
    mOnActionListAdapterListener = listener
  }

  override fun initListeners(holder: VH, position: Int) {
    // Fires whenever the last row is bound, e.g. with 10 items when position 9 binds, and runs
    // again on every rebind of that row, not just once.
    if (position == itemCount - 1 && mOnActionListAdapterListener != null) {
      mOnActionListAdapterListener!!.onScrollEnd(holder.itemView, position, list[position])
    }

    if (mOnActionListAdapterListener != null) {
      mOnActionListAdapterListener!!.onScroll(holder.itemView, position)
    }

    // Click listeners are set only if a listener exists at bind time, so one added later with
    // setListener reaches rows only after they are rebound.
    if (mOnActionListAdapterListener != null) {
      holder.itemView.setOnClickListener {
        // Reads the position at click time because rows can shift after binding; NO_POSITION means
        // the row was removed, and the click is dropped.
        val pos = holder.adapterPosition
        if (mOnActionListAdapterListener != null && clickable && pos != RecyclerView.NO_POSITION) {
          mOnActionListAdapterListener!!.onItemClick(it, pos, list[pos])
        }
      }

      holder.itemView.setOnLongClickListener {
        val pos = holder.adapterPosition
        if (mOnActionListAdapterListener != null && clickable && pos != RecyclerView.NO_POSITION) {
          mOnActionListAdapterListener!!.onItemLongClick(it, pos, list[pos])
        }
        // Consumes the long press even when clickable is false or no callback ran.
        true
      }
    }
  }

  fun setImageView(aQueryImg: AQuery, imageView: ImageView?, url: String?, defaultImage: Int) {
    if (imageView != null) {
      // A null or empty url shows the default drawable directly; otherwise AQuery loads the url
      // sized to the view's current width, with the same default image.
      if (url.isNullOrEmpty()) {
        imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, defaultImage, null))
      } else {
        aQueryImg.id(imageView).image(url, true, true, imageView.width, defaultImage, null, -2)
      }
    }
  }

  override fun setClickable(clickable: Boolean) {
    this.clickable = clickable
  }

  override fun getItem(position: Int): T {
    return list[position]
  }

  override fun getList(): ArrayList<T> {
    return list
  }

  /**
   * Swaps the list without notifying, unlike update, so the caller must trigger a refresh itself.
   */
  override fun setList(items: ArrayList<T>): ArrayList<T> {
    this.list = items
    return this.list
  }

  override fun update(items: ArrayList<T>) {
    this.list = items
    setDataChanged()
  }

  override fun setItem(item: T) {
    // indexOf relies on equals, so only the first matching item is replaced.
    val index = list.indexOf(item)

    if (index != -1) {
      item?.let {
        list[index] = item
        setItemChanged(index)
      }
    }
  }

  override fun setItem(position: Int, item: T) {
    item?.let {
      list[position] = item
      setItemChanged(position)
    }
  }

  override fun addItem(item: T) {
    if (item != null) {
      list.add(item)
      setItemInserted(list.size - 1)
    }
  }

  override fun addItem(position: Int, item: T) {
    if (item != null) {
      list.add(position, item)
      setItemInserted(position)
    }
  }

  /**
   * removes an item from the list
   *
   * @param index position in the list
   */
  override fun removeItem(index: Int) {
    // An index of -1 is ignored, matching indexOf's not-found result; other out-of-range indexes
    // throw from removeAt.
    if (index != -1) {
      list.removeAt(index)
      setItemRemoved(index)
    }
  }

  /**
   * removes an item from list
   *
   * @param item the item
   */
  override fun removeItem(item: T) {
    // The index is read before removal because notifyItemRemoved needs the old position;
    // remove(item) drops that same first equal element.
    val index = list.indexOf(item)
    if (index != -1) {
      list.remove(item)
      setItemRemoved(index)
    }
  }

  override fun addItems(items: ArrayList<T>) {
    val size = this.list.size
    this.list.addAll(items)
    // if we init the list don't make an animation
    if (size == 0) {
      setDataChanged()
    } else {
      // Example: 3 existing items plus 2 added gives setItemRangeInserted(3, 2).
      setItemRangeInserted(size, this.list.size - size)
    }
  }

  override fun sortItems(comparable: Comparator<T>) {
    Log.e("USER", "sortItems() | list: " + list.size)
    // Sorts in place and refreshes the whole list, since any row may have moved.
    Collections.sort(getList(), comparable)
    setDataChanged()
  }

  /**
   * notifies the ui
   */
  private fun setDataChanged() {
    // The notification runs later on the main thread, after the list has already changed on the
    // calling thread.
    Handler(Looper.getMainLooper()).post {
      notifyDataSetChanged()
    }
  }

  private fun setItemChanged(position: Int) {
    Handler(Looper.getMainLooper()).post {
      notifyItemChanged(position)
    }
  }

  private fun setItemInserted(position: Int) {
    Handler(Looper.getMainLooper()).post {
      notifyItemInserted(position)
    }
  }

  private fun setItemRemoved(position: Int) {
    Handler(Looper.getMainLooper()).post {
      notifyItemRemoved(position)
    }
  }

  private fun setItemRangeInserted(positionStart: Int, itemCount: Int) {
    Handler(Looper.getMainLooper()).post {
      notifyItemRangeInserted(positionStart, itemCount)
    }
  }

  private fun setDataRangeRemoved(positionStart: Int, itemCount: Int) {
    Handler(Looper.getMainLooper()).post {
      notifyItemRangeRemoved(positionStart, itemCount)
    }
  }

  override fun getSwipeLayoutResourceId(position: Int): Int {
    return 0
  }
}
