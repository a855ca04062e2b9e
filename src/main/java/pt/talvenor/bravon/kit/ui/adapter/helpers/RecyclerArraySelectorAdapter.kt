/*
 * Works like the plain array adapter but also tracks one selected position, set by taps and read
 * through isSelected, getSelectedPos and getSelectedItem. A tap first moves the selection and
 * posts refreshes for the old and new rows, then calls onItemClick if clickable is true; clickable
 * does not block selection. List mutations post their notifications to the main looper after
 * changing the list. None of them adjusts selectedPos, which therefore keeps naming a position
 * rather than an item.
 */
package pt.talvenor.bravon.kit.ui.adapter.helpers

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import java.util.Collections

abstract class RecyclerArraySelectorAdapter<T, VH : RecyclerView.ViewHolder>(private var context: Context?, private var list: ArrayList<T>): RecyclerView.Adapter<VH>(), RecyclerArrayInterface<T, VH> {

    private var mOnActionListAdapterListener: OnListTypeAdapterListener<T>? = null
    /**
     * Null means nothing is selected; otherwise it is a list index that inserts, removals and
     * sorts leave unchanged.
     */
    private var selectedPos: Int? = null

    /**
     * selectedPos defaults to null, so nothing starts selected; a given value is not checked
     * against the list size.
     */
    constructor(context: Context?, list: ArrayList<T>, mOnActionListAdapterListener: OnListTypeAdapterListener<T>?, selectedPos: Int? = null) : this(context, list) {
        this.mOnActionListAdapterListener = mOnActionListAdapterListener
        this.selectedPos = selectedPos
    }

    val resources: Resources
        get() = context!!.resources

    fun getContext(): Context { return context!! }

    fun getString(resId: Int): String { return context!!.getString(resId) }

    fun getString(resId: Int, vararg formatArgs: Any): String { return context!!.getString(resId, *formatArgs) }

    override fun getItemCount(): Int { return list.size }

    override fun getItemId(position: Int): Long { return super.getItemId(position) }

    override fun setListener(listener: OnListTypeAdapterListener<T>) { mOnActionListAdapterListener = listener }

    override fun initListeners(holder: VH, position: Int) {
        // onScrollEnd is sent only when position is itemCount - 1; onScroll is sent for every
        // position passed in.
        if(position == itemCount -1) mOnActionListAdapterListener?.onScrollEnd(holder.itemView, position, list[position])
        mOnActionListAdapterListener?.onScroll(holder.itemView, position)

        if(mOnActionListAdapterListener != null) {
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A holder without an adapter position is ignored before the selection is
                    // touched.
                    if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                    // Selection changes on every tap, even when clickable is false;
                    // adapterPosition is read again for the callback, after setSelected has only
                    // queued refreshes.
                    setSelected(holder.adapterPosition)
                    if (mOnActionListAdapterListener != null && clickable) {
                        mOnActionListAdapterListener!!.onItemClick(v, holder.adapterPosition, list[holder.adapterPosition])
                    }
                }

            })
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    // Long presses never change the selection and always report as handled.
                    if (holder.adapterPosition == RecyclerView.NO_POSITION) return true
                    if (mOnActionListAdapterListener != null && clickable) {
                        mOnActionListAdapterListener!!.onItemLongClick(v, holder.adapterPosition, list[holder.adapterPosition])
                    }
                    return true
                }
            })
        }
    }

    fun setImageView(aQueryImg: AQuery, imgView: ImageView?, imgUrl: String?, @DrawableRes drawId :Int) { setImageView(aQueryImg, imgView, imgUrl, imgView?.width ?: 0, drawId) }
    fun setImageView(aQueryImg: AQuery, imgView: ImageView?, imgUrl: String?, width: Int, @DrawableRes drawId :Int) {
        // With a URL, AQuery loads the image with drawId as its fallback; with only a non-zero
        // drawId the drawable is set at once; with neither source, or with a null view, nothing
        // changes.
        imgView?.let { imageView ->
            when {
                !imgUrl.isNullOrEmpty() -> { aQueryImg.id(imageView).image(imgUrl, true, true, width, drawId, null, AQuery.FADE_IN_NETWORK) }
                drawId != 0 -> { imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, drawId, null)) }
                else -> {}
            }
        }
    }



    /* LIST FUNCTIONS */

    private var clickable = true
    override fun setClickable(clickable: Boolean) { this.clickable = clickable }

    override fun getItem(position: Int): T { return list[position] }

    override fun getList(): ArrayList<T> { return list }

    override fun setList(items: ArrayList<T>): ArrayList<T> {
        list = items
        return list
    }

    /**
     * Replaces the list and posts a full refresh; setList above makes the same swap silently.
     */
    override fun update(items: ArrayList<T>) {
        list = items
        setDataChanged()
    }

    /**
     * Matches by equals, so the first equal element is replaced by the passed instance.
     */
    override fun setItem(item: T) {
        val position = list.indexOf(item)
        if (position != -1 && item != null) {
            list[position] = item
            setItemChanged(position)
        }
    }

    override fun setItem(position: Int, item: T) {
        if (item != null) {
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

    override fun removeItem(index: Int) {
        if (index != -1) {
            list.removeAt(index)
            setItemRemoved(index)
        }
    }
    override fun removeItem(item: T) {
        val index = list.indexOf(item)
        if (index != -1) {
            list.remove(item)
            setItemRemoved(index)
        }
    }

    /**
     * Appends the batch; from an empty list this posts a full refresh, otherwise a range insert at
     * the old size, e.g. 5 old plus 2 new inserts 2 rows at 5.
     */
    override fun addItems(items: ArrayList<T>) {
        val sizeOld = list.size
        list.addAll(items)
        when (sizeOld) {
            0 -> { setDataChanged() }
            else -> { setItemRangeInserted(sizeOld, list.size - sizeOld) }
        }
    }

    override fun sortItems(comparable: Comparator<T>) {
        Log.e("USER", "sortItems() | list: ${list.size}")
        Collections.sort(getList(), comparable)
        setDataChanged()
    }



    /* SELECTOR */

    fun isSelected(pos: Int): Boolean {
        // A null selection never matches, so no position reports as selected.
        return if(selectedPos == null) false else pos == selectedPos
    }

    fun getSelectedPos(): Int? {
        return selectedPos
    }

    fun getSelectedItem(): T? {
        // Reads the list at the stored index, which throws if the list no longer reaches that
        // index.
        return if(selectedPos == null) null else list[selectedPos!!]
    }

    /**
     * Example: with 2 selected, setSelected(5) stores 5 and posts refreshes for rows 2 then 5;
     * with none selected, only the new row refreshes. Choosing the current position again
     * refreshes it twice and never clears the selection.
     */
    fun setSelected(newPos: Int) {
        if(selectedPos != null) {
            val oldPos = selectedPos
            selectedPos = newPos
            setItemChanged(oldPos!!)
            setItemChanged(newPos)
        } else {
            selectedPos = newPos
            setItemChanged(newPos)
        }
    }



    /* LIST METHODS */

    private fun setDataChanged() {
        // Posting lets mutators run off the main thread; the list has already changed by the time
        // the notification runs.
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                notifyDataSetChanged()
            }
        })
    }

    private fun setItemChanged(position: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                notifyItemChanged(position)
            }
        })
    }

    private fun setItemInserted(position: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                notifyItemInserted(position)
            }
        })
    }

    private fun setItemRemoved(position: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                notifyItemRemoved(position)
            }
        })
    }

    private fun setItemRangeInserted(position: Int, itemCount: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                notifyItemRangeInserted(position, itemCount)
            }
        })
    }

    private fun setDataRangeRemoved(position: Int, itemCount: Int) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                notifyItemRangeRemoved(position, itemCount)
            }
        })
    }
}
