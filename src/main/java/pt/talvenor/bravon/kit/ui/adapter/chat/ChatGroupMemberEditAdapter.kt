/*
 * Shows a list of users as rows, each with an avatar, a name and an add button. Every bind first
 * wires the base adapter's item listeners, then fills the row from the user at that position. A
 * tap on the add button goes only to the OnClickAddMemberListener, which is kept apart from the
 * item listener handed to the base class, and carries the row's current position and user.
 */
package pt.talvenor.bravon.kit.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class ChatGroupMemberEditAdapter(context: Context?,
                                 list: ArrayList<User>,
                                 mOnActionListAdapterListener: OnListTypeAdapterListener<User>?,
                                 val mOnClickAddMemberListener: OnClickAddMemberListener) : RecyclerArrayAdapter<User, ChatGroupMemberEditAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_chat_group_members_edit_list_item, parent, false)
        return ViewHolder(v, viewType)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        val aq = AQuery(context)
                .recycle(holder.itemView)

        // When the user has no image or no thumb, an empty string is passed instead of null,
        // together with the no-user drawable.
        setImageView(aq, holder.memberImage, getItem(position).image?.thumb ?: "", R.drawable.ic_no_user_image)

        var username = getItem(position).username

        // A company that is null or empty leaves the name unchanged; otherwise, for example,
        // username "user1" with company "X" shows as "user1 @ X".
        if (getItem(position).company?.isNotEmpty() == true) {
            username += String.format(" @ %s", getItem(position).company ?: "")
        }

        holder.memberName.text = username
    }

    inner class ViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var memberImage: CircleImageView = itemView.findViewById(R.id.memberImage)
        var memberName: AppTextView = itemView.findViewById(R.id.memberName)
        var memberAddButton: AppTextView = itemView.findViewById(R.id.memberAddButton)

        init {

            memberAddButton.setOnClickListener(this@ViewHolder)

        }

        override fun onClick(v: View) {
            val id = v.id

            // The position is read at click time, not at bind time. The NO_POSITION check skips
            // taps while the holder has no current position, so getItem is never called with -1.
            if (id == R.id.memberAddButton && adapterPosition != RecyclerView.NO_POSITION)
                mOnClickAddMemberListener.onClickAddMember(v, adapterPosition, getItem(adapterPosition))

        }
    }

    interface OnClickAddMemberListener {
        fun onClickAddMember(v: View?, position: Int, user: User)
    }
}
