/*
 * Lists users to pick as chat group members and keeps checkedUsers, a Boolean list parallel to the
 * items, as the selection state. The adapter installs its own Listener with the base class, so an
 * item click first updates the flags, by toggling in multiple-choice mode or by single selection
 * otherwise. It then forwards the click and the new state to the optional outer listeners.
 * addItems and update pair each base call with a matching flag change so that indices stay
 * aligned, and getCheckedUsers maps the set flags back to users.
 */
package pt.talvenor.bravon.kit.ui.adapter.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class ChatGroupMemberCreateAdapter(
        context: Context?,
        list: ArrayList<User>,
        private val isMultipleChoice: Boolean = true,
        private val mOnActionListAdapterListener: OnListTypeAdapterListener<User>?,
        private val mOnUserSelectionListener: OnUserSelectionListener?) : RecyclerArrayAdapter<User, ChatGroupMemberCreateAdapter.ViewHolder>(context, list) {

    /**
     * Flag i belongs to item i, so the list must keep the same size and order as the adapter
     * items.
     */
    private var checkedUsers: ArrayList<Boolean>

    init {
        setListener(Listener())
        // Every user given at construction starts unchecked.
        checkedUsers = ArrayList(list.map { false })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from( parent.context).inflate(R.layout.adapter_chat_group_members_create_list_item, parent, false), viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)
        setImageView(AQuery(context).recycle(holder.itemView), holder.memberImage,
                getItem(position).image?.thumb ?: "",
                R.drawable.ic_no_user_image)

        var name = getItem(position).username
        if (getItem(position).company?.isNotEmpty() == true) {
            name += String.format(" @ %s", getItem(position).company ?: "")
        }
        holder.memberName.text = name
        // Selection is shown through the enabled state of the image, not its visibility, and is
        // set on every bind so reused holders stay correct.
        holder.memberSelected.isEnabled = checkedUsers[position]
    }

    open inner class Listener : OnListTypeAdapterListener<User> {

        override fun onItemClick(view: View, position: Int, item: User) {
            // With flags [F,T] and a click on row 0, multiple choice gives [T,T] and single choice
            // gives [T,F]; both return true, and that value is passed to onUserSelected.
            val isSelected = if (isMultipleChoice) {
                changeMemberChecked(position)
            } else {
                selectUser(position)
            }
            mOnActionListAdapterListener?.onItemClick(view, position, item)
            mOnUserSelectionListener?.onUserSelected(view, position, item, isSelected)
        }

        override fun onItemLongClick(view: View, position: Int, item: User) {
            mOnActionListAdapterListener?.onItemLongClick(view, position, item)
        }

        override fun onScroll(view: View, position: Int) {
            mOnActionListAdapterListener?.onScroll(view, position)
        }

        override fun onScrollEnd(view: View, position: Int, last: User) {
            mOnActionListAdapterListener?.onScrollEnd(view, position, last)
        }
    }

    open inner class ViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView) {

        var memberImage: CircleImageView
        var memberName: AppTextView
        var memberSelected: AppCompatImageView

        init {

            memberImage = itemView.findViewById(R.id.memberImage)
            memberName = itemView.findViewById(R.id.memberName)
            memberSelected = itemView.findViewById(R.id.memberSelected)
        }
    }

    fun addItems(items: ArrayList<User>, checkedUsers: ArrayList<User>?) {
        super.addItems(items)
        // Membership is tested with indexOf, meaning by equals; a null list marks every appended
        // user unchecked, and the flags are appended after the items to keep the indices paired.
        this.checkedUsers.addAll(items.map { (checkedUsers?.indexOf(it) ?: -1) != -1 })
    }

    fun update(items: ArrayList<User>, checkedUsers: ArrayList<User>?) {
        super.update(items)
        // All previous flags are replaced, so only users found in the given list stay checked.
        this.checkedUsers = ArrayList(items.map { (checkedUsers?.indexOf(it) ?: -1) != -1 })
    }

    fun getCheckedUsers(): ArrayList<User> {
        // Flags [T,F,T] return the users at positions 0 and 2.
        return ArrayList(checkedUsers.indices.filter { checkedUsers[it] }.map { getItem(it) })
    }

    fun changeMemberChecked(position: Int): Boolean {
        // Only one flag flips, so redrawing that single row is enough.
        checkedUsers[position] = checkedUsers[position].not()
        notifyItemChanged(position)
        return checkedUsers[position]
    }

    fun selectUser(position: Int): Boolean {
        // Tapping the selected row clears it; otherwise every flag is rewritten so that only this
        // position stays true, and the whole list is refreshed because the row selected before is
        // not tracked.
        return if (checkedUsers[position]) {
            checkedUsers[position] = false
            notifyDataSetChanged()
            false
        } else {

            for (i in 0 until checkedUsers.size) {
                checkedUsers[i] = i == position
            }
            notifyDataSetChanged()
            true
        }
    }

    interface OnUserSelectionListener {
        fun onUserSelected(view: View, position: Int, user: User, isSelected: Boolean)
    }
}
