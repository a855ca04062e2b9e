/*
 * Drives the main screen's bottom navigation by keeping the selected tab, badge counts, the
 * current user and each tab's topic messages in step between the view, the domain managers and the
 * shared UiCacheMemory globals. onViewInit(Int) must run first: it picks the tab, registers the
 * badge and user socket receivers with LocalBroadcastManager and starts the user and topic
 * requests, while onViewDestroyed detaches those receivers and cancels pending work. Each request
 * subscribes on the computation scheduler, delivers on the UI scheduler and is held in one
 * CompositeDisposable. Badge counts come from server calls or socket pushes, land in badgeAPI and
 * are passed to both the view and BadgeService.
 */
package pt.talvenor.bravon.kit.ui.views.main

import android.content.IntentFilter
import android.os.Handler
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.observers.DisposableCompletableObserver

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessage
import pt.talvenor.bravon.core.kit.domain.entity.TopicMessageGroup
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.badge.BadgeManager
import pt.talvenor.bravon.core.kit.domain.manager.game.GameManager
import pt.talvenor.bravon.core.kit.domain.manager.services.ServicesConnectorManager
import pt.talvenor.bravon.core.kit.domain.manager.topicMessage.TopicMessageManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.badge.OnSocketBadgeListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.badge.SocketBadgeBroadcast
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.OnSocketUserListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.domain.services.analytics.Analytics
import pt.talvenor.bravon.kit.domain.services.badge.BadgeService
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.UiCacheMemory.MAIN_VIEW_SELECTED
import pt.talvenor.bravon.kit.ui.UiCacheMemory.TOPICS_ACADEMY
import pt.talvenor.bravon.kit.ui.UiCacheMemory.TOPICS_PERFORM
import pt.talvenor.bravon.kit.ui.UiCacheMemory.TOPICS_WALL
import pt.talvenor.bravon.kit.ui.UiCacheMemory.TOPICS_WHOSWHO
import pt.talvenor.bravon.kit.ui.UiCacheMemory.USER_ME
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

class MainViewPresenter(mMainView: MainViewContract.View,
                        private val gameManager: GameManager,
                        private val userManager: UserManager,
                        private val badgeManager: BadgeManager,
                        private val topicMessageManager: TopicMessageManager,
                        private val servicesConnectorManager: ServicesConnectorManager,
                        schedulerProvider: BaseSchedulerProvider) : MainViewContract.Presenter, OnSocketBadgeListener, OnSocketUserListener {

    /**
     * Guava's checkNotNull throws NullPointerException at construction, so a missing view fails
     * here rather than on first use.
     */
    private val mMainView: MainViewContract.View = Preconditions.checkNotNull(mMainView)
    private val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    /**
     * Holds every in-flight request so onViewDestroyed can cancel them together.
     */
    private val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Latest badge counts, whether from a server call or a socket push; null until the first one
     * arrives, and the navigation handler then skips the badge calls.
     */
    private var badgeAPI: BadgeAPI? = null
    /**
     * Stays null unless setBadgeMenuItems is called, in which case getBadgeMenuItems returns it
     * instead of the defaults.
     */
    private var badgeMenuItems: MainViewContract.BadgeMenuItems? = null
    private var topicItems: MainViewContract.TopicItems? = null
    /**
     * Assigned only in onViewInit(Int); onViewDestroyed reads it, so calling that before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mSocketBadgeBroadcast: SocketBadgeBroadcast
    private lateinit var mSocketUserBroadcast: SocketUserBroadcast

    /**
     * Navigation item id of the tab now shown; topic responses compare against it to decide
     * whether to refresh the view, and badge updates fall back to 0 while it is null.
     */
    private var fragmentSelected: Int? = null
    /**
     * Filled by loadUser or a socket push; while it is set, loadUser skips the network request.
     */
    private var user: User? = null

    /**
     * Registers with the view on construction, so the view can call back as soon as the presenter
     * exists.
     */
    init {
        mMainView.setPresenter(this)
    }

    /**
     * These overrides do nothing; setup happens in the onViewInit overload that takes the default
     * tab.
     */
    override fun subscribe() {}
    override fun unsubscribe() {}
    override fun onViewInit() {}
    override fun onConnectivityChange(isOnline: Boolean) {}

    override fun onViewInit(defaultMenuTab: Int) {
        // A repeated init (onNewIntent rebuilds the bar) first drops the previous receivers.
        if (::mSocketBadgeBroadcast.isInitialized) onViewDestroyed()
        // The global selection is written before the view is told, so code reading
        // MAIN_VIEW_SELECTED sees the new tab.
        MAIN_VIEW_SELECTED = defaultMenuTab
        mMainView.setNavigationBarIcon(MAIN_VIEW_SELECTED)
        mMainView.setNavigationBarFragment(MAIN_VIEW_SELECTED)
        // Set before the requests below start, so their responses can already match it against the
        // tab they belong to.
        fragmentSelected = MAIN_VIEW_SELECTED
        mSocketBadgeBroadcast = SocketBadgeBroadcast()
        LocalBroadcastManager.getInstance(mMainView.context).registerReceiver(mSocketBadgeBroadcast, IntentFilter(SocketBadgeBroadcast.BROADCAST_ACTION))
        // The receiver is registered first and the listener attached after, both before any
        // request that could lead to a broadcast.
        mSocketBadgeBroadcast.addOnSocketChatListener(this)

        mSocketUserBroadcast = SocketUserBroadcast()
        LocalBroadcastManager.getInstance(mMainView.context).registerReceiver(mSocketUserBroadcast, IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
        mSocketUserBroadcast.addOnSocketUserListener(this)
        // Loads the user and all four topic chapters in parallel; their order here does not set
        // the order of their responses.
        loadUser()
        loadTopicMessages()
    }

    override fun onViewDestroyed() {
        // Requires a prior onViewInit(Int). Only the badge listener is removed explicitly; both
        // receivers are unregistered.
        mSocketBadgeBroadcast.removeOnSocketChatListener(this)
        LocalBroadcastManager.getInstance(mMainView.context).unregisterReceiver(mSocketBadgeBroadcast)
        LocalBroadcastManager.getInstance(mMainView.context).unregisterReceiver(mSocketUserBroadcast)
        // clear() disposes the pending requests yet keeps the composite usable, so a later
        // onViewInit can add new subscriptions; dispose() would make later additions be disposed
        // at once.
        mSubscriptions.clear()
    }

    override fun onNavigationItemSelected(actionId: Int): Boolean {
        // Written for any id, including ones the when below rejects with false.
        MAIN_VIEW_SELECTED = actionId
        return when (actionId) {
            // Only these five tabs are handled; for them the fragment and its topic messages are
            // shown and the selection is recorded.
            R.id.navigation_profile, R.id.navigation_wall, R.id.navigation_games, R.id.navigation_persons, R.id.navigation_academy -> {
                mMainView.setNavigationBarFragment(actionId)
                mMainView.showTopicMessages(actionId)
                fragmentSelected = actionId
                val badgeMenuItems = getBadgeMenuItems()
                // A read call runs only when the tapped tab is the wall badge item and the known
                // wall count is above zero; e.g. with wall = 3 a tap on the wall tab sends
                // setWallRead, while a null badgeAPI counts as 0 and sends nothing.
                if (badgeMenuItems.wall != null && actionId == badgeMenuItems.wall?.actionId && (badgeAPI?.wall ?: 0) > 0) {
                    mSubscriptions.add(badgeManager.setWallRead()
                            .subscribeOn(mSchedulerProvider.computation())
                            .observeOn(mSchedulerProvider.ui())
                            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<BadgeAPI> {
                                // The server answers with fresh counts, which replace badgeAPI
                                // before the view and BadgeService are updated; badgeAPI is
                                // non-null here because it was just assigned.
                                override fun onResponse(responseCode: Int, data: BadgeAPI, total: Int, timeServer: Long) {
                                    mMainView.setLoader(false)
                                    badgeAPI = data
                                    mMainView.setBadges(actionId, badgeAPI!!)
                                    BadgeService.setBadge(mMainView.context, badgeAPI?.total ?: 0)
                                }

                                override fun onError(responseCode: Int, error: AppError) {
                                    mMainView.setLoader(false)
                                }
                            }))
                    )
                    // Returns early, so the delayed refresh at the end of this branch is skipped;
                    // the response updates the badges instead.
                    return true
                }

                // Same rule as for the wall, using the games badge item and the games count.
                if (badgeMenuItems.games != null && actionId == badgeMenuItems.games?.actionId && (badgeAPI?.games ?: 0) > 0) {
                    mSubscriptions.add(badgeManager.setGamesRead()
                            .subscribeOn(mSchedulerProvider.computation())
                            .observeOn(mSchedulerProvider.ui())
                            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<BadgeAPI> {
                                override fun onResponse(responseCode: Int, data: BadgeAPI, total: Int, timeServer: Long) {
                                    mMainView.setLoader(false)
                                    badgeAPI = data
                                    mMainView.setBadges(actionId, badgeAPI!!)
                                    BadgeService.setBadge(mMainView.context, badgeAPI?.total ?: 0)
                                }

                                override fun onError(responseCode: Int, error: AppError) {
                                    mMainView.setLoader(false)
                                }
                            }))
                    )
                    return true
                }

                // Tabs without an unread call only redraw the known counts. Handler() binds to the
                // calling thread's Looper, and the 1 ms post runs the update after the current
                // message has been handled.
                if (badgeAPI != null) {
                    Handler().postDelayed({
                        mMainView.setBadges(actionId, badgeAPI!!)
                        BadgeService.setBadge(mMainView.context, badgeAPI?.total ?: 0)
                    }, 1)

                }
                true
            }
            else -> false
        }
    }

    /**
     * Without a stored set, the defaults cover wall, persons and games, each paired with its
     * navigation id; the stored set from setBadgeMenuItems wins whenever present.
     */
    override fun getBadgeMenuItems(): MainViewContract.BadgeMenuItems {

        val badgeMenu = MainViewContract.BadgeMenuItems()
        badgeMenu.wall = MainViewContract.BadgeMenuItem(0, R.id.navigation_wall)
        badgeMenu.chat = MainViewContract.BadgeMenuItem(1, R.id.navigation_persons)
        badgeMenu.games = MainViewContract.BadgeMenuItem(3, R.id.navigation_games)
        return badgeMenuItems ?: badgeMenu
    }

    override fun setBadgeMenuItems(badgeItems: MainViewContract.BadgeMenuItems) {
        badgeMenuItems = badgeItems
    }

    override fun setTopicItems(tItems: MainViewContract.TopicItems) {
        topicItems = tItems
    }

    /**
     * Defaults map four tabs to chapters, with the academy tab tied to the WALLET chapter; a set
     * stored by setTopicItems replaces them entirely.
     */
    override fun getTopicItems(): MainViewContract.TopicItems {

        val items = MainViewContract.TopicItems()
        items.addItem(MainViewContract.TopicItem(0, R.id.navigation_wall, TopicMessageGroup.CHAPTER.WALL))
        items.addItem(MainViewContract.TopicItem(1, R.id.navigation_persons, TopicMessageGroup.CHAPTER.WHOSWHO))
        items.addItem(MainViewContract.TopicItem(3, R.id.navigation_games, TopicMessageGroup.CHAPTER.PERFORM))
        items.addItem(MainViewContract.TopicItem(4, R.id.navigation_academy, TopicMessageGroup.CHAPTER.WALLET))
        return topicItems ?: items
    }

    /**
     * Shows the loader, fetches all counts and on success stores them and posts a refresh for the
     * selected tab, or tab 0 if none yet; failures hide the loader and show the error.
     */
    private fun getUserBadge() {
        mMainView.setLoader(true)
        mSubscriptions.add(badgeManager.get()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<BadgeAPI> {
                    override fun onResponse(responseCode: Int, data: BadgeAPI, total: Int, timeServer: Long) {
                        mMainView.setLoader(false)
                        badgeAPI = data
                        Handler().postDelayed({
                            // The lambda reads badgeAPI when it runs, so a socket push landing in
                            // the 1 ms gap is what gets shown.
                            mMainView.setBadges(fragmentSelected ?: 0, badgeAPI!!)
                            BadgeService.setBadge(mMainView.context, badgeAPI?.total ?: 0)
                        }, 1)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mMainView.setLoader(false)
                        mMainView.showError(error)
                    }
                }))

        )
    }

    /**
     * Public entry for a full badge reload from the server.
     */
    override fun setBadges() {
        getUserBadge()
    }

    /**
     * Socket pushes replace the stored counts the same way a server response does, with the same
     * deferred redraw.
     */
    override fun onReceiveBadge(badgeAPI: BadgeAPI) {
        this.badgeAPI = badgeAPI
        Handler().postDelayed({
            mMainView.setBadges(fragmentSelected ?: 0, this.badgeAPI!!)
            BadgeService.setBadge(mMainView.context, this.badgeAPI?.total ?: 0)
        }, 1)
    }

    /**
     * Updates both the presenter's field and the global cache, which also stops a later loadUser
     * from refetching.
     */
    override fun onReceiveUser(user: User) {
        this.user = user
        USER_ME = user
    }

    /**
     * Shows the loader while the game loads; on success the view opens it, and on error only the
     * loader is cleared.
     */
    override fun getGame(gameId: String) {
        mMainView.setLoader(true)
        mSubscriptions.add(gameManager.getGame(gameId)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Game> {
                    override fun onResponse(responseCode: Int, data: Game, total: Int, timeServer: Long) {
                        mMainView.setLoader(false)
                        mMainView.showGame(data)
                        Log.e("NOTIFICATION", "Show Game")
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mMainView.setLoader(false)
                    }
                }))

        )
    }

    /**
     * Skips the request once a user is known, so a repeated onViewInit reuses the cached user.
     */
    private fun loadUser() {
        if (user != null) {
            return
        }
        mSubscriptions.add(userManager.userMe()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {
                    // The user is stored locally and globally, broadcast through
                    // SocketUserBroadcast and handed to Analytics; failures are ignored and leave
                    // user null.
                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        user = data
                        USER_ME = data
                        SocketUserBroadcast.onReceiveUser(mMainView.context, user)
                        Analytics.setUserProperties(user)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                    }
                }))

        )
    }

    /**
     * Falls back to the global USER_ME, which socket pushes and other screens can fill, while this
     * presenter has none of its own.
     */
    override fun getUser(): User? {
        return user ?: USER_ME
    }

    /**
     * Four independent requests, one per chapter, each filling its own UiCacheMemory slot; a
     * failed one leaves its previous cached value.
     */
    private fun loadTopicMessages() {
        mSubscriptions.add(topicMessageManager.getMessages(TopicMessageGroup.CHAPTER.WALL.chapter)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<TopicMessageGroup> {
                    override fun onResponse(responseCode: Int, data: TopicMessageGroup, total: Int, timeServer: Long) {
                        TOPICS_WALL = data
                        // The view is refreshed only if this chapter's tab is showing; other tabs
                        // read the cache when next selected through onNavigationItemSelected.
                        if (fragmentSelected != null && fragmentSelected == R.id.navigation_wall) {
                            mMainView.showTopicMessages(fragmentSelected)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                    }
                }))

        )
        mSubscriptions.add(topicMessageManager.getMessages(TopicMessageGroup.CHAPTER.WHOSWHO.chapter)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<TopicMessageGroup> {
                    override fun onResponse(responseCode: Int, data: TopicMessageGroup, total: Int, timeServer: Long) {
                        TOPICS_WHOSWHO = data
                        if (fragmentSelected != null && fragmentSelected == R.id.navigation_persons) {
                            mMainView.showTopicMessages(fragmentSelected)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                    }
                }))

        )

        mSubscriptions.add(topicMessageManager.getMessages(TopicMessageGroup.CHAPTER.PERFORM.chapter)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<TopicMessageGroup> {
                    override fun onResponse(responseCode: Int, data: TopicMessageGroup, total: Int, timeServer: Long) {
                        TOPICS_PERFORM = data
                        if (fragmentSelected != null && fragmentSelected == R.id.navigation_games) {
                            mMainView.showTopicMessages(fragmentSelected)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                    }
                }))

        )
        // The WALLET chapter is stored as TOPICS_ACADEMY and belongs to the academy tab.
        mSubscriptions.add(topicMessageManager.getMessages(TopicMessageGroup.CHAPTER.WALLET.chapter)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<TopicMessageGroup> {
                    override fun onResponse(responseCode: Int, data: TopicMessageGroup, total: Int, timeServer: Long) {
                        TOPICS_ACADEMY = data
                        if (fragmentSelected != null && fragmentSelected == R.id.navigation_academy) {
                            mMainView.showTopicMessages(fragmentSelected)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                    }
                }))

        )
    }

    /**
     * Sends the useful flag for one message; on completion the view is told, and the matching
     * cached chapter gets both visible and isUseful set to the same value.
     */
    override fun setTopicMessageUseful(topic: TopicMessage, isUseful: Boolean, chapter: String) {
        mSubscriptions.add(topicMessageManager.setMessageUseful(topic._id ?: "", isUseful)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(object : DisposableCompletableObserver() {
                    override fun onComplete() {
                        mMainView.setLoader(false)
                        mMainView.topicMessageStatusUpdated(topic, isUseful, chapter)
                        // Chapter strings are matched against the CHAPTER constants; any other
                        // string changes no cache and refreshes nothing.
                        when (chapter) {
                            TopicMessageGroup.CHAPTER.WALL.chapter -> {
                                // The safe calls leave the cache untouched when that chapter never
                                // loaded.
                                UiCacheMemory.TOPICS_WALL?.visible = isUseful
                                UiCacheMemory.TOPICS_WALL?.isUseful = isUseful
                                // As in loadTopicMessages, the view is redrawn only when the
                                // changed chapter is the tab on screen.
                                if (fragmentSelected != null && fragmentSelected == R.id.navigation_wall) {
                                    mMainView.showTopicMessages(fragmentSelected)
                                }
                            }
                            TopicMessageGroup.CHAPTER.WHOSWHO.chapter -> {
                                UiCacheMemory.TOPICS_WHOSWHO?.visible = isUseful
                                UiCacheMemory.TOPICS_WHOSWHO?.isUseful = isUseful
                                if (fragmentSelected != null && fragmentSelected == R.id.navigation_persons) {
                                    mMainView.showTopicMessages(fragmentSelected)
                                }
                            }
                            TopicMessageGroup.CHAPTER.PERFORM.chapter -> {
                                UiCacheMemory.TOPICS_PERFORM?.visible = isUseful
                                UiCacheMemory.TOPICS_PERFORM?.isUseful = isUseful
                                if (fragmentSelected != null && fragmentSelected == R.id.navigation_games) {
                                    mMainView.showTopicMessages(fragmentSelected)
                                }
                            }
                            TopicMessageGroup.CHAPTER.WALLET.chapter -> {
                                UiCacheMemory.TOPICS_ACADEMY?.visible = isUseful
                                UiCacheMemory.TOPICS_ACADEMY?.isUseful = isUseful
                                if (fragmentSelected != null && fragmentSelected == R.id.navigation_academy) {
                                    mMainView.showTopicMessages(fragmentSelected)
                                }
                            }

                        }
                    }

                    // Failures only hide the loader, so the cache and view keep the previous
                    // state.
                    override fun onError(e: Throwable) {
                        mMainView.setLoader(false)
                    }
                }))
    }




}
