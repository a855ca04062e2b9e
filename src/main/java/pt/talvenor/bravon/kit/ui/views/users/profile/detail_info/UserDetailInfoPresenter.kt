/*
 * Presents one User's profile details and keeps them current from socket user pushes that arrive
 * as local broadcasts. The constructor binds the view and works out once whether the shown user is
 * the token's user. onViewInit renders, then builds a fresh SocketUserBroadcast, registers it and
 * adds this presenter as its listener, so that onReceiveUser can re-render. mBroadcastManager
 * doubles as the registration flag: subscribe re-registers the same receiver and unsubscribe drops
 * it, and neither one registers twice or removes twice.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail_info

import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.OnSocketUserListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserBroadcast
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

class UserDetailInfoPresenter(
        mView: UserDetailInfoContract.View,
        private var user: User,
        private val authTokenManager: AuthTokenManager,
        private val userManager: UserManager,
        schedulerProvider: BaseSchedulerProvider)
    : UserDetailInfoContract.Presenter, OnSocketUserListener {
    private val mView: UserDetailInfoContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    /**
     * Built only in onViewInit; until then, registering does nothing.
     */
    private lateinit var mSocketUserBroadcast: SocketUserBroadcast
    /**
     * Non-null exactly while the receiver is registered, and it holds the manager that registered
     * it so that the same one unregisters it.
     */
    private var mBroadcastManager: LocalBroadcastManager? = null
    private var isUserMe: Boolean = false

    init {
        mSubscriptions = CompositeDisposable()
        this.mView = Preconditions.checkNotNull(mView)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")
        this.mView.setPresenter(this)


        // A missing user id never matches, even when the token has no user either
        isUserMe = authTokenManager.getToken()?.user == user?._id ?: false
    }

    override fun onViewInit() {
        mView.showInfo(user, isUserMe)

        // Drops any receiver left from an earlier onViewInit before the field is replaced. Without
        // this, the old receiver would stay registered, and the new one would be skipped because
        // mBroadcastManager is still set.
        unregisterSocketUserReceiver()
        mSocketUserBroadcast = SocketUserBroadcast()
        registerSocketUserReceiver()
        mSocketUserBroadcast!!.addOnSocketUserListener(this@UserDetailInfoPresenter)
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
        unregisterSocketUserReceiver()
    }

    private fun registerSocketUserReceiver() {
        // Returns early when the receiver is already registered, or when onViewInit has not built
        // it yet.
        if (mBroadcastManager != null || !::mSocketUserBroadcast.isInitialized) return
        val manager = LocalBroadcastManager.getInstance(mView.getContext())
        manager.registerReceiver(mSocketUserBroadcast, IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
        mBroadcastManager = manager
    }

    private fun unregisterSocketUserReceiver() {
        mBroadcastManager?.unregisterReceiver(mSocketUserBroadcast)
        mBroadcastManager = null
    }

    override fun isOwnerProfile(): Boolean {
        // Recomputed from the current token on every call, not cached like isUserMe.
        return authTokenManager.getToken()?.user == user?._id
    }

    override fun getUserProfile(): User? {
        return user
    }

    override fun updateUser(user: User) {
        // Reuses the stored isUserMe rather than recomputing it for the new user.
        this.user = user
        mView.showInfo(user, isUserMe)
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun onReceiveUser(user: User) {
        // Pushes for any other user are ignored, so the cache update below happens only when the
        // pushed user is the one shown.
        if (user._id != this.user._id) return
        isUserMe = authTokenManager.getToken()?.user == user._id ?: false

        if (isUserMe) {
            // Keeps the shared cached own-user record in step with the push.
            UiCacheMemory.USER_ME = user
        }

        this.user = user
        mView.showInfo(user, isUserMe)
    }

    override fun subscribe() {
        // Restores the receiver after unsubscribe; does nothing if it is already registered or if
        // onViewInit has not run.
        registerSocketUserReceiver()
    }

}
