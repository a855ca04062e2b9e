/*
 * Shows one chat group's details and a paged list of its members, and forwards user actions to a
 * presenter through the View contract. newInstance stores the group in the arguments, and
 * onViewCreated binds the views and registers the refresh and back listeners. The presenter then
 * fills the header with showGroupInfo and the list with initMembersList, which must run before the
 * other list methods. Scrolling to the end fetches further pages until the known total is reached.
 * Owners get an edit action whose result returns through onActivityResult, and on back the
 * presenter's current group goes to the host activity.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupDetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.UsersListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.dialog.DialogPopupConfirmationFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity
import pt.talvenor.bravon.kit.ui.views._basic.OnBackButtonPressedListener
import pt.talvenor.bravon.kit.ui.views.chat.chatGroupEdit.ChatGroupEditActivity
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.tools.views.CircleImageView

class ChatGroupDetailFragment : BaseFragment<ChatGroupDetailContract.Presenter>(),
    ChatGroupDetailContract.View, SwipeRefreshLayout.OnRefreshListener,
    OnListTypeAdapterListener<User>, UsersListAdapter.OnClickUserListener {

    companion object {
        val TAG: String = ChatGroupDetailFragment::class.java.name
        /**
         * Bundle key under which newInstance stores the group as a Parcelable.
         */
        private const val CHAT_GROUP = "ChatGroupDetailFragment.CHAT_GROUP"

        fun newInstance(group: ChatGroup): ChatGroupDetailFragment {
            val bundle = Bundle()
            val fragment = ChatGroupDetailFragment()
            bundle.putParcelable(CHAT_GROUP, group)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set only when the owner menu is inflated and stays null for other users.
     */
    private  var actionChatGroupEdit: MenuItem? = null
    lateinit var contentList: View
    lateinit var groupImage: CircleImageView
    lateinit var groupImageText: AppTextView
    lateinit var groupMembersNumber: AppTextView
    lateinit var groupName: AppTextView
    lateinit var groupOwner: AppTextView
    /**
     * Assigned only in initMembersList, so showMembersList, addToMembersList, setMembersList,
     * onScrollEnd and onUserRemoved throw UninitializedPropertyAccessException if the presenter
     * calls them first.
     */
    private lateinit var mAdapter: UsersListAdapter
    lateinit var membersList: RecyclerView
    lateinit var membersListRefresh: SwipeRefreshLayout
    lateinit var noContent: View
    lateinit var noInternetConnection: AppTextView
    /**
     * Member total reported by the presenter, used by onScrollEnd to decide whether to fetch more.
     */
    private var totalMembers: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the edit action cannot
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_group_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        groupImage = view.findViewById(R.id.groupImage)
        groupImageText = view.findViewById(R.id.groupImageText)
        groupName = view.findViewById(R.id.groupName)
        groupMembersNumber = view.findViewById(R.id.groupMembersNumber)
        groupOwner = view.findViewById(R.id.groupOwner)
        membersListRefresh = view.findViewById(R.id.membersListRefresh)
        membersList = view.findViewById(R.id.membersList)

        membersListRefresh.setOnRefreshListener(this)
        membersListRefresh.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3
        )



        // Starts with the list visible and both empty-state views hidden until the presenter
        // reports otherwise.
        noContent.visibility = GONE
        noInternetConnection.visibility = GONE
        membersList.visibility = VISIBLE

        // The views are bound before this call, so any callback it leads to finds the lateinit
        // fields set.
        super.onViewCreated(view, savedInstanceState)

        (activity as BasicActivity).setOnBackButtonPressedListener(object : OnBackButtonPressedListener {
            // Hardware back and toolbar back both pass the presenter's current group, including
            // edits, to the host, or null when there is no presenter. The cast fails if the host
            // is not ChatGroupDetailActivity.
            override fun buttonBack() {
                (activity as ChatGroupDetailActivity).setResultBack(presenter?.getChatGroup())
            }

            override fun toolBarBack() {
                (activity as ChatGroupDetailActivity).setResultBack(presenter?.getChatGroup())
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The edit menu is inflated only when the presenter confirms ownership, and a null
        // presenter counts as not owner.
        if (presenter?.isChatGroupOwner() == true) {
            inflater.inflate(R.menu.menu_chat_group_edit, menu)
            actionChatGroupEdit = menu.findItem(R.id.actionChatGroupEdit)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionChatGroupEdit)
        {
            // request code checked again in onActivityResult
            startActivityForResult(ChatGroupEditActivity.initIntent(context, presenter?.getChatGroup()), ChatGroupEditActivity.REQUEST_EDIT_CHAT_GROUP)
            // Must run right after the launch so that the edit screen slides in from the bottom.
            activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
        }

        // The super result is returned even when the edit item was handled here.
        return super.onOptionsItemSelected(item)
    }

    // ChatGroupDetailContract.View

    override fun showGroupInfo(group: ChatGroup) {
        groupName.text = group.name
        groupMembersNumber.text = getString(R.string.members_amount, group.members)
        // A group without an owner shows the owner label with an empty name.
        val fullName = group.owner?.fullName ?: ""
        groupOwner.text = getString(R.string.group_owner, fullName)

        // A null or empty thumbnail falls back to initials from the group name. INVISIBLE rather
        // than GONE keeps both views' space in the layout.
        if (group.image?.thumb != null && group.image?.thumb != "") {
            groupImage.visibility = VISIBLE
            groupImageText.visibility = INVISIBLE
            Glide.with(context).load(group.image?.thumb).into(groupImage)
        } else {
            groupImage.visibility = INVISIBLE
            groupImageText.visibility = VISIBLE
            groupImageText.text = Utils.getShortName(group.name)
        }
    }

    /**
     * Both the empty view and the content area become visible, and the offline banner shows only
     * when isOnline is false.
     */
    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = VISIBLE
        contentList.visibility = VISIBLE

        noInternetConnection.visibility = if (isOnline) GONE else VISIBLE
    }

    override fun showMembersList() {
        noContent.visibility = GONE
        contentList.visibility = VISIBLE

        // The first page of 30 is fetched only when the adapter is empty, so repeated calls do not
        // reload rows already shown.
        if (mAdapter.itemCount == 0)
            presenter?.loadMembersList(0, 30, false)
    }

    /**
     * Builds a fresh adapter and layout manager each time, which replaces any rows shown before.
     */
    override fun initMembersList(members: ArrayList<User>, total: Int) {
        mAdapter = UsersListAdapter(context, members, this, this, false)
        membersList.setHasFixedSize(true)
        membersList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        membersList.adapter = mAdapter

        totalMembers = total

        // An empty initial list triggers a first-page load with the true flag, the same call a
        // pull-to-refresh makes.
        if (members.size == 0)
            presenter?.loadMembersList(0, 30, true)
    }

    override fun addToMembersList(members: ArrayList<User>, total: Int) {
        noContent.visibility = GONE
        contentList.visibility = VISIBLE

        totalMembers = total

        // Appends a page after the existing rows, unlike setMembersList, which replaces them.
        mAdapter.addItems(members)
    }

    override fun setMembersList(members: ArrayList<User>, total: Int) {
        noContent.visibility = GONE
        contentList.visibility = VISIBLE

        totalMembers = total
        // Replaces all rows with the given list.
        mAdapter.update(members)
    }

    override fun setRefreshing(enabled: Boolean) {
        membersListRefresh.isRefreshing = enabled
    }

    // SwipeRefreshLayout.OnRefreshListener

    override fun onRefresh() {
        // Restarts from offset 0 with a page of 30.
        presenter?.loadMembersList(0, 30, true)
    }

    // OnListTypeAdapterListener

    override fun onItemClick(view: View, position: Int, item: User) {
    }

    override fun onItemLongClick(view: View, position: Int, item: User) {
    }

    override fun onScroll(view: View, position: Int) {
    }

    /**
     * With a total of 50 and 30 rows loaded, this requests offset 30 with 21 items. Once 51 rows
     * are present, 51 is not below 50, so loading stops.
     */
    override fun onScrollEnd(view: View, position: Int, last: User) {
        // a total of -1 means it is not known yet
        if (mAdapter.itemCount < totalMembers || totalMembers == -1)
            presenter?.loadMembersList(mAdapter.itemCount, 21, false)
    }

    //UsersListAdapter.OnClickUserListener

    override fun onDeleteClick(user: User, position: Int, view: View) {
        // Asks for confirmation before the presenter removes the member.
        DialogPopupConfirmationFragment.showInstance(
            childFragmentManager,
            getString(R.string.delete_group_member_title),
            getString(R.string.delete_group_member_message),
            "",
            getString(R.string.delete),
            true,
            object : DialogPopupConfirmationFragment.OnDialogPopupConfirmationListener {
                override fun onConfirmationOption(status: Boolean) {
                    // Skips the removal if the fragment was detached while the dialog was open or
                    // if the user declined.
                    if (isAdded && status) presenter?.removeUserFromGroup(user)
                }
            }
        )
    }

    override fun onUserRemoved(user: User) {
        // Only the row is removed, and totalMembers keeps its earlier value.
        mAdapter.removeItem(user)
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.delete_group_member_success))
    }

    // OnActivityResult

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Acts only on the edit request with RESULT_OK and an extra under this literal key, so the
        // key must match the one the edit screen writes.
        if (requestCode == ChatGroupEditActivity.REQUEST_EDIT_CHAT_GROUP && resultCode == Activity.RESULT_OK &&
            data?.extras?.containsKey("ChatGroupEditActivity.CHAT_GROUP") == true) {

            val editedChatGroup = data.extras?.getParcelable<ChatGroup>("ChatGroupEditActivity.CHAT_GROUP")!!
            // The presenter receives the edited group, which the back handlers later pass on
            // through getChatGroup.
            presenter?.chatGroupEditSuccess(editedChatGroup)
        }
    }
}
