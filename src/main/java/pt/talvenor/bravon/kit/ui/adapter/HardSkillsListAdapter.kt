/*
 * Shows a read-only list of hard skills, one row per item, each with a level icon, the skill name
 * and a level caption. RecyclerView inflates rows through onCreateViewHolder and fills them in
 * onBindViewHolder. onBindViewHolder first hooks the shared listeners of RecyclerArrayAdapter for
 * that row and then reads the item at that position.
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

class HardSkillsListAdapter(context: Context?, list: ArrayList<HardSkills>, mOnActionListAdapterListener: OnListTypeAdapterListener<HardSkills>?): RecyclerArrayAdapter<HardSkills, HardSkillsListAdapter.ViewHolder>(context, list,  mOnActionListAdapterListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_detail_hardskills_item, parent, false))
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        AQuery(context).recycle(holder.itemView).apply {
            // Passes the skill level icon URL, or an empty string when there is none, together
            // with ic_no_skill as the drawable for the no-icon case.
            setImageView(this, holder.skillLevelImage, getItem(position).skillLevel?.icon ?: "", R.drawable.ic_no_skill)
            holder.name.text = getItem(position).name
            // The caption shows only when level is above zero and the skill level has a non-empty
            // name. For example, level 3 with name Expert is formatted through
            // R.string.skill_level, while a null level counts as 0 and gives empty text, which
            // also clears any caption left over from a recycled row.
            holder.skillLevel.text = if ((getItem(position).level ?: 0 > 0) && getItem(position).skillLevel?.name.isNullOrEmpty().not()) {
                getString(R.string.skill_level, getItem(position).level ?: 0, getItem(position).skillLevel?.name ?: "")
            } else {
                ""
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var skillLevelImage = itemView.findViewById<ImageView>(R.id.skillLevelImage)!!
        var name = itemView.findViewById<AppTextView>(R.id.name)!!
        var skillLevel = itemView.findViewById<AppTextView>(R.id.skillLevel)!!
    }
}
