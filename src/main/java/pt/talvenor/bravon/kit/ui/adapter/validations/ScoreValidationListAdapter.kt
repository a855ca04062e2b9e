/*
 * Shows game scores awaiting validation, with the owner's picture, name, date, game name and
 * approved points on each row. onBindViewHolder fills the rows from each GameScore, with fallbacks
 * for missing nested values. The ViewHolder sends accept and reject button clicks to the optional
 * OnClickOptionsListener. Row-level actions go through the OnListTypeAdapterListener given to the
 * base adapter.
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

import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class ScoreValidationListAdapter(
    context: Context?,
    list: ArrayList<GameScore>,
    mOnActionListAdapterListener: OnListTypeAdapterListener<GameScore>,
    private val mOnClickOptionsListener: OnClickOptionsListener?
) :
    RecyclerArrayAdapter<GameScore, ScoreValidationListAdapter.ViewHolder>(
        context,
        list, mOnActionListAdapterListener
    ) {

    interface OnClickOptionsListener {
        fun onClickAccept(gameScore: GameScore, position: Int, view: View?)
        fun onClickReject(gameScore: GameScore, position: Int, view: View?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_scores_validation_list_item,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        // recycle reuses AQuery on this row's view, so image loads target the recycled row.
        val aq = AQuery(context).recycle(holder.itemView)
        val thumb = getItem(position).owner?.image?.thumb
        if (thumb != null) {
            // animation id -2, ratio 1.0
            aq.id(holder.scoreUserImage).image(
                thumb, true,
                true,
                0,
                R.drawable.ic_no_user_image,
                null, -2, 1.0f
            )
        } else {
            // Without a thumbnail the placeholder is set directly, so a recycled row never keeps
            // the previous user's picture.
            holder.scoreUserImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_no_user_image, null))
        }

        // A missing owner leaves the name empty, since the text is set to null.
        holder.scoreUserName.text = getItem(position).owner?.username
        // A missing creation time is passed as 0L rather than left out.
        holder.scoreDate.text = Utils.formatDate(context, getItem(position).createdAt ?: 0L)
        holder.scoreGameName.text = getItem(position).game?.name ?: ""
        // A missing approved score gives an empty argument to the points_amount string, not zero.
        holder.scorePoints.text = getString(R.string.points_amount, getItem(position).game?.challenges?.scoreApproved?.toString() ?: "")
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var scoreUserImage: CircleImageView = itemView.findViewById(R.id.scoreUserImage)
        var scoreUserName: AppTextView = itemView.findViewById(R.id.scoreUserName)
        var scoreDate: AppTextView = itemView.findViewById(R.id.scoreDate)
        var scoreGameName: AppTextView = itemView.findViewById(R.id.scoreGameName)
        var scorePoints: AppTextView = itemView.findViewById(R.id.scorePoints)

        /**
         * The position is read at click time, not captured at bind time, so the callback gets the
         * item currently in this row.
         */
        override fun onClick(v: View?) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (v?.id) {
                R.id.acceptButton -> mOnClickOptionsListener?.onClickAccept(getItem(adapterPosition), adapterPosition, v)
                R.id.rejectButton -> mOnClickOptionsListener?.onClickReject(getItem(adapterPosition), adapterPosition, v)
            }
        }

        init {
            itemView.findViewById<View>(R.id.acceptButton).setOnClickListener(this)
            itemView.findViewById<View>(R.id.rejectButton).setOnClickListener(this)
        }
    }
}
