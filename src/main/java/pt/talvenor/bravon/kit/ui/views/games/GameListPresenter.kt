/*
 * Drives a games list screen: it fetches game types first and only then a page of unstarted and
 * ongoing games, groups that page by type and hands it to the view, while also fetching journeys
 * when that service is enabled. Loaded games are cached in gameList and gameTypeList, which local
 * search filters without going to the network. While a search is active, list loading is blocked.
 * Badge counts arrive from API calls and from a local broadcast receiver that onViewInit creates
 * and subscribe and unsubscribe re-register or remove. Every request is held in one
 * CompositeDisposable that unsubscribe clears.
 */
package pt.talvenor.bravon.kit.ui.views.games

import android.content.IntentFilter
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.Course
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.GameScore
import pt.talvenor.bravon.core.kit.domain.entity.GameType
import pt.talvenor.bravon.core.kit.domain.entity.GameTypeGrouped
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.OrganizationServiceStatus
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.academy.AcademyManager
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.badge.BadgeManager
import pt.talvenor.bravon.core.kit.domain.manager.game.GameManager
import pt.talvenor.bravon.core.kit.domain.manager.gameScore.GameScoreManager
import pt.talvenor.bravon.core.kit.domain.manager.journey.JourneyManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.badge.OnSocketBadgeListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.badge.SocketBadgeBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.domain.entity.JourneyGameGroupListItem
import pt.talvenor.bravon.kit.domain.services.badge.BadgeService
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Attaches itself to the view during construction and receives badge updates through
 * OnSocketBadgeListener once onViewInit has registered the receiver.
 */
class GameListPresenter(
    private val mView: GameListContract.View,
    internal val gameManager: GameManager,
    private val gameScoreManager: GameScoreManager,
    private val userManager: UserManager,
    private val authTokenManager: AuthTokenManager,
    private val badgeManager: BadgeManager,
    private val journeyManager: JourneyManager,
    private val mAcademyManager: AcademyManager,
    schedulerProvider: BaseSchedulerProvider
) :
    GameListContract.Presenter, OnSocketBadgeListener {

    internal val mSchedulerProvider: BaseSchedulerProvider
    /**
     * Holds every request, including the nested requests added from inside callbacks. clear() in
     * unsubscribe disposes them so no late callback reaches the view, and the container stays
     * usable for later adds.
     */
    internal val mSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Game types with Profiling removed, set by loadGameList and used by searchQuery for grouping,
     * so a search before the first load groups against an empty list.
     */
    internal var gameTypeList: ArrayList<GameType> = arrayListOf()
    /**
     * Games gathered across pages: a forced refresh replaces the list and a plain load appends to
     * it. searchQuery filters this list.
     */
    internal var gameList: ArrayList<Game> = arrayListOf()
    /**
     * Server total from the last game response, restored on the view when the search text is
     * cleared.
     */
    internal var totalGames: Int = 0

    /**
     * Created only in onViewInit, so subscribe and unsubscribe check isInitialized and leave the
     * receiver alone if it does not exist yet.
     */
    private lateinit var mSocketBadgeBroadcast: SocketBadgeBroadcast
    /**
     * Last known badge. It stays null until loadBadge, setBadgeRead or a broadcast sets it.
     */
    private var badgeAPI: BadgeAPI? = null

    /**
     * Read once at construction, so a later change in service status is not seen by this
     * presenter.
     */
    private val journeyServiceIsAvailable: Boolean

    /**
     * True while a non-empty query is shown. It makes loadList return early so paging or
     * refreshing cannot overwrite the search results.
     */
    private var isSearchActive: Boolean = false
    private var user: User? = null

    init {
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider,
            "schedulerProvider cannot be null")

        // False is passed as the second argument when checking the journey service.
        this.journeyServiceIsAvailable = UiCacheMemory.checkServiceIsEnabled(OrganizationServiceStatus.SERVICES.JOURNEY, false)

        // Runs after the fields above are assigned, so a view that calls back from setPresenter
        // finds them initialized.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        // Both lists start empty with a total of 0, so the view has something to show before any
        // response arrives.
        mView.initList(arrayListOf(), 0)
        mView.initJourneyList(arrayListOf())

        mSocketBadgeBroadcast = SocketBadgeBroadcast()
        // The same receiver object is registered here and later re-registered by subscribe or
        // removed by unsubscribe.
        LocalBroadcastManager.getInstance(mView.context)
                .registerReceiver(mSocketBadgeBroadcast, IntentFilter(SocketBadgeBroadcast.BROADCAST_ACTION))
        mSocketBadgeBroadcast.addOnSocketChatListener(this)
    }

    override fun subscribe() {
        // Unregistering first keeps a single registration, even when subscribe runs right after
        // onViewInit has already registered the receiver or runs several times in a row.
        if (::mSocketBadgeBroadcast.isInitialized) {
            val manager = LocalBroadcastManager.getInstance(mView.context)
            manager.unregisterReceiver(mSocketBadgeBroadcast)
            manager.registerReceiver(mSocketBadgeBroadcast, IntentFilter(SocketBadgeBroadcast.BROADCAST_ACTION))
        }
    }

    override fun unsubscribe() {
        // clear() rather than dispose(), so requests added after a later subscribe are still
        // tracked.
        mSubscriptions.clear()
        if (::mSocketBadgeBroadcast.isInitialized) {
            LocalBroadcastManager.getInstance(mView.context).unregisterReceiver(mSocketBadgeBroadcast)
        }
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        // The false flag matches the one used when a load fails with ERROR_NO_INTERNET. True is
        // used only when the server returns zero games.
        if (isOnline) {
            mView.showList()
        } else {
            mView.showNoContent(false)
        }
    }

    override fun isJourneyServiceAvailable(): Boolean {
        return this.journeyServiceIsAvailable
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean) {
        if (isSearchActive) {
            // Stops the pull-to-refresh indicator so the gesture does not hang while search
            // results stay on screen.
            if (forceRefresh) {
                mView.setRefreshing(false)
            }
            return
        }

        // A forced refresh shows the refresh indicator instead of the loader. loadGameList repeats
        // this check.
        if (!forceRefresh) {
            mView.setLoader(true)
        }

        // Both requests run in parallel. In the non-forced case each response turns the loader
        // off, so whichever finishes first hides it.
        loadGameList(index, offset, forceRefresh)
        loadJourneyList(forceRefresh)
    }

    override fun loadJourneyList(forceRefresh: Boolean) {
        if (journeyServiceIsAvailable) {
            // The journey list replaces the shown journeys on every response. Only the game
            // request handles errors for the screen.
            mSubscriptions.add(journeyManager.getList(null, null, "-createdAt")
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver<ArrayList<Journey>>(object : APIResultCallback<ArrayList<Journey>> {
                        override fun onResponse(responseCode: Int, data: ArrayList<Journey>, total: Int, timeServer: Long) {
                            // The journey list is not paged, so every load replaces it.
                            if (forceRefresh) {
                                mView.setJourneyList(data)
                                mView.setRefreshing(false)
                            } else {
                                mView.setJourneyList(data)
                                mView.setLoader(false)
                            }
                        }

                        override fun onError(responseCode: Int, error: AppError) {

                        }
                    })))
        }
    }

    override fun loadGameList(index: Int, offset: Int, forceRefresh: Boolean) {
        if (!forceRefresh) {
            mView.setLoader(true)
        }

        // Game types are fetched first because grouping needs them. The games request is made only
        // inside the type response, so a failed type request means no games are requested.
        mSubscriptions.add(gameManager.getGameTypeList()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<ArrayList<GameType>>(object : APIResultCallback<ArrayList<GameType>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<GameType>, total: Int, timeServer: Long) {
                        // Profiling game types are left out of the list
                        gameTypeList = GameType.filterAndSortList(data.filter { it.type != GameType.TYPE.Profiling.key } as ArrayList<GameType>)

                        // Publishes the types and their total in the shared UiCacheMemory cache.
                        UiCacheMemory.LIST_GAME_TYPES_TOTAL = total
                        UiCacheMemory.LIST_GAME_TYPES = gameTypeList

                        // Requests only games in the UNSTARTED or ON_GOING status for the page
                        // given by index and offset, passing "endDate" as the ordering argument.
                        mSubscriptions.add(gameManager.list(Game.Status.UNSTARTED.status, Game.Status.ON_GOING.status,
                                null, index, offset, "endDate")
                                .subscribeOn(mSchedulerProvider.computation())
                                .observeOn(mSchedulerProvider.ui())
                                .subscribeWith(DisposableAPIObserver<ArrayList<Game>>(object : APIResultCallback<ArrayList<Game>> {
                                    override fun onResponse(responseCode: Int, data: ArrayList<Game>, total: Int, timeServer: Long) {
                                        totalGames = total
                                        // Uses the server total rather than the page size. Any
                                        // game at all, even on another page, takes the grouping
                                        // path; only a total of 0 shows the no-content state with
                                        // true.
                                        if (total > 0) {
                                            val groupedData: ArrayList<JourneyGameGroupListItem> = ArrayList()
                                            // Only this page is grouped. For example, a second
                                            // page of 10 games sends just those 10 games' groups
                                            // to addToList, with the same total of 25.
                                            val list: ArrayList<GameTypeGrouped> = GameTypeGrouped.groupGames(gameTypeList, data)
                                            groupedData.addAll(JourneyGameGroupListItem.convertFromList(list))

                                            if (forceRefresh) {
                                                // A refresh swaps in the new page, dropping earlier
                                                // pages from the search cache.
                                                this@GameListPresenter.gameList = data
                                                mView.setList(groupedData, total)
                                                mView.setRefreshing(false)
                                            } else {
                                                // Appending keeps search working over every loaded
                                                // page, for example 20 cached games plus 10 new ones
                                                // gives 30 searchable games.
                                                this@GameListPresenter.gameList.addAll(data)
                                                mView.addToList(groupedData, total)
                                                mView.setLoader(false)
                                            }
                                        } else {
                                            if (forceRefresh) {
                                                // When a refresh finds no games, the cache is
                                                // emptied too. A non-forced load with zero total
                                                // leaves the cache unchanged.
                                                this@GameListPresenter.gameList = data
                                                mView.setRefreshing(false)
                                            } else {
                                                mView.setLoader(false)
                                            }
                                            mView.showNoContent(true)
                                        }
                                    }

                                    // Resets whichever indicator this load started. A missing
                                    // connection shows the offline no-content state, and any other
                                    // error goes to showError.
                                    override fun onError(responseCode: Int, error: AppError) {
                                        if (!forceRefresh) {
                                            mView.setLoader(false)
                                        } else {
                                            mView.setRefreshing(false)
                                        }

                                        if (error != AppError.ERROR_NO_INTERNET) {
                                            mView.showError(error)
                                        } else {
                                            mView.showNoContent(false)
                                        }
                                    }
                                })))
                    }

                    // Same handling as the games request, applied when the type request itself
                    // fails.
                    override fun onError(responseCode: Int, error: AppError) {
                        if (!forceRefresh) {
                            mView.setLoader(false)
                        } else {
                            mView.setRefreshing(false)
                        }

                        if (error != AppError.ERROR_NO_INTERNET) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                })))
    }

    override fun searchQuery(query: String) {
        // Clearing the query rebuilds the full grouped list from the cache and totalGames without
        // a network call, and lets loadList run again.
        if (query.isEmpty()) {
            isSearchActive = false
            val groupedData = ArrayList<JourneyGameGroupListItem>()
            val list: ArrayList<GameTypeGrouped> = GameTypeGrouped.groupGames(gameTypeList, gameList)
            groupedData.addAll(JourneyGameGroupListItem.convertFromList(list))
            mView.setList(groupedData, totalGames)
        } else {
            isSearchActive = true
            // Case-insensitive match on the game name, description or game type name. Null fields
            // never match, so a game with a null name can still match by description.
            val filterList = gameList.filter { it.name?.contains(query, true) == true ||
                    it.description?.contains(query, true) == true ||
                    it.gameType?.name?.contains(query, true) == true } as ArrayList<Game>
            // Results are grouped with the same cached types as the normal list. For example,
            // "quiz" finds "Daily Quiz" and also any game whose type name contains "quiz".
            mView.setSearchResults(query,
                    JourneyGameGroupListItem.convertFromList(GameTypeGrouped.groupGames(this.gameTypeList, filterList)))
        }
    }

    /**
     * Two chained calls: a score is created, then the game is fetched again so its row can be
     * updated. The loader stays on until the second call finishes or either call fails, and
     * targetView is only used for the animation.
     */
    override fun scoreGame(gameId: String, targetView: View) {
        mView.setLoader(true)

        mSubscriptions.add(gameScoreManager.create(gameId)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<GameScore>(object : APIResultCallback<GameScore> {
                    override fun onResponse(responseCode: Int, data: GameScore, total: Int, timeServer: Long) {
                        mSubscriptions.add(gameManager.getGame(gameId)
                                .subscribeOn(mSchedulerProvider.computation())
                                .observeOn(mSchedulerProvider.ui())
                                .subscribeWith(DisposableAPIObserver<Game>(object : APIResultCallback<Game> {
                                    override fun onResponse(responseCode: Int, data: Game, total: Int, timeServer: Long) {
                                        mView.setLoader(false)

                                        mView.updateListItem(data)
                                        mView.showPlusOneAnimation(targetView)
                                    }

                                    override fun onError(responseCode: Int, error: AppError) {
                                        mView.setLoader(false)
                                        mView.showError(error)
                                    }
                                })))
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    override fun isAdmin(): Boolean {
        val token = authTokenManager.token
        // Checks the token's role against ADMIN and then SUPER_ADMIN. A missing token or role is
        // compared like any other role value.
        return User.ROLE.ADMIN.equal(token?.role ?: "") || User.ROLE.SUPER_ADMIN.equal(token?.role ?: "")
    }

    override fun getUserMe() {
        mView.setLoader(true)

        mSubscriptions.add(userManager.userMe()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<User>(object : APIResultCallback<User> {
                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        mView.setLoader(false)

                        // The user is kept on the presenter and in UiCacheMemory, so !! below only
                        // unwraps the value just assigned from the non-null response.
                        user = data
                        UiCacheMemory.USER_ME = user
                        mView.showUserProfile(user!!)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    override fun loadBadge() {
        mSubscriptions.add(badgeManager.get()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<BadgeAPI>(object : APIResultCallback<BadgeAPI> {
                    override fun onResponse(responseCode: Int, data: BadgeAPI, total: Int, timeServer: Long) {
                        badgeAPI = data
                        mView.setBadge(data)
                        // A null total is sent to BadgeService as 0.
                        BadgeService.setBadge(mView.context, data.total ?: 0)
                    }

                    override fun onError(responseCode: Int, error: AppError) {

                    }
                })))
    }

    /**
     * A broadcast updates the stored badge and the view but, unlike loadBadge, does not call
     * BadgeService.
     */
    override fun onReceiveBadge(badgeAPI: BadgeAPI) {
        this.badgeAPI = badgeAPI
        mView.setBadge(badgeAPI)
    }

    override fun getBadge(): BadgeAPI {
        // Never returns null. When no badge is known, a new default BadgeAPI is returned without
        // being stored.
        return badgeAPI ?: BadgeAPI()
    }

    override fun setBadgeRead() {
        // After marking games as read, the response replaces the stored badge and the BadgeService
        // count, but the view's badge is not updated here.
        mSubscriptions.add(badgeManager.setGamesRead()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<BadgeAPI>(object : APIResultCallback<BadgeAPI> {
                    override fun onResponse(responseCode: Int, data: BadgeAPI, total: Int, timeServer: Long) {
                        badgeAPI = data
                        BadgeService.setBadge(mView.context, badgeAPI?.total ?: 0)
                    }

                    override fun onError(responseCode: Int, error: AppError) {

                    }
                })))
    }

    override fun loadJourney(journeyId: String?, listener: GameListContract.OnLoadJourneyListener) {
        // A null id makes no request and turns on no loader, and the listener is never called.
        if (journeyId != null) {
            mView.setLoader(true)

            mSubscriptions.add(journeyManager.getOne(journeyId)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver<Journey>(object : APIResultCallback<Journey> {
                        override fun onResponse(responseCode: Int, data: Journey, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            listener.onJourneyLoaded(data)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    })))
        }
    }

    override fun loadCourse(courseId: String?, listener: GameListContract.OnLoadCourseListener) {
        // Same rule as loadJourney: a null course id does nothing, so the listener hears back only
        // after a successful fetch.
        if (courseId != null) {
            mView.setLoader(true)

            mSubscriptions.add(mAcademyManager.get(courseId)
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver<Course>(object : APIResultCallback<Course> {
                        override fun onResponse(responseCode: Int, data: Course, total: Int, timeServer: Long) {
                            mView.setLoader(false)
                            listener.onCourseLoaded(data)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            mView.showError(error)
                        }
                    })))
        }
    }
}
