/*
 * Shows a list of users in a RecyclerView, each row with a checkbox, and tracks which users are
 * checked. Selection state lives in selectedList, a list of flags kept in step with item
 * positions. It is seeded once from selectedUsers by id, read when a row is bound, and written
 * only by the row's checkbox listener. Clicking anywhere on a row flips the checkbox, so that
 * listener handles every change. getSelectedUsers turns the flags back into User items.
 */
package pt.talvenor.bravon.kit.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.adapter.helpers.RecyclerArrayAdapter
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.tools.views.CircleImageView

class UsersListSelectionAdapter(
        context: Context?,
        list: ArrayList<User>,
        selectedUsers: ArrayList<User>,
        mOnActionListAdapterListener: OnListTypeAdapterListener<User>?
) : RecyclerArrayAdapter<User, UsersListSelectionAdapter.ViewHolder>(context, list, mOnActionListAdapterListener) {


    /**
     * One flag per item of the constructor list, at the same index as the adapter position; it is
     * sized only once, in init.
     */
    val selectedList = ArrayList<Boolean>()

    init {
        // A user starts selected when it is also in selectedUsers (matched by id)
        list
                .map { user -> selectedUsers.firstOrNull { it._id == user._id } }
                .forEach { selectedList.add(it != null) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_users_list_selection_item, parent, false))
    }

    /**
     * The checkbox state comes from selectedList rather than the view, because recycled holders
     * still carry the previous row's check.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.initListeners(holder, position)

        val aq = AQuery(context).recycle(holder.itemView)

        setImageView(aq, holder.userImage, this.getItem(position).image?.thumb ?: "", R.drawable.ic_no_user_image)
        holder.userName.text = this.getItem(position).username
        // The capitalized role is shown only when it equals the ADMIN or USER role string; any
        // other value, including null, shows unknown_user_role.
        holder.userTitle.text =
                when {
                    this.getItem(position).role == User.ROLE.ADMIN.role ->
                        this.getItem(position).role?.capitalize()
                    this.getItem(position).role == User.ROLE.USER.role ->
                        this.getItem(position).role?.capitalize()
                    else ->
                        getString(R.string.unknown_user_role)
                }

        holder.userSelected.isChecked = selectedList[position]

    }

    /**
     * Collects the indices whose flag is true, then maps each to its item; flags [true, false,
     * true] give items 0 and 2, in list order.
     */
    fun getSelectedUsers(): ArrayList<User> {
        val list = ArrayList<User>()
        ArrayList<Int>().apply {
            selectedList
                    .mapIndexed { index, isSelected ->
                        if (isSelected) this.add(index)
                    }
        }.mapTo(list) { getItem(it) }
        return list
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            View.OnClickListener, CompoundButton.OnCheckedChangeListener  {

        var userImage = itemView.findViewById<CircleImageView>(R.id.userImage)
        var userName = itemView.findViewById<AppTextView>(R.id.userName)
        var userTitle = itemView.findViewById<AppTextView>(R.id.userTitle)
        var userSelected = itemView.findViewById<AppCompatCheckBox>(R.id.userSelected)

        init {
            itemView.findViewById<View>(R.id.userLayout).setOnClickListener(this)
            userSelected.setOnCheckedChangeListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                // Toggling the checkbox instead of writing selectedList directly sends row clicks
                // through onCheckedChanged, so there is a single write path.
                R.id.userLayout ->  userSelected.isChecked = !userSelected.isChecked
            }
        }

        override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
            // A holder that is not bound, or whose item has been removed, reports NO_POSITION; the
            // guard stops an index of -1 being written.
            if (adapterPosition != RecyclerView.NO_POSITION) selectedList[adapterPosition] = isChecked
        }

    }

}
