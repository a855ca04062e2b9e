/*
 * Binds a list of Rating items to rows that show the rater's thumbnail, username, star value,
 * formatted date and an optional comment. onCreateViewHolder inflates one row layout, and the
 * ViewHolder looks up its five views once. onBindViewHolder then fills those views from
 * getItem(position), after the base class listener setup has run.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class UserRatingsAdapter(context: Context?, list: ArrayList<Rating>, mOnActionListAdapterListener: OnListTypeAdapterListener<Rating>)
    : RecyclerArrayAdapter<Rating, UserRatingsAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_ratings_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        // Recycling AQuery on the row makes a reused row load the thumbnail for its new item. A
        // missing user or thumb passes an empty string and ic_no_user_image to setImageView.
        val aQuery = AQuery(context).recycle(holder.itemView)
        this.setImageView(aQuery, holder.userImage, getItem(position).user?.image?.thumb ?: "", R.drawable.ic_no_user_image)
        holder.userName.text = getItem(position).user?.username
        // A null value shows as zero stars.
        holder.userRating.rating = getItem(position).value ?: 0f
        holder.dateTimeRating.text = Utils.formatDate(getItem(position).date)
        // Visibility is set in both branches because a recycled row may still be shown or hidden
        // from its previous item.
        if (!getItem(position).comment.isNullOrEmpty()) {
            holder.rattingComment.visibility = View.VISIBLE
            // Prefixes the comment with a fixed character and a space.
            holder.rattingComment.text = String.format("\u275D %s", getItem(position).comment ?: "")
        } else {
            holder.rattingComment.visibility = View.GONE
        }
    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userImage: CircleImageView
        var userName: AppTextView
        var userRating: RatingBar
        var dateTimeRating: AppTextView
        var rattingComment: AppTextView

        init {
            userImage = itemView.findViewById(R.id.userImage)
            userName = itemView.findViewById(R.id.userName)
            userRating = itemView.findViewById(R.id.userRating)
            dateTimeRating = itemView.findViewById(R.id.dateTimeRating)
            rattingComment = itemView.findViewById(R.id.rattingComment)
        }
    }
}
