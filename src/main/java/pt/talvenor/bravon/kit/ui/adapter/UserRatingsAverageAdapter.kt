/*
 * Shows one row per Rating with the reviewer's avatar, username and star value. The constructor
 * arguments go straight to RecyclerArrayAdapter, which supplies context, getItem and setImageView.
 * onCreateViewHolder inflates the row once and ViewHolder looks up its three views, so each later
 * onBindViewHolder only refills them from getItem(position).
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

internal class UserRatingsAverageAdapter(context: Context?, list: ArrayList<Rating>, mOnActionListAdapterListener: OnListTypeAdapterListener<Rating>?) : RecyclerArrayAdapter<Rating, UserRatingsAverageAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    // - Override functions of Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        // attachToRoot is false because RecyclerView attaches rows itself, while parent still
        // provides the layout params.
        val listItem = inflater.inflate(R.layout.adapter_average_ratings_list_item, parent, false)

        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        // Scopes the AQuery to this reused row view before the image load.
        val aQuery = AQuery(context).recycle(holder.itemView)

        // A null user, image or thumb becomes an empty string, so setImageView always gets a
        // non-null URL together with the no-user placeholder.
        setImageView(aQuery, holder.userImage, getItem(position).user?.image?.thumb ?: "", R.drawable.ic_no_user_image)
        holder.userName.text = getItem(position).user?.username
        // A value of 4 becomes 4.0f stars, and a null value shows 0 stars.
        holder.userRating.rating = getItem(position).value?.toFloat() ?: 0f
    }


    // - Class ViewHolder
    internal open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // - Attributes
        var userImage: CircleImageView = itemView.findViewById(R.id.userImage)
        var userName: AppTextView = itemView.findViewById(R.id.userName)
        var userRating: RatingBar = itemView.findViewById(R.id.userRating)
    }
}
