package pt.talvenor.bravon.kit.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class ChatGroupIndividualListAdapter(context: Context?, list: ArrayList<ChatGroup>, private val mOnActionListAdapterListener: OnListTypeAdapterListener<ChatGroup>?, private val mOnClickUserListener: OnClickUserListener?, private val haveMoreOptions: Boolean = true) :
        RecyclerArrayAdapter<ChatGroup, ChatGroupIndividualListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    interface OnClickUserListener {
        fun onClickProfile(chatGroup: ChatGroup, position: Int, v: View?)
        fun onClickMoreOptions(chatGroup: ChatGroup, position: Int, v: View?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_individual_chatgroup_list_item, parent,
                        false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        if (haveMoreOptions && getItem(position).type != ChatGroup.TYPE.BOT.type)
            holder.moreOptions.visibility = View.VISIBLE
        else holder.moreOptions.visibility = View.GONE

        val aq = AQuery(getContext()).recycle(holder.itemView)

        if (getItem(position).type == ChatGroup.TYPE.BOT.type) {
            holder.userImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_bot_icon, null))
        } else {
            setImageView(aq, holder.userImage, if (getItem(position).image?.thumb != null) getItem(position).image?.thumb ?: "" else "", R.drawable.ic_no_user_image)
        }

        var fullName = getItem(position).name
        if (getItem(position).type == ChatGroup.TYPE.INDIVIDUAL.type && !getItem(position).target?.company.isNullOrEmpty()) {
            fullName += String.format(" @ %s", getItem(position).target?.company ?: "")
        }

        holder.userName.text = fullName
        holder.userRatingsTotal.text = getString(R.string.rating_amount, getItem(position).target?.rating?.total ?: 0)

        if ((getItem(position).unreadMessages ?: 0) > 0) {
            holder.unreadNumber.text = getItem(position).unreadMessages.toString()
            holder.unreadNumber.visibility = View.VISIBLE
        } else holder.unreadNumber.visibility = View.GONE
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var userImage: CircleImageView
        var userName: AppTextView
        var userRatingsTotal: AppTextView
        var moreOptions: ImageView
        var unreadNumber: AppTextView

        init {
            userImage = itemView.findViewById(R.id.userImage)
            userName = itemView.findViewById(R.id.userName)
            userRatingsTotal = itemView.findViewById(R.id.userRatingsTotal)
            moreOptions = itemView.findViewById(R.id.moreOptions)
            unreadNumber = itemView.findViewById(R.id.unreadNumber)
            itemView.findViewById<View>(R.id.userImageLayout).setOnClickListener(this)
            itemView.findViewById<View>(R.id.itemLayout).setOnClickListener(this)
            itemView.findViewById<View>(R.id.moreOptions).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when(v?.id) {
                R.id.userImageLayout -> mOnClickUserListener?.onClickProfile(getItem(adapterPosition), adapterPosition, v)

                R.id.itemLayout -> mOnActionListAdapterListener?.onItemClick(v, adapterPosition, getItem(adapterPosition))

                R.id.moreOptions -> mOnClickUserListener?.onClickMoreOptions(getItem(adapterPosition), adapterPosition, v)
            }
        }
    }
}
