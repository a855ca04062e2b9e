/*
 * Holds the user shown on a profile screen and decides whether it belongs to the logged-in user by
 * comparing the auth token's user with the user's _id. onViewInit renders the view and registers a
 * SocketUserBroadcast with the local broadcast manager. subscribe and unsubscribe re-register it
 * and remove it, using mReceiverRegistered to track its state. A socket user with the same _id
 * replaces the held user and re-renders both parts of the view. updateUser from the view
 * re-renders only the info part.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail

import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.device.UserDeviceManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.OnSocketUserListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserBroadcast
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * The init block calls mView.setPresenter(this), so building the presenter also links it to the
 * view.
 */
class UserDetailPresenter(mView: UserDetailContract.View,
                          user: User,
                          private val authTokenManager: AuthTokenManager,
                          private val userManager: UserManager,
                          private val mUserDeviceManager: UserDeviceManager,
                          private val preferences: Preferences,
                          schedulerProvider: BaseSchedulerProvider):UserDetailContract.Presenter, OnSocketUserListener {
    override fun unsubscribe() {
        mSubscriptions.clear()
        // The flag keeps registration in step, so a second unsubscribe does not try to unregister
        // again.
        if (mReceiverRegistered) {
            LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(mSocketUserBroadcast)
            mReceiverRegistered = false
        }
    }

    override fun subscribe() {
        // Before onViewInit no receiver exists, so subscribe does nothing then.
        if (::mSocketUserBroadcast.isInitialized && !mReceiverRegistered) {
            LocalBroadcastManager.getInstance(mView.getContext()).registerReceiver(mSocketUserBroadcast, IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
            mReceiverRegistered = true
        }
    }
    private var user: User
    private val mView: UserDetailContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    private var isUserMe: Boolean = false

    private lateinit var mSocketUserBroadcast: SocketUserBroadcast
    private var mReceiverRegistered: Boolean = false

    init {
        this.user = user
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mSubscriptions = CompositeDisposable()
        this.mView.setPresenter(this)
        // Computed once here; onReceiveUser recomputes it, but updateUser does not.
        isUserMe = authTokenManager.getToken()?.user == this.user._id?:false
    }

    override fun onViewInit() {
        mView.showUserInfo(user, isUserMe)
        mView.createTabs(user, isUserMe)

        // Removes the previous receiver so repeated onViewInit calls leave only one registered.
        if (mReceiverRegistered) {
            LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(mSocketUserBroadcast)
        }
        mSocketUserBroadcast = SocketUserBroadcast()
        // Each call replaces the receiver for BROADCAST_ACTION on the view's context.
        LocalBroadcastManager.getInstance(mView.getContext()).registerReceiver(mSocketUserBroadcast, IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
        mReceiverRegistered = true
        // The listener is attached after registration, and only this new receiver gets it.
        mSocketUserBroadcast.addOnSocketUserListener(this)
    }

    override fun onConnectivityChange(isOnline: Boolean) {
    }

    override fun updateUser(user: User) {
        this.user = user
        // Only the info part is refreshed, so the tabs keep the user they were built with.
        mView.showUserInfo(user, isUserMe)
    }
    override fun isOwnerProfile(): Boolean {
        // Unlike isUserMe, this is worked out again on each call from the current token and user.
        return authTokenManager.getToken()?.user == user._id
    }

    override fun getUserProfile(): User {
        return user
    }

    /**
     * Both isUserMe and this.user change here, so getUserProfile and
     * isOwnerProfile refer to the received user.
     */
    override fun onReceiveUser(user: User) {
        // Broadcasts about other users are ignored.
        if (user._id != this.user._id) return
        this.user = user
        isUserMe = authTokenManager.getToken()?.user == user._id?:false
        mView.showUserInfo(user, isUserMe)
        mView.createTabs(user, isUserMe)
    }
}
