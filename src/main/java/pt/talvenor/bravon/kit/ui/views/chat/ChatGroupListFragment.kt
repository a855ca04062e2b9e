/*
 * Shows chat groups in a paged, pull-to-refresh grid and passes user actions on to the presenter
 * from BaseFragment. The presenter sends data back through initList, setList, addToList,
 * setSearchResults, updateChatGroup and deleteSuccess. initList builds the adapter, so it must run
 * before any of the others that read mAdapter. Paging first asks for 30 items from offset 0, then
 * for 21 at a time from the adapter count until totalGroups is reached. Search text, swipe refresh
 * and a created group all go back to the presenter as new loads, while edited and deleted groups
 * are patched into the adapter directly.
 */
package pt.talvenor.bravon.kit.ui.views.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.adapter.chat.ChatGroupListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.dialog.DialogPopupConfirmationFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.chat.chatGroupCreate.ChatGroupCreateActivity
import pt.talvenor.bravon.kit.ui.views.chat.chatGroupDetail.ChatGroupDetailActivity
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.ChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserDetailActivity

/**
 * Implements the view contract and the listener interfaces itself; the adapter and the refresh
 * layout receive this as their listener.
 */
class ChatGroupListFragment: BaseFragment<ChatGroupListContract.Presenter>(),
    ChatGroupListContract.View, OnListTypeAdapterListener<ChatGroup>,
    ChatGroupListAdapter.OnClickUserListener,
    SwipeRefreshLayout.OnRefreshListener,
    SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    companion object {
        const val SHOW_ADD_GROUP_ICON = "ChatGroupListFragment.SHOW_ADD_GROUP_ICON"

        /**
         * Stores the flag in the arguments bundle rather than in a field, so onCreate can read it
         * back after the system recreates the fragment; the flag defaults to true.
         */
        fun newInstance(showAddGroupIcon: Boolean = true): ChatGroupListFragment {
            val bundle = Bundle()
            val fragment = ChatGroupListFragment()
            bundle.putBoolean(SHOW_ADD_GROUP_ICON, showAddGroupIcon)
            fragment.arguments = bundle
            return fragment
        }

        val TAG = ChatGroupListFragment::class.java.name
    }

    /**
     * Bound in onViewCreated; noContent and contentList are switched as a pair, with one VISIBLE
     * and the other GONE.
     */
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView

    lateinit var chatGroupRefresh: SwipeRefreshLayout
    lateinit var chatGroupList: RecyclerView
    /**
     * Holds the last search text, or null after the search is collapsed; every loadList call
     * passes it, so refreshes and later pages keep the current filter.
     */
    private var lastSearchQuery: String? = null
    private lateinit var mAdapter: ChatGroupListAdapter
    /**
     * Stays -1 until initList, setList or addToList reports a total. deleteSuccess lowers a known
     * total by one, so after a delete onScrollEnd still loads more while the adapter count is
     * below that figure.
     */
    private var totalGroups = -1
    /**
     * Read from the arguments in onCreate; it gates both inflating the add-group menu item and
     * handling it.
     */
    private var showAddGroupIcon = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is not invoked for the fragment.
        setHasOptionsMenu(true)
        showAddGroupIcon = getBundleValueBoolean(SHOW_ADD_GROUP_ICON) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_group_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)

        chatGroupRefresh = view.findViewById(R.id.chatGroupRefresh)
        chatGroupList = view.findViewById(R.id.chatGroupList)

        chatGroupRefresh.setOnRefreshListener(this)
        chatGroupRefresh.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3
        )

        // Checks connectivity when the view is built: offline shows the empty state and hides the
        // list, and online does the reverse.
        noContent.visibility = if (!Utils.isOnline(context)) View.VISIBLE else View.GONE
        contentList.visibility = if (!Utils.isOnline(context)) View.GONE else View.VISIBLE

        // The views above are bound before the base call, so they are already set when
        // BaseFragment's onViewCreated runs.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if(showAddGroupIcon) {
            inflater.inflate(R.menu.menu_chat_group_add, menu)
        }
    }

    /**
     * Opens the create screen for a result that onActivityResult handles; the super result is
     * returned even when this method handled the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(showAddGroupIcon) {
            if (item.itemId == R.id.actionChatGroupAdd) {
                startActivityForResult(
                    ChatGroupCreateActivity.initIntent(context),
                    ChatGroupCreateActivity.REQUEST_ADD_CHAT_GROUP
                )
                activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    /**
     * Each change of text starts a new search over the first 30 matches; null text is sent as an
     * empty query.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        lastSearchQuery = newText
        presenter?.searchQuery(newText ?: "", 0, 30)
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        return true
    }

    /**
     * Clearing lastSearchQuery makes later loads unfiltered, and the empty search asks for the
     * first 30 groups again.
     */
    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        lastSearchQuery = null
        presenter?.searchQuery("", 0, 30)
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroyed()
    }

    /**
     * Checks connectivity itself to decide whether the offline notice shows inside the empty
     * state.
     */
    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        noInternetConnection.visibility = if (!Utils.isOnline(context)) View.VISIBLE else View.GONE
    }

    /**
     * Builds a new adapter on every call, so items held by an earlier adapter are dropped. The
     * column count comes from Utils.getSpanColumns, using the maximum item width. An empty first
     * batch triggers a load from offset 0 with size 30, using the last search text.
     */
    override fun initList(userId: String, groups: ArrayList<ChatGroup>, total: Int) {
        mAdapter = ChatGroupListAdapter(context, groups, this, this)

        val spanCount = Utils.getSpanColumns(activity, resources.getDimension(R.dimen.chat_group_individual_max_width), 2)
        chatGroupList.setHasFixedSize(true)
        chatGroupList.layoutManager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
        chatGroupList.adapter = mAdapter

        this.totalGroups = total
        if(groups.size == 0) {
            presenter?.loadList(lastSearchQuery, 0, 30, false)
        }
    }

    /**
     * mAdapter is lateinit, so initList must have run first; with an empty adapter this requests
     * the first page of 30.
     */
    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        if(mAdapter.itemCount == 0) {
            presenter?.loadList(lastSearchQuery, 0, 30, false)
        }
    }

    /**
     * Appends a page and records the total that onScrollEnd compares against.
     */
    override fun addToList(groups: ArrayList<ChatGroup>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.totalGroups = total
        mAdapter.addItems(groups)

        Log.e("CHAT", "3.addToList(totalGroups: ${this.totalGroups}, groups: ${groups.size}): ${mAdapter.getList().size}")
    }

    /**
     * Replaces the whole adapter content, unlike addToList, and also resets totalGroups.
     */
    override fun setList(groups: ArrayList<ChatGroup>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        this.totalGroups = total
        mAdapter.update(groups)

        Log.e("CHAT", "3.setList(totalGroups: ${this.totalGroups}, groups: ${groups.size}): ${mAdapter.getList().size}")
    }

    override fun setRefreshing(enabled: Boolean) {
        chatGroupRefresh.isRefreshing = enabled
    }

    /**
     * Replaces the list with the results but leaves totalGroups alone, so onScrollEnd still
     * compares against the last total reported by initList, setList or addToList.
     */
    override fun setSearchResults(query: String, users: ArrayList<ChatGroup>) {
        mAdapter.update(users)
    }

    /**
     * Replaces every entry whose _id matches, not just the first, then hands the list back to the
     * adapter. Example: ids [a, b, a] with an updated a changes positions 0 and 2.
     */
    override fun updateChatGroup(chatGroup: ChatGroup) {
        val items = mAdapter.getList()
        val indexes = ArrayList<Int>()
        for(i in items.indices) {
            if(items[i]._id == chatGroup._id) {
                indexes.add(i)
            }
        }

        for(i in indexes) {
            items[i] = chatGroup
        }

        mAdapter.update(items)
    }

    /**
     * Only the delete item is acted on; returning false from the listener reports the click as not
     * consumed.
     */
    override fun onClickMoreOptions(chatGroup: ChatGroup, position: Int, view: View) {
        val popupMenu = PopupMenu(context, view)
        popupMenu.inflate(R.menu.popup_menu_delete)
        popupMenu.setOnMenuItemClickListener { item ->
            if(item.itemId == R.id.actionDelete) {
                showDeleteChatGroup(chatGroup)
            }
            false
        }
        popupMenu.show()
    }

    private fun showDeleteChatGroup(chatGroup: ChatGroup) {
        val title = getString(R.string.remove_chat_group_title)
        val message = getString(R.string.remove_chat_group_confirmation)
        val buttonText = getString(R.string.delete)
        DialogPopupConfirmationFragment.showInstance(
            childFragmentManager,
            title,
            message,
            "",
            buttonText,
            true,
            object: DialogPopupConfirmationFragment.OnDialogPopupConfirmationListener {
                override fun onConfirmationOption(status: Boolean) {
                    // The isAdded check makes a dialog answer that arrives after the fragment has
                    // left its activity do nothing; a null _id is sent as an empty string.
                    if (isAdded) {
                        if (status) {
                            presenter?.deleteChatGroup(chatGroup._id ?: "")
                        }
                    }
                }
            })
    }

    /**
     * Removes only the first entry with a matching _id. Breaking right after the removal also
     * keeps i inside the shrunken list, because size was read before the loop. Example: a total of
     * 50 with 30 loaded becomes 49 and 29 after one delete.
     */
    override fun deleteSuccess(chatGroup: ChatGroup) {
        val items = mAdapter.getList()
        val size = items.size
        for(i in 0 until size) {
            if(items[i]._id == chatGroup._id) {
                items.removeAt(i)
                mAdapter.update(items)
                if (this.totalGroups > 0) {
                    this.totalGroups--
                }
                break
            }
        }
    }

    /**
     * Reloads from offset 0 with the fourth argument set to true, the same call made after a group
     * is created.
     */
    override fun onRefresh() {
        presenter?.loadList(lastSearchQuery, 0, 30, true)
    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onItemClick(view: View, position: Int, item: ChatGroup) {
        startActivity(ChatMessagesListActivity.startIntent(context, item))
        animNewNavigationView()
    }

    override fun onItemLongClick(view: View, position: Int, item: ChatGroup) {

    }

    /**
     * Example: with totalGroups at 50 and 30 loaded, this asks for 21 from offset 30; once 51 are
     * loaded, no more are requested.
     */
    override fun onScrollEnd(view: View, position: Int, last: ChatGroup) {
        // totalGroups == -1 means the total is not known yet
        if (mAdapter.itemCount < totalGroups || totalGroups == -1) {
            presenter?.loadList(lastSearchQuery, mAdapter.itemCount, 21, false)
        }
    }

    /**
     * Individual chats open the target user's profile and do nothing when targetUser is null. Any
     * other type opens the detail screen for a result that onActivityResult uses to patch the
     * adapter.
     */
    override fun onClickGroup(chatGroup: ChatGroup, position: Int, view: View) {
        val type = chatGroup.type
        if(type == ChatGroup.TYPE.INDIVIDUAL.type) {
            val targetUser = chatGroup.targetUser
            if(targetUser != null) {
                UserDetailActivity.startIntent(context, targetUser)
            }
        } else {
            // 2000: request code for the group detail screen
            startActivityForResult(ChatGroupDetailActivity.startIntent(context, chatGroup), ChatGroupDetailActivity.REQUEST_EDIT_CHAT_GROUP)
            activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
        }
    }

    /**
     * Acts only on RESULT_OK and only when the expected extras key is present. A created group
     * triggers a refresh from offset 0, while an edited group is read from the extras and passed
     * to mAdapter.setItem without a reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("TEST", "onActivityResult() called with: requestCode = [$requestCode], resultCode = [$resultCode], data = [$data]")
        if (requestCode == ChatGroupCreateActivity.REQUEST_ADD_CHAT_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                val extras = data?.extras
                if (extras != null && extras.containsKey("ChatGroupCreateActivity.CHAT_GROUP")) {
                    presenter?.loadList(lastSearchQuery, 0, 30, true)
                }
            }
        } else if(requestCode == ChatGroupDetailActivity.REQUEST_EDIT_CHAT_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                val extras = data?.extras
                if (extras != null && extras.containsKey("ChatGroupDetailActivity.CHAT_GROUP")) {
                    val chatGroup = extras.getParcelable<ChatGroup>("ChatGroupDetailActivity.CHAT_GROUP")!!
                    mAdapter.setItem(chatGroup)
                }
            }
        }
    }
}
