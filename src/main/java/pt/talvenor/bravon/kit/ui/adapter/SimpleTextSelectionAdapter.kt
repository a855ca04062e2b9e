/*
 * Shows strings with a checkbox image and lets the user toggle each one by tapping its row.
 * Selection lives in selectedList, one Boolean per position, seeded from selectedStrings at
 * construction. A tap flips the flag for that position and rebinds the list, and each bind shows
 * the flag through the checkbox's enabled state.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class SimpleTextSelectionAdapter(
        context: Context?,
        list: ArrayList<String>,
        selectedStrings: ArrayList<String>,
        mOnActionListAdapterListener: OnListTypeAdapterListener<String>?
) : RecyclerArrayAdapter<String, SimpleTextSelectionAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /**
     * Index i mirrors item i of the list. It is filled once in init, so it matches only the list
     * as it was at construction.
     */
    var selectedList: ArrayList<Boolean> = ArrayList()

    init {

        // An item starts selected when it appears in selectedStrings
        selectedList.addAll(list.map { a -> selectedStrings.firstOrNull { it == a } }.map { it!=null })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.name.text = getItem(position)

        // Taps are handled by itemLayout, so the checkbox image itself takes no clicks.
        holder.checkbox.isClickable = false
        holder.checkbox.isEnabled = selectedList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_simple_text_selection_item, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder : RecyclerView.ViewHolder, View.OnClickListener {

        lateinit var name: AppTextView
        lateinit var checkbox: AppCompatImageView

        constructor(itemView: View) : super(itemView) {
            name = itemView.findViewById(R.id.name)
            checkbox = itemView.findViewById(R.id.checkbox)

            itemView.findViewById<View>(R.id.itemLayout).setOnClickListener(this)
        }

        override fun onClick(v: View?) {

            when (v?.id) {

                R.id.itemLayout -> {
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    selectedList[adapterPosition] = !selectedList[adapterPosition]
                    // Rebinds every row so that each checkbox reads its updated flag.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
