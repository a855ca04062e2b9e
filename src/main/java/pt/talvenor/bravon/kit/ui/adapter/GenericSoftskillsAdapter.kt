/*
 * Shows a list of strings, each with an icon and a check image; the icon choice and the tap
 * behavior depend on type. selectedList holds one Boolean per row, built in init by marking each
 * list entry that also appears in selectedStrings. onBindViewHolder reads that flag to enable the
 * check image. With type 0 a tap toggles that row's flag and redraws everything; with any other
 * type a tap leaves the selection unchanged. Type 0 uses a trophy icon, type 1 a work icon, and
 * every other type picks a transport icon by row position.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class GenericSoftskillsAdapter(context: Context?, list: ArrayList<String>, selectedStrings: ArrayList<String>, var type: Int,
                                       mOnActionListAdapterListener: OnListTypeAdapterListener<String>?) :
    RecyclerArrayAdapter<String, GenericSoftskillsAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {
    var selectedPosition: Int = -1
    /**
     * Parallel to list by index and the same size after init. If list changes size without this
     * being rebuilt, the indexing in onBindViewHolder and onClick goes out of range.
     */
    var selectedList = ArrayList<Boolean>()

    init {
        // find returns the matching string or null. For example, list [A, B, C] with
        // selectedStrings [C, A] gives [A, null, C] and then selectedList [true, false, true].
        // Duplicates in list each get their own flag.
        val optional = list.map { element ->
            selectedStrings.find { it == element }
        }
        optional.iterator().forEach { selectedList.add(it != null) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_generic_softskills_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // Selection shows only through the enabled state of the check image.
        holder.checkBox.isEnabled = selectedList[position]

        when (type) {
            0 -> {
                holder.entityType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_trophies_all_icon))
            }
            1 -> {
                holder.entityType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_start_working))
            }
            else -> {
                // Here the icon depends on the row position, not on the string, so list order must
                // follow the order in getTransportDrawable.
                holder.entityType.setImageDrawable(getTransportDrawable(position))
            }
        }

        holder.name.text = list[position]

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var name: AppTextView = itemView.findViewById(R.id.name)
        var entityType: AppCompatImageView = itemView.findViewById(R.id.entityType)
        var checkBox: AppCompatImageView = itemView.findViewById(R.id.checkBox)

        init {
            itemView.findViewById<View>(R.id.itemLayout).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.itemLayout -> {
                    // Only type 0 reacts to taps. The NO_POSITION guard sits inside that branch
                    // because only it indexes selectedList.
                    when (type) {
                        0 -> {
                            if (adapterPosition == RecyclerView.NO_POSITION) return
                            // Toggling lets several rows be selected at once; e.g. [true, false,
                            // true] tapped at index 1 becomes [true, true, true].
                            selectedList[adapterPosition] = !selectedList[adapterPosition]
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    private fun setSingleSelection(adapterPosition: Int) {
        for (i in list.indices) {
            selectedList[i] = i == adapterPosition
        }
        selectedPosition = adapterPosition
        notifyDataSetChanged()
    }

    /**
     * Positions 0 to 9 map to foot, bicycle, motorcycle, car, truck, bus, taxi, subway, train and
     * ship. Position 10 or above, and any negative position, gets the plane icon.
     */
    private fun getTransportDrawable(position: Int): Drawable? {
        return when (position) {
            0 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_by_foot)
            1 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_bicycle)
            2 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_motorcycle)
            3 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_car)
            4 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_truck)
            5 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_bus)
            6 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_taxi)
            7 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_subway)
            8 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_train)
            9 -> ContextCompat.getDrawable(context, R.drawable.ic_transport_ship)
            else -> {
                ContextCompat.getDrawable(context, R.drawable.ic_transport_plane)
            }
        }
    }

}
