/*
 * Shows hard skills the same way as the read-only list but adds a remove control to each row, and
 * reports a tap on it to the listener given to the constructor. Binding fills the icon, name and
 * level caption with the same rules. This class does not change its list itself; what happens on
 * removal is left to that listener.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

class HardSkillsListRemovalAdapter(context: Context?, list: ArrayList<HardSkills>, mOnActionListAdapterListener: OnListTypeAdapterListener<HardSkills>?): RecyclerArrayAdapter<HardSkills, HardSkillsListRemovalAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    /**
     * Keeps the constructor argument as a property so the inner ViewHolder can reach it, since a
     * plain constructor parameter is not visible there.
     */
    val listener = mOnActionListAdapterListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_detail_hardskills_removal_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        AQuery(context).recycle(holder.itemView).apply {
            setImageView(this, holder.skillLevelImage, getItem(position).skillLevel?.icon ?: "", R.drawable.ic_no_skill)
            holder.name.text = getItem(position).name
            // Level 0, or a missing level name, leaves the caption empty; level 2 with name Basic
            // gets the formatted skill_level text.
            holder.skillLevel.text = if ((getItem(position).level ?: 0 > 0) && getItem(position).skillLevel?.name.isNullOrEmpty().not()) {
                getString(R.string.skill_level, getItem(position).level ?: 0, getItem(position).skillLevel?.name ?: "")
            } else {
                ""
            }
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var skillLevelImage = itemView.findViewById<ImageView>(R.id.skillLevelImage)!!
        var name = itemView.findViewById<AppTextView>(R.id.name)!!
        var skillLevel = itemView.findViewById<AppTextView>(R.id.skillLevel)!!

        /**
         * Only the remove view gets this click handler, so taps elsewhere on the row go through
         * whatever initListeners set up.
         */
        init { itemView.findViewById<View>(R.id.remove).setOnClickListener(this) }

        override fun onClick(v: View?) {
            if (v?.id == R.id.remove) {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the row is being removed or before layout
                // has finished, so a tap at that moment is ignored rather than used as an index.
                if (position == RecyclerView.NO_POSITION) return
                // The removal is reported through onItemLongClick with the row view, the current
                // position and the item from the outer adapter's getItem.
                listener?.onItemLongClick(itemView, position, getItem(position))
            }
        }
    }
}
