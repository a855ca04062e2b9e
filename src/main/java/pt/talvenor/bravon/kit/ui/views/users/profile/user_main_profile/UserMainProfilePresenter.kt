/*
 * Holds the profile user and drives the view from it: on onViewInit it either builds the tabs
 * straight away or fetches the current user through userManager.userMe. A fetched user is stored
 * here and in UiCacheMemory.USER_ME and handed to SocketUserBroadcast; when such a user reaches
 * onReceiveUser and matches the held id, the view's tabs are rebuilt. subscribe and unsubscribe
 * pair the broadcast receiver registration with the view's lifecycle, and unsubscribe also
 * disposes any request in flight.
 */
package pt.talvenor.bravon.kit.ui.views.users.profile.user_main_profile

import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions

import io.reactivex.disposables.CompositeDisposable

import pt.talvenor.bravon.core.kit.domain.entity.User
import pt.talvenor.bravon.core.kit.domain.manager.authToken.AuthTokenManager
import pt.talvenor.bravon.core.kit.domain.manager.device.UserDeviceManager
import pt.talvenor.bravon.core.kit.domain.manager.user.UserManager
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResultCallback
import pt.talvenor.bravon.core.kit.domain.service.httpService.DisposableAPIObserver
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.OnSocketUserListener
import pt.talvenor.bravon.core.kit.domain.service.sockets.user.SocketUserBroadcast
import pt.talvenor.bravon.core.kit.helpers.AppError
import pt.talvenor.bravon.core.kit.helpers.Preferences
import pt.talvenor.bravon.kit.ui.UiCacheMemory
import pt.talvenor.bravon.kit.ui.utils.schedulers.BaseSchedulerProvider

/**
 * Listens to user actions from the UI ([UserMainProfileFragment]), retrieves the data and updates the
 * UI as required.
 */

class UserMainProfilePresenter(mView: UserMainProfileContract.View, private var user: User?, private val authTokenManager: AuthTokenManager,
                               private val userManager: UserManager, private val mUserDeviceManager: UserDeviceManager,
                               private val preferences: Preferences, schedulerProvider: BaseSchedulerProvider)
    : UserMainProfileContract.Presenter, OnSocketUserListener {
    private var isUserMe: Boolean = false
    private var mSocketUserBroadcast: SocketUserBroadcast? =null

    private val mView: UserMainProfileContract.View
    private val mSchedulerProvider: BaseSchedulerProvider

    private val mSubscriptions: CompositeDisposable

    init {

        this.mSubscriptions = CompositeDisposable()

        this.mView = Preconditions.checkNotNull(mView)
        // Registers itself with the view during construction, so the view has its presenter before
        // any later call.
        this.mView.setPresenter(this)
        this.mSchedulerProvider = Preconditions.checkNotNull(schedulerProvider, "schedulerProvider cannot be null")

        // With a null user the right side is the Boolean false, so the match holds only if the
        // token user equals false.
        isUserMe = authTokenManager.token?.user == (user?._id ?: false)
    }

    override fun onConnectivityChange(isOnline: Boolean) {

    }

    override fun onViewInit() {
        if (user == null) {
            loadUser()
        } else {
            mView.createTabs(user!!, isUserMe)
        }

        registerSocketReceiver()
    }

    private fun registerSocketReceiver() {
        // Makes registration idempotent, since both onViewInit and subscribe call this; a second
        // call while registered adds no second receiver.
        if (mSocketUserBroadcast != null) return
        mSocketUserBroadcast = SocketUserBroadcast()
        LocalBroadcastManager.getInstance(mView.getContext()).registerReceiver(mSocketUserBroadcast!!,
                IntentFilter(SocketUserBroadcast.BROADCAST_ACTION))
        mSocketUserBroadcast!!.addOnSocketUserListener(this)
    }

    override fun subscribe() {
        registerSocketReceiver()
    }

    override fun unsubscribe() {
        // Disposing pending requests means a userMe response arriving after this no longer updates
        // the user or the cache.
        mSubscriptions.clear()
        mSocketUserBroadcast?.let {
            LocalBroadcastManager.getInstance(mView.getContext()).unregisterReceiver(it)
        }
        mSocketUserBroadcast = null
    }

    override fun updateUser(user: User) {
        this.user = user
    }

    /**
     * Unlike isUserMe, compares against a possibly null id, so with no token and no user this
     * returns true.
     */
    override fun isOwnerProfile(): Boolean {
        return authTokenManager.token?.user == user?._id
    }

    override fun getUserProfile(): User? {
        return user
    }

    override fun onReceiveUser(user: User) {
        // Ignores broadcasts for other users; while user is still null, only a user whose _id is
        // null passes.
        if (user._id != this.user?._id) return
        isUserMe = authTokenManager.token?.user == (user._id ?: false)
        mView.createTabs(user, isUserMe)
    }

    private fun loadUser() {
        if (user != null) {
            return
        }

        mSubscriptions.add(userManager.userMe()
                .subscribeOn(mSchedulerProvider.computation())
                .observeOn(mSchedulerProvider.ui())
                .subscribeWith(DisposableAPIObserver<User>(object : APIResultCallback<User> {
                    // A failed request leaves user null and no tabs are built.
                    override fun onError(responseCode: Int, error: AppError) {

                    }

                    override fun onResponse(responseCode: Int, data: User, total: Int, timeServer: Long) {
                        user = data
                        UiCacheMemory.USER_ME = data
                        SocketUserBroadcast.onReceiveUser(mView.getContext(), user)
                    }


                })))

    }

}
