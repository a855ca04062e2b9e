/*
 * Shows one row per profile block, with a localized title, an icon, a percentage label and an arc
 * gauge. onBindViewHolder maps each block value to a string and to a drawable through two parallel
 * when expressions. It rounds the progress and caps both label and arc at 100. The listener is
 * also kept as a property so the ViewHolder can report taps on the arc, alongside whatever
 * RecyclerArrayAdapter sets up through initListeners.
 */
package pt.talvenor.bravon.kit.ui.adapter.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.lzyzsd.circleprogress.ArcProgress
import java.util.ArrayList
import kotlin.math.roundToInt
import pt.talvenor.bravon.core.kit.domain.entity.UserProgressByBlock
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.entity.ProfileBlockProgress
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter

class ProfileBlocksListAdapter(
    context: Context?,
    list: ArrayList<ProfileBlockProgress>,
    val mOnActionListAdapterListener: OnListTypeAdapterListener<ProfileBlockProgress>?
) : RecyclerArrayAdapter<ProfileBlockProgress, ProfileBlocksListAdapter.ViewHolder>(
    context,
    list,
    mOnActionListAdapterListener
) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_profile_blocks_list_item, parent, false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        super.initListeners(holder, position)

        // Blocks not listed fall to the else branch and get an empty title; a new block needs an
        // entry here and in the icon mapping below.
        val blockTitle: CharSequence = when(getItem(position).block) {
            UserProgressByBlock.BLOCK.INFO -> getString(R.string.profile_your_info)
            UserProgressByBlock.BLOCK.COMPANY -> getString(R.string.profile_company)
            UserProgressByBlock.BLOCK.CAREER -> getString(R.string.profile_career)
            UserProgressByBlock.BLOCK.EXPERIENCE -> getString(R.string.profile_experience)
            UserProgressByBlock.BLOCK.HOBBIES -> getString(R.string.profile_hobbies)
            UserProgressByBlock.BLOCK.HARD_SKILLS -> getString(R.string.profile_hard_skills)
            UserProgressByBlock.BLOCK.SOFT_SKILLS -> getString(R.string.profile_soft_skills)
            UserProgressByBlock.BLOCK.LANGUAGES -> getString(R.string.profile_language)
            UserProgressByBlock.BLOCK.CONTACTS -> getString(R.string.profile_contacts)
            UserProgressByBlock.BLOCK.SOCIAL_MEDIA -> getString(R.string.social_network)
            UserProgressByBlock.BLOCK.LEGAL_FINANCES -> getString(R.string.personal_info)
            else -> ""
        }

        holder.blockTitle.text = blockTitle

        // roundToInt rounds ties upward, so 99.5 becomes 100 and 100.4 becomes 100; a NaN progress
        // makes it throw IllegalArgumentException.
        val progressValue: Int = getItem(position).progress.roundToInt()

        // Only values above 100 are capped: progress 130.2 rounds to 130, so the label shows 100%
        // and the arc 100. At 100 or below, the label comes from progressAsString rather than from
        // the rounded value, so label and arc may differ in format.
        holder.blockProgressValue.text = if (progressValue > 100) "100%" else getItem(position).progressAsString
        holder.blockProgressArc.progress =  if (progressValue > 100) 100 else progressValue

        // Unknown blocks fall back to the info icon, whereas the title mapping above leaves them
        // blank.
        val blockIcon: Int = when(getItem(position).block) {
            UserProgressByBlock.BLOCK.INFO -> R.drawable.ic_profile_info
            UserProgressByBlock.BLOCK.COMPANY -> R.drawable.ic_profile_company
            UserProgressByBlock.BLOCK.CAREER -> R.drawable.ic_profile_career
            UserProgressByBlock.BLOCK.EXPERIENCE -> R.drawable.ic_profile_experience
            UserProgressByBlock.BLOCK.HOBBIES -> R.drawable.ic_profile_hobbies
            UserProgressByBlock.BLOCK.HARD_SKILLS -> R.drawable.ic_profile_hard_skill
            UserProgressByBlock.BLOCK.SOFT_SKILLS -> R.drawable.ic_profile_soft_skills
            UserProgressByBlock.BLOCK.LANGUAGES -> R.drawable.ic_profile_languages
            UserProgressByBlock.BLOCK.CONTACTS -> R.drawable.ic_profile_contacts
            UserProgressByBlock.BLOCK.SOCIAL_MEDIA -> R.drawable.ic_profile_social_network
            UserProgressByBlock.BLOCK.LEGAL_FINANCES -> R.drawable.ic_profile_personal_info
            else -> R.drawable.ic_profile_info
        }

        holder.blockIcon.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                blockIcon,
                null
            )
        )
    }

    /**
     * The holder is its own click listener and is registered only on the arc view in init, so taps
     * elsewhere on the row don't reach onClick through it.
     */
    inner class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var blockTitle: TextView
        var blockProgressValue: TextView
        var blockIcon: ImageView
        var blockProgressArc: ArcProgress


        override fun onClick(view: View?) {
            // view is nullable in the signature; a null view matches no branch and is ignored.
            when (view?.id) {
                R.id.blockProgressArc -> {
                    // adapterPosition is read at click time rather than at bind time. The
                    // NO_POSITION check skips taps when the holder has no current position, such
                    // as after its item was removed.
                    if (adapterPosition != RecyclerView.NO_POSITION) mOnActionListAdapterListener?.onItemClick(view, adapterPosition, getItem(adapterPosition))
                }
            }
        }

        init {
            blockTitle = itemView.findViewById(R.id.blockTitle)
            blockProgressValue = itemView.findViewById(R.id.blockProgressValue)
            blockIcon = itemView.findViewById(R.id.blockIcon)
            blockProgressArc = itemView.findViewById(R.id.blockProgressArc)
            // Registered once per holder at creation, so every later rebind keeps the same
            // listener.
            itemView.findViewById<View>(R.id.blockProgressArc).setOnClickListener(this)
        }
    }
}
