/*
 * Shows chat groups as RecyclerView rows and picks one of two row layouts, depending on whether
 * the group has a non-empty thumbnail. getItemViewType makes that choice, onCreateViewHolder
 * inflates the matching layout and stores the type in the ViewHolder, and onBindViewHolder
 * branches on the stored type. It either loads the thumbnail or draws a text avatar on a group or
 * individual background. For both kinds it binds the unread badge, the name with any company
 * suffix, and the member count. Taps on the row, the avatar or the options button are routed by
 * view id to the two listeners.
 */
package pt.talvenor.bravon.kit.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class ChatGroupListAdapter(
        context: Context?,
        list: ArrayList<ChatGroup>,
        private val mOnActionListAdapterListener: OnListTypeAdapterListener<ChatGroup>,
        private val mOnClickUserListener: OnClickUserListener?) : RecyclerArrayAdapter<ChatGroup, ChatGroupListAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {


    companion object {
        private val TYPE_IMAGE = 0
        private val TYPE_NO_IMAGE = 1
    }

    override fun getItemViewType(position: Int): Int {
        // A missing image, a null thumb and an empty thumb all pick TYPE_NO_IMAGE, so a group
        // whose thumb is "" gets the text-avatar layout instead of an empty picture.
        return if (getItem(position).image == null || getItem(position).image?.thumb == null || getItem(position).image?.thumb!!.isEmpty()) {
            TYPE_NO_IMAGE
        } else {
            TYPE_IMAGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any type other than TYPE_IMAGE falls to the no-image layout, and the type is handed to
        // the ViewHolder so binding can branch on it without checking the image again.
        return when (viewType) {
            TYPE_IMAGE -> ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.adapter_chat_group_list_item, parent, false),
                    viewType)
            else -> ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.adapter_chat_group_list_item_no_image, parent, false),
                    viewType)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        when (holder.viewType) {
            // This branch runs only for a non-empty thumb, so the ?: "" fallback only satisfies
            // the nullable type.
            TYPE_IMAGE -> setImageView(AQuery(context).recycle(holder.itemView), holder.groupImage,
                    getItem(position).image?.thumb ?: "",
                    R.drawable.ic_no_user_image)
            else -> {
                // Group rows show Utils.getShortName of the name, while individual rows show the
                // first character, so "Ana" becomes "A"; a null or empty name gives empty text.
                holder.groupImageText?.text = if (getItem(position).type == ChatGroup.TYPE.GROUP.type) Utils.getShortName(getItem(position).name)
                else if (getItem(position).name?.isNotEmpty() == true) "${getItem(position).name?.get(0)}" else ""
                // The background is set on every bind because a reused holder may still carry the
                // drawable of the other chat type.
                holder.groupImageText?.background = if (getItem(position).type == ChatGroup.TYPE.GROUP.type) ResourcesCompat.getDrawable(resources, R.drawable.background_chat_group_image, null)
                else ResourcesCompat.getDrawable(resources, R.drawable.background_chat_individual_image, null)
            }
        }

        // A null count counts as 0 and hides the badge, and 3 shows "3"; both branches set
        // visibility so that a reused holder never keeps an old badge.
        if ((getItem(position).unreadMessages ?: 0) > 0) {
            holder.unreadNumber.text = "${getItem(position).unreadMessages}"
            holder.unreadNumber.visibility = View.VISIBLE
        } else {
            holder.unreadNumber.visibility = View.GONE
        }
        var groupName = getItem(position).name
        // Only individual chats whose target has a non-empty company get the suffix, so name "Ana"
        // with company "Acme" shows "Ana @ Acme".
        if (getItem(position).type == ChatGroup.TYPE.INDIVIDUAL.type && getItem(position).target?.company?.isNotEmpty() == true) {
            groupName += String.format(" @ %s", getItem(position).target?.company ?: "")
        }

        holder.groupName.text = groupName
        // Group rows show the members string with a leading space, taking a null count as 0;
        // individual rows are set to empty text to clear a reused holder.
        holder.groupMembers.text = if (getItem(position).type == ChatGroup.TYPE.GROUP.type) " ${getString(R.string.members_amount, getItem(position).members ?: 0)}" else ""
    }

    /**
     * groupImage and groupImageText are nullable and reached with ?. so that either inflated
     * layout can bind, whichever of the two views it lacks.
     */
    inner class ViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var groupName: AppTextView
        var groupMembers: AppTextView
        var unreadNumber: AppTextView
        var groupImage: CircleImageView? = null
        var groupImageText: AppTextView? = null

        init {
            groupName = itemView.findViewById(R.id.groupName)
            groupMembers = itemView.findViewById(R.id.groupMembers)
            unreadNumber = itemView.findViewById(R.id.unreadNumber)
            groupImage = itemView.findViewById(R.id.groupImage)
            groupImageText = itemView.findViewById(R.id.groupImageText)
            itemView.findViewById<View>(R.id.itemLayout).setOnClickListener(this)
            itemView.findViewById<View>(R.id.moreOptions).setOnClickListener(this)
            groupImage?.setOnClickListener(this)
            groupImageText?.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // A holder that is being removed has no position, and returning here keeps getItem
            // from being called with -1.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (view.id) {
                // The row reports an item click; the avatar image and the avatar text open the
                // group through the optional user listener, as moreOptions does its options.
                R.id.itemLayout -> mOnActionListAdapterListener.onItemClick(view, adapterPosition, getItem(adapterPosition))
                R.id.groupImage -> mOnClickUserListener?.onClickGroup(getItem(adapterPosition), adapterPosition, view)
                R.id.groupImageText -> mOnClickUserListener?.onClickGroup(getItem(adapterPosition), adapterPosition, view)
                R.id.moreOptions -> mOnClickUserListener?.onClickMoreOptions(getItem(adapterPosition), adapterPosition, view)
            }
        }
    }

    /**
     * The adapter calls these with the tapped group, its position and the clicked view; both are
     * skipped when no listener was given.
     */
    interface OnClickUserListener {
        fun onClickGroup(chatGroup: ChatGroup, position: Int, view: View)
        fun onClickMoreOptions(chatGroup: ChatGroup, position: Int, view: View)
    }
}
