/*
 * Binds each trophy group to a list row showing its trophy icon and how many trophies it holds.
 * onCreateViewHolder inflates the row layout, and ViewHolder caches its icon and count views.
 * onBindViewHolder first runs the base class's initListeners for the row, then sets the icon from
 * the group's type and the count text. Groups with no trophies are drawn at 40% opacity and their
 * row view is disabled. Each bind sets these values for both the empty and non-empty case, so a
 * recycled row never keeps the previous group's state.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.Trophy.TYPE
import pt.talvenor.bravon.core.kit.domain.entity.TrophyGroups
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView

/**
 * Passes the context, backing list and listener straight to RecyclerArrayAdapter; this adapter
 * takes a non-null listener, unlike the other two adapters here.
 */
class TrophyListAdapter(
    context: Context?,
    list: ArrayList<TrophyGroups.TrophyGroupItem>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<TrophyGroups.TrophyGroupItem>
) :
    RecyclerArrayAdapter<TrophyGroups.TrophyGroupItem, TrophyListAdapter.ViewHolder>(
        context,
        list,
        mOnActionListAdapterListener
    ) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the row
        // still gets the parent's layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_trophy_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // The AQuery instance is tied to this row's icon view so it can be reused in a recycling
        // list; only the CUSTOM branch below uses it.
        val aq = AQuery(context).recycle(holder.trophyIcon)

        // Pick the trophy icon from the group's type
        when {
            // Branches are tried in order and the first match wins. A null type is compared as an
            // empty string. If no branch matches, the icon is cleared, so a recycled view shows no
            // other group's icon.
            TYPE.SCORES.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_scores,
                        null
                    )
                )
            }
            TYPE.POINTS.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_points,
                        null
                    )
                )
            }
            TYPE.WINNER.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_winner,
                        null
                    )
                )
            }
            TYPE.STIMULUS.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_stimulus,
                        null
                    )
                )
            }
            TYPE.TOP_PLAYER.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_top_player,
                        null
                    )
                )
            }
            // Custom groups are the only ones whose icon comes from a URL, the item's medium icon.
            // It is cached in memory and on file and sized to the icon view's current width, which
            // is 0 before the row is first laid out. The ic_custom_trophy mipmap is the fallback.
            TYPE.CUSTOM.equal(getItem(position).type ?: "") -> {
                // -2: AQuery fade-in animation for network loads
                aq.id(holder.trophyIcon).image(
                    getItem(position).icon?.medium, true, true,
                    holder.trophyIcon.width, R.mipmap.ic_custom_trophy, null, -2
                )
            }
            TYPE.ELEARNING_1.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_newbie,
                        null
                    )
                )
            }
            TYPE.ELEARNING_2.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_experienced,
                        null
                    )
                )
            }
            TYPE.ELEARNING_3.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_talent,
                        null
                    )
                )
            }
            TYPE.ELEARNING_4.equal(getItem(position).type ?: "") -> {
                holder.trophyIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_trophy_mastermind,
                        null
                    )
                )
            }
            else -> holder.trophyIcon.setImageDrawable(null)
        }

        // Example: a group with 0 trophies shows "0x", with icon and text at alpha 0.4; a group
        // with 3 trophies shows "3x" at full opacity.
        holder.trophyIcon.alpha = if (getItem(position).trophies.size == 0) 0.4f else 1f
        holder.trophyAmount.text = String.format("%dx", getItem(position).trophies.size)
        holder.trophyAmount.alpha = if (getItem(position).trophies.size == 0) 0.4f else 1f

        // Android does not call a disabled view's click listener, so a click listener on the row
        // view is not called for empty groups. The flag is set on every bind, so a recycled row is
        // enabled again when it shows a non-empty group.
        holder.itemView.isEnabled = getItem(position).trophies.size != 0

    }

    /**
     * Looks up the icon and count views once per inflated row, so later binds reuse them.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var trophyIcon: ImageView = itemView.findViewById(R.id.trophyIcon)
        var trophyAmount: AppTextView = itemView.findViewById(R.id.trophyAmount)
    }

}
