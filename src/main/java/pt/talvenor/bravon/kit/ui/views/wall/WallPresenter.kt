/*
 * Drives the wall screen: it answers view requests by running manager calls on the computation
 * scheduler and delivering the results on the UI scheduler, then updates the view or a
 * caller-supplied listener. Most requests are collected in one CompositeDisposable, which
 * unsubscribe clears. The paged list request is kept separately so that a newer one can cancel it.
 * A forced refresh also marks the wall as read on the server and updates the app badge.
 * Construction wires the presenter into the view, and onViewInit seeds the view with filters and
 * an empty list.
 */
package pt.talvenor.bravon.kit.ui.views.wall

import android.util.Log

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Game
import pt.talvenor.bravon.core.kit.domain.entity.Survey
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.entity.WallCard
import pt.talvenor.bravon.core.kit.domain.entity.WallEvent
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.badge.BadgeManager
import pt.talvenor.bravon.core.kit.domain.manager.chatGroup.ChatGroupManager
import pt.talvenor.bravon.core.kit.domain.manager.game.GameManager
import pt.talvenor.bravon.core.kit.domain.manager.survey.SurveyManager
import pt.talvenor.bravon.core.kit.domain.manager.wallEvent.WallEventManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.domain.entity.WallFilters
import pt.talvenor.bravon.kit.domain.services.badge.BadgeService
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */
open class WallPresenter(
        mView: WallContract.View, private val wallFilter: WallFilters, private val viewEmbeddedInTabs: Boolean = false, private val showFilters: Boolean, private val showFloatButton: Boolean, private val showUserCreator: Boolean, private val showListPagerSnap: Boolean,
        private val wallEventManager: WallEventManager, private val authTokenManager: AuthTokenManager, private val badgeManager: BadgeManager, private val mGameManager: GameManager, private val mChatGroupManager: ChatGroupManager, private val mSurveyManager: SurveyManager,
        schedulerProvider: BaseSchedulerProvider) : WallContract.Presenter {

    val mView: WallContract.View

    val mSchedulerProvider: BaseSchedulerProvider

    /**
     * Holds every request except the paged list request; unsubscribe clears it.
     */
    val mSubscriptions: CompositeDisposable

    /**
     * Latest paged list or search request. loadList disposes it before starting another, so a
     * slower earlier response can no longer overwrite the view.
     */
    var lastRequestSearchObserver: DisposableAPIObserver<ArrayList<WallCard>>? = null

    override val filterType: WallFilters
        get() = wallFilter

    override val isViewEmbeddedInTabs: Boolean
        get() = viewEmbeddedInTabs

    override val isShowFiltersAvailable: Boolean
        get() = showFilters

    override val isFloatButtonAvailable: Boolean
        get() = showFloatButton

    override val isUserCreatorAvailable: Boolean
        get() = showUserCreator

    override val isListPagerSnap: Boolean
        get() = showListPagerSnap

    override val isAdmin: Boolean
        get() {
            val authToken = authTokenManager.token
            // With no token the role checked is the empty string.
            return User.ROLE.ADMIN.equal(authToken?.role ?: "") || User.ROLE.SUPER_ADMIN.equal(authToken?.role ?: "")
        }

    override val userId: String
        get() {
            val authToken = authTokenManager.token
            // Returns an empty string rather than null when no token is stored.
            return authToken?.user ?: ""
        }

    init {
        // checkNotNull throws NullPointerException on a null argument, so construction fails at
        // once.
        this.mView = Preconditions.checkNotNull(mView)

        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        mSubscriptions = CompositeDisposable()

        // All fields are assigned above before the view receives the presenter, so any call the
        // view makes back from setPresenter finds them initialised.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {
        mView.initFilters(wallFilter)
        // Starts the view with an empty list and a total of 0 until the first load arrives.
        mView.initList(ArrayList<WallCard>(), 0)
    }

    override fun subscribe() {
        // LifeCycle
    }

    override fun unsubscribe() {
        // CompositeDisposable, LifeCycle
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) {
            mView.showList()
        } else {
            // Offline shows the no-content state with isOnline false, which is the same state
            // loadList uses for a no-internet error.
            mView.showNoContent(false)
        }
    }

    override fun loadList(index: Int, offset: Int, forceRefresh: Boolean, types: Array<String>?, search: String?) {
        // A forced refresh uses the view's refresh indicator, so the loader is shown only for
        // normal page loads. Each callback hides whichever of the two was used.
        if (!forceRefresh) {
            mView.setLoader(true)
        }
        // Cancelling the previous request means only the most recent list or search response
        // reaches the view.
        if (lastRequestSearchObserver != null && !lastRequestSearchObserver!!.isDisposed) {
            lastRequestSearchObserver!!.dispose()
        }

        // An empty search string is sent as null, so it is treated the same as no search.
        lastRequestSearchObserver = wallEventManager
                .getCardList(index, offset, "-date", types, true, if (search == null || search.length == 0) null else search)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<WallCard>> {
                    override fun onResponse(responseCode: Int, data: ArrayList<WallCard>, total: Int, timeServer: Long) {
                        var total = total
                        Log.e("TEST", "wallEventManager.list($total): " + data.size)

                        val newList = ArrayList<WallCard>()
                        for (item in data) {
                            newList.add(item)
                        }

                        // The total is cached even when it is 0.
                        UiCacheMemory.LIST_WALL_TOTAL = total
                        // Example: a pull-to-refresh at index 0 that returns total 12 replaces the
                        // list, stops refreshing, resets the badge and caches the page. The same
                        // response with forceRefresh false is appended and hides the loader
                        // instead.
                        if (total > 0) {
                            if (forceRefresh) {
                                mView.setList(data, total)
                                mView.setRefreshing(false)
                                resetWallBadge()
                            } else {
                                mView.addToList(data, total)
                                mView.setLoader(false)
                            }

                            if (index == 0) {
                                // Only the page at index 0 is cached in UiCacheMemory.LIST_WALL.
                                UiCacheMemory.LIST_WALL = data
                            }
                        } else {
                            // With no results, a refresh clears the view's list so old cards are
                            // not left behind. Both paths end in the online no-content state.
                            if (forceRefresh) {
                                mView.setList(ArrayList<WallCard>(), 0)
                                mView.setRefreshing(false)
                                resetWallBadge()
                            } else {
                                mView.setLoader(false)
                            }
                            mView.showNoContent(true)
                        }
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        Log.e("TEST", "wallEventManager.error($responseCode): $error")

                        if (!forceRefresh) {
                            mView.setLoader(false)
                        } else {
                            mView.setRefreshing(false)
                        }
                        // A no-internet error shows the offline no-content state instead of an
                        // error message.
                        if (error != AppError.ERROR_NO_INTERNET) {
                            mView.showError(error)
                        } else {
                            mView.showNoContent(false)
                        }
                    }
                }))
    }

    override fun resetWallBadge() {
        // Marks the wall as read on the server and sets the app badge to the returned total, using
        // 0 if that total is null. Failures are only logged, so the view never sees them.
        mSubscriptions.add(badgeManager.setWallRead()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<BadgeAPI> {
                    override fun onResponse(responseCode: Int, data: BadgeAPI, total: Int, timeServer: Long) {
                        Log.e("BADGE", "setWallRead().Badge: $data")
                        BadgeService.setBadge(mView.context, data.total ?: 0)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        Log.e("BADGE", "setWallRead().error: $error")
                    }
                })))
    }

    override fun loadGame(gameId: String?, listener: WallContract.OnLoadGameListener) {
        mView.setLoader(true)

        // A null id is sent as an empty string. On success the loader is hidden and the listener
        // receives the game. On failure the error is shown and the listener is never called.
        mSubscriptions.add(mGameManager.getGame(gameId ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Game> {
                    override fun onResponse(responseCode: Int, data: Game, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        listener.onGameReady(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    override fun loadUserChatGroup(userReceivedId: String?, listener: WallContract.OnLoaChatGroupListener) {
        mView.setLoader(true)

        // The create request's member list holds only the given user id, or an empty string if it
        // is null. Loader and error handling follow loadGame.
        val body = ChatGroup.CreateBody(null, null, listOf(userReceivedId ?: ""))
        mSubscriptions.add(mChatGroupManager.create(body)
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup> {
                    override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        listener.onChatGroupReady(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    override fun loadChatGroup(chatGroupId: String?, listener: WallContract.OnLoaChatGroupListener) {
        mView.setLoader(true)

        // Fetches an existing group by id, with the same loader and error handling as loadGame.
        mSubscriptions.add(mChatGroupManager.get(chatGroupId ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ChatGroup> {
                    override fun onResponse(responseCode: Int, data: ChatGroup, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        listener.onChatGroupReady(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    override fun loadCourse(courseId: String?, listener: WallContract.OnLoadCourseListener) {}

    override fun loadSurvey(surveyId: String?, surveyContextId: String?, listener: WallContract.OnLoadSurveyListener) {
        mView.setLoader(true)

        // Both ids become empty strings when null; otherwise this is handled as in loadGame.
        mSubscriptions.add(mSurveyManager.getSurvey(surveyId ?: "", surveyContextId ?: "")
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Survey> {
                    override fun onResponse(responseCode: Int, data: Survey, total: Int, timeServer: Long) {
                        mView.setLoader(false)
                        listener.onSurveyReady(data)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        mView.setLoader(false)
                        mView.showError(error)
                    }
                })))
    }

    override fun searchQuery(query: String, index: Int, offset: Int, types: Array<String>?) {
        // Runs as a forced refresh, so results replace the list rather than being appended, the
        // refresh indicator is the one cleared, and the wall badge is reset.
        loadList(index, offset, true, types, query)
    }

    override fun deleteWallEvent(wallEvent: WallEvent?) {
        // A null event is ignored: no loader is shown and no callback runs.
        if (wallEvent != null) {
            mView.setLoader(true)

            mSubscriptions.add(wallEventManager.remove(wallEvent._id ?: "")
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(object : DisposableCompletableObserver() {
                        override fun onComplete() {
                            mView.setLoader(false)
                            // The same event object is passed back so the view can find and remove
                            // that card.
                            mView.removeWallSuccess(wallEvent)
                        }

                        override fun onError(e: Throwable) {
                            mView.setLoader(false)
                            mView.showError(AppError.fromThrowable(e))
                        }
                    }))
        }
    }

    override fun setWallEventRead(wallEvent: WallEvent?, listener: WallContract.OnWallEventReadListener) {
        if (wallEvent != null) {
            // No loader is shown here. The listener fires on both completion and error, so the
            // caller carries on either way. For a null event the listener is never called.
            mSubscriptions.add(wallEventManager.setRead(wallEvent._id ?: "")
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(object : DisposableCompletableObserver() {
                        override fun onComplete() {
                            listener.onWallEventRead()
                        }

                        override fun onError(e: Throwable) {
                            listener.onWallEventRead()
                        }
                    }))
        }
    }
}
