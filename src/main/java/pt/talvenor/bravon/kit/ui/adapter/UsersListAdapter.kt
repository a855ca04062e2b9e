/*
 * Shows a swipeable list of users. Each row has an avatar, a "username @ company" label, a role
 * label, an average star rating and a ratings count. RecyclerSwipeArrayAdapter asks
 * getSwipeLayoutResourceId for the swipe container of each row. A click on a row's swipeLayout
 * view goes through ViewHolder.onClick to OnClickUserListener.onDeleteClick. ViewHolder is an
 * inner class, so it can reach the listener and getItem. When haveMoreOptions is false, the
 * moreOptions icon is hidden on each row.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerSwipeArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

/**
 * haveMoreOptions defaults to true. mOnClickUserListener may be null, and then row clicks do
 * nothing.
 */
internal class UsersListAdapter(context: Context?, list: ArrayList<User>, mOnActionListAdapterListener: OnListTypeAdapterListener<User>?, // - Interface references
                                private val mOnClickUserListener: OnClickUserListener?, private val haveMoreOptions: Boolean = true) : RecyclerSwipeArrayAdapter<User, UsersListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    // - Override functions of Adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        val listItem = inflater.inflate(R.layout.adapter_users_list_item, parent, false)

        return ViewHolder(listItem)
    }

    /**
     * Every position uses the same swipe container id.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayoutToDelete
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        // haveMoreOptions is a constructor val, so every row of one adapter takes the same branch.
        if (!haveMoreOptions) {
            holder.moreOptions.visibility = View.GONE
        }

        val aQuery = AQuery(context).recycle(holder.itemView)

        setImageView(aQuery, holder.userImage, getItem(position).image?.thumb ?: "", R.drawable.ic_no_user_image)

        // For username "u1" and company "Org", the label is "u1 @ Org". A null or empty company
        // leaves just "u1", and a null username starts from an empty string.
        var userName = getItem(position).username ?: ""
        if (getItem(position).company?.isNotEmpty() == true) {
            userName += String.format(" @ %s", getItem(position).company ?: "")
        }
        holder.userName.text = userName

        // A role that equals the ADMIN or USER role string is shown with its first letter
        // uppercased. Any other value falls to the unknown_user_role string.
        holder.userTitle.text = when (getItem(position).role) {
            User.ROLE.ADMIN.role -> {
                getItem(position).role?.capitalize()
            }
            User.ROLE.USER.role -> {
                getItem(position).role?.capitalize()
            }
            else -> {
                getString(R.string.unknown_user_role)
            }
        }

        // A null rating or null value shows 0 stars.
        holder.userRating.rating = getItem(position).rating?.value ?: 0f
        // The total fills the rating_amount format string, and 0 is used when the rating or total
        // is null.
        holder.userRatingsTotal.text = getString(R.string.rating_amount, getItem(position).rating?.total
                ?: 0)
    }


    // - Callback Interface
    interface OnClickUserListener {
        /**
         * Receives the clicked user, its current adapter position and the clicked view.
         */
        fun onDeleteClick(user: User, position: Int, v: View)
    }

    // - Class ViewHolder
    internal inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        // - Attributes
        var userImage: CircleImageView = itemView.findViewById(R.id.userImage)
        var userName: AppTextView = itemView.findViewById(R.id.userName)
        var userTitle: AppTextView = itemView.findViewById(R.id.userTitle)
        var userRating: RatingBar = itemView.findViewById(R.id.userRating)
        var userRatingsTotal: AppTextView = itemView.findViewById(R.id.userRatingsTotal)
        var moreOptions: ImageView = itemView.findViewById(R.id.moreOptions)


        /**
         * The listener is set once per holder, not on each bind, so onClick reads the position at
         * click time.
         */
        init {
            itemView.findViewById<View>(R.id.swipeLayout).setOnClickListener(this)
        }


        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.swipeLayout -> {
                    val position = adapterPosition
                    // NO_POSITION means the holder no longer maps to an item, for example after a
                    // removal. Returning here keeps getItem from being called with it.
                    if (position == RecyclerView.NO_POSITION) return
                    mOnClickUserListener?.onDeleteClick(getItem(position), position, v)
                }
            }
        }
    }
}
