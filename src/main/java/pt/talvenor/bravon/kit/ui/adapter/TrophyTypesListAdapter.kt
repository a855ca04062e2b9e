/*
 * Shows custom trophy types as a single-choice list and tracks the chosen one in selectedTrophy.
 * Tapping a row stores its item there and redraws the whole list. Each bind highlights only the
 * row whose _id equals the selection's. The stimulus type gets a fixed label and a local drawable;
 * every other type shows its name and a URL icon loaded through the base class's setImageView.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.Trophy.TYPE
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class TrophyTypesListAdapter(
    context: Context?,
    list: ArrayList<TrophyCustom>,
    var selectedTrophy: TrophyCustom?,
    mOnActionListAdapterListener: OnListTypeAdapterListener<TrophyCustom>?
) :
    RecyclerArrayAdapter<TrophyCustom, TrophyTypesListAdapter.ViewHolder>(
        context,
        list,
        mOnActionListAdapterListener
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_trophy_types_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        val aq = AQuery(context).recycle(holder.trophyIcon)

        // The stimulus row is recognised by comparing the item's _id with the stimulus type value.
        if (getItem(position)._id == TYPE.STIMULUS.type){
            holder.trophyAmount.text = getString(R.string.stimulus_trophy)
            holder.trophyIcon.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_trophy_stimulus,
                    null
                )
            )
        } else {
            holder.trophyAmount.text = getItem(position).name
            setImageView(aq, holder.trophyIcon, getItem(position).icon?.url, holder.trophyIcon.width, R.mipmap.ic_custom_trophy)
        }


        // With no selection, selectedTrophy?._id is null, so no row with a non-null _id is
        // highlighted; the else branch clears highlights left on recycled rows.
        if (getItem(position)._id == selectedTrophy?._id) {
            holder.trophyBackground.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.background_app_selected
                )
            )
        } else {
            holder.trophyBackground.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Declared inner so the click handler can write selectedTrophy and call notifyDataSetChanged
     * on the owning adapter.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var trophyIcon: ImageView = itemView.findViewById(R.id.trophyIcon)
        var trophyAmount: AppTextView = itemView.findViewById(R.id.trophyAmount)
        var trophyBackground: ImageView = itemView.findViewById(R.id.trophyBackground)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition is NO_POSITION while the row's item is removed or a data change is
            // pending, and getItem would then get an invalid index.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            selectedTrophy = getItem(adapterPosition)
            // Rebinding every row moves the highlight: the old selection goes back to transparent
            // and the new one gets the selected color.
            notifyDataSetChanged()
        }
    }

}
