/*
 * Shows a leaderboard in a RecyclerView and gives the row that belongs to the current user its own
 * layout. getItemViewType compares each entry's owner id with userId, and onCreateViewHolder picks
 * one of two layouts from that type. onBindViewHolder then fills either kind through the same
 * ViewHolder with the avatar, rank text, name, points, unit and a movement arrow taken from
 * posBalance.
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
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.LeaderBoardUser
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.utils.ActivityUtils
import pt.talvenor.tools.views.CircleImageView

class LeaderBoardListAdapter(
    context: Context?,
    list: ArrayList<LeaderBoardUser>,
    private val userId: String,
    mOnActionListAdapterListener: OnListTypeAdapterListener<LeaderBoardUser>
) :
    RecyclerArrayAdapter<LeaderBoardUser, LeaderBoardListAdapter.ViewHolder>(
        context,
        list,
        mOnActionListAdapterListener
    ) {

    /**
     * These view type codes are returned by getItemViewType and read by onCreateViewHolder; they
     * only need to differ from each other.
     */
    private var TYPE_NORMAL = 0
    private val TYPE_ME = 1

    override fun getItemViewType(position: Int): Int {
        // The id match is case-sensitive. With no owner or no id, the nullable equals yields
        // false, so the row gets the normal layout; for example, userId "a1" matches an owner _id
        // of "a1" but not "A1".
        return when (getItem(position).owner?._id.equals(userId, ignoreCase = false)) {
            true -> TYPE_ME
            false -> TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder

        if (viewType == TYPE_ME) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_leaderboard_me_list_item, parent, false)
            viewHolder = ViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_leaderboard_list_item, parent, false)
            viewHolder = ViewHolder(view)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // recycle makes this row's view the root that the aq.id lookups below search in.
        val aq = AQuery(context).recycle(holder.itemView)

        // A missing owner and an owner without an image both get the same placeholder. Setting it
        // on every bind stops a recycled row from showing another user's avatar.
        if (getItem(position).owner == null)
            holder.userImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_no_user_image,
                    null
                )
            )
        else {
            if (getItem(position).owner?.image == null)
                holder.userImage.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_no_user_image,
                        null
                    )
                )
            else {
                // Loads the thumbnail with memory and file caching, no width downscaling and a
                // fade-in, shows the user placeholder if loading fails, and uses an aspect ratio
                // of 1 so the image is laid out square.
                aq.id(holder.userImage).image(
                    getItem(position).owner?.image?.thumb, true,
                    true, 0,
                    R.drawable.ic_no_user_image, null, AQuery.FADE_IN, 1.toFloat()
                )
            }
        }

        // The rank is 1-based and comes from the list position, so the list must already be in
        // ranking order: position 0 is passed as rank 1.
        holder.userRaking.text = ActivityUtils.getRankingAsString(context, position + 1, getItem(position))
        // A missing owner, name or unit shows as blank text rather than the word null.
        holder.userName.text = getItem(position).owner?.username ?: ""
        holder.points.text = getItem(position).points.toString()
        holder.pointsUnity.text = getItem(position).unity ?: ""


        // posBalance encodes movement: 1 is up, -1 is down and 0 is unchanged. Any other value,
        // for example 2, also shows the stagnant arrow.
        when (getItem(position).posBalance) {
            1 ->{//up
                holder.rakingPositionStatus.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_up_position,
                        null
                    )
                )
            }
            0 -> { //equal
                holder.rakingPositionStatus.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_stagneted_position,
                        null
                    )
                )
            }
            -1 -> { //down
                holder.rakingPositionStatus.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_down_position,
                        null
                    )
                )
            }
            else -> {//no_change
                holder.rakingPositionStatus.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_stagneted_position,
                        null
                    )
                )
            }
        }


    }


    /**
     * Both row layouts are bound through this one holder, so each layout must declare every id
     * below. Otherwise findViewById returns null into a non-null field and creating the holder
     * throws.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userImage: CircleImageView = itemView.findViewById(R.id.userImage)
        var userRaking: AppTextView = itemView.findViewById(R.id.userRaking)
        var userName: AppTextView = itemView.findViewById(R.id.userName)
        var points: AppTextView = itemView.findViewById(R.id.points)
        var pointsUnity: AppTextView = itemView.findViewById(R.id.pointsUnity)
        var rakingPositionStatus: ImageView = itemView.findViewById(R.id.rakingPositionStatus)
    }
}
