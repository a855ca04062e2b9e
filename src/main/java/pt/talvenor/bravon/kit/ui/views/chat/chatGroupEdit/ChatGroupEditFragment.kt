/*
 * Android fragment that edits a chat group's name and picture and pages through a list of users,
 * acting as the View half of a presenter contract. The presenter fills the screen through
 * callbacks (group info, the first member page, appended or replaced pages, save-button state),
 * and the fragment asks it for pages on first show, on pull-to-refresh and when the list is
 * scrolled to its end. The fields totalMembers and pendingIndex together decide whether another
 * page is fetched and keep the same page from being requested twice. Picture changes start from a
 * popup on the group image; the presenter asks this fragment to check permissions and launch
 * intents, and results come back through onActivityResult and onRequestPermissionsResult.
 * initMembersList must run before any callback that touches mAdapter, because reading a lateinit
 * property before it is set throws.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupEdit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.SearchView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.chat.ChatGroupMemberEditAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.views.CircleImageView

/**
 * Implements several listener interfaces, so the adapter, popup, refresh layout and image click
 * all report back to this one object.
 */
class ChatGroupEditFragment : BaseFragment<ChatGroupEditContract.Presenter>(), ChatGroupEditContract.View, PopupMenu.OnMenuItemClickListener,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnListTypeAdapterListener<User>, ChatGroupMemberEditAdapter.OnClickAddMemberListener {

    companion object {
        private const val CHAT_GROUP = "ChatGroupEditFragment.CHAT_GROUP"

        val TAG: String = ChatGroupEditFragment::class.java.name

        /**
         * Puts the group into the fragment arguments under CHAT_GROUP, which lets the group be
         * restored with the fragment.
         */
        fun newInstance(group: ChatGroup): ChatGroupEditFragment {
            val args = Bundle()
            val fragment = ChatGroupEditFragment()
            args.putParcelable(CHAT_GROUP, group)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Total member count reported by the presenter; -1 means no total has arrived yet, and
     * onScrollEnd keeps paging while it is -1.
     */
    private var totalMembers: Int = -1
    /** Start index of the page requested from onScrollEnd that has not arrived yet, or -1. */
    private var pendingIndex = -1
    /**
     * Created in initMembersList; every other use depends on that call having happened first.
     */
    private lateinit var mAdapter: ChatGroupMemberEditAdapter
    /**
     * Stays null until the options menu is inflated, so setSaveButtonStatus does nothing before
     * then.
     */
    private var actionSaveMenuItem: MenuItem? = null

    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var groupImage: CircleImageView
    lateinit var groupNameLayout: TextInputLayoutForm
    lateinit var groupName: EditTextForm
    lateinit var searchBar: SearchView
    lateinit var membersListRefresh: SwipeRefreshLayout
    lateinit var membersList: RecyclerView
    lateinit var totalMembersView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is not invoked and the save action never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_chat_group_manage,
        container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        groupImage = view.findViewById(R.id.groupImage)
        groupNameLayout = view.findViewById(R.id.groupNameLayout)
        groupName = view.findViewById(R.id.groupName)
        searchBar = view.findViewById(R.id.search)
        membersListRefresh = view.findViewById(R.id.membersListRefresh)
        membersList = view.findViewById(R.id.membersList)
        totalMembersView = view.findViewById(R.id.totalMembers)

        membersListRefresh.setOnRefreshListener(this)
        membersListRefresh.setColorSchemeResources(R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3)
        noContent.visibility = View.GONE
        noInternetConnection.visibility = View.GONE
        membersList.visibility = View.VISIBLE
        groupImage.setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
        // Kept so that setSaveButtonStatus can enable or disable the save action later.
        actionSaveMenuItem = menu.findItem(R.id.actionSave)
    }

    override fun onResume() {
        super.onResume()
        // Subscribes again on every resume with both the name field and the search bar.
        presenter?.subscribeFormValidation(groupName, searchBar)
    }

    override fun onPause() {
        super.onPause()
        // unsubscribe drops the page in flight, so it is asked for again after resume.
        pendingIndex = -1
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Sends the current text of the name field; the result arrives later through
            // saveGroupSuccess.
            R.id.actionSave -> presenter?.saveGroup(groupName.text.toString())
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.groupImage -> {
                // The popup is anchored to the tapped image, and its choices are handled in
                // onMenuItemClick.
                val popup = PopupMenu(activity, v)
                popup.inflate(R.menu.popup_menu_camera)
                popup.setOnMenuItemClickListener(this)
                popup.show()
            }
        }
    }

    // Callback from Presenter
    override fun showGroupInfo(group: ChatGroup) {
        groupName.setText(group.name)
        // Moves the cursor to the end of the new name; a null text gives position 0.
        groupName.setSelection(groupName.text?.length ?: 0)
        totalMembersView.text = getString(R.string.members_amount, group.members)
        groupNameLayout.clearFocus()
        groupName.clearFocus()
    }

    override fun showNoContent(isOnline: Boolean) {
        // Clears the pending page so that a later scroll end may request the same start index
        // again.
        pendingIndex = -1
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.VISIBLE
        noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }

    override fun showMembersList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        // Requests the first 30 items only when the list is still empty, so returning to this
        // state does not reload a filled list.
        if (mAdapter.itemCount == 0) {
            presenter?.loadMembersList(0, 30, false)
        }
    }

    override fun initMembersList(members: ArrayList<User>, total: Int) {
        // This fragment is passed twice, once as the item listener and once as the add-member
        // listener.
        mAdapter = ChatGroupMemberEditAdapter(context, members, this, this)
        membersList.setHasFixedSize(true)
        membersList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        membersList.adapter = mAdapter
        totalMembers = total

        // An empty initial list triggers a first page from index 0 with the flag set to true, as
        // pull-to-refresh does.
        if (members.size == 0) {
            presenter?.loadMembersList(0, 30, true)
        }
    }

    override fun addToMembersList(members: ArrayList<User>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalMembers = total
        // Appends a page; clearing pendingIndex afterwards lets the next scroll end ask for the
        // following page.
        mAdapter.addItems(members)
        pendingIndex = -1
    }

    override fun setMembersList(members: ArrayList<User>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalMembers = total
        // Replaces the whole list, as happens after a request starting from index 0.
        mAdapter.update(members)
        pendingIndex = -1
    }

    override fun setRefreshing(enabled: Boolean) {
        membersListRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // Reloads from index 0 with 30 items, the same size as the first page.
        presenter?.loadMembersList(0, 30, true)
    }

    override fun setSaveButtonStatus(enabled: Boolean) {
        actionSaveMenuItem?.isEnabled = enabled
    }

    override fun onClickAddMember(view: View?, position: Int, user: User) {
        presenter?.addGroupMember(user)
    }

    override fun onMemberAdded(member: User) {
        // Removes the user from the list once the presenter confirms the addition.
        mAdapter.removeItem(member)
    }

    override fun onItemClick(view: View, position: Int, item: User) {}

    override fun onScroll(view: View, position: Int) {}

    override fun onItemLongClick(view: View, position: Int, item: User) {}

    override fun onScrollEnd(view: View, position: Int, last: User) {
        // Load the next page while not all members are shown or the total is still unknown
        if ((mAdapter.itemCount < totalMembers || totalMembers == -1) && mAdapter.itemCount != pendingIndex) {
            // Example: with 30 items shown and a total of 50, this records 30 and requests 21
            // items from index 30; further scroll ends while the count is still 30 are ignored,
            // and once 50 items are shown the condition 50 < 50 fails and paging stops.
            pendingIndex = mAdapter.itemCount
            presenter?.loadMembersList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onRequestCameraPermission(): Boolean {
        // Checks camera, then read storage, then write storage, requesting only the first missing
        // permission, so each call asks for at most one; it returns false until all three are
        // granted.
        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                500)
        } else if (ActivityCompat.checkSelfPermission(activity!!.applicationContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                500)
        } else if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                500)
        } else {
            // Reached only when all three permissions are already granted.
            return true
        }
        return false
    }

    override fun onRequestGalleryPermission(): Boolean {
        // Same one-at-a-time chain as the camera check, but without the camera permission and with
        // request code 600.
        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                600)
        } else if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                600)
        } else {
            return true
        }
        return false
    }

    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        // The result returns to onActivityResult with the same request code and is handed to the
        // presenter there.
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun updatePicture(bitmap: Bitmap, path: String) {
        // Shows the picked or captured bitmap directly in the group image.
        groupImage.setImageBitmap(bitmap)
    }

    override fun updatePicture(url: String?) {
        // Glide loads the URL asynchronously into the group image.
        Glide.with(context)
            .load(url)
            .into(groupImage)
    }

    /**
     * Requires the hosting activity to be a ChatGroupEditActivity; any other host makes this cast
     * throw.
     */
    override fun saveGroupSuccess(group: ChatGroup) {
        (activity as ChatGroupEditActivity).setResultBack(group)
    }

    // Callback from PopupMenu

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            // Each choice is handled by the presenter, which in turn calls the permission checks
            // and intent launchers above.
            R.id.itemMenuCamera -> presenter?.startCameraPicture()
            R.id.itemMenuGallery -> presenter?.startGalleryPicture()
        }
        return false
    }

    // Callback from Activity/Fragments

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored; only successful results reach the presenter,
        // together with their request code.
        if (resultCode == Activity.RESULT_OK) {
            presenter?.onGetMediaPicture(requestCode, data)
        }
    }

    // Callback from Activity

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The codes 500 and 600 match those used in onRequestCameraPermission and
        // onRequestGalleryPermission.
        when (requestCode) {
            500 -> {
                // Checking only the first result is enough because each request asks for a single
                // permission.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter?.permissionCameraGranted()
                }
            }
            600 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter?.permissionGalleryGranted()
                }
            }
        }
    }

}
