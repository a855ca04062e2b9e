/*
 * Presents one User's soft-skill details and refreshes them from socket user pushes received
 * through a local broadcast receiver. onViewInit renders first, then replaces any earlier receiver
 * with a new SocketUserBroadcast, registers it and listens on it. No registration state is kept.
 * subscribe and unsubscribe check only whether the receiver has ever been built, and they fetch
 * the LocalBroadcastManager instance for the view's context on each call.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.detail_softskills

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

class UserDetailsSoftSkillsPresenter(mView: UserDetailSoftSkillsContract.View,
                                     private var user: User,
                                     private val authTokenManager: AuthTokenManager,
                                     private val userManager: UserManager,
                                     schedulerProvider: BaseSchedulerProvider)
    : UserDetailSoftSkillsContract.Presenter, OnSocketUserListener {
    private val mView: UserDetailSoftSkillsContract.View
    private val mSchedulerProvider: BaseSchedulerProvider
    private val mSubscriptions: CompositeDisposable
    private lateinit var mSocketUserBroadcast: SocketUserBroadcast
    /**
     * Set at construction and changed afterwards only by pushes for the shown user; updateUser
     * leaves it as it is.
     */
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

        // Guards the first call, where the lateinit receiver does not exist yet and reading it
        // would throw.
        if (::mSocketUserBroadcast.isInitialized) {
            LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(mSocketUserBroadcast)
        }
        mSocketUserBroadcast = SocketUserBroadcast()
        LocalBroadcastManager.getInstance(mView.getContext())
                .registerReceiver(mSocketUserBroadcast, IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
        mSocketUserBroadcast!!.addOnSocketUserListener(this@UserDetailsSoftSkillsPresenter)
    }

    override fun unsubscribe() {
        mSubscriptions.clear()
        // Checks only that the receiver was built, not whether it is currently registered.
        if (::mSocketUserBroadcast.isInitialized) {
            LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(mSocketUserBroadcast)
        }
    }

    override fun isOwnerProfile(): Boolean {
        return authTokenManager.getToken()?.user == user?._id
    }

    override fun getUserProfile(): User? {
        return user
    }

    override fun updateUser(user: User) {
        this.user = user
        mView.showInfo(user, isUserMe)
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun onReceiveUser(user: User) {
        // Worked out before the id check, so a push of the signed-in user refreshes the cache even
        // while another user's profile is on screen. For example, with token user "a", shown user
        // "b" and a push of "a", the cache is updated and the view stays unchanged.
        val isPushedUserMe = authTokenManager.getToken()?.user == user._id ?: false

        if (isPushedUserMe) {
            UiCacheMemory.USER_ME = user
        }

        // Only pushes for the shown user change isUserMe, the stored user and the view.
        if (user._id != this.user._id) return
        isUserMe = isPushedUserMe
        this.user = user
        mView.showInfo(user, isUserMe)
    }

    override fun subscribe() {
        // Unregisters before registering so that repeated subscribe calls do not stack
        // registrations of the same receiver; before onViewInit this does nothing.
        if (::mSocketUserBroadcast.isInitialized) {
            val broadcastManager = LocalBroadcastManager.getInstance(mView.getContext())
            broadcastManager.unregisterReceiver(mSocketUserBroadcast)
            broadcastManager.registerReceiver(mSocketUserBroadcast, IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
        }
    }

}
