/*
 * Drives the performance screen by resolving the current user and keeping a badge count in step
 * with badgeManager requests and socket broadcasts. The user comes from UiCacheMemory.USER_ME, or
 * from userManager when nothing is cached. onViewInit must run before onViewDestroyed, because it
 * creates the lateinit receiver that both of them use. Network calls run on the computation
 * scheduler and report back on the UI scheduler. Each call is added to mSubscriptions, so
 * unsubscribe can cancel any that are still pending.
 */
package pt.talvenor.bravon.kit.ui.views.performance

import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.BadgeAPI
import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.badge.BadgeManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.badge.OnSocketBadgeListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.badge.SocketBadgeBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.kit.domain.services.badge.BadgeService
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider
import pt.talvenor.bravon.kit.ui.views._basic.context

class PerformancePresenter(mView: PerformanceContract.View,
                           private val userManager: UserManager, private val badgeManager: BadgeManager,
                           schedulerProvider: BaseSchedulerProvider) : PerformanceContract.Presenter, OnSocketBadgeListener {

    /**
     * Null until onViewInit copies the cached user or loadInfo fetches one, and getUser returns it
     * as it stands.
     */
    private var user: User? = null
    /**
     * Holds the last badge from loadBadge or from a socket broadcast; while it is null, getBadge
     * returns a new BadgeAPI.
     */
    private var badgeAPI: BadgeAPI? = null

    private val mView: PerformanceContract.View = Preconditions.checkNotNull(mView)
    /**
     * Created in onViewInit, so calling onViewDestroyed first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSocketBadgeBroadcast: SocketBadgeBroadcast

    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions = CompositeDisposable()

    init {
        mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        // Hands this presenter to the view during construction, so the view holds it before any
        // lifecycle call.
        this.mView.setPresenter(this)
    }

    override fun onViewInit() {

        user = UiCacheMemory.USER_ME

        mSocketBadgeBroadcast = SocketBadgeBroadcast()
        // The receiver is registered only for BROADCAST_ACTION, and this presenter is then
        // attached as its listener so that onReceiveBadge gets socket updates.
        LocalBroadcastManager.getInstance(mView.context).registerReceiver(mSocketBadgeBroadcast, IntentFilter(SocketBadgeBroadcast.BROADCAST_ACTION))
        mSocketBadgeBroadcast.addOnSocketChatListener(this)

    }

    override fun subscribe() {

    }

    override fun unsubscribe() {
        // clear disposes pending requests but, unlike dispose, leaves the composite open so later
        // loads can still add to it.
        mSubscriptions.clear()
    }

    override fun onViewDestroyed() {

        // Detaches the listener before unregistering the receiver, reversing the order used in
        // onViewInit.
        mSocketBadgeBroadcast.removeOnSocketChatListener(this)
        LocalBroadcastManager.getInstance(mView.context).unregisterReceiver(mSocketBadgeBroadcast)
    }

    override fun getUser(): User? {
        return user
    }

    /**
     * With a cached user the view is filled at once and no loader is shown; otherwise the user is
     * fetched and then cached.
     */
    override fun loadInfo() {
        if (this.user != null) {
            mView.showUserInfo(user!!)
            mView.createTabs(user!!)
        } else {
            mView.setLoader(true)

            mSubscriptions.add(userManager.userMe()
                    .subscribeOn(mSchedulerProvider.computation())
                    .observeOn(mSchedulerProvider.ui())
                    .subscribeWith(DisposableAPIObserver(object : APIResultCallback<User> {

                        override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {

                            user = data
                            // Written to the shared cache, so the next onViewInit starts with this
                            // user and loadInfo skips the request.
                            UiCacheMemory.USER_ME = data
                            mView.showUserInfo(data)

                            //Init tabs
                            mView.createTabs(data)

                            mView.setLoader(false)
                        }

                        override fun onError(responseCode: Int, error: AppError) {
                            mView.setLoader(false)
                            // The loader is turned off before the error is shown, and user stays
                            // null, so a later loadInfo sends the request again.
                            mView.showError(error)
                        }
                    })))
        }
    }

    override fun loadBadge() {
        mSubscriptions.add(badgeManager.get()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<BadgeAPI> {

                    override fun onResponse(responseCode: Int, data: BadgeAPI, total: Int, timeServer: Long) {
                        badgeAPI = data
                        mView.setBadge(data)

                        // A null total is passed as 0.
                        BadgeService.setBadge(mView.context, data.total ?: 0)
                    }

                    // An error leaves badgeAPI and the view as they were.
                    override fun onError(responseCode: Int, error: AppError) {
                    }
                }))
        )
    }

    override fun getBadge(): BadgeAPI {
        return badgeAPI?:BadgeAPI()
    }

    /**
     * Overwrites the same field as loadBadge, so whichever result arrives last wins; unlike
     * loadBadge, it does not call BadgeService.
     */
    override fun onReceiveBadge(badgeAPI: BadgeAPI) {
        this.badgeAPI = badgeAPI
        mView.setBadge(badgeAPI)
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    /**
     * Marks the wall as read and passes the returned total to BadgeService; badgeAPI and the view
     * are not updated here.
     */
    override fun resetWallBadge() {

        mSubscriptions.add(badgeManager.setWallRead()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver(object : APIResultCallback<BadgeAPI> {

                    override fun onResponse(responseCode: Int, data: BadgeAPI, total: Int, timeServer: Long) {
                        Log.e("BADGE", "setWallRead().Badge: " + data)
                        BadgeService.setBadge(mView.context, data.total ?: 0)
                    }

                    override fun onError(responseCode: Int, error: AppError) {
                        Log.e("BADGE", "setWallRead().error: " + error)
                    }
                }))
        )
    }
}
