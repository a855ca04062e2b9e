/*
 * Drives the users list: it loads pages of individual chat groups from ChatGroupManager, splits
 * off a leading bot group, and pushes the result to the view, while also creating ratings,
 * trophies and coin tips for a user. Every request runs on the computation scheduler and reports
 * on the UI scheduler. Action requests go into mSubscriptions, which unsubscribe clears, while
 * list loads are held in lastRequestSearchObserver so that a new load cancels the previous one.
 * onViewInit must run before onViewDestroyed, because it creates the broadcast receiver that
 * forwards live chat group updates.
 */
package pt.talvenor.bravon.kit.ui.views.users.user_list

import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver

import pt.talvenor.bravon.core.kit.domain.entity.ChatGroup
import pt.talvenor.bravon.core.kit.domain.entity.Rating
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.chatGroup.ChatGroupManager
import pt.talvenor.bravon.core.kit.domain.manager.coinStats.CoinStatsManager
import pt.talvenor.bravon.core.kit.domain.manager.rating.RatingManager
import pt.talvenor.bravon.core.kit.domain.manager.trophy.TrophyManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group.OnSocketChatGroupListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.chat_group.SocketChatGroupBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UsersListPresenter(val mView: UsersListContract.View,
                         private var isViewSelected: Boolean,
                         private val authTokenManager: AuthTokenManager,
                         val userManager: UserManager,
                         private val ratingManager: RatingManager,
                         private val chatGroupManager: ChatGroupManager,
                         private val trophyManager: TrophyManager,
                         private val coinStatsManager: CoinStatsManager,
                         schedulerProvider: BaseSchedulerProvider
) : UsersListContract.Presenter, OnSocketChatGroupListener {

    /**
     * Null until the first forced load returns a non-empty page; only true shifts page indexes and
     * trims the total.
     */
    private var hasBotAssistant: Boolean? = null
    /**
     * The bot group taken off the head of a forced page; getBotAssistant returns it, or null when
     * none was found.
     */
    private var chatGroupBot: ChatGroup? = null
    private var totalUsers: Int = 0
    /**
     * Set in onViewInit, so calling onViewDestroyed before onViewInit throws on this lateinit
     * access.
     */
    private lateinit var mSocketChatGroupBroadcast: SocketChatGroupBroadcast
    val mSchedulerProvider: BaseSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
    val mSubscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Holds the loaded groups without the bot; forced loads replace it and paged loads append to
     * it.
     */
    private var userList = arrayListOf<ChatGroup>()
    /**
     * The in-flight list or search request; disposed when another load starts so a slower earlier
     * reply cannot overwrite newer results.
     */
    private var lastRequestSearchObserver: DisposableAPIObserver<ArrayList<ChatGroup>>? = null

    init {
        // Hands this presenter to the view during construction, so creating the presenter is
        // enough to wire it to the view.
        mView.setPresenter(this)
    }

    /**
     * Resets the list and total to empty before registering for socket broadcasts; the same
     * receiver instance must be unregistered in onViewDestroyed.
     */
    override fun onViewInit() {
        userList = arrayListOf()
        totalUsers = 0
        mView.initList(userList, totalUsers)

        mSocketChatGroupBroadcast = SocketChatGroupBroadcast()

        LocalBroadcastManager.getInstance(mView.getContext()).registerReceiver(
            mSocketChatGroupBroadcast,
            IntentFilter(SocketChatGroupBroadcast.BROADCAST_ACTION)
        )
        mSocketChatGroupBroadcast.addOnSocketChatListener(this)
    }

    override fun subscribe() {
    }

    /**
     * Clears the rating, trophy, type-list and tip requests; clear leaves the container usable for
     * later adds.
     */
    override fun unsubscribe() {
        mSubscriptions.clear()
    }

    override fun onConnectivityChange(isOnline: Boolean) {
        if (isOnline) {
            mView.showList()
        } else {
            mView.showNoContent(false)
        }
    }

    override fun setViewSelected(isSelected: Boolean) {
        this.isViewSelected = isSelected
    }

    override fun onViewDestroyed() {
        mSocketChatGroupBroadcast.removeOnSocketChatListener(this)
        LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(mSocketChatGroupBroadcast)
    }

    override fun getBotAssistant(): ChatGroup? {
        return chatGroupBot
    }

    override fun loadList(
        search: String?,
        index: Int,
        offset: Int,
        forceRefresh: Boolean
    ) {
        var index = index

        // The loader is for paged loads only; forced refreshes report through setRefreshing
        // instead.
        if (!forceRefresh && isViewSelected) {
            mView.setLoader(true)
        }

        // The bot assistant is kept out of the list, so later pages are shifted by one
        if (hasBotAssistant == true && index > 0) {
            // Example: with a bot found, a request for index 20 is sent as index 21; index 0 is
            // never shifted because that page is where the bot is detected.
            index++
        }

        // Cancelling here means only the newest load or search reaches the view.
        if (lastRequestSearchObserver != null) {
            if (!lastRequestSearchObserver!!.isDisposed()) {
                lastRequestSearchObserver!!.dispose()
            }
        }

        lastRequestSearchObserver = chatGroupManager.list(
            "individual",
            if (search.isNullOrEmpty()) null else search,
            index,
            offset,
            "-createdAt"
        )
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<ChatGroup>> {

                public override fun onResponse(
                    responseCode: Int,
                    data: ArrayList<ChatGroup>,
                    total: Int,
                    timeServer: Long
                ) {

                    // A zero total ends whichever progress indicator was started and shows the
                    // online form of the no-content state.
                    if (total > 0) {

                        if (forceRefresh) {
                            userList = data
                            // The bot is detected only on forced loads and only as the first
                            // element; paged loads keep the last value of hasBotAssistant.
                            if (userList.isNotEmpty() && userList[0].type == ChatGroup.TYPE.BOT.type) {
                                chatGroupBot = userList[0]
                                // data and userList are the same list here, so removing the head
                                // removes the bot from both.
                                data.removeAt(0)
                                userList = data
                                hasBotAssistant = true
                                mView.showBotAssistant(chatGroupBot)
                            } else {
                                hasBotAssistant = false
                                mView.showBotAssistant(null)
                            }

                            // The reported total excludes the bot: a total of 21 with a bot sends
                            // 20.
                            mView.setList(data, if (hasBotAssistant == true) total -1 else total)
                            mView.setRefreshing(false)

                        } else {
                            // The full accumulated list, not just the new page, is passed to
                            // setList.
                            userList.addAll(data)
                            mView.setList(userList, if (hasBotAssistant == true) total -1 else total)
                            if (isViewSelected) {
                                mView.setLoader(false)
                            }
                        }


                    } else {
                        if (forceRefresh) {
                            mView.setRefreshing(false)
                        } else {
                            if (isViewSelected) {
                                mView.setLoader(false)
                            }
                        }
                        mView.showNoContent(true)
                    }

                }

                public override fun onError(responseCode: Int, error: AppError) {
                    // Ends the progress indicator this request started, mirroring onResponse.
                    if (!forceRefresh) {
                        if (isViewSelected) {
                            mView.setLoader(false)
                        }
                    } else {
                        mView.setRefreshing(false)
                    }
                    // A lost connection shows the offline no-content state instead of an error
                    // message; other errors go to showError.
                    if (error != AppError.ERROR_NO_INTERNET) {
                        mView.showError(error)
                    } else {
                        mView.showNoContent(false)
                    }
                }

            }))

    }

    override fun searchQuery(query: String, index: Int, offset: Int) {

        // Searches always force a refresh, so results replace the list and the bot check runs on
        // the first result page.
        loadList(query, index, offset, true)

    }

    override fun onReceiveChatGroup(chatGroup: ChatGroup) {
        // Only individual groups are forwarded, matching the type loadList requests.
        if (chatGroup.type == "individual") {
            mView.updateChatGroup(chatGroup)
        }
    }

    override fun rakingUser(rating: Float, review: String?, user: User) {
        val userRating = Rating()
        userRating.owner = user
        userRating.value = rating
        // An empty review leaves the comment unset.
        if (!review.isNullOrEmpty()) {
            userRating.comment = review
        }

        // The loader stays on through both requests and is turned off only when the user reload
        // finishes or either step fails.
        mView.setLoader(true)
        mSubscriptions.add(ratingManager.create(userRating)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Rating> {

                public override fun onResponse(responseCode: Int, data: Rating, total: Int, timeServer: Long) {

                    // After the rating is saved, the user is fetched again so rakingUserSuccess
                    // gets the server's copy rather than the passed-in object.
                    mSubscriptions.add(userManager.get(user._id ?: "")
                        .subscribeOn(mSchedulerProvider.computation())
                        .observeOn(mSchedulerProvider.ui())
                        .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {

                            public override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {

                                mView.rakingUserSuccess(data)
                                mView.setLoader(false)

                            }

                            public override fun onError(responseCode: Int, error: AppError) {
                                mView.setLoader(false)
                                if (error != AppError.ERROR_NO_INTERNET) {
                                    mView.showError(error)
                                } else {
                                    mView.showNoContent(false)
                                }
                            }

                        }))

                    )



                }

                public override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    if (error != AppError.ERROR_NO_INTERNET) {
                        mView.showError(error)
                    } else {
                        mView.showNoContent(false)
                    }
                }

            }))

        )

    }

    override fun createTrophy(user: User, custom: TrophyCustom?, message: String?) {
        val mView = this.mView
        mView.setLoader(true)
        val trophy = Trophy()
        trophy.owner = user._id

        // A null custom, or one whose _id equals the stimulus type, yields a stimulus trophy; any
        // other custom makes a custom trophy carrying it.
        if (custom != null && custom._id != Trophy.TYPE.STIMULUS.type) {
            trophy.type = Trophy.TYPE.CUSTOM.type
            trophy.trophyCustom = custom
        } else {
            trophy.type = Trophy.TYPE.STIMULUS.type
        }


        // An empty message is sent as null.
        trophy.message = if (message.isNullOrEmpty()) null else message

        mSubscriptions.add(trophyManager.create(trophy)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<Trophy> {

                public override fun onResponse(responseCode: Int, data: Trophy, total: Int, timeServer: Long) {
                    mView.setLoader(false)
                    mView.sendTrophySuccess(data)
                }

                public override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    if (error != AppError.ERROR_NO_INTERNET) {
                        mView.showError(error)
                    } else {
                        mView.showNoContent(false)
                    }
                }

            }))

        )

    }

    override fun getTrophyTypesList(listener: UsersListContract.OnGetTrophyTypesListListener) {

        mView.setLoader(true)

        mSubscriptions.add(trophyManager.trophyTypesList()
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(DisposableAPIObserver(object : APIResultCallback<ArrayList<TrophyCustom>> {

                public override fun onResponse(responseCode: Int, data: ArrayList<TrophyCustom>, total: Int, timeServer: Long){
                    mView.setLoader(false)
                    // The listener is called only on success; on failure the error goes to the
                    // view instead.
                    listener.onGetList(data)
                }

                public override fun onError(responseCode: Int, error: AppError) {
                    mView.setLoader(false)
                    if (error != AppError.ERROR_NO_INTERNET) {
                        mView.showError(error)
                    } else {
                        mView.showNoContent(false)
                    }
                }

            }))

        )

    }

    override fun tipUser(coins: Int, user: User) {
        mView.setLoader(true)

        mSubscriptions.add(coinStatsManager.tipUser(user._id ?: "", coins)
            .subscribeOn(mSchedulerProvider.computation())
            .observeOn(mSchedulerProvider.ui())
            .subscribeWith(object : DisposableCompletableObserver() {
                public override fun onComplete() {
                    mView.setLoader(false)
                    mView.tipUserSuccess(user)
                }

                // Unlike the other requests, a tip failure always goes to showError, including a
                // lost connection, after conversion through AppError.fromThrowable.
                public override fun onError(e: Throwable) {
                    mView.setLoader(false)
                    mView.showError(AppError.fromThrowable(e))
                }
            })

        )

    }
}
