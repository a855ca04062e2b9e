/*
 * Shows a list of strings, one text row each, inflated from a simple text layout. The listener is
 * only handed to RecyclerArrayAdapter; nothing in this class calls it.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class SimpleTextAdapter(context: Context?,list: ArrayList<String>,mOnActionListAdapterListener: OnListTypeAdapterListener<String>?
) : RecyclerArrayAdapter<String, SimpleTextAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /**
     * Unlike the other adapters in this package, this bind does not call initListeners, so it only
     * writes the text.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.name.text = getItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_simple_text_item, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        lateinit var name: AppTextView

        constructor(itemView: View) : super(itemView) {
            name = itemView.findViewById(R.id.name)
        }

    }
}
