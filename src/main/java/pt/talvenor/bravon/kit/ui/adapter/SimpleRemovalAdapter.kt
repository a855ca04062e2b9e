/*
 * Lists plain strings, each with a remove button, and forwards remove clicks to a required
 * listener. Every row view is tagged with the adapter's tag value. The ViewHolder maps a click to
 * the row's current position and string.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class SimpleRemovalAdapter(
        context: Context?,
        val tag: Int,
        list: ArrayList<String>,
        val mOnRemoveListItemListener: OnRemoveListItemListener
) : RecyclerArrayAdapter<String, SimpleRemovalAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_simple_removal_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        super.initListeners(holder, position)

        holder.name.text = getItem(position)
    }

    interface OnRemoveListItemListener {
        fun onRemoveItem(view: View, position: Int, item: String)
    }

    inner class ViewHolder : RecyclerView.ViewHolder, View.OnClickListener {

        lateinit var name: AppTextView

        constructor(itemView: View) : super(itemView) {
            name = itemView.findViewById(R.id.name)

            itemView.findViewById<View>(R.id.remove).setOnClickListener(this)
            // This tag is the adapter's constructor value, not a ViewHolder field, so every row of
            // one adapter carries the same tag. A listener can read it back from the view it
            // receives.
            itemView.tag = tag
        }

        override fun onClick(v: View?) {

            when (v?.id) {
                R.id.remove -> {
                    val position = adapterPosition
                    // Skips clicks on a row that has no adapter position, for example during
                    // removal, so getItem never gets -1.
                    if (position == RecyclerView.NO_POSITION) return
                    // The listener is non-null, so every valid click reaches it. Removing the
                    // string is left to the listener.
                    mOnRemoveListItemListener.onRemoveItem(itemView, position, getItem(position))
                }
            }

        }

    }

}
