/*
 * Shows a list of Place entries as address rows in a RecyclerView and passes a tap on a row to the
 * optional listener, with the row's position and Place. updateList swaps in a new list and redraws
 * every row, and each bind reads the address from whatever list is current at that moment.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class AddressAutocompleteAdapter (context: Context?, list: ArrayList<Place>, val listener: OnListTypeAdapterListener<Place>?) : RecyclerArrayAdapter<Place, AddressAutocompleteAdapter.ViewHolder>(context, list, listener) {

    /**
     * Calls the base initListeners first, then fills the row with the address of the Place at this
     * position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        holder.address.text = list.get(position).address
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_address_autocomplete_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * The new list goes to the base adapter first, then notifyDataSetChanged runs because a full
     * swap has no per-item positions; without it, rows already on screen would not be bound again.
     */
    fun updateList(list: ArrayList<Place>) {
        super.setList(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener {

        var address: AppTextView

        init {
            address = itemView.findViewById(R.id.address)
            itemView.findViewById<View>(R.id.addressLayout).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A tap on a row whose position is NO_POSITION, such as one removed before the click
            // is handled, is dropped so getItem is never called with -1.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            if (v?.id == R.id.addressLayout) {
                // The listener gets a new empty View made from the adapter's context, not the
                // tapped view.
                listener?.onItemClick(View(context), adapterPosition, getItem( adapterPosition))
            }
        }

    }

}
