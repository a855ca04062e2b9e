package pt.talvenor.bravon.kit.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class ChatGroupBotUserListAdapter(context: Context?, list: ArrayList<User>, private val mOnActionListAdapterListener: OnListTypeAdapterListener<User>?, private val mOnClickUserListener: OnClickUserListener?) :
        RecyclerArrayAdapter<User, ChatGroupBotUserListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    interface OnClickUserListener {
        fun onClickProfile(user: User, position: Int, v: View?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_bot_user_list_item, parent,
                        false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        val aq = AQuery(getContext()).recycle(holder.itemView)

        setImageView(aq, holder.userImage, if (getItem(position).image?.thumb != null) getItem(position).image?.thumb ?: "" else "", R.drawable.ic_no_user_image)

        holder.userName.text = getItem(position).username
        holder.userRating.rating = if (getItem(position).rating?.value != null) getItem(position).rating?.value!! else 0.0f
        holder.userRatingsTotal.text = getString(R.string.rating_amount, if (getItem(position).rating?.total != null) getItem(position).rating?.total!! else 0)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var userImage: CircleImageView
        var userName: AppTextView
        var userRating: RatingBar
        var userRatingsTotal: AppTextView

        init {
            userImage = itemView.findViewById(R.id.userImage)
            userName = itemView.findViewById(R.id.userName)
            userRating = itemView.findViewById(R.id.userRating)
            userRatingsTotal = itemView.findViewById(R.id.userRatingsTotal)
            itemView.findViewById<View>(R.id.userImageLayout).setOnClickListener(this)
            itemView.findViewById<View>(R.id.itemLayout).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when(v?.id) {
                R.id.userImageLayout -> mOnClickUserListener?.onClickProfile(getItem(adapterPosition), adapterPosition, v)

                R.id.itemLayout -> mOnActionListAdapterListener?.onItemClick(v, adapterPosition, getItem(adapterPosition))
            }

        }
    }
}
