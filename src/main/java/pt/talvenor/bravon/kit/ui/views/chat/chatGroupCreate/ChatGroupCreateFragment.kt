/*
 * Builds a new chat group: the user types a name, can pick a picture from the camera or gallery,
 * and selects members from a paged list, then saves. Loading, validation, picture handling and
 * saving are done by the presenter, which reports back through the View methods here. The chosen
 * members live in selectedUsers, which is passed to the adapter on every list change and to
 * saveGroup. initMembersList must run before showMembersList, addToMembersList, setMembersList or
 * onScrollEnd, because all of them use mAdapter. pendingIndex stops the same page from being
 * requested twice.
 */
package pt.talvenor.bravon.kit.ui.views.chat.chatGroupCreate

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

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.chat.ChatGroupMemberCreateAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.EditTextForm
import pt.talvenor.bravon.kit.ui.components.TextInputLayoutForm
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.tools.views.CircleImageView

/**
 * The fragment registers itself as the popup, click, refresh, list and selection listener, so
 * every user action arrives at one of its overrides.
 */
class ChatGroupCreateFragment : BaseFragment<ChatGroupCreateContract.Presenter>(), ChatGroupCreateContract.View, PopupMenu.OnMenuItemClickListener,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
    OnListTypeAdapterListener<User>, ChatGroupMemberCreateAdapter.OnUserSelectionListener {

    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var groupImage: CircleImageView
    lateinit var groupNameLayout: TextInputLayoutForm
    lateinit var groupName: EditTextForm
    lateinit var totalMembersView: TextView
    lateinit var searchBar: SearchView
    lateinit var membersListRefresh: SwipeRefreshLayout
    lateinit var membersList: RecyclerView

    private lateinit var mAdapter: ChatGroupMemberCreateAdapter

    /**
     * -1 means the server total is not yet known; while it stays -1, onScrollEnd keeps asking for
     * more pages.
     */
    private var totalMembers = -1
    /** Start index of the page requested from onScrollEnd that has not arrived yet, or -1. */
    private var pendingIndex = -1
    /**
     * Holds at most one entry per user id, and is kept apart from the adapter's items so
     * selections survive paging and refreshes.
     */
    private val selectedUsers = ArrayList<User>()
    /**
     * Null until onCreateOptionsMenu runs, so setSaveButtonStatus calls made before then have no
     * effect.
     */
    private var actionSaveMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, and neither the save item nor
        // actionSaveMenuItem would exist.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_group_manage, container, false)
    }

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
        membersListRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)

        noContent.visibility = View.GONE
        noInternetConnection.visibility = View.GONE
        membersList.visibility = View.VISIBLE
        groupImage.setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
        actionSaveMenuItem = menu.findItem(R.id.actionSave)
    }

    override fun onResume() {
        super.onResume()
        // Form validation is subscribed again on every resume, using both the group name field and
        // the search bar.
        presenter?.subscribeFormValidation(groupName, searchBar)
    }

    override fun onPause() {
        super.onPause()
        // unsubscribe drops the page in flight, so it is asked for again after resume.
        pendingIndex = -1
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave)
            // The live selectedUsers list is passed, so the group is saved with exactly the users
            // selected at the moment of the tap.
            presenter?.saveGroup(groupName.text.toString(), selectedUsers)
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View?) {
        if (view != null) when (view.id) {
            R.id.groupImage -> {
                // The popup is anchored to the image; because this fragment is the listener, the
                // chosen item reaches onMenuItemClick.
                val menu = PopupMenu(activity, view)
                menu.inflate(R.menu.popup_menu_camera)
                menu.setOnMenuItemClickListener(this)
                menu.show()
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemMenuCamera ->
                presenter?.startCameraPicture()
            R.id.itemMenuGallery ->
                presenter?.startGalleryPicture()
        }
        // Both choices return false, so the click is reported to the popup as not consumed.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled pickers are ignored. The request code is passed on unchanged so the presenter
        // can tell which picker started the result.
        if (resultCode == Activity.RESULT_OK)
            presenter?.onGetMediaPicture(requestCode, data)
    }

    override fun updateNumberOfMember(selectedMembers: Int) {
        // For example, 3 selected gives the members_selected_amount text formatted with 3, while 0
        // gives no_members.
        totalMembersView.text = if (selectedMembers > 0)
            getString(R.string.members_selected_amount, selectedMembers)
        else
            getString(R.string.no_members)
    }

    override fun showNoContent(isOnline: Boolean) {
        // The pending marker is cleared so that a later scroll to the end can request the same
        // index again.
        pendingIndex = -1
        noContent.visibility = View.VISIBLE
        // contentList stays visible together with the empty view, so the list area does not
        // collapse.
        contentList.visibility = View.VISIBLE
        noInternetConnection.visibility = if (isOnline) View.GONE else View.VISIBLE
    }

    override fun showMembersList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // The first page (index 0, 30 items) is requested only while the adapter is empty, so
        // coming back to the list does not reload it.
        if (mAdapter.itemCount == 0)
            presenter?.loadMembersList(0, 30, false)
    }

    override fun initMembersList(members: ArrayList<User>, total: Int) {
        // Creates the adapter around the given list. The fragment is passed as both the list
        // listener and the selection listener.
        mAdapter = ChatGroupMemberCreateAdapter(context, members, true, this, this)
        membersList.setHasFixedSize(true)
        membersList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        membersList.adapter = mAdapter
        totalMembers = total
        // An empty initial batch triggers the same request as pull to refresh: index 0, 30 items,
        // third flag true.
        if (members.size == 0) presenter?.loadMembersList(0, 30, true)
    }

    override fun addToMembersList(members: ArrayList<User>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalMembers = total
        // selectedUsers is handed over so the adapter can mark users that were already selected in
        // the newly added items.
        mAdapter.addItems(members, selectedUsers)
        pendingIndex = -1
    }

    override fun setMembersList(members: ArrayList<User>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        totalMembers = total
        // Replaces the items instead of appending them, and clears the pending page so paging can
        // start again from the new count.
        mAdapter.update(members, selectedUsers)
        pendingIndex = -1
    }

    override fun onUserSelected(view: View, position: Int, user: User, isSelected: Boolean) {
        // Position of the first already selected user with the same id
        val index = selectedUsers.indexOfFirst { u -> u._id == user._id }
        // Selecting a user who is already in the list adds nothing, and deselecting removes only
        // the first match. Selecting the same user twice therefore leaves one entry.
        if (isSelected) {
            if (index == -1)
                selectedUsers.add(user)
        } else if (index >= 0)
            selectedUsers.removeAt(index)

        updateNumberOfMember(selectedUsers.size)
    }

    override fun setRefreshing(enabled: Boolean) {
        membersListRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // A refresh always restarts from index 0 with 30 items and sets the third flag to true.
        presenter?.loadMembersList(0, 30, true)
    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onScrollEnd(view: View, position: Int, last: User) {
        // Example: with 30 items, a total of 45 and no pending page, items 30 onward are requested
        // in a page of 21. A second scroll end before that page arrives sees 30 == pendingIndex
        // and is skipped. Once 45 items are shown, 45 < 45 is false and paging stops.
        if ((mAdapter.itemCount < totalMembers || totalMembers == -1) && mAdapter.itemCount != pendingIndex) {
            pendingIndex = mAdapter.itemCount
            presenter?.loadMembersList(mAdapter.itemCount, 21, false)
        }
    }

    override fun onItemClick(view: View, position: Int, item: User) {

    }

    override fun onItemLongClick(view: View, position: Int, item: User) {

    }

    override fun updatePicture(bitmap: Bitmap, path: String) {
        groupImage.setImageBitmap(bitmap)
    }

    override fun updatePicture(url: String?) {
        Glide.with(requireContext()).load(url).into(groupImage)
    }

    override fun onRequestCameraPermission(): Boolean {
        // Checks camera, then read storage, then write storage. Only the first missing permission
        // is requested, all under code 500, and the method returns true only when all three are
        // already granted.
        var permissionGranted = ActivityCompat.checkSelfPermission(requireActivity().applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (!permissionGranted)
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 500)
        else {
            permissionGranted = ActivityCompat.checkSelfPermission(requireActivity().applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            if (!permissionGranted)
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 500)
            else {
                permissionGranted = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                if (!permissionGranted)
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 500)
            }
        }

        return permissionGranted
    }

    /**
     * Works the same way as the camera check, but covers only the two storage permissions and
     * uses request code 600.
     */
    override fun onRequestGalleryPermission(): Boolean {
        var permissionGranted = ActivityCompat.checkSelfPermission(requireActivity().applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (!permissionGranted)
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 600)
        else {
            permissionGranted = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            if (!permissionGranted)
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 600)
        }

        return permissionGranted
    }

    /**
     * Only the first result is checked, because each request above asks for a single permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            500 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    presenter?.permissionCameraGranted()
            }
            600 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    presenter?.permissionGalleryGranted()
            }
        }
    }

    override fun startCameraPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun startGalleryPictureIntent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun saveGroupSuccess(group: ChatGroup) {
        (activity as ChatGroupCreateActivity).setResultBack(group)
    }

    override fun setSaveButtonStatus(enabled: Boolean) {
        actionSaveMenuItem?.isEnabled = enabled
    }

    companion object {
        val TAG: String = ChatGroupCreateFragment::class.java.name

        /**
         * The arguments are an empty Bundle, so this fragment needs no launch parameters.
         */
        fun newInstance(): ChatGroupCreateFragment {
            val args = Bundle()
            val fragment = ChatGroupCreateFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
