/*
 * Shows the user's one-to-one chat groups as a searchable, pageable grid, with a banner for the
 * bot assistant and a per-user actions menu. User events such as typing a search, collapsing it,
 * pulling to refresh and scrolling to the end go to the presenter as loadList or searchQuery
 * requests. The presenter answers through initList, addToList, setList, setSearchResults, showList
 * and showNoContent. The fragment keeps three pieces of state: lastSearchQuery, totalUsers and the
 * adapter. The adapter exists only after initList, so that call must come before any method that
 * touches the list.
 */
package pt.talvenor.bravon.kit.ui.views.users.user_list

import android.os.Bundle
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
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.adapter.chat.ChatGroupIndividualListAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.components.PopupSnackBar
import pt.talvenor.bravon.kit.ui.dialog.DialogGiveTrophyFragment
import pt.talvenor.bravon.kit.ui.dialog.DialogRatingUserFragment
import pt.talvenor.bravon.kit.ui.dialog.users.DialogCompareUsersFragment
import pt.talvenor.bravon.kit.ui.dialog.users.DialogTipUserCoinsFragment
import pt.talvenor.bravon.kit.ui.dialog.users.DialogUserMoreOptionsFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.BotChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.chat.chatMessagesList.ChatMessagesListActivity
import pt.talvenor.bravon.kit.ui.views.users.profile.detail.UserDetailActivity

class UsersListFragment : BaseFragment<UsersListContract.Presenter>(),
        UsersListContract.View, OnListTypeAdapterListener<ChatGroup>,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ChatGroupIndividualListAdapter.OnClickUserListener,
        SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    companion object {
        /**
         * Holds the fully qualified class name.
         */
        val TAG: String = UsersListFragment::class.java.name

        /**
         * Attaches an empty Bundle as arguments, so arguments is never null for fragments built
         * here.
         */
        fun newInstance(): UsersListFragment {
            val args = Bundle()
            val fragment = UsersListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This is the framework SearchView from the layout, not the appcompat SearchView in the
     * options menu. Refresh and the rating and tip dialogs only clear its focus.
     */
    lateinit var searchUsers: android.widget.SearchView
    lateinit var noContent: View
    lateinit var contentList: View
    lateinit var noInternetConnection: AppTextView
    lateinit var usersListRefresh: SwipeRefreshLayout
    lateinit var usersList: RecyclerView
    /**
     * Assigned only in initList. If showList, addToList, setList, setSearchResults,
     * updateChatGroup or onScrollEnd runs first, it throws UninitializedPropertyAccessException.
     */
    private lateinit var mIndividualListAdapter: ChatGroupIndividualListAdapter
    /**
     * Null means no filter. Each text change sets it and collapsing the search clears it. Refresh,
     * showList and paging send it again so that reloaded pages keep the current filter.
     */
    private var lastSearchQuery: String? = null
    lateinit var botBanner: View
    lateinit var unreadNumber: AppTextView
    /**
     * Stays -1 until the presenter reports a total. onScrollEnd reads it to decide whether another
     * page exists.
     */
    private var totalUsers = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, onCreateOptionsMenu is never called and the search action does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_users_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        noContent = view.findViewById(R.id.noContent)
        contentList = view.findViewById(R.id.contentList)
        noInternetConnection = view.findViewById(R.id.noInternetConnection)
        usersListRefresh = view.findViewById(R.id.usersListRefresh)
        usersList = view.findViewById(R.id.usersList)
        searchUsers = view.findViewById(R.id.searchUsers)
        botBanner = view.findViewById(R.id.botBanner)
        unreadNumber = view.findViewById(R.id.unreadNumber)

        botBanner.setOnClickListener(this)
        usersListRefresh.setOnRefreshListener(this)
        usersListRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3)
        // Sets the starting visibility from the connectivity state: offline shows the empty state
        // and online shows the list.
        noContent.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
        contentList.visibility = if (Utils.isOnline(context)) View.VISIBLE else View.GONE
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Calls the presenter only after the base class has torn down the view. The safe call
        // skips this when no presenter is set.
        presenter?.onViewDestroyed()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_search, menu)

        val actionSearch = menu.findItem(R.id.actionSearch)
        actionSearch?.setOnActionExpandListener(this)

        val searView = actionSearch?.actionView as SearchView
        searView.queryHint = getString(R.string.search_user_list)
        searView.setOnQueryTextListener(this)
        // Opens the search field expanded, not as a collapsed icon.
        searView.isIconified = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.botBanner -> {
                // If the presenter returns no bot group, the tap does nothing.
                presenter?.getBotAssistant()?.let {
                    startActivity(BotChatMessagesListActivity.startIntent(context, it))
                    animNewPopupView()
                }
            }
        }
    }

    override fun showBotAssistant(chatGroupBot: ChatGroup?) {
        if (chatGroupBot != null) {
            botBanner.visibility = View.VISIBLE
            // A null count counts as 0. The badge shows only for counts above zero: 3 shows "3",
            // while 0 or null hides the badge.
            if ((chatGroupBot.unreadMessages ?: 0) > 0) {
                unreadNumber.text = chatGroupBot.unreadMessages?.toString() ?: "0"

                unreadNumber.visibility = View.VISIBLE
            } else {
                unreadNumber.visibility = View.GONE
            }
        } else {
            botBanner.visibility = View.GONE
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        lastSearchQuery = newText
        // Each keystroke asks for the first 30 results from offset 0, and a null text becomes an
        // empty query. Returning true marks the change as handled.
        presenter?.searchQuery(newText ?: "", 0, 30)
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        lastSearchQuery = null
        // Collapsing clears the stored filter and asks for the first unfiltered page of 30.
        presenter?.searchQuery("", 0, 30)
        return true
    }

    override fun showNoContent(isOnline: Boolean) {
        noContent.visibility = View.VISIBLE
        contentList.visibility = View.GONE
        // The parameter is ignored here. A fresh connectivity check decides whether the offline
        // message shows.
        noInternetConnection.visibility = if (Utils.isOnline(context)) View.GONE else View.VISIBLE
    }

    override fun showList() {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE
        // Loads the first 30 only when the adapter is empty, with the last argument false. A list
        // that is already filled is left as it is.
        if (mIndividualListAdapter.itemCount == 0) {
            presenter?.loadList(lastSearchQuery, 0, 30, false)
        }
    }

    override fun initList(users: ArrayList<ChatGroup>, total: Int) {

        // Passes this fragment for both listener arguments, and the adapter wraps the list the
        // presenter gave.
        mIndividualListAdapter = ChatGroupIndividualListAdapter(context, users, this, this)

        // Utils.getSpanColumns sets the column count from the activity, the maximum item width and
        // 2.
        val dimensionGrid = Utils.getSpanColumns(activity, resources.getDimension(R.dimen.chat_group_individual_max_width), 2)
        usersList.setHasFixedSize(true)
        usersList.layoutManager = GridLayoutManager(context, dimensionGrid, GridLayoutManager.VERTICAL, false)
        usersList.adapter = mIndividualListAdapter
        totalUsers = total
        // An empty first list starts a load at once, with the last argument true, as refresh does.
        if (users.size == 0) {
            presenter?.loadList(lastSearchQuery, 0, 30, true)
        }
    }

    override fun addToList(users: ArrayList<ChatGroup>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        this.totalUsers = total
        // Adds the page with addItems, while setList and setSearchResults hand a whole list to
        // update.
        mIndividualListAdapter.addItems(users)
    }

    override fun setList(users: ArrayList<ChatGroup>, total: Int) {
        noContent.visibility = View.GONE
        contentList.visibility = View.VISIBLE

        this.totalUsers = total
        mIndividualListAdapter.update(users)
    }

    override fun setRefreshing(enabled: Boolean) {
        usersListRefresh.isRefreshing = enabled
    }

    override fun onRefresh() {
        // Drops focus from the search view, then reloads the first 30 with the current filter.
        searchUsers.clearFocus()
        presenter?.loadList(lastSearchQuery, 0, 30, true)
    }

    override fun setSearchResults(query: String, users: ArrayList<ChatGroup>) {
        // Setting the total to the result count makes itemCount equal totalUsers, so onScrollEnd
        // stops paging through search results.
        totalUsers = users.size
        mIndividualListAdapter.update(users)
    }

    override fun updateChatGroup(chatGroup: ChatGroup) {

        val oldList = mIndividualListAdapter.getList()
        // Replaces every entry whose _id matches, then sends the list to update. With no match,
        // update is still called with the list unchanged.
        oldList.indices.filter { oldList[it]._id == chatGroup._id }
                .forEach { oldList[it] = chatGroup }

        mIndividualListAdapter.update(oldList)
    }

    override fun onClickProfile(chatGroup: ChatGroup, position: Int, view: View?) {
        if (chatGroup.target != null) {
            UserDetailActivity.startIntent(context, chatGroup.target ?: User())

            activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
        }
    }

    override fun onClickMoreOptions(chatGroup: ChatGroup, position: Int, view: View?) {
        // Bot groups get a popup with one action that opens the bot chat. The listener returns
        // false.
        if (chatGroup.type == "bot") {
            val popupMenu = PopupMenu(context, view)
            popupMenu.inflate(R.menu.popup_menu_bot_options)
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item1: MenuItem?): Boolean {
                    when (item1?.itemId) {
                        R.id.actionBotChat -> {
                            startActivity(BotChatMessagesListActivity.startIntent(context, chatGroup))
                            animNewPopupView()
                        }
                    }
                    return false
                }
            })
            popupMenu.show()
        } else {
            // The third argument is true only when the current user is an admin and the wallet
            // service check passes. If USER_ME is null it is false.
            DialogUserMoreOptionsFragment.showInstance(childFragmentManager,
                    chatGroup.target, (UiCacheMemory.USER_ME?.isAdmin()
                    ?: false) && UiCacheMemory.checkStatusService(OrganizationServiceStatus.SERVICES.WALLET),
                    object : DialogUserMoreOptionsFragment.OnDialogUserMoreOptionsListener {
                        override fun onViewProfile(user: User) {
                            UserDetailActivity.startIntent(context, user)

                            activity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out)
                        }

                        override fun onCompareUser(user: User) {
                            DialogCompareUsersFragment.showInstance(childFragmentManager, UiCacheMemory.USER_ME, user)
                        }

                        override fun onRateUser(user: User) {
                            searchUsers.clearFocus()

                            DialogRatingUserFragment.showInstance(childFragmentManager, user,
                                    object : DialogRatingUserFragment.OnDialogSubmitRakingListener {
                                        override fun onCloseRatingView() {

                                        }

                                        override fun onSubmitRaking(ranking: Float, review: String?, user: User?) {
                                            // Submits the rating only if the fragment is still
                                            // attached and a user came back. Otherwise the rating
                                            // is dropped silently.
                                            if (isAdded && user != null) {
                                                presenter?.rakingUser(ranking, review, user)
                                            }
                                        }
                                    })
                        }

                        override fun onOfferATip(user: User) {
                            searchUsers.clearFocus()

                            DialogTipUserCoinsFragment.showInstance(childFragmentManager, user,
                                    object : DialogTipUserCoinsFragment.OnDialogSubmitTipListener {
                                        override fun onCloseView() {

                                        }

                                        override fun onSubmitTip(tip: Int, user: User?) {
                                            // This uses the same attached and non-null check as
                                            // rating before the tip reaches the presenter.
                                            if (isAdded && user != null) {
                                                presenter?.tipUser(tip, user)
                                            }
                                        }
                                    })
                        }

                        override fun onClosePopup() {

                        }

                        override fun onGiveTrophy(user: User) {
                            // Trophy types arrive through a callback. The dialog opens only if the
                            // fragment is still added when the list arrives.
                            presenter?.getTrophyTypesList(object : UsersListContract.OnGetTrophyTypesListListener {
                                override fun onGetList(trophyTypesList: ArrayList<TrophyCustom>) {
                                    if (isAdded) {
                                        DialogGiveTrophyFragment.showInstance(childFragmentManager, user, trophyTypesList,
                                                object : DialogGiveTrophyFragment.OnDialogSubmitTrophyListener {
                                                    override fun onCloseView() {

                                                    }

                                                    override fun onSubmitTrophy(owner: User, description: String, type: TrophyCustom?) {
                                                        presenter?.createTrophy(owner, type, description)
                                                    }
                                                })
                                    }
                                }
                            })
                        }
                    })
        }
    }

    override fun onItemClick(view: View, position: Int, item: ChatGroup) {
        // Bot groups open the bot chat with the popup animation. Every other group opens the
        // normal chat with the navigation animation.
        if (item.type == ChatGroup.TYPE.BOT.type) {
            startActivity(BotChatMessagesListActivity.startIntent(context, item))
            animNewPopupView()
        } else {
            startActivity(ChatMessagesListActivity.startIntent(context, item))
            animNewNavigationView()
        }
    }

    override fun onItemLongClick(view: View, position: Int, item: ChatGroup) {

    }

    override fun onScroll(view: View, position: Int) {

    }

    override fun onScrollEnd(view: View, position: Int, last: ChatGroup) {
        // totalUsers == -1 means the total is not known yet
        if ((mIndividualListAdapter.itemCount < totalUsers || totalUsers == -1)) {
            // Asks for 21 more starting at the current count. For example, with 30 items and a
            // total of 45 it loads from offset 30, and once the count reaches 45 it stops.
            presenter?.loadList(lastSearchQuery, mIndividualListAdapter.itemCount, 21, false)
        }
    }

    override fun sendToChatGroup(chatGroup: ChatGroup) {
        // Routes to a chat the same way onItemClick does, so a chat chosen from the presenter
        // opens like a tapped item.
        if (chatGroup.type == ChatGroup.TYPE.BOT.type) {
            startActivity(BotChatMessagesListActivity.startIntent(context, chatGroup))
            animNewPopupView()
        } else {
            startActivity(ChatMessagesListActivity.startIntent(context, chatGroup))
            animNewNavigationView()
        }
    }

    override fun sendTrophySuccess(trophy: Trophy) {

        // The success messages show as a snackbar on the fragment's root view.
        PopupSnackBar.snackBarSuccessful(view, getString(R.string.offer_stimulus_trophy_success))

    }

    override fun rakingUserSuccess(user: User) {

        PopupSnackBar.snackBarSuccessful(view, getString(R.string.rating_success))
    }

    override fun tipUserSuccess(user: User) {

        PopupSnackBar.snackBarSuccessful(view, getString(R.string.tip_success))
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        // Returning true lets the search action expand.
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Marks a submit as handled without any action, since the search already runs on every
        // text change.
        return true
    }
}
