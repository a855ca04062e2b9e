/*
 * Shows each JourneyTaskValidation as a row with the owner's avatar, the owner's username, the
 * formatted creation date, the journey title and the journey step title, plus accept and reject
 * buttons. onCreateViewHolder inflates a row. onBindViewHolder first lets the base class wire its
 * own listeners and then fills the row. Taps on the two buttons go through ViewHolder.onClick to
 * the optional OnClickOptionsListener, along with the item at the holder's current position. The
 * adapter relies on context, resources and getItem inherited from RecyclerArrayAdapter.
 */
package pt.talvenor.bravon.kit.ui.adapter.validations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.JourneyTaskValidation
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class TaskValidationListAdapter(
        context: Context?,
        list: ArrayList<JourneyTaskValidation>,
        mOnActionListAdapterListener: OnListTypeAdapterListener<JourneyTaskValidation>,
        private val mOnClickOptionsListener: OnClickOptionsListener?) : RecyclerArrayAdapter<JourneyTaskValidation, TaskValidationListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_scores_validation_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // Recycling the AQuery onto this row's view makes the id() lookup and image load below
        // target the row being bound.
        val aQuery = AQuery(context).recycle(holder.itemView)

        val user = getItem(position).owner
        val profileImage: String? = user?.image?.thumb

        // The thumb is null when the owner, its image or the thumb itself is missing; setting the
        // placeholder directly then stops a reused row from keeping the previous user's picture.
        if (profileImage != null) {
            // -2 is AQuery's fade-in animation
            aQuery.id(holder.scoreUserImage).image(profileImage, true, true, 0, R.drawable.ic_no_user_image, null, -2, 1.0f)
        } else {
            holder.scoreUserImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        }

        // A null owner yields null text, which the TextView shows as empty.
        holder.scoreUserName.text = user?.username
        // A missing createdAt is passed as 0L rather than skipped, so the row still shows whatever
        // Utils.formatDate produces for zero.
        holder.scoreDate.text = Utils.formatDate(context, getItem(position).createdAt ?: 0L)
        holder.scoreGameName.text = getItem(position).journey?.title ?: ""
        // Despite its name, scorePoints shows the journey step title, or an empty string when
        // there is no step.
        holder.scorePoints.text = getItem(position).journeyStep?.title ?: ""
    }

    /**
     * Receives accept and reject taps; position is the holder's adapter position at the moment of
     * the click.
     */
    interface OnClickOptionsListener {
        fun onClickAccept(gameScore: JourneyTaskValidation, position: Int, view: View)
        fun onClickReject(gameScore: JourneyTaskValidation, position: Int, view: View)
    }


    /**
     * Declared inner so onClick can call the adapter's getItem and reach mOnClickOptionsListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener {

        var scoreUserImage: CircleImageView = itemView.findViewById(R.id.scoreUserImage)
        var scoreUserName: AppTextView = itemView.findViewById(R.id.scoreUserName)
        var scoreDate: AppTextView = itemView.findViewById(R.id.scoreDate)
        var scoreGameName: AppTextView = itemView.findViewById(R.id.scoreGameName)
        var scorePoints: AppTextView = itemView.findViewById(R.id.scorePoints)

        /**
         * Both buttons share this holder as their listener, and onClick tells them apart by view
         * id.
         */
        init {
            itemView.findViewById<View>(R.id.acceptButton).setOnClickListener(this)
            itemView.findViewById<View>(R.id.rejectButton).setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (view == null) return
            // The position is NO_POSITION while the row is being removed or laid out anew;
            // returning here keeps getItem from being called with that index.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (view.id) {
                R.id.acceptButton -> {
                    // With a null listener the tap is simply ignored.
                    mOnClickOptionsListener?.onClickAccept(getItem(adapterPosition), adapterPosition, view)
                }
                R.id.rejectButton -> mOnClickOptionsListener?.onClickReject(getItem(adapterPosition), adapterPosition, view)
            }
        }
    }
}
